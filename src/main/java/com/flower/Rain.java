/*
 * Raindrop item with exactly the movement and drawing of Flowers.
 */
package com.flower;

import android.graphics.Bitmap;

public class Rain extends Flowers {

	public Rain(Bitmap bitmap, int heightOfCanvas, int widthOfCanvas) {
		super(bitmap, heightOfCanvas, widthOfCanvas);
	}
}
