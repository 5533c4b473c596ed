/*
 * Unit tests of item movement on a 10 by 10 bitmap. Items are stepped with handleFalling until
 * they wrap at a canvas edge, and a touched item is stepped with handleTouched until its touched
 * flag clears.
 */
package com.flower;

import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.bubble.Cloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowersTest {
	private final Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);

	/** Steps the item 100 frames; it moves its way and once comes back in at the other edge. */
	private void assertMovesAndWraps(Flowers item, boolean flag, boolean vertical, int backAt) {
		boolean wrapped = false;
		for (int i = 0; i < 100; i++) {
			float before = vertical ? item.getY() : item.getX();
			item.handleFalling(flag);
			float after = vertical ? item.getY() : item.getX();
			// A step against the moving direction can only be a wrap; e.g. moving down on a
			// 100-high canvas, y past 100 jumps to -10, the bitmap's negative height.
			if (flag ? after < before : after > before) {
				assertEquals(backAt, after, 0);
				wrapped = true;
			}
		}
		// Speeds are at least 2 per frame, so 100 frames cover at least 200 pixels, more than
		// either span tested (110 high, 60 wide).
		assertTrue(wrapped);
	}

	@Test
	public void itemsMoveTheirWayAndComeBackAtTheOtherEdge() {
		assertMovesAndWraps(new Flowers(bitmap, 100, 50), true, true, -10);
		assertMovesAndWraps(new Snows(bitmap, 100, 50), false, true, 100);
		Cloud cloud = new Cloud(bitmap, 100, 50);
		float y = cloud.getY();
		assertMovesAndWraps(cloud, true, false, -10);
		assertMovesAndWraps(cloud, false, false, 50);
		assertEquals(y, cloud.getY(), 0);
	}

	@Test
	public void aTouchedItemMovesAwayForAFewFramesThenSettles() {
		// A canvas this large keeps the item from wrapping in ten steps of about 5.66 pixels each
		// (8 split over the diagonal).
		Hearts heart = new Hearts(bitmap, 1000000, 1000000);
		heart.setTouched(true);
		float x = heart.getX(), y = heart.getY();
		heart.handleTouched(x - 20, y - 20);
		assertTrue(heart.getX() > x && heart.getY() > y);
		// setTouched resets the frame count, so the flag stays set before calls two to ten, and
		// the tenth call clears it.
		for (int i = 1; i < 10; i++) {
			assertTrue(heart.isTouched());
			heart.handleTouched(x - 20, y - 20);
		}
		assertFalse(heart.isTouched());
	}
}
