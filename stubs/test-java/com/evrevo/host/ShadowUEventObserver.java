package com.evrevo.host;

import android.os.UEventObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Host stand-in for the kernel's uevent socket, which the host lacks (without it the framework's
 * observer thread spins on an empty read): startObserving only records the observer, and
 * sendEvent delivers a uevent "KEY=value\0KEY=value..." to each observer whose match it holds.
 * Registered in src/test/resources/robolectric.properties.
 */
@Implements(UEventObserver.class)
public class ShadowUEventObserver {
    private static final Map<UEventObserver, String> observers = new ConcurrentHashMap<>();

    @RealObject
    private UEventObserver realObserver;

    @Implementation
    protected void startObserving(String match) {
        observers.put(realObserver, match);
    }

    @Implementation
    protected void stopObserving() {
        observers.remove(realObserver);
    }

    public static void sendEvent(String message) {
        observers.forEach((observer, match) -> {
            if (message.contains(match)) {
                observer.onUEvent(new UEventObserver.UEvent(message));
            }
        });
    }

    @Resetter
    public static void reset() {
        observers.clear();
    }
}
