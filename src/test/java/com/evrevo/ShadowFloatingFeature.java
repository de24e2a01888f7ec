package com.evrevo;

import com.samsung.android.feature.FloatingFeature;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The phone's feature table as a test sets it: the entries the test puts, none otherwise. Registered
 * in src/test/resources/robolectric.properties, as a shadow named by one test alone would need a
 * sandbox of its own, where the program's native library can't be loaded a second time.
 */
@Implements(FloatingFeature.class)
public class ShadowFloatingFeature {
    static final Map<String, String> entries = new ConcurrentHashMap<>();

    @Implementation
    public String getString(String key, String def) {
        return entries.getOrDefault(key, def);
    }

    @Resetter
    public static void reset() {
        entries.clear();
    }
}
