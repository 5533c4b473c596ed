package com.startapp.networkTest.threads;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The shared executor that background tasks of the network test run on.
 */
public final class e {
    private static final e instance = new e();

    private final Executor executor = Executors.newCachedThreadPool();

    private e() {
    }

    public static e a() {
        return instance;
    }

    public final Executor b() {
        return executor;
    }
}
