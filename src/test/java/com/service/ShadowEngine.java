package com.service;

import android.app.WallpaperManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's part that Robolectric lacks: a wallpaper engine's screen-sized surface, with a bitmap
 * behind its canvas, outside preview.
 */
@Implements(WallpaperService.Engine.class)
public class ShadowEngine {
	final Holder holder = new Holder();

	@Implementation
	protected SurfaceHolder getSurfaceHolder() {
		return holder;
	}

	@Implementation
	protected boolean isPreview() {
		return false;
	}

	/**
	 * The system's wallpaper service, which tells the desired size: the screen's. It takes the
	 * place of Robolectric's shadow, which needs a class that SDK 35 lacks.
	 */
	@Implements(WallpaperManager.class)
	public static class DesiredSize {
		@Implementation
		protected int getDesiredMinimumWidth() {
			return Resources.getSystem().getDisplayMetrics().widthPixels;
		}

		@Implementation
		protected int getDesiredMinimumHeight() {
			return Resources.getSystem().getDisplayMetrics().heightPixels;
		}
	}

	/**
	 * Takes the place of Robolectric's shadow, which answers every uri with a made-up picture, so
	 * that MediaStore reads the uri as on a device.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class ImageStore {
	}

	static final class Holder implements SurfaceHolder {
		final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		final Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		final AtomicInteger posted = new AtomicInteger();
		final AtomicInteger locked = new AtomicInteger();
		/** When set, a frame that locks the canvas waits until it opens. */
		volatile CountDownLatch gate;

		@Override public Canvas lockCanvas() {
			locked.incrementAndGet();
			try {
				if (gate != null) gate.await();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return new Canvas(bitmap);
		}
		@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		@Override public void unlockCanvasAndPost(Canvas canvas) { posted.incrementAndGet(); }
		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
		@Override public Surface getSurface() { return null; }
		@Override public boolean isCreating() { return false; }
		@Override public void addCallback(Callback callback) { }
		@Override public void removeCallback(Callback callback) { }
		@Override public void setType(int type) { }
		@Override public void setFixedSize(int width, int height) { }
		@Override public void setSizeFromLayout() { }
		@Override public void setFormat(int format) { }
		@Override public void setKeepScreenOn(boolean screenOn) { }
	}
}
