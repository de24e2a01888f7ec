/* Stand-in for the device's native key library that smlModelDefine loads. It is empty: it holds no key
   and no code, so its native methods are not found and the key getters fall back as they do on failure. */
