/*
 * Snowflake item: its Flowers movement is unchanged, and drawSnow draws the bitmap at its current
 * position.
 */
package com.flower;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Snows extends Flowers {

	public Snows(Bitmap bitmap, int heightOfCanvas, int widthOfCanvas) {
		super(bitmap, heightOfCanvas, widthOfCanvas);
	}

	public void drawSnow(Canvas canvas, Paint paint) {
		drawLeaf(canvas, paint);
	}
}
