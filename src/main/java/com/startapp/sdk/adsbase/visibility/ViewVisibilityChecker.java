package com.startapp.sdk.adsbase.visibility;

import android.graphics.Rect;
import android.view.View;

public final class ViewVisibilityChecker {

    private ViewVisibilityChecker() {
    }

    /**
     * True when the view is shown, attached to a window, has a size, and at least
     * visibilityPercent percent of its area is visible on screen.
     */
    public static boolean isVisible(View view, int visibilityPercent) {
        if (view == null || !view.isShown() || !view.isAttachedToWindow()) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        Rect visible = new Rect();
        if (area == 0 || !view.getGlobalVisibleRect(visible)) {
            return false;
        }
        return (long) visible.width() * visible.height() * 100 >= area * visibilityPercent;
    }
}
