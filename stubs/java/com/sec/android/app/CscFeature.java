// Stand-in for the device's carrier feature table, which the host's framework jar lacks.
// It answers as a device whose table holds no entry: empty text, the given default, every feature off.
package com.sec.android.app;

public class CscFeature {

    private static final CscFeature INSTANCE = new CscFeature();

    public static CscFeature getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return "";
    }

    public String getString(String key, String def) {
        return def;
    }

    public boolean getEnableStatus(String key) {
        return false;
    }
}
