package com.startapp.networkTest;

import com.startapp.networkTest.e.b;

/**
 * The network-test settings, and the one time keeper of the process.
 */
public final class c_2 {
    private static final c_2 a = new c_2();
    private static b b_3;

    /** Whether the time keeper syncs with NTP. */
    private final boolean c = true;

    private c_2() {
    }

    public static c_2 d() {
        return a;
    }

    /**
     * The time keeper, made on first use.
     */
    public static synchronized b b() {
        if (b_3 == null) {
            b_3 = new b();
        }
        return b_3;
    }

    public final boolean w() {
        return c;
    }
}
