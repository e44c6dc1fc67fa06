/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib), which no registry serves.
 * A small working menu: it lies over the activity's content, as wide as the screen less the
 * behind offset, and opens and closes without animation. The look setters only store.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_NONE = 2;

    public interface OnOpenedListener {
        void onOpened();
    }

    private OnOpenedListener onOpenedListener;
    private boolean fadeEnabled;
    private float fadeDegree;
    private int touchModeAbove;
    private int mode;
    private int behindOffset;
    private int shadowWidth;
    private int shadowDrawableRes;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(View.GONE);
    }

    public void setMenu(int layoutResId) {
        removeAllViews();
        addView(LayoutInflater.from(getContext()).inflate(layoutResId, this, false));
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    /**
     * Only stored here, unlike the library, where TOUCHMODE_NONE stops a swipe on the content from
     * opening the menu.
     */
    public void setTouchModeAbove(int touchModeAbove) {
        this.touchModeAbove = touchModeAbove;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).rightMargin = behindOffset;
            setLayoutParams(params);
        }
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    public void setShadowDrawable(int resId) {
        shadowDrawableRes = resId;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        onOpenedListener = listener;
    }

    public boolean isMenuShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * The animate argument is ignored here, unlike the library, which slides the menu in when it
     * is true.
     */
    public void showMenu(boolean animate) {
        setVisibility(View.VISIBLE);
        bringToFront();
        if (onOpenedListener != null) {
            onOpenedListener.onOpened();
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            setVisibility(View.GONE);
        } else {
            showMenu(true);
        }
    }
}
