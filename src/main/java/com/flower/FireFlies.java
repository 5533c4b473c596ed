/*
 * Firefly item: it moves like any Flowers item, and drawCloud draws its bitmap at its current
 * position.
 */
package com.flower;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class FireFlies extends Flowers {

	public FireFlies(Bitmap bitmap, int heightOfCanvas, int widthOfCanvas) {
		super(bitmap, heightOfCanvas, widthOfCanvas);
	}

	public void drawCloud(Canvas canvas, Paint paint) {
		drawLeaf(canvas, paint);
	}
}
