/*
 * Tracks whether the device screen is on from system broadcasts and pushes that state to each ad
 * session listed by `a_2.a().b()`, plus one optional listener. Field `d` marks that the receiver
 * is registered, and `e` holds the last reported screen-off state. `a(Context)` must run before
 * `b()`, which registers the receiver. `c()` unregisters it and resets all state.
 */
package com.iab.omid.library.startapp.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class b
{
    /**
     * Created eagerly and reached only through `a()`, since the constructor is private.
     */
    private static b instance = new b();

    private Context context;
    private BroadcastReceiver receiver;
    /**
     * Both flags start false, so `d()` reports the screen as on until a `SCREEN_OFF` broadcast
     * arrives.
     */
    boolean d, e;
    a_2 f;

    public interface a_2 {
        void a(boolean isScreenOn);
    }

    private b() {
    }

    public static b a() {
        return instance;
    }

    public final void b()
    {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                boolean screenOff;

                // `SCREEN_OFF` means off, `SCREEN_ON` or `USER_PRESENT` means on, and any other
                // action is ignored.
                if ("android.intent.action.SCREEN_OFF".equals(action)) {
                    screenOff = true;
                } else if ("android.intent.action.SCREEN_ON".equals(action) ||
                        "android.intent.action.USER_PRESENT".equals(action)) {
                    screenOff = false;
                } else {
                    return;
                }

                // Only a change of the screen state is published, and only while registered
                if (e != screenOff) {
                    e = screenOff;
                    if (d) {
                        // Sessions get the new state before the listener does, and the listener
                        // reads it back through `d()`.
                        e();
                        a_2 listener = f;
                        if (listener != null) {
                            listener.a(d());
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.USER_PRESENT");
        // a(Context) must run first, since context is otherwise null and this call throws
        // NullPointerException. Calling b() twice registers a second receiver and loses the first.
        context.registerReceiver(receiver, filter);

        // Pushes the current state right after registering, so sessions need not wait for the
        // first broadcast.
        d = true;
        e();
    }

    public final void c()
    {
        // The guard lets `c()` run before `b()` or twice, and then it only resets fields. Nulling
        // `receiver` stops a second unregister, which Android rejects with an exception.
        if (context != null && receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }

        // With `e` cleared, `d()` reports the screen as on, and the listener must be set again
        // after a restart.
        d = false;
        e = false;
        f = null;
    }

    void e() {
        // Inverts the off flag, so each session is told `true` for screen on.
        boolean isScreenOn = !e;
        for (com.iab.omid.library.startapp.adsession.b adSession : com.iab.omid.library.startapp.b.a_2.a().b()) {
            adSession.e().a(isScreenOn);
        }
    }

    public final void a(Context context) {
        // Keeps the application context, so the singleton never holds an Activity.
        this.context = context.getApplicationContext();
    }

    public final void a(a_2 listener) {
        this.f = listener;
    }

    public final boolean d() {
        return !e;
    }
}
