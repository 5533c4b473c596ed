package com.startapp.networkTest.threads;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The shared executor that background tasks of the network test run on.
 */
public final class e {
    private static final e a = new e();

    private final Executor b = Executors.newCachedThreadPool();

    private e() {
    }

    public static e a() {
        return a;
    }

    public final Executor b() {
        return b;
    }
}
