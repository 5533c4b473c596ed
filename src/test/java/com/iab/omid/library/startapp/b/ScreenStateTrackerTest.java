/*
 * A Robolectric test that sends screen broadcasts through the application. Its assertions check
 * the values a listener has heard and the value read from a session object, both before and after
 * tracker.c() is called.
 */
package com.iab.omid.library.startapp.b;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenStateTrackerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
		// Runs queued main-thread work, so receivers of the broadcast have been called before the
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tellsScreenChangesToItsListenerAndEverySessionUntilStopped() {
		com.iab.omid.library.startapp.adsession.b session = new com.iab.omid.library.startapp.adsession.b();
		List<Boolean> heard = new ArrayList<>();
		b tracker = b.a();
		tracker.a(app);
		tracker.a(heard::add);
		tracker.b();
		assertEquals(Boolean.TRUE, session.e().a());

		broadcast(Intent.ACTION_SCREEN_OFF);
		assertEquals(Boolean.FALSE, session.e().a());
		broadcast(Intent.ACTION_SCREEN_ON);
		broadcast(Intent.ACTION_USER_PRESENT);
		// Three broadcasts but two entries: screen-on and user-present together must add a single
		// true.
		assertEquals(Arrays.asList(false, true), heard);
		assertEquals(Boolean.TRUE, session.e().a());
		assertTrue(tracker.d());

		// From here on, a screen-off broadcast must change neither the heard list nor the
		// session's value.
		tracker.c();
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertEquals(Arrays.asList(false, true), heard);
		assertEquals(Boolean.TRUE, session.e().a());
	}
}
