package com.iab.omid.library.startapp.b;

import com.iab.omid.library.startapp.adsession.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * The process-wide registry of active ad sessions.
 */
public final class a_2 {
    private static final a_2 instance = new a_2();

    private final Collection<b> sessions = Collections.synchronizedList(new ArrayList<b>());

    private a_2() {
    }

    public static a_2 a() {
        return instance;
    }

    /**
     * Registers a session that has started.
     */
    public final void a(b adSession) {
        sessions.add(adSession);
    }

    /**
     * A copy of the active sessions, safe to walk while sessions come and go.
     */
    public final Collection<b> b() {
        synchronized (sessions) {
            return new ArrayList<b>(sessions);
        }
    }
}
