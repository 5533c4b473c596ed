package com.startapp.networkTest;

import com.startapp.networkTest.e.b;

/**
 * The network-test settings, and the one time keeper of the process.
 */
public final class c_2 {
    private static final c_2 instance = new c_2();
    private static b timeKeeper;

    /** Whether the time keeper syncs with NTP. */
    private final boolean ntpSync = true;

    private c_2() {
    }

    public static c_2 d() {
        return instance;
    }

    /**
     * The time keeper, made on first use.
     */
    public static synchronized b b() {
        if (timeKeeper == null) {
            timeKeeper = new b();
        }
        return timeKeeper;
    }

    public final boolean w() {
        return ntpSync;
    }
}
