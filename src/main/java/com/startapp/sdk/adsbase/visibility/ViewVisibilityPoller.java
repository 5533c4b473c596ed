package com.startapp.sdk.adsbase.visibility;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;

public final class ViewVisibilityPoller {

    private static final int PERIOD_MILLIS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so pending polls do not keep the view alive; once it is collected, the check
     * receives null.
     */
    private final WeakReference<View> viewRef;
    private final int visibilityPercent;

    public interface VisibilityCallback {

        /**
         * Called periodically on the main thread until it returns {@code false}
         * or the poller is stopped.
         *
         * @param isVisible if the view is currently visible
         * @return {@code true} if {@code onUpdate} should be called again after
         * {@link ViewVisibilityPoller#PERIOD_MILLIS}
         */
        boolean onUpdate(boolean isVisible);
    }

    public ViewVisibilityPoller(View view,
                                int visibilityPercent,
                                final VisibilityCallback callback) {
        viewRef = new WeakReference<>(view);
        this.visibilityPercent = visibilityPercent;

        // The first check runs one period after construction, not immediately.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback.onUpdate(ViewVisibilityChecker.isVisible(viewRef.get(), ViewVisibilityPoller.this.visibilityPercent))) {
                    handler.postDelayed(this, PERIOD_MILLIS);
                }
            }
        }, PERIOD_MILLIS);
    }

    public void stop() {
        // This handler belongs only to this poller, so clearing all its messages cancels just this
        // poll loop.
        handler.removeCallbacksAndMessages(null);
    }
}
