/*
 * Checks a visibility poller against views laid out in a Robolectric activity, moving the main
 * looper's clock by hand so that its repeated checks run. Each poller gets a callback that records
 * each answer, and the callback's return value decides whether polling goes on.
 */
package com.startapp.sdk.adsbase.visibility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ViewVisibilityPollerTest {
	private Activity activity;
	private FrameLayout root;

	@Before
	public void showScreen() {
		activity = Robolectric.setupActivity(Activity.class);
		root = new FrameLayout(activity);
		activity.setContentView(root);
	}

	private View addView(int left) {
		View view = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
		params.leftMargin = left;
		root.addView(view, params);
		// Runs the pending layout pass so that the view has its size and place before a poller
		// measures it.
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The first answer that the poller gives for the view. */
	private static boolean firstAnswer(View view, int percent) {
		List<Boolean> answers = new ArrayList<>();
		// add returns true, so the negated callback returns false after the first answer and
		// polling ends there.
		new ViewVisibilityPoller(view, percent, visible -> !answers.add(visible));
		wait(100);
		return answers.get(0);
	}

	@Test
	public void pollsAShownViewUntilTheCallbackSaysNoOrItIsStopped() {
		View view = addView(0);
		List<Boolean> answers = new ArrayList<>();
		// The callback returns true for the first two answers and false at the third, so exactly
		// three are recorded.
		new ViewVisibilityPoller(view, 50, visible -> answers.add(visible) && answers.size() < 3);
		wait(1000);
		assertEquals(Arrays.asList(true, true, true), answers);

		List<Boolean> stopped = new ArrayList<>();
		ViewVisibilityPoller poller = new ViewVisibilityPoller(view, 50, stopped::add);
		wait(200);
		poller.stop();
		wait(1000);
		// Only the two answers from the first 200 ms arrive, so stop() ends polling even though
		// the callback keeps returning true.
		assertEquals(2, stopped.size());
	}

	@Test
	public void aDetachedOrMostlyClippedViewIsNotVisible() {
		// A view that was never added to the window counts as not visible, even at a 0 percent
		// threshold.
		assertFalse(firstAnswer(new View(activity), 0));
		// 20 of its 100 px wide lie inside the screen.
		View clipped = addView(root.getWidth() - 20);
		// With 20 of 100 px on screen the view is 20 percent visible, so 50 fails and 20 passes.
		assertFalse(firstAnswer(clipped, 50));
		assertTrue(firstAnswer(clipped, 20));
	}
}
