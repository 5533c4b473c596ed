/*
 * Heart item with exactly the movement and drawing of Flowers.
 */
package com.flower;

import android.graphics.Bitmap;

public class Hearts extends Flowers {

	public Hearts(Bitmap bitmap, int heightOfCanvas, int widthOfCanvas) {
		super(bitmap, heightOfCanvas, widthOfCanvas);
	}
}
