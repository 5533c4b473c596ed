package com.modal;

import android.graphics.Bitmap;

/**
 * A drawable's resource id and, once loaded, its Bitmap.
 */
public class ResourceInfo {
	private final int resourceId;
	private Bitmap bitmap;

	public ResourceInfo(int resourceId, Bitmap bitmap) {
		this.resourceId = resourceId;
		this.bitmap = bitmap;
	}

	public int getResourceId() {
		return resourceId;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
