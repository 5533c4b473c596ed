package com.bubble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;

import com.flower.Flowers;
import com.modal.ResourceInfo;

import java.util.List;

/**
 * A bubble moves like the other items; a touch pops it.
 */
public class Bubble extends Flowers {
	private final List<ResourceInfo> brokenImages;
	private boolean mute;
	private boolean popped;

	public Bubble(Bitmap bitmap, List<ResourceInfo> brokenImages, int heightOfCanvas, int widthOfCanvas,
			MediaPlayer mediaPlayer, boolean mute) {
		super(bitmap, heightOfCanvas, widthOfCanvas);
		this.brokenImages = brokenImages;
		this.mute = mute;
	}

	/**
	 * Pops the bubble: one of the broken-bubble images is drawn at its place, and the sound plays
	 * unless muted.
	 */
	public void handleTouched(float touchX, float touchY, Canvas canvas, Paint paint, MediaPlayer mediaPlayer) {
		popped = true;
		if (!brokenImages.isEmpty()) {
			Bitmap broken = brokenImages.get(RANDOM.nextInt(brokenImages.size())).getBitmap();
			if (broken != null) {
				canvas.drawBitmap(broken, x, y, paint);
			}
		}
		if (!mute && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * Draws the bubble unless it has popped, and keeps the mute flag the settings hold now.
	 */
	public void drawLeaf(Canvas canvas, Paint paint, boolean mute) {
		this.mute = mute;
		if (!popped) {
			drawLeaf(canvas, paint);
		}
	}
}
