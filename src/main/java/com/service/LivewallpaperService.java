/*
 * Runs an animated live wallpaper: each engine draws a scaled background, optional rainbow and fog
 * layers, a foreground picture and sprite effects (bubbles, clouds, flowers, hearts, fireflies,
 * snow, rain) onto the wallpaper surface. A Handler message starts each frame on a new thread.
 * drawPaper renders that frame under the engine's lock and queues the next message after a delay
 * set in preferences, so frames repeat until onSurfaceDestroyed clears the drawing flag. Worker
 * threads load image lists, spawn sprites into synchronized lists, mark sprites near a touch and
 * apply preference changes, while drawPaper reads the same fields. Effects are switched by string
 * preferences in which "1" means on.
 */
package com.service;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.bubble.Bubble;
import com.bubble.Cloud;
import com.common.Utility;
import com.flower.FireFlies;
import com.flower.Flowers;
import com.flower.Hearts;
import com.flower.Rain;
import com.flower.Snows;
import com.modal.ResourceInfo;
import com.tech.liberty.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Each onCreateEngine call builds a new engine, and myEngine keeps only the latest one; onDestroy
 * drops that reference, and the engine's own onDestroy does the cleanup.
 */
public class LivewallpaperService extends WallpaperService{

	private static final String TAG = "LivewallpaperService";
	private WallpaperEngine myEngine;

	/**
	 * Display width in pixels, set in the engine's onCreate; drawForeground uses it with the
	 * engine's own height field to fit and centre the foreground.
	 */
	private int width ;
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		Log.e(TAG, "Service: onCreateEngine");
		myEngine = new WallpaperEngine();
		return myEngine;
	}

	@Override
	public void onDestroy() {
		myEngine = null;
		super.onDestroy();
	}

	/**
	 * One engine holds all drawing state. It is also the gesture listener for its own
	 * GestureDetector and the listener for default shared preference changes, registered in
	 * onCreate and removed in onDestroy.
	 */
	private class WallpaperEngine extends Engine
			implements GestureDetector.OnGestureListener, SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Frame counter, starting at -1 so that the first frame sees 0 and spawns sprites at once.
		 */
		private int count;
		private Random rand;
		private MediaPlayer mediaPlayer;
		private MediaPlayer mediaPlayer1;
		/**
		 * Live sprites per effect. onCreate wraps them with Collections.synchronizedList because
		 * spawning threads add to them while the drawing thread reads them by index.
		 */
		private List<Bubble> bubbleList;
		private List<Flowers> flowerList;
		private List<Hearts> heartsList;
		private List<Rain> rainList;
		private List<Cloud> cloudList;
		private List<Snows> snowList;
		private List<FireFlies> firefliesList;
		private Paint paint;
		/**
		 * Delay in milliseconds between frames, parsed from leaf_falling_speed.
		 */
		private int interval;
		/**
		 * amount caps how many bubbles, fireflies and snowflakes are drawn, and, multiplied by 3
		 * or 4, how many clouds and raindrops; leavesamount caps flowers and hearts.
		 */
		private int amount;
		private int leavesamount;
		private boolean rainbowvisible;
		private boolean rainvisible;
		private boolean bubblevisible;
		private boolean cloudvisible;
		private boolean flowervisible;
		private boolean music_mutevisible;
		private boolean fallingDown;
		private boolean leavesFallingDown;
		private boolean fogvisible;
		private Bitmap currentBackgroundBitmap = null;
		private Bitmap currentForegroundBitmap;
		private Bitmap currentRainbowBackgroundBitmap;
		private Bitmap currentFogBackgroundBitmap;
		private String foregroundFlag;
		private String backgroundFlag;
		private String colorFlag;
		private String leavescolorFlag;
		private String fog_background;
		private GestureDetector detector;	//handling gesture recognition
		/**
		 * Last touch position, written by onDown's worker thread and passed to handleTouched of
		 * touched sprites; -1 until the first touch.
		 */
		private float touchX;
		private float touchY;
		private int height;		//height of the wallpaper area
		private SharedPreferences pref;
		/**
		 * Surface size read in onSurfaceCreated. Sprites are built with these bounds, which stay 0
		 * until the surface exists.
		 */
		private int heightOfCanvas;
		private int widthOfCanvas;

		/**
		 * When 1, drawForeground tints the foreground with a random colour that changes every ten
		 * frames.
		 */
		private int visible_number;
		private boolean snowvisible;
		/**
		 * Image sets per effect. A loader thread started by an init method replaces each one as a
		 * whole, the clear methods empty it, and the show methods pick random entries from it.
		 */
		private List<ResourceInfo> bubbleResourceInfos;
		private List<ResourceInfo> flowerResourceInfos;
		private List<ResourceInfo> cloudResourceInfos;
		private List<ResourceInfo> rainResourceInfos;
		private List<ResourceInfo> snowResourceInfos;
		private List<ResourceInfo> fireflyResourceInfos;
		private List<ResourceInfo> bubbleBrokenResourceInfos;
		private List<ResourceInfo> heartResourceInfos;
		private boolean heartvisible;
		private boolean fireflyvisible;

		/**
		 * Records the display size twice: once from the resource display metrics, and once, into
		 * screenSize, from the default display.
		 */
		WallpaperEngine() {
			Log.i(TAG, "WallpaperEngine() called");
			DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
			mDisplayWidth = metrics.widthPixels;
			mDisplayHeight = metrics.heightPixels;
			WindowManager wm = (WindowManager)getApplicationContext().getSystemService(getApplicationContext().WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			screenSize.x = display.getWidth();  // deprecated
			screenSize.y = display.getHeight();  // deprecated

		}

		/**
		 * Builds the sprite lists, starts the resource loaders, then reads every preference with
		 * the bundled string resource as its default. Numeric preferences go through
		 * Integer.parseInt, so a non-numeric stored value throws here. A visibility flag is true
		 * only for the exact string "1".
		 */
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			Log.i(TAG, "onCreate() called with: " + "surfaceHolder = [" + surfaceHolder + "]");
			super.onCreate(surfaceHolder);

			// mediaPlayer1 is the player handed to bubbles when they are built and popped;
			// onDestroy releases both players.
			mediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.bubble);
			mediaPlayer1 = MediaPlayer.create(getApplicationContext(), R.raw.bubble2);
			bubbleList = Collections.synchronizedList(new ArrayList<Bubble>());
			flowerList = Collections.synchronizedList(new ArrayList<Flowers>());
			heartsList = Collections.synchronizedList(new ArrayList<Hearts>());
			cloudList = Collections.synchronizedList(new ArrayList<Cloud>());
			rainList = Collections.synchronizedList(new ArrayList<Rain>());
			firefliesList = Collections.synchronizedList(new ArrayList<FireFlies>());
			snowList = Collections.synchronizedList(new ArrayList<Snows>());
			fireflyResourceInfos = new ArrayList<ResourceInfo>();
			snowResourceInfos =new ArrayList<ResourceInfo>();
			cloudResourceInfos = new ArrayList<ResourceInfo>();
			rainResourceInfos = new ArrayList<ResourceInfo>();

			bubbleResourceInfos = new	ArrayList<ResourceInfo>();
			flowerResourceInfos = new ArrayList<ResourceInfo>();
			bubbleBrokenResourceInfos = new ArrayList<ResourceInfo>();
			heartResourceInfos = new ArrayList<ResourceInfo>();
			// The loaders run on their own threads, so each ResourceInfo list stays empty until
			// its thread finishes; the show methods check size() > 0 and add nothing in the
			// meantime.
			initRain();

			initBubble();
			initCloud();
			initHeart();
			initFlower();
			initFirefly();
			initSnow();
			paint = new Paint();
			paint.setAntiAlias(true);
			count = -1;
			rand = new Random();
			// The engine itself receives the gestures; of its listener methods, only onDown
			// changes any state.
			detector = new GestureDetector(this);
			touchX = -1;
			touchY = -1;	//initial state of the gesture

			pref = PreferenceManager.getDefaultSharedPreferences(LivewallpaperService.this);
			pref.registerOnSharedPreferenceChangeListener(this);
			//get value
			interval = Integer.parseInt(pref.getString("leaf_falling_speed", getString(R.string.leaf_falling_speed)));
			amount = Integer.parseInt(pref.getString("leaf_number", getString(R.string.leaf_number)));
			// fallingDown steers only the bubbles; leavesFallingDown steers every other moving
			// effect in drawPaper.
			fallingDown = pref.getString("leaf_moving_direction", getString(R.string.leaf_moving_direction)).equals("1");
			leavesamount = Integer.parseInt(pref.getString("leaves_number", getString(R.string.leaves_number)));
			leavesFallingDown = pref.getString("leaves_moving_direction", getString(R.string.leaves_moving_direction)).equals("1");
			fogvisible = pref.getString("fog_visible", getString(R.string.fog_visible)).equals("1");
			cloudvisible = pref.getString("cloud_visible", getString(R.string.cloud_visible)).equals("1");
			rainbowvisible = pref.getString("rainbow_visible", getString(R.string.rainbow_visible)).equals("1");
			rainvisible = pref.getString("rain_visible", getString(R.string.rain_visible)).equals("1");
			bubblevisible = pref.getString("bubble_visible", getString(R.string.bubble_visible)).equals("1");
			flowervisible = pref.getString("flower_visible", getString(R.string.flower_visible)).equals("1");
			heartvisible = pref.getString("heart_visible", getString(R.string.heart_visible)).equals("1");
			fireflyvisible = pref.getString("firefly_visible", getString(R.string.firefly_visible)).equals("1");
			music_mutevisible = pref.getString("music_mute", getString(R.string.music_mute)).equals("1");
			colorFlag = pref.getString("leaf_color", getString(R.string.leaf_color));
			backgroundFlag = pref.getString("paper_background", getString(R.string.paper_background));
			foregroundFlag = pref.getString("paper_foreground", getString(R.string.paper_foreground));
			fog_background = pref.getString("fog_background", getString(R.string.fog_background));

			visible_number = Integer.parseInt(pref.getString("visible_number",LivewallpaperService.this.getString(R.string.visible_number)));
			snowvisible = pref.getString("snow_visible", getString(R.string.snow_visible)).equals("1");
			leavescolorFlag = pref.getString("leaves_color", getString(R.string.leaves_color));

			// width goes to the outer service field and height to the engine field; drawForeground
			// reads both.
			WindowManager wm = (WindowManager) getSystemService(
					Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			width = display.getWidth();
			height = display.getHeight();

			// Without this the engine gets no onTouchEvent calls, so no sprite could be touched.
			setTouchEventsEnabled(true);
		}

		/**
		 * Loads the images whose names start with the given prefix on a new thread and replaces
		 * the list field with the result. drawPaper calls this again on every tenth frame while
		 * fireflies are visible, so the list is reloaded and swapped each time. The other init
		 * methods follow the same pattern.
		 */
		private void initFirefly() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					fireflyResourceInfos = Utility.getResources("firefly_",true,getApplicationContext());

				}
			}).start();

		}

		private void initSnow() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					snowResourceInfos = Utility.getResources("snow_",true,getApplicationContext());

				}
			}).start();

		}

		private void initHeart() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					heartResourceInfos = Utility.getResources("heart_",true,getApplicationContext());

				}
			}).start();

		}

		private void initFlower() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					flowerResourceInfos = Utility.getResources("flower_",true,getApplicationContext());

				}
			}).start();


		}

		/**
		 * Loads two sets: whole bubbles to spawn from, and broken-bubble images, which each Bubble
		 * receives in its constructor.
		 */
		private void initBubble() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					bubbleResourceInfos = Utility.getResources("bubble_60",true,getApplicationContext());

					bubbleBrokenResourceInfos = Utility.getResources("bubble_broken_60",true,getApplicationContext());

				}
			}).start();
		}

		/**
		 * drawPaper calls this on every frame while rain is visible, not only on every tenth
		 * frame.
		 */
		private void initRain() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					rainResourceInfos = Utility.getResources("drop",true,getApplicationContext());

				}
			}).start();

		}

		private void initCloud() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					cloudResourceInfos = Utility.getResources("cloud_",true,getApplicationContext());

				}
			}).start();


		}

		/**
		 * Removing queued DRAW_MSG messages keeps a frame queued earlier from starting after the
		 * players are released.
		 */
		@Override
		public void onDestroy() {
			Log.i(TAG, "onDestroy() called");
			mHandler.removeMessages(DRAW_MSG);
			PreferenceManager.getDefaultSharedPreferences(LivewallpaperService.this).unregisterOnSharedPreferenceChangeListener(this);
			mediaPlayer.release();
			mediaPlayer1.release();
			super.onDestroy();
		}

		/**
		 * Spawn limit: a show method adds a sprite only while its list holds fewer than 101 items.
		 */
		private static final int MAX_SIZE = 101;
		private static final int DRAW_MSG = 0;
		/**
		 * Canvas locked for the current frame; drawFogBackground reads this field for its size
		 * rather than its parameter.
		 */
		private Canvas canvas;
		/**
		 * True from onSurfaceCreated to onSurfaceDestroyed; frames draw and queue the next one only
		 * while it holds.
		 */
		private volatile boolean drawing;
		/**
		 * Tint currently used by drawForeground, replaced every ten frames.
		 */
		int color = 0;

		// every draw message renders one frame on a worker thread
		private Handler mHandler = new Handler() {
			// drawPaper is synchronized, so if one frame thread is still running when the next
			// message arrives, the new thread waits for the engine lock.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == DRAW_MSG) {
					try {
						new Thread(new Runnable() {
							@Override
							public void run() {
								drawPaper();
							}
						}).start();
					} catch (Exception e) {
						Log.e(TAG, "" + e, e);
					}
				}
			}
		};

		/**
		 * Locks the canvas only to learn the surface size, then posts it unchanged. The background
		 * loads on this thread before the first frame is queued, while fog and foreground load on
		 * their own threads. All three update methods are synchronized on the engine, so they run
		 * one after another and never during a frame.
		 */
		@Override//surface创建的时候UI开启一个线程去画画
		public void onSurfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "onSurfaceCreated() called with: holder = [" + holder + "]");
			super.onSurfaceCreated(holder);
			Canvas canvas = holder.lockCanvas();
			heightOfCanvas = canvas.getHeight();
			widthOfCanvas = canvas.getWidth();
			Log.e(TAG, "onSurfaceCreated() called with: holder = [" + holder +  "],  width = [" + widthOfCanvas + "], height = [" + heightOfCanvas + "]");
			// This runs after the canvas size is read, because scaleCenterCrop uses widthOfCanvas
			// and heightOfCanvas.
			updateBackgroundForIndex(backgroundFlag);
			new Thread(new Runnable() {
				@Override
				public void run() {
					updateFogBackgroundForIndex(fog_background);
				}
			}).start();
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						updateForegroundForIndex(foregroundFlag);
					}
				}).start();
			}catch (Exception e){
				Log.e(TAG, "onSurfaceCreated: ", e);
			}
			holder.unlockCanvasAndPost(canvas);
			// Set before the first message so that drawPaper's check passes.
			drawing = true;
			mHandler.sendEmptyMessage(DRAW_MSG);
		}

		/**
		 * Picks the fog image whose position in the resource list equals the decimal index string:
		 * "0" takes the first entry, "2" the third. The old bitmap is recycled before decoding. An
		 * index that matches no position leaves the field null, so drawFogBackground draws nothing
		 * even while fog is on.
		 */
		private synchronized void updateFogBackgroundForIndex(String index) {
			Log.i(TAG, "updateFogBackgroundForIndex() called with: index = [" + index + "]");
			List<ResourceInfo> fogResourceInfos =  Utility.getResources("fog",false,getApplicationContext());
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inDither = true;

			Bitmap fogBackground;

			Display display = ((WindowManager) getApplicationContext().getSystemService(getApplicationContext().WINDOW_SERVICE)).getDefaultDisplay();
			screenSize.x = display.getWidth();  // deprecated
			screenSize.y = display.getHeight();

			if (currentFogBackgroundBitmap != null && !currentFogBackgroundBitmap.isRecycled()) {
				currentFogBackgroundBitmap.recycle();
				currentFogBackgroundBitmap = null;
			}

			for (int i = 0; i < fogResourceInfos.size(); i++) {
				if ( ! index.equals(String.valueOf(i))) {
					continue;
				}
				int resId = fogResourceInfos.get(i).getResourceId();
				fogBackground = BitmapFactory.decodeResource(getResources(), resId);
				currentFogBackgroundBitmap = fogBackground;
				// Returning here skips the null assignment below.
				return;
			}
			fogBackground = null;

			currentFogBackgroundBitmap = fogBackground;
		}

		/**
		 * Waits for a frame that is drawing, then ends the loop and removes pending frames. Then
		 * every bitmap is recycled and set to null, so the draw code's null checks skip it.
		 */
		@Override
		public synchronized void onSurfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG, "Engine: onSurfaceDestroyed");
			// Any frame thread still waiting for the lock sees this false flag once it gets the
			// lock, and returns at its first check.
			drawing = false;
			mHandler.removeMessages(DRAW_MSG);
			if(currentBackgroundBitmap != null) {
				currentBackgroundBitmap.recycle();
				currentBackgroundBitmap = null;
			}
			if(currentForegroundBitmap != null) {
				currentForegroundBitmap.recycle();
				currentForegroundBitmap = null;
			}
			if(currentRainbowBackgroundBitmap != null) {
				currentRainbowBackgroundBitmap.recycle();
				currentRainbowBackgroundBitmap = null;
			}
			if(currentFogBackgroundBitmap !=null){
				currentFogBackgroundBitmap.recycle();
				currentFogBackgroundBitmap = null;
			}
			// These start threads that lock the engine, so they run only after this method returns
			// and releases the lock.
			clearRain();
			clearBubble();
			clearHeart();
			clearFlower();
			clearCloud();
			clearFirefly();
			clearSnow();
			super.onSurfaceDestroyed(holder);
		}

		/**
		 * Recycles every loaded firefly image and empties both lists on a new thread, between
		 * frames. The items go too, because they were built from these bitmaps. drawPaper reloads
		 * the images while the effect stays visible, and the other clear methods work the same way.
		 */
		private void clearFirefly() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (WallpaperEngine.this) {
						for (ResourceInfo resourceInfo : fireflyResourceInfos) {
							if (resourceInfo.getBitmap() != null) {
								resourceInfo.getBitmap().recycle();
								resourceInfo.setBitmap(null);
							}

						}
						fireflyResourceInfos.clear();
						if (null != firefliesList) {
							firefliesList.clear();
						}
					}
				}
			}).start();

		}

		private void clearSnow() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (WallpaperEngine.this) {
						for (ResourceInfo resourceInfo : snowResourceInfos) {
							if (resourceInfo.getBitmap() != null) {
								resourceInfo.getBitmap().recycle();
								resourceInfo.setBitmap(null);
							}

						}
						snowResourceInfos.clear();
						if (null != snowList) {
							snowList.clear();
						}
					}
				}
			}).start();

		}

		private void clearHeart() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (WallpaperEngine.this) {
						for (ResourceInfo resourceInfo : heartResourceInfos) {
							if (resourceInfo.getBitmap() != null) {
								resourceInfo.getBitmap().recycle();
								resourceInfo.setBitmap(null);
							}

						}
						heartResourceInfos.clear();
						if (null != heartsList) {
							heartsList.clear();
						}
					}
				}
			}).start();

		}

		private void clearFlower() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (WallpaperEngine.this) {
						for (ResourceInfo resourceInfo : flowerResourceInfos) {
							if (resourceInfo.getBitmap() != null) {
								resourceInfo.getBitmap().recycle();
								resourceInfo.setBitmap(null);
							}

						}
						flowerResourceInfos.clear();
						if (null != flowerList) {
							flowerList.clear();
						}
					}
				}
			}).start();
		}

		/**
		 * Unlike the other clear methods, this one frees two image sets, the whole and the broken
		 * bubbles.
		 */
		private void clearBubble() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					synchronized (WallpaperEngine.this) {
						Log.i(TAG, "clearBubble() called");
						for (ResourceInfo resourceInfo : bubbleResourceInfos) {
							if (resourceInfo.getBitmap() != null) {
								resourceInfo.getBitmap().recycle();
								resourceInfo.setBitmap(null);
							}

						}
						bubbleResourceInfos.clear();

						for (ResourceInfo resourceInfo : bubbleBrokenResourceInfos) {
							if (resourceInfo.getBitmap() != null) {
								resourceInfo.getBitmap().recycle();
								resourceInfo.setBitmap(null);
							}
						}
						bubbleBrokenResourceInfos.clear();

						if (null != bubbleList) {
							bubbleList.clear();
						}

					}
				}
			}).start();

		}

		/**
		 * drawPaper calls this every tenth frame while clouds are hidden; once the lists are
		 * empty, the thread only takes the lock and loops over nothing.
		 */
		private void clearCloud() {
			Log.i(TAG, "clearCloud() called");
			new Thread(new Runnable() {

				@Override
				public void run() {
					synchronized (WallpaperEngine.this) {
						for (ResourceInfo resourceInfo : cloudResourceInfos) {
							if (resourceInfo.getBitmap() != null) {
								resourceInfo.getBitmap().recycle();
								resourceInfo.setBitmap(null);
							}

						}
						cloudResourceInfos.clear();
						if (null != cloudList) {
							cloudList.clear();
						}

					}
				}
			}).start();


		}

		/**
		 * drawPaper calls this on every frame while rain is hidden.
		 */
		private void clearRain() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					synchronized (WallpaperEngine.this) {
						for (ResourceInfo resourceInfo : rainResourceInfos) {
							if (resourceInfo.getBitmap() != null) {
								resourceInfo.getBitmap().recycle();
								resourceInfo.setBitmap(null);
							}

						}
						rainResourceInfos.clear();
						if (null != rainList) {
							rainList.clear();
						}

					}
				}
			}).start();

		}

		/**
		 * bgX is the horizontal pixel shift applied to background, rainbow and fog; bgY is a fog
		 * scroll position that drawFogBackground lowers by one each frame.
		 */
		private float bgX = 0.0f;
		private float bgY= 0.0f;
		/**
		 * The parameters arrive in the platform's order (xOffset, yOffset, xOffsetStep,
		 * yOffsetStep, xPixelOffset, yPixelOffset) under other names. bgX therefore gets the
		 * horizontal pixel offset, so the layers follow the home screen scroll. bgY is reset to
		 * the vertical offset step, and mOffset stores xOffset.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffsetStep, float xOffsetStep, float yOffsetStep2, int xPixelStep, int yPixelStep) {
			super.onOffsetsChanged(xOffset, yOffsetStep, xOffsetStep, yOffsetStep2, xPixelStep, yPixelStep);
			bgX = xPixelStep;
			bgY = yOffsetStep2;
			mOffset = xOffset;

		}

		private float mOffset;

		/**
		 * Renders one frame and queues the next. Spawning happens on worker threads, at most one
		 * sprite per effect per call, so a new sprite appears on a later frame. Layers are drawn
		 * as background, rainbow, hearts, fireflies, clouds, foreground, bubbles, snow, flowers,
		 * rain, and fog last, so fog covers everything. Each sprite's update and draw has its own
		 * try block, so one failing sprite does not stop the rest.
		 */
		private synchronized void drawPaper() {
			if (!drawing) {
				return;
			}
			// The wrap point 10000 is a multiple of 10, so the every-tenth-frame rhythm continues
			// across the wrap: 9999 steps to 10000 and resets to 0.
			if(++count >= 10000) {
				count = 0;
			}
			// Most effects spawn or clear once every ten frames. Rain and bubbles are handled
			// below on every frame, so bubbles are handled twice on each tenth frame.
			if(count % 10 == 0) {


				if(cloudvisible) {
					initCloud();
					showCloud();
				}else {
					clearCloud();
				}

				if(bubblevisible) {
					initBubble();
					showBubble();
				}else {
					clearBubble();
				}

				if(flowervisible) {
					initFlower();
					showFlower();
				}else {

					clearFlower();
				}

				if(heartvisible) {
					initHeart();
					showHeart();
				}else {
					clearHeart();
				}

				if(fireflyvisible) {
					initFirefly();
					showFirefly();
				}else {
					clearFirefly();
				}

				if(snowvisible){
					initSnow();
					showSnow();
				} else {
					clearSnow();
				}
			}
			if(rainvisible) {
				initRain();
				showRain();
			}else {
				clearRain();
			}

			if(bubblevisible) {
				initBubble();
				showBubble();
			}else {
				clearBubble();
			}

			final SurfaceHolder holder = getSurfaceHolder();
			canvas = holder.lockCanvas();//录取一幅画
			try {

				drawBackground(canvas);
				if (rainbowvisible) {
					drawRainbowBackground(canvas);		
				} else {
					clearRainbow();
				}

				// Only the first N items of each list are moved and drawn. With amount 10 and 101
				// raindrops, rainCount is min(40, 101) = 40; the other drops stay in the list
				// unmoved. cloudCount is min(30, size).
				int rainCount = Math.min(amount * 4, rainList.size());
				int flowerCount = Math.min(leavesamount, flowerList.size());
				int heartCount = Math.min(leavesamount, heartsList.size());
				int cloudCount = Math.min(amount * 3, cloudList.size());
				int fireflyCount = Math.min(amount, firefliesList.size());
				int snowCount = Math.min(amount, snowList.size());

				for (int i = 0; i < heartCount; i++) {			//grab in tern atoms heart
					try {
						Hearts hearts = heartsList.get(i);
						if (hearts.isTouched()) {
							hearts.handleTouched(touchX, touchY);
						} else {
							hearts.handleFalling(leavesFallingDown);
						}
						hearts.drawLeaf(canvas, paint);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}



				for (int i = 0; i < fireflyCount; i++) {
					try {
						FireFlies fireflies = firefliesList.get(i);
						if (fireflies.isTouched()) {
							fireflies.handleTouched(touchX, touchY);
						} else {
							fireflies.handleFalling(leavesFallingDown);
						}
						fireflies.drawCloud(canvas, paint);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				for (int i = 0; i < cloudCount; i++) {
					try {
						Cloud cloud = cloudList.get(i);
						if (cloud.isTouched()) {
							cloud.handleTouched(touchX, touchY);
						} else {
							cloud.handleFalling(leavesFallingDown);
						}
						cloud.drawCloud(canvas, paint);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}



				try {
					drawForeground(canvas);
				}catch (Exception e){
					Log.e("fore", ""+e );
				}

				try {
					if (bubbleList.size() > 0) {
						// The bound is checked again on each pass because touched bubbles are
						// removed. Removing at i and then decrementing i makes the next pass read
						// the bubble that moved into slot i: with [A, B, C] and B touched at i =
						// 1, B is removed, i drops to 0, and the next pass reads C at index 1. The
						// removed bubble still runs handleTouched and is drawn once in this frame.
						for (int i = 0; i < Math.min(amount, bubbleList.size()); i++) {		//grab in turn atoms bubble
							try {
								Bubble bubble = bubbleList.get(i);

								if (bubble.isTouched()) {
									bubbleList.remove(i--);
									bubble.handleTouched(touchX, touchY, canvas, paint, mediaPlayer1);
								} else {
									bubble.handleFalling(fallingDown);
								}
								bubble.drawLeaf(canvas, paint, music_mutevisible);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}catch (Exception e){
					Log.e(TAG, "drawPaper: ",e );
				}


				for (int i = 0; i < snowCount; i++) {
					try {
						Snows snows = snowList.get(i);
						if (snows.isTouched()) {
							snows.handleTouched(touchX, touchY);
						} else {
							snows.handleFalling(leavesFallingDown);
						}
						snows.drawSnow(canvas, paint);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


				for (int i = 0; i < flowerCount; i++) {
					try {
						Flowers flower = flowerList.get(i);
						if (flower.isTouched()) {
							flower.handleTouched(touchX, touchY);
						} else {
							flower.handleFalling(leavesFallingDown);
						}
						flower.drawLeaf(canvas, paint);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}




				for (int i = 0; i < rainCount; i++) {
					try {
						Rain rain_drop = rainList.get(i);
						// Drops have no touch reaction here: a drop that reports touched stays
						// where it is and is still drawn, and onDown never marks drops.
						if (!rain_drop.isTouched()) {
							rain_drop.handleFalling(leavesFallingDown);
						}
						rain_drop.drawLeaf(canvas, paint);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				Log.e(TAG, "error:",e );
			}

			// Fog sits outside the try block, so it is drawn even when an earlier layer threw.
			if (fogvisible){
				drawFogBackground(canvas);
			}


			try {
				holder.unlockCanvasAndPost(canvas);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The next frame is queued interval ms after this one is posted, so the
			// leaf_falling_speed preference acts as a delay: a larger value gives a slower
			// animation. onSurfaceDestroyed ends the loop.
			mHandler.sendEmptyMessageDelayed(DRAW_MSG,interval);//interval时间后继续登场这个消息
		}

		/**
		 * Adds one firefly built from a random loaded image and sized for the canvas bounds.
		 * Nothing is added while the image list is empty or the sprite list has reached MAX_SIZE.
		 * The other show methods do the same for their own effect.
		 */
		private void showFirefly() {
			new Thread(new Runnable() {
				@Override
				public void run() {

					if (firefliesList.size() < MAX_SIZE && fireflyResourceInfos.size() > 0) {
						int index = rand.nextInt(fireflyResourceInfos.size());

						ResourceInfo resourceInfo = fireflyResourceInfos.get(index);
						FireFlies fireflies = new FireFlies(resourceInfo.getBitmap(), heightOfCanvas, widthOfCanvas);
						firefliesList.add(fireflies);
					}

				}
			}).start();



		}

		private void showSnow() {
			new Thread(new Runnable() {
				@Override
				public void run() {

					if (snowList.size() < MAX_SIZE && snowResourceInfos.size() > 0) {
						int index = rand.nextInt(snowResourceInfos.size());

						ResourceInfo resourceInfo = snowResourceInfos.get(index);
						Snows snows = new Snows(resourceInfo.getBitmap(), heightOfCanvas, widthOfCanvas);
						snowList.add(snows);
					}

				}
			}).start();



		}

		private void showHeart() {
			new Thread(new Runnable() {
				@Override
				public void run() {

					if (heartsList.size() < MAX_SIZE && heartResourceInfos.size() > 0) {
						int index = rand.nextInt(heartResourceInfos.size());

						ResourceInfo resourceInfo = heartResourceInfos.get(index);
						Hearts heart = new Hearts(resourceInfo.getBitmap(), heightOfCanvas, widthOfCanvas);
						heartsList.add(heart);
					}

				}
			}).start();

		}

		private void showFlower() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					if (flowerList.size() < MAX_SIZE && flowerResourceInfos.size()>0) {
						int index = rand.nextInt(flowerResourceInfos.size());
						ResourceInfo resourceInfo = flowerResourceInfos.get(index);
						Flowers flower = new Flowers(resourceInfo.getBitmap(), heightOfCanvas, widthOfCanvas);
						flowerList.add(flower);
					}
				}
			}).start();

		}

		/**
		 * Bubbles also get the broken-image list, the pop player and the mute flag as it stands at
		 * construction time.
		 */
		private void showBubble() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					if (bubbleList.size() < MAX_SIZE && bubbleResourceInfos.size()>0) {
						try {
							int index = rand.nextInt(bubbleResourceInfos.size());

							ResourceInfo resourceInfo = bubbleResourceInfos.get(index);
							Bubble bubble = new Bubble(resourceInfo.getBitmap(), bubbleBrokenResourceInfos,heightOfCanvas, widthOfCanvas, mediaPlayer1,music_mutevisible);
							bubbleList.add(bubble);
						}catch (Exception e){
							e.printStackTrace();
						}
					}

				}
			}).start();
		}

		private void showRain() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						if (rainList.size() < MAX_SIZE && rainResourceInfos.size() > 0) {
							int index = rand.nextInt(rainResourceInfos.size());

							ResourceInfo resourceInfo = rainResourceInfos.get(index);
							Rain rain_drop = new Rain(resourceInfo.getBitmap(), heightOfCanvas, widthOfCanvas);
							rainList.add(rain_drop);
						}
					}catch (Exception e){
						e.printStackTrace();
					}

				}
			}).start();
		}

		private void showCloud() {

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						if (cloudList.size() < MAX_SIZE && cloudResourceInfos.size() > 0) {
							int index = rand.nextInt(cloudResourceInfos.size());

							ResourceInfo resourceInfo = cloudResourceInfos.get(index);
							Cloud cloud = new Cloud(resourceInfo.getBitmap(), heightOfCanvas, widthOfCanvas);
							cloudList.add(cloud);
						}
					}catch (Exception e){
						e.printStackTrace();
					}

				}
			}).start();

		}

		/**
		 * Each channel is (int)(Math.random() * 255), so it lies between 0 and 254; drawForeground
		 * passes alpha 0.
		 */
		public   int randomColor(int alpha) {

			return Color.argb(alpha, (int)(Math.random()*255), (int)(Math.random()*255), (int)(Math.random()*255));
		}
		/**
		 * Counts tinted foreground draws; a new colour is picked whenever the count is a multiple
		 * of 10.
		 */
		private int colorTick = 0;
		/**
		 * Display size written by the constructor and by updateFogBackgroundForIndex.
		 */
		private Point screenSize = new Point();

		/**
		 * Fits the foreground inside width × height while keeping its aspect ratio, centres it,
		 * and draws it with the tint paint when visible_number is 1. For a 1080 × 1920 display and
		 * a 540 × 540 image, the scale is min(2, 3.56) = 2. That gives a 1080 × 1080 image drawn
		 * at left 0 and top (1920 − 1080) / 2 = 420.
		 */
		private void drawForeground(Canvas c) {
			Log.i(TAG, "drawForeground() called with: c = [" + c + "]");
			if(currentForegroundBitmap !=null) {
				Paint paint = new Paint();
				Log.i(TAG, "visible_number drawForeground: "+visible_number);
				if(visible_number == 1) {
					if(colorTick%10 == 0) {
						color = randomColor(0);
					}

					colorTick++;
					// LightingColorFilter multiplies the image's colour channels by those of color
					// and adds the second argument as a colour, so each ten frames the foreground
					// takes a different cast.
					ColorFilter filter = new LightingColorFilter(color,1);
					paint.setColorFilter(filter);

				}
				try {
					c.save();
					float scaleX = (width/ (float)currentForegroundBitmap.getWidth());
					float scaleY = (height/ (float)currentForegroundBitmap.getHeight());
					float scale = Math.min(scaleX, scaleY);
					float newWith = currentForegroundBitmap.getWidth() * scale;
					float newHeight = currentForegroundBitmap.getHeight() * scale;
					Bitmap imageFinaler = Bitmap.createScaledBitmap(currentForegroundBitmap, (int)newWith, (int)newHeight,true);
					// The fitted copy replaces the field, so from the next frame on the scale
					// works out to about 1 and the image keeps its fitted size: 1080 / 1080 = 1
					// against 1920 / 1080 = 1.78.
					currentForegroundBitmap = imageFinaler;
					float left = ((width  - currentForegroundBitmap.getWidth())/2);
					float top  = ((height - currentForegroundBitmap.getHeight())/2);
					if(visible_number == 1) {
						c.drawBitmap(currentForegroundBitmap, left, top, paint);

					}else {
						c.drawBitmap(currentForegroundBitmap, left, top, null);
					}

					c.restore();
				} catch (Exception e){
					Log.e(TAG, "drawForeground: ",e );
				}
			}
		}

		/**
		 * Divides both sides by (longer side / 250) using integer division, then copies that many
		 * pixels from the top-left corner, since createBitmap with a rectangle copies a region
		 * without resizing. A 1000 × 500 bitmap gives ratio 4 and a 250 × 125 region. An 1100 ×
		 * 500 bitmap also gives ratio 4, because 1100 / 250 truncates, and a 275 × 125 region.
		 */
		public Bitmap scaleBitmap(Bitmap mMutableBitmap) {

			int sourceWidth  = mMutableBitmap.getWidth();
			int sourceHeight  = mMutableBitmap.getHeight();


			float ratio = sourceWidth > sourceHeight ? sourceWidth / 250 : sourceHeight / 250;
			int targetWidth = (int) (sourceWidth / ratio);
			int targetHeight = (int) (sourceHeight / ratio);

			Bitmap bitmap = Bitmap.createBitmap(mMutableBitmap, 0, 0, targetWidth, targetHeight);
			return bitmap;
		}



		/**
		 * Scales the fog to cover the canvas with 10% extra and stores the result, so after the
		 * first frame the scale settles near 1. A 1000 × 1000 fog on a 1080 × 1920 canvas becomes
		 * 2112 × 2112 (1.92 × 1.1 = 2.112); on the next frame max(0.51, 0.91) × 1.1 is about 1.
		 */
		private void drawFogBackground(Canvas c) {
			Log.i(TAG, "drawFogBackground() called with: c = [" + c + "]");
			if (currentFogBackgroundBitmap != null) {
				try {
					float scaleX = ((float) canvas.getWidth()) / currentFogBackgroundBitmap.getWidth();
					float scaleY = ((float) canvas.getHeight()) / currentFogBackgroundBitmap.getHeight();
					float scale = (float) (Math.max(scaleX, scaleY) * 1.1);
					float newWith = currentFogBackgroundBitmap.getWidth() * scale;
					float newHeight = currentFogBackgroundBitmap.getHeight() * scale;
					Bitmap imageFinaler = Bitmap.createScaledBitmap(currentFogBackgroundBitmap, (int)newWith, (int)newHeight,true);

					currentFogBackgroundBitmap = imageFinaler;

					// Two copies are stacked: one with its top at −(bgY + 10), and one at −(height
					// + bgY), which is height − 10 pixels higher. The upper copy fills the gap
					// left as the lower one slides down a pixel per frame. With height 2112 and
					// bgY −100, the copies sit at y 90 and y −2012. When bgY reaches −height the
					// sum is 0 and the scroll restarts from bgY 0.
					bgY = bgY - 1;
					float f = bgY + (10);
					float totalAreaToCover = imageFinaler.getHeight() + bgY;

					if (totalAreaToCover <= 0) {
						bgY = 0f;
						float temp = bgY + 10;

						c.drawBitmap(currentFogBackgroundBitmap, bgX, -temp, null);
					} else {
						c.drawBitmap(currentFogBackgroundBitmap, bgX, -f, null);
						c.drawBitmap(currentFogBackgroundBitmap, bgX, -totalAreaToCover, null);

						c.drawBitmap(currentFogBackgroundBitmap, bgX, -f, null);

						c.drawBitmap(currentFogBackgroundBitmap, bgX, -totalAreaToCover, null);
					}

				}catch (Exception e){
					Log.e(TAG, "drawFogBackground: ",e );
				}
			}
		}

		//surfaceview 子类的背景也会被画出来
		private void drawBackground(Canvas c) {
			// Drawn at the pixel offset from onOffsetsChanged and y 0; nothing is drawn while the
			// bitmap is null, for example after onSurfaceDestroyed.
			Log.i(TAG, "drawBackground() called with: c = [" + c + "]");
			if (currentBackgroundBitmap != null) {
				c.drawBitmap(currentBackgroundBitmap, bgX, 0, paint);
			}
		}
		//surfaceview子类会被画出来
		private void drawRainbowBackground(Canvas c) {
			// Drawn at the same offset as the background and just above it, before any sprite.
			Log.i(TAG, "drawRainbowBackground() called with: c = [" + c + "]");
			if (currentRainbowBackgroundBitmap != null) {
				c.drawBitmap(currentRainbowBackgroundBitmap, bgX, 0, paint);
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event){
			super.onTouchEvent(event);
			Log.i(TAG, "onTouchEvent() called with: event = [" + event + "]");
			// Only onDown of the listener methods acts on the gesture; the others log or return
			// false.
			detector.onTouchEvent(event);
		}
		//handling gesture

		@Override
		public boolean onDown(final MotionEvent e) {
			// Hit testing runs on a new thread so the touch callback returns at once. A sprite is
			// marked touched when its centre is within 80 pixels of the touch on both axes. A 60 ×
			// 60 bubble at (450, 760) has its centre at (480, 790), so a touch at (500, 800) is 20
			// and 10 away and marks it. The counts match those drawPaper draws, so only drawn
			// sprites can be hit, and rain is not tested.
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// These are written before the checks; the drawing thread reads them when
					// touched sprites call handleTouched.
					touchX = e.getX();
					touchY = e.getY();
					int bubbleCount = Math.min(amount,bubbleList.size());
					int flowerCount = Math.min(leavesamount,flowerList.size());
					int heartCount = Math.min(leavesamount,heartsList.size());
					int cloudCount = Math.min(amount * 3,cloudList.size());
					int fireflyCount = Math.min(amount,firefliesList.size());
					int snowCount = Math.min(amount,snowList.size());


					for(int i = 0;i < fireflyCount ;i++){
						try {
							FireFlies fireflies = firefliesList.get(i);
							float fx = fireflies.getX() + ((float)fireflies.getBitmap().getWidth())/2;
							float fy = fireflies.getY() + ((float)fireflies.getBitmap().getHeight())/2;
							// The last term skips a sprite whose centre x equals the touch x
							// exactly; the other loops use the same test.
							if(!fireflies.isTouched() && Math.abs(fx-touchX)<=80 && Math.abs(fy-touchY)<=80 && fx != touchX) {
								fireflies.setTouched(true);
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}


					for(int i = 0;i < cloudCount ;i++){
						try {
							Cloud cloud = cloudList.get(i);
							float cx = cloud.getX() + ((float)cloud.getBitmap().getWidth())/2;
							float cy = cloud.getY() + ((float)cloud.getBitmap().getHeight())/2;
							if(!cloud.isTouched() && Math.abs(cx-touchX)<=80 && Math.abs(cy-touchY)<=80 && cx != touchX) {
								cloud.setTouched(true);
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					for(int i = 0;i < snowCount ;i++){
						try {
							Snows snows = snowList.get(i);
							float snx = snows.getX() + ((float)snows.getBitmap().getWidth())/2;
							float sny = snows.getY() + ((float)snows.getBitmap().getHeight())/2;
							if(!snows.isTouched() && Math.abs(snx-touchX)<=80 && Math.abs(sny-touchY)<=80 && snx != touchX) {
								snows.setTouched(true);
							}

						} catch (Exception ex) {
							Log.e(TAG, "onDown: ", ex);
						}
					}

					for(int i = 0;i < flowerCount ;i++){
						try {
							Flowers leaf = flowerList.get(i);
							float fx = leaf.getX() + ((float)leaf.getBitmap().getWidth())/2;
							float fy = leaf.getY() + ((float)leaf.getBitmap().getHeight())/2;
							if(!leaf.isTouched() && Math.abs(fx-touchX)<=80 && Math.abs(fy-touchY)<=80 && fx != touchX) {
								leaf.setTouched(true);
							}

						} catch (Exception ex) {
							Log.e(TAG, "onDown: ", ex);
						}
					}


					for(int i = 0;i < bubbleCount ;i++){
						try {
							Bubble bubble = bubbleList.get(i);
							float ll = bubble.getX() + ((float)bubble.getBitmap().getWidth())/2;
							float yy = bubble.getY() + ((float)bubble.getBitmap().getHeight())/2;
							if(!bubble.isTouched() && Math.abs(ll-touchX)<=80 && Math.abs(yy-touchY)<=80 && ll != touchX) {							//area ratio
								bubble.setTouched(true);
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					for(int i = 0;i < heartCount ;i++){
						try {
							Hearts leaf = heartsList.get(i);
							float hx = leaf.getX() + ((float)leaf.getBitmap().getWidth())/2;
							float hy = leaf.getY() + ((float)leaf.getBitmap().getHeight())/2;
							if(!leaf.isTouched() && Math.abs(hx-touchX)<=80 && Math.abs(hy-touchY)<=80 && hx != touchX) {
								leaf.setTouched(true);
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			};

			new Thread(runnable).start();

			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.d(TAG, "onShowPress() called with: e = [" + e + "]");

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			Log.d(TAG, "onScroll() called with: e1 = [" + e1 + "], e2 = [" + e2 + "], distanceX = [" + distanceX + "], distanceY = [" + distanceY + "]");

			return false;

		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.d(TAG, "onLongPress() called with: e = [" + e + "]");

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			return false;
		}

		/**
		 * Applies one changed key on a new thread. Visibility keys also load and spawn, or clear,
		 * at once instead of waiting for the next tenth frame. Keys not listed, such as
		 * leaf_color, change nothing until the engine is created again. Numeric keys go through
		 * Integer.parseInt, which throws on this worker thread for a non-numeric value.
		 */
		@Override
		public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
				final String key) {
			Log.i(TAG, "onSharedPreferenceChanged() called with: sharedPreferences = ["
					+ sharedPreferences + "], key = [" + key + "]");
			new Thread(new Runnable() {
				@Override
				public void run() {
					switch (key) {
					case "leaf_falling_speed":
						String intervalv = sharedPreferences.getString("leaf_falling_speed", getString(R.string.leaf_falling_speed));
						interval = Integer.parseInt(intervalv);
						break;
					case "leaf_number":
						String amountv = sharedPreferences.getString("leaf_number", getString(R.string.leaf_number));
						amount = Integer.parseInt(amountv);
						break;
					case "leaves_number":
						String amountv1 = sharedPreferences.getString("leaves_number", getString(R.string.leaves_number));
						leavesamount = Integer.parseInt(amountv1);
						break;
					case "cloud_visible":
						String cloud_visible = sharedPreferences.getString("cloud_visible", getString(R.string.cloud_visible));
						cloudvisible = cloud_visible.equals("1");
						if(cloudvisible) {
							initCloud();
							showCloud();
						}else {
							clearCloud();
						}

						break;
					case "firefly_visible":
						String firefly_visible = sharedPreferences.getString("firefly_visible", getString(R.string.firefly_visible));
						fireflyvisible = firefly_visible.equals("1");
						if(fireflyvisible) {
							initFirefly();
							showFirefly();
						}else {
							clearFirefly();
						}

						break;
					case "snow_visible":
						String snow_visible = sharedPreferences.getString("snow_visible", getString(R.string.snow_visible));
						snowvisible = snow_visible.equals("1");
						if(snowvisible) {
							initSnow();
							showSnow();
						}else {
							clearSnow();
						}

						break;
					case "heart_visible":
						String heart_visible = sharedPreferences.getString("heart_visible", getString(R.string.heart_visible));
						heartvisible = heart_visible.equals("1");
						if(heartvisible) {
							initHeart();
							showHeart();
						}else {
							clearHeart();
						}

						break;
					case "fog_visible":
						String fog_visible = sharedPreferences.getString("fog_visible", getString(R.string.fog_visible));
						// Only the flag changes; the loaded fog bitmap is kept, so turning fog
						// back on shows it at once.
						fogvisible = fog_visible.equals("1");

						break;
					case "rainbow_visible":
						String rainbow_visible = sharedPreferences.getString("rainbow_visible", getString(R.string.rainbow_visible));
						rainbowvisible = rainbow_visible.equals("1");
						if(rainbowvisible) {
							// initRainbow decodes only when no rainbow is held, then updateRainbow
							// scales it to cover the canvas.
							initRainbow();
							updateRainbow();
						}else {
							clearRainbow();
						}

						break;
					case "rain_visible":
						String rain_visible = sharedPreferences.getString("rain_visible", getString(R.string.rain_visible));
						rainvisible = rain_visible.equals("1");
						if(rainvisible) {
							initRain();
							showRain();
						}else {
							clearRain();
						}

						break;
					case "bubble_visible":
						String bubble_visible = sharedPreferences.getString("bubble_visible", getString(R.string.bubble_visible));
						bubblevisible = bubble_visible.equals("1");
						if(bubblevisible) {
							initBubble();
							showBubble();
						}else {
							clearBubble();
						}

						break;
					case "visible_number":
						String visiblev =sharedPreferences.getString("visible_number", LivewallpaperService.this.getString(R.string.visible_number));
						visible_number = Integer.parseInt(visiblev);


						break;
					case "flower_visible":
						String flower_visible = sharedPreferences.getString("flower_visible", getString(R.string.flower_visible));
						flowervisible = flower_visible.equals("1");
						if(flowervisible) {
							initFlower();
							showFlower();
						}else {
							clearFlower();
						}

						break;
					case "music_mute":
						String music_mute = sharedPreferences.getString("music_mute", getString(R.string.music_mute));
						music_mutevisible = music_mute.equals("1");
						break;
					case "leaf_moving_direction":
						String direction = sharedPreferences.getString("leaf_moving_direction", getString(R.string.leaf_moving_direction));
						fallingDown = direction.equals("1");
						break;
					case "leaves_moving_direction":
						String direction1 = sharedPreferences.getString("leaves_moving_direction", getString(R.string.leaves_moving_direction));
						leavesFallingDown = direction1.equals("1");
						break;
					case "leaves_color":
						leavescolorFlag = sharedPreferences.getString("leaves_color", getString(R.string.leaves_color));
						// Emptying the list lets the next tenth-frame spawns fill it again with
						// new flowers.
						flowerList.removeAll(flowerList);
						break;
					case "paper_background":
						backgroundFlag = sharedPreferences.getString("paper_background", getString(R.string.paper_background));

						// This runs under the engine lock, so the swap never happens in the middle
						// of a frame.
						updateBackgroundForIndex(backgroundFlag);
						break;
					case "paper_foreground":
						foregroundFlag = sharedPreferences.getString("paper_foreground",getString(R.string.paper_foreground));
						try {
							updateForegroundForIndex(foregroundFlag);
						} catch (Exception e) {
							Log.e(TAG, "onSharedPreferenceChanged: ", e);
						}
						break;
					case "fog_background":
						fog_background = sharedPreferences.getString("fog_background",getString(R.string.fog_background));
						updateFogBackgroundForIndex(fog_background);
						break;
					}
				}
			}).start();
		}

		/**
		 * Uses the same index rule as the fog: the decimal string names a position in the
		 * foreground resource list. An index with no match leaves the foreground null, so no
		 * foreground layer is drawn.
		 */
		private synchronized void updateForegroundForIndex(String index) {
			Log.i(TAG, "updateForegroundForIndex() called with: index = [" + index + "]");
			List<ResourceInfo> foregroundResources =  Utility.getResources("foreground",false,getApplicationContext()) ;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inDither = true;

			Bitmap foreground = null;

			if (currentForegroundBitmap != null && !currentForegroundBitmap.isRecycled()) {
				Log.e(TAG, "Bitmap will be recycled!");

				currentForegroundBitmap.recycle();
				currentForegroundBitmap = null;
			}

			for (int i = 0; i < foregroundResources.size(); i++) {
				if ( ! index.equals(String.valueOf(i))) {
					continue;
				}
				int resId = foregroundResources.get(i).getResourceId();
				foreground = BitmapFactory.decodeResource(getResources(), resId);
				break;
			}

			currentForegroundBitmap = foreground;
		}

		/**
		 * Loads the new image before recycling the old one, then stores a centre-cropped copy. A
		 * user image that cannot be loaded falls back to the first bundled background, and a
		 * bundled index with no matching position leaves the background null. The rainbow is also
		 * reloaded or freed here, following rainbowvisible.
		 */
		private synchronized void updateBackgroundForIndex(String index) {
			Log.i(TAG, "updateBackgroundForIndex() called with: index = [" + index + "]");
			Bitmap background;

			// a "pathData:" prefix marks a user-picked image uri instead of a bundled background index
			if(index.toLowerCase().contains("pathData:".toLowerCase())){
				// replaceAll takes a regular expression, but "pathData:" has no special
				// characters, so every literal occurrence is removed.
				String filePath = index.replaceAll("pathData:","");
				try {
					background = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), Uri.parse(filePath));
				}
				catch (Exception e){
					List<ResourceInfo> backgroundResourceInfos =  Utility.getResources("background",false,getApplicationContext());
					if(backgroundResourceInfos.size() > 0) {
						background = BitmapFactory.decodeResource(getResources(), backgroundResourceInfos.get(0).getResourceId());
					}
					else {
						background = null;
					}
				}
			}
			else {
				List<ResourceInfo> backgroundResources =  Utility.getResources("background",false,getApplicationContext()) ;

				background = null;

				for (int i = 0; i < backgroundResources.size(); i++) {
					if (!index.equals(String.valueOf(i))) {
						continue;
					}
					int resId = backgroundResources.get(i).getResourceId();
					background = BitmapFactory.decodeResource(getResources(), resId);
					break;
				}
			}

			if (currentBackgroundBitmap != null && !currentBackgroundBitmap.isRecycled()) {
				currentBackgroundBitmap.recycle();
				currentBackgroundBitmap = null;
			}
			if(rainbowvisible) {
				initRainbow();
				updateRainbow();
			}else {
				clearRainbow();
			}

			// The unscaled image is stored first because scaleCenterCrop reads this field when the
			// image is smaller than the wallpaper.
			currentBackgroundBitmap = background;
			if(background!=null) {
				currentBackgroundBitmap = scaleCenterCrop(background);
			}
		}

		/**
		 * Set once in the constructor from the resource display metrics.
		 */
		private int mDisplayWidth ;
		private int  mDisplayHeight;
		/**
		 * Enlarges the whole bitmap by the display's scaledDensity on both axes, for example 100 ×
		 * 100 at density 3 to 300 × 300, and records the desired wallpaper size in screenWidth and
		 * screenHeight. Any exception is logged and null is returned.
		 */
		private Bitmap getScaledBitMapBaseOnScreenSize(Bitmap originalBitmap) {
			Bitmap getResizedBitMap = null;
			try {

				DisplayMetrics metrics = new DisplayMetrics();
				WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display display = w.getDefaultDisplay();
				display.getMetrics(metrics);

				int width = originalBitmap.getWidth();
				int height = originalBitmap.getHeight();

				float scaleWidth = metrics.scaledDensity;
				float scaleHeight = metrics.scaledDensity;

				// CREATE A MATRIX FOR THE MANIPULATION
				Matrix matrix = new Matrix();
				// RESIZE THE BIT MAP
				matrix.postScale(scaleWidth, scaleHeight);

				WallpaperManager wpManager = WallpaperManager.getInstance(getApplicationContext());

				screenWidth = wpManager.getDesiredMinimumWidth();

				screenHeight = wpManager.getDesiredMinimumHeight();

				getResizedBitMap = Bitmap.createBitmap(originalBitmap, 0 , 0, width, height,
						matrix, true);

			} catch (Exception e) {
				Log.e(TAG, "getScaledBitMapBaseOnScreenSize: ", e);
			}

			return getResizedBitMap;
		}
		private int screenWidth;
		private  int screenHeight;
		/**
		 * Returns a new bitmap exactly the size of the desired wallpaper, or of the canvas in
		 * preview, filled by the source scaled to cover it and centred, so one axis overflows. For
		 * a 2160 × 1920 target and a 1000 × 1500 source, the scale is max(2.16, 1.28) = 2.16. The
		 * scaled size is 2160 × 3240, and the top offset (1920 − 3240) / 2 = −660 crops 660 pixels
		 * above and below.
		 */
		public Bitmap scaleCenterCrop(Bitmap bitmap) {

			WallpaperManager wpManager = WallpaperManager.getInstance(getApplicationContext());

			screenWidth = wpManager.getDesiredMinimumWidth();

			screenHeight = wpManager.getDesiredMinimumHeight();

			int sourceWidth = bitmap.getWidth();
			int sourceHeight = bitmap.getHeight();
			Log.e(TAG, "scaleCenterCrop() called with: screenWidth = [" + screenWidth + "] , screenHeight = [" + screenHeight  + "] ,sourceWidth = [" + sourceWidth + "] ,sourceHeight = [" + sourceHeight + "] , ");
			if(screenWidth >=sourceWidth && screenHeight >= sourceHeight) {
				// For a source no larger than the wallpaper, this first enlarges it to cover the
				// canvas with 10% extra. It reads currentBackgroundBitmap, which the caller sets
				// to the same image. sourceWidth and sourceHeight keep the original size, so the
				// target rectangle is still computed from it, and drawBitmap fits the enlarged
				// copy into that rectangle.
				float scaleX = ((float) widthOfCanvas) / currentBackgroundBitmap.getWidth();
				float scaleY = ((float) heightOfCanvas) / currentBackgroundBitmap.getHeight();
				float scale = (float) (Math.max(scaleX, scaleY) * 1.1);
				float newWith = currentBackgroundBitmap.getWidth() * scale;
				float newHeight = currentBackgroundBitmap.getHeight() * scale;
				bitmap = Bitmap.createScaledBitmap(currentBackgroundBitmap, (int) newWith, (int) newHeight, true);

			}
			// In preview the crop uses the surface size instead of the desired wallpaper size.
			if (isPreview()){
				screenWidth = widthOfCanvas;

				screenHeight = heightOfCanvas;
			}


			// Compute the scaling factors to fit the new height and width, respectively.
			// To cover the final image, the final scaling will be the bigger
			// of these two.
			float xScale = (float) screenWidth / sourceWidth;
			float yScale = (float) screenHeight / sourceHeight;
			float scale = Math.max(xScale, yScale);

			// Now get the size of the source bitmap when scaled
			float scaledWidth = scale * sourceWidth;
			float scaledHeight = scale * sourceHeight;

			// Let's find out the upper left coordinates if the scaled bitmap
			// should be centered in the new size give by the parameters
			float left = (screenWidth - scaledWidth) / 2;
			float top = (screenHeight - scaledHeight) / 2;

			// The target rectangle for the new, scaled version of the source bitmap will now
			// be
			RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

			// Finally, we create a new bitmap of the specified size and draw our new,
			// scaled bitmap onto it.
			Bitmap dest = Bitmap.createBitmap(screenWidth, screenHeight, bitmap.getConfig());
			// This local canvas shadows the frame canvas field.
			Canvas canvas = new Canvas(dest);
			canvas.drawBitmap(bitmap, null, targetRect, null);

			return dest;
		}

		/**
		 * Replaces the rainbow with a copy scaled to cover the canvas plus 10%; each call rescales
		 * whatever copy is current.
		 */
		private void updateRainbow() {
			Log.i(TAG, "updateRainbow() called");
			if(currentRainbowBackgroundBitmap!=null) {
				float scaleX = (float) widthOfCanvas / currentRainbowBackgroundBitmap.getWidth();
				float scaleY = (float) heightOfCanvas / currentRainbowBackgroundBitmap.getHeight();
				float scale = (float) (Math.max(scaleX, scaleY) * 1.1);
				float newWith = currentRainbowBackgroundBitmap.getWidth() * scale;
				float newHeight = currentRainbowBackgroundBitmap.getHeight() * scale;
				currentRainbowBackgroundBitmap = Bitmap.createScaledBitmap(currentRainbowBackgroundBitmap, (int) newWith, (int) newHeight, true);
			}
		}

		/**
		 * Decodes the bundled rainbow only when none is held, so repeated calls keep the scaled
		 * copy.
		 */
		private void initRainbow() {
			Log.i(TAG, "initRainbow() called");
			if(currentRainbowBackgroundBitmap == null) {
				currentRainbowBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rainbow);
			}
		}
		/**
		 * drawPaper calls this on every frame while the rainbow is off, with the lock already
		 * held; the null check makes later calls do nothing.
		 */
		private synchronized void clearRainbow() {
			Log.i(TAG, "clearRainbow() called");
			if (currentRainbowBackgroundBitmap != null && !currentRainbowBackgroundBitmap.isRecycled()) {
				Log.e(TAG, "Bitmap will be recycled!");
				currentRainbowBackgroundBitmap.recycle();
				currentRainbowBackgroundBitmap = null;
			}
		}

	}

}
