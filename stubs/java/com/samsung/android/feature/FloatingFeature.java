// Stand-in for the device's floating feature table, which the host's framework jar lacks.
// It answers as a device whose table holds no entry: the caller's default.
package com.samsung.android.feature;

public class FloatingFeature {

    private static final FloatingFeature INSTANCE = new FloatingFeature();

    public static FloatingFeature getInstance() {
        return INSTANCE;
    }

    public String getString(String key, String def) {
        return def;
    }
}
