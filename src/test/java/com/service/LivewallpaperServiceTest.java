/*
 * Robolectric tests that run the wallpaper end to end with native graphics. Each test stores
 * settings in the default SharedPreferences, then start() creates the service and engine and gives
 * the engine a shadow holder whose bitmap takes the frames. drawUntil and drawFrames advance the
 * main looper and wait for the engine's frame thread, and holdNextFrame parks a frame at
 * lockCanvas so that a setting change or a destroy can race it. field reads the engine's private
 * state by reflection, and the assertions count exact pixel colours or inspect the engine's item
 * lists and bitmaps.
 */
package com.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import com.bubble.Bubble;
import com.flower.Flowers;
import com.modal.ResourceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/**
 * The wallpaper as the system runs it: the service makes the engine, which draws on a
 * screen-sized surface.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowEngine.class, ShadowEngine.DesiredSize.class,
		ShadowEngine.ImageStore.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LivewallpaperServiceTest {
	// Exact pixel colours expected from the first and second bundled backgrounds; with no change,
	// pixel (2, 2) shows BACKGROUND_1.
	private static final int BACKGROUND_1 = Color.rgb(26, 35, 126);
	private static final int BACKGROUND_2 = Color.rgb(27, 94, 32);
	// Exact colour expected where the second bundled foreground is drawn.
	private static final int FOREGROUND_2 = Color.rgb(255, 112, 67);
	// Visibility keys that hideEffects sets to "0", so that a test sees only the images it turns
	// on.
	private static final String[] EFFECTS = {"bubble_visible", "cloud_visible", "flower_visible",
			"heart_visible", "firefly_visible", "snow_visible", "rain_visible"};

	private final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private WallpaperService.Engine engine;
	private ShadowEngine.Holder holder;

	// Takes keys and values in pairs, and an odd count throws ArrayIndexOutOfBoundsException.
	// commit writes synchronously, so the values are stored when set returns.
	private void set(String... keysAndValues) {
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			editor.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		editor.commit();
	}

	private void hideEffects() {
		for (String key : EFFECTS) {
			set(key, "0");
		}
	}

	private void start() {
		// Gives every data source an empty MediaInfo; without one, ShadowMediaPlayer rejects
		// setDataSource.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		LivewallpaperService service = Robolectric.setupService(LivewallpaperService.class);
		engine = service.onCreateEngine();
		holder = ((ShadowEngine) Shadow.extract(engine)).holder;
		// onCreate comes before onSurfaceCreated, the order the system uses.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
	}

	/** Lets the engine's handler run whole frames until the condition holds. */
	private void drawUntil(BooleanSupplier condition) throws Exception {
		// The engine's frame handler; a queued message with what 0 shows that the next frame is
		// scheduled.
		Handler frames = field("mHandler");
		// Up to 300 rounds. Each round advances the looper clock 30 ms so the due frame message
		// runs, then waits up to about 2 s, in 1 ms sleeps, for the frame thread to post and queue
		// again.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			int posted = holder.posted.get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
			// The frame's own thread posts it, then queues the next one.
			for (int j = 0; j < 2000 && (holder.posted.get() == posted || !frames.hasMessages(0)); j++) {
				Thread.sleep(1);
			}
		}
		// Fails the test if 300 rounds pass without the condition holding.
		assertTrue(condition.getAsBoolean());
	}

	/** Waits, with no frame drawn, until the condition holds. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls every 2 ms for about 2 s, then asserts, so a condition that never holds fails the
		// test instead of hanging it.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(2);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Changes a setting, then waits until its thread has put in the new background, scaled to the
	 * size of the one before.
	 */
	private void setBackground(String value) throws InterruptedException {
		Bitmap old = field("currentBackgroundBitmap");
		// The old size is read before the change, because the new bitmap must match it.
		int width = old.getWidth(), height = old.getHeight();
		set("paper_background", value);
		await(() -> {
			Bitmap now = field("currentBackgroundBitmap");
			// now != old compares references, so only a new Bitmap object counts, even one of the
			// same size.
			return now != null && now != old && now.getWidth() == width && now.getHeight() == height;
		});
	}

	/** Lets the next frame start, and holds it at lockCanvas until the gate opens. */
	private void holdNextFrame() throws InterruptedException {
		// The gate is in place before the looper runs, so the frame blocks on it once it reaches
		// lockCanvas.
		holder.gate = new CountDownLatch(1);
		int locked = holder.locked.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		// A rise in locked shows the frame thread has reached lockCanvas and is now waiting.
		await(() -> holder.locked.get() > locked);
	}

	private void drawFrames(int frames) throws Exception {
		// Counts from the current number of posted frames, so drawFrames(1) waits for one more
		// frame.
		int target = holder.posted.get() + frames;
		drawUntil(() -> holder.posted.get() >= target);
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) {
		try {
			// getDeclaredField looks only at the engine's own class, not its superclasses; a
			// missing name fails the test as an AssertionError.
			java.lang.reflect.Field field = engine.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(engine);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	// Counts pixels of holder.bitmap that equal color exactly; blended edge pixels don't count.
	private int count(int color) {
		int count = 0;
		for (int x = 0; x < holder.bitmap.getWidth(); x++) {
			for (int y = 0; y < holder.bitmap.getHeight(); y++) {
				if (holder.bitmap.getPixel(x, y) == color) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void startsAndDrawsTheStoredBackgroundAndForeground() throws Exception {
		set("paper_background", "1", "paper_foreground", "1");
		start();
		drawFrames(30);
		// Writes the frame to target/frame.png; no assertion reads that file.
		try (FileOutputStream out = new FileOutputStream("target/frame.png")) {
			holder.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		int pixels = holder.bitmap.getWidth() * holder.bitmap.getHeight();
		// E.g. on a 100 by 200 frame of 20000 pixels, more than 5000 must be BACKGROUND_2 and more
		// than 1000 FOREGROUND_2, and none BACKGROUND_1, since background "1" replaced the first.
		assertTrue(count(BACKGROUND_2) > pixels / 4);
		assertTrue(count(FOREGROUND_2) > pixels / 20);
		assertEquals(0, count(BACKGROUND_1));
	}

	@Test
	public void visibleNumberOneTintsTheForeground() throws Exception {
		hideEffects();
		set("paper_foreground", "1", "visible_number", "1");
		start();
		// The foreground loads on its own thread; a frame drawn before that shows none.
		drawUntil(() -> field("currentForegroundBitmap") != null);
		drawFrames(3);
		// With visible_number "1" and the foreground loaded, no pixel may be exactly FOREGROUND_2,
		// while the default background still shows.
		assertEquals(0, count(FOREGROUND_2));
		assertTrue(count(BACKGROUND_1) > 0);
	}

	/** Each item that did not wrap around moved the way its direction says. */
	private void assertMoved(List<? extends Flowers> items, float[] before, boolean down) {
		int moved = 0;
		for (int i = 0; i < before.length; i++) {
			float dy = items.get(i).getY() - before[i];
			// A normal step is a few pixels and a wrap jumps most of a canvas height, so a change
			// under 10 counts as an unwrapped step and must have the expected sign.
			if (Math.abs(dy) < 10) {
				assertTrue(down ? dy > 0 : dy < 0);
				moved++;
			}
		}
		// At least one item must have taken an unwrapped step, so a frame that moved nothing
		// fails.
		assertTrue(moved > 0);
	}

	private float[] ys(List<? extends Flowers> items, int n) {
		float[] ys = new float[n];
		for (int i = 0; i < n; i++) {
			ys[i] = items.get(i).getY();
		}
		return ys;
	}

	@Test
	public void visibleEffectsSpawnAndMoveInTheirDirectionUpToTheirCount() throws Exception {
		hideEffects();
		set("bubble_visible", "1", "snow_visible", "1", "leaf_moving_direction", "0",
				"leaves_moving_direction", "1", "leaf_number", "2");
		start();
		List<Bubble> bubbles = field("bubbleList");
		List<Flowers> snow = field("snowList");
		List<Flowers> rain = field("rainList");
		// Waits for a third bubble, so that the one at index 2, past leaf_number 2, can be
		// checked.
		drawUntil(() -> bubbles.size() > 2 && snow.size() >= 2);
		float[] bubbleYs = ys(bubbles, 2);
		float[] snowYs = ys(snow, 2);
		float pastCount = bubbles.get(2).getY();
		drawFrames(1);
		// leaf_moving_direction "0" must move bubbles up, and leaves_moving_direction "1" must
		// move snow down.
		assertMoved(bubbles, bubbleYs, false);
		assertMoved(snow, snowYs, true);
		// Past leaf_number, items stay where they are.
		assertEquals(pastCount, bubbles.get(2).getY(), 0);
		assertTrue(rain.isEmpty());

		// Hiding an effect waits for the frame that draws its images.
		holdNextFrame();
		Thread.sleep(100);
		List<ResourceInfo> images = field("snowResourceInfos");
		Bitmap flake = images.get(0).getBitmap();
		set("snow_visible", "0");
		// Gives the change's thread time to act; the flake must still be intact while the frame is
		// held.
		Thread.sleep(200);
		assertFalse(flake.isRecycled());
		holder.gate.countDown();
		// Once the frame is released, the snow list must empty within await's 2 s.
		await(snow::isEmpty);
	}

	private void touch(Bubble bubble) throws InterruptedException {
		// One pixel right of the bubble's centre, inside its bitmap.
		float x = bubble.getX() + bubble.getBitmap().getWidth() / 2f + 1;
		float y = bubble.getY() + bubble.getBitmap().getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// await polls, since the flag may be set after onTouchEvent returns.
		await(bubble::isTouched);
	}

	@Test
	public void aPressPopsTheBubbleWithItsSoundUnlessMuted() throws Exception {
		hideEffects();
		set("bubble_visible", "1", "music_mute", "1");
		start();
		List<Bubble> bubbles = field("bubbleList");
		MediaPlayer sound = field("mediaPlayer1");
		drawUntil(() -> bubbles.size() >= 2);

		Bubble muted = bubbles.get(0);
		touch(muted);
		drawUntil(() -> !bubbles.contains(muted));
		// With music_mute "1", the player must stay prepared and not be started.
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(sound).getState());

		drawFrames(1);
		set("music_mute", "0");
		drawUntil(() -> !bubbles.isEmpty());
		Bubble loud = bubbles.get(0);
		// A bubble made on its own thread before the change takes it when next drawn.
		drawFrames(1);
		// Bubble.drawLeaf(canvas, paint, mute) keeps the flag it is given, and handleTouched
		// starts the player only when that flag is false and the player is not null.
		touch(loud);
		drawUntil(() -> !bubbles.contains(loud));
		// STARTED shows that the unmuted pop played the sound.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
	}

	@Test
	public void changedImagesReachTheRunningEngine() throws Exception {
		hideEffects();
		start();
		drawFrames(1);
		// With no background set, the default shows at (2, 2).
		assertEquals(BACKGROUND_1, holder.bitmap.getPixel(2, 2));

		// The change's own thread waits for the frame that draws the old background.
		Bitmap old = field("currentBackgroundBitmap");
		holdNextFrame();
		set("paper_background", "1");
		Thread.sleep(200);
		// The old background must stay unrecycled while the held frame may still draw it.
		assertFalse(old.isRecycled());
		holder.gate.countDown();
		drawUntil(() -> holder.bitmap.getPixel(2, 2) == BACKGROUND_2);

		File picture = new File("target/picked.png");
		// A 40 by 40 all-red PNG is written to target/picked.png and set as a "pathData:" file
		// URI. setBackground waits for it to be scaled to the old background's size, so (2, 2)
		// turns red.
		Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		setBackground("pathData:" + Uri.fromFile(picture.getAbsoluteFile()));
		drawUntil(() -> holder.bitmap.getPixel(2, 2) == Color.RED);

		// A picked image that can't be read gives the first bundled background.
		setBackground("pathData:file:///no/such/picture.png");
		drawUntil(() -> holder.bitmap.getPixel(2, 2) == BACKGROUND_1);
	}

	@Test
	public void framesGoOnWhenTheFogIsRecycledDuringOne() throws Exception {
		hideEffects();
		set("fog_visible", "1");
		start();
		drawUntil(() -> field("currentFogBackgroundBitmap") != null);
		// As a fog change's own thread recycles the old image while a frame draws.
		holdNextFrame();
		((Bitmap) field("currentFogBackgroundBitmap")).recycle();
		int posted = holder.posted.get();
		holder.gate.countDown();
		// A rise in posted shows that the held frame finished and posted despite the recycled fog
		// bitmap; the extra frame then shows that later frames still run.
		await(() -> holder.posted.get() > posted);
		drawFrames(1);
	}

	@Test
	public void scrollingShiftsTheBackground() throws Exception {
		hideEffects();
		start();
		drawFrames(1);
		engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, -100, 0);
		// Erasing first means any pixel the next frame does not draw stays transparent.
		holder.bitmap.eraseColor(Color.TRANSPARENT);
		drawFrames(1);
		assertEquals(BACKGROUND_1, holder.bitmap.getPixel(2, 2));
		// The pixel 50 columns from the right edge must stay transparent, so after the scroll the
		// background must no longer reach that column.
		assertEquals(Color.TRANSPARENT, holder.bitmap.getPixel(holder.bitmap.getWidth() - 50, 2));
	}

	@Test
	public void destroyedSurfaceStopsFramesAndReleasesBitmaps() throws Exception {
		// Runs with default settings, under which snow and a foreground appear.
		start();
		List<Flowers> snow = field("snowList");
		drawUntil(() -> !snow.isEmpty() && field("currentForegroundBitmap") != null);
		// Lets the last frame's spawning threads finish first.
		Thread.sleep(100);
		Bitmap background = field("currentBackgroundBitmap");
		// The system destroys the surface while a frame draws on its own thread.
		holdNextFrame();
		// onSurfaceDestroyed runs on its own thread, since it may block until the held frame ends,
		// and the test thread must be free to open the gate.
		Thread destroy = new Thread(() -> engine.onSurfaceDestroyed(holder));
		destroy.start();
		// BLOCKED means the destroy thread is waiting to enter a monitor; that state or an early
		// finish lets the test go on.
		await(() -> destroy.getState() == Thread.State.BLOCKED || !destroy.isAlive());
		holder.gate.countDown();
		destroy.join();
		Thread.sleep(100);
		int posted = holder.posted.get();
		// A full second of looper time must post no frame once the surface is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(100);
		assertEquals(posted, holder.posted.get());
		// Destroying the surface must recycle the background it held and clear both image fields.
		assertTrue(background.isRecycled());
		assertNull(field("currentBackgroundBitmap"));
		assertNull(field("currentForegroundBitmap"));
		await(snow::isEmpty);
	}
}
