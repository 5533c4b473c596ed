package com.flower;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * An item that moves over the wallpaper one step per frame. It holds the movement that every
 * effect shares; the other effects extend it.
 */
public class Flowers {
	protected static final Random RANDOM = new Random();
	/** Frames that a touched item spends moving away from the touch. */
	private static final int TOUCHED_FRAMES = 10;
	private static final float FLEE_STEP = 8;

	protected Bitmap bitmap;
	protected final int heightOfCanvas;
	protected final int widthOfCanvas;
	protected float x;
	protected float y;
	protected final float speed;
	private final float drift;
	private boolean touched;
	private int touchedFrames;

	public Flowers(Bitmap bitmap, int heightOfCanvas, int widthOfCanvas) {
		this.bitmap = bitmap;
		this.heightOfCanvas = heightOfCanvas;
		this.widthOfCanvas = widthOfCanvas;
		x = RANDOM.nextFloat() * widthOfCanvas;
		y = RANDOM.nextFloat() * heightOfCanvas;
		speed = 2 + RANDOM.nextFloat() * 3;
		drift = RANDOM.nextFloat() * 2 - 1;
	}

	/**
	 * One step down when down is true, else up, with a little sideways drift. An item that has
	 * left the canvas comes back in at the other edge.
	 */
	public void handleFalling(boolean down) {
		y += down ? speed : -speed;
		x += drift;
		wrap();
	}

	/**
	 * Moves away from the touch point for a few frames, then clears touched.
	 */
	public void handleTouched(float touchX, float touchY) {
		float dx = x + bitmap.getWidth() / 2f - touchX;
		float dy = y + bitmap.getHeight() / 2f - touchY;
		float length = (float) Math.hypot(dx, dy);
		if (length > 0) {
			x += dx / length * FLEE_STEP;
			y += dy / length * FLEE_STEP;
		}
		wrap();
		if (++touchedFrames >= TOUCHED_FRAMES) {
			setTouched(false);
		}
	}

	protected void wrap() {
		if (y > heightOfCanvas) {
			y = -bitmap.getHeight();
		} else if (y < -bitmap.getHeight()) {
			y = heightOfCanvas;
		}
		if (x > widthOfCanvas) {
			x = -bitmap.getWidth();
		} else if (x < -bitmap.getWidth()) {
			x = widthOfCanvas;
		}
	}

	public void drawLeaf(Canvas canvas, Paint paint) {
		canvas.drawBitmap(bitmap, x, y, paint);
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
		touchedFrames = 0;
	}
}
