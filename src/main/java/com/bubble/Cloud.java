package com.bubble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.flower.Flowers;

/**
 * Clouds drift sideways instead of falling: right when the flag is true, else left.
 */
public class Cloud extends Flowers {

	public Cloud(Bitmap bitmap, int heightOfCanvas, int widthOfCanvas) {
		super(bitmap, heightOfCanvas, widthOfCanvas);
	}

	@Override
	public void handleFalling(boolean right) {
		x += right ? speed : -speed;
		wrap();
	}

	public void drawCloud(Canvas canvas, Paint paint) {
		drawLeaf(canvas, paint);
	}
}
