/*
 * Image button that slides down out of view and back by changing its vertical translation. show
 * and hide record the wanted state in shown. They animate over 200 ms, or jump when animate is
 * false, and a call that matches the current state does nothing. If the button has no height yet,
 * the move waits until just before the next draw, when the height is known.
 */
package com.miralor.mopen.app.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageButton;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * 可以隐藏显示的浮动按钮，可以参考 FloatingActionButton
 */
public class FloatButton extends ImageButton {
    /**
     * Starts true, so the first hide takes effect while a first show is ignored.
     */
    private boolean shown;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

    public FloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs);
    }

    public FloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatButton(Context context) {
        this(context, null);
    }

    private void init(Context context, AttributeSet attrs) {
        shown = true;
    }

    // 获取view底部margin
    private int getMarginBottom() {
        int marginBottom = 0;
        final ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            marginBottom = ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin;
        }
        return marginBottom;
    }

    public boolean isShowing() {
        return shown;
    }

    public void show() {
        show(true);
    }

    public void hide() {
        hide(true);
    }

    public void show(boolean animate) {
        updateVisibility(true, animate, false);
    }

    public void hide(boolean animate) {
        updateVisibility(false, animate, false);
    }

    private void updateVisibility(final boolean visible, final boolean animate, boolean force) {
        if (shown != visible || force) {
            shown = visible;
            final int height = getHeight();
            // Before layout the height is 0, and a hide by 0 would leave the button in place. The
            // pre-draw listener removes itself and retries with force set, which skips both the
            // state check and this wait.
            if (height == 0 && !force) {
                final ViewTreeObserver vto = getViewTreeObserver();
                if (vto.isAlive()) {
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentVto = getViewTreeObserver();
                            if (currentVto.isAlive()) {
                                currentVto.removeOnPreDrawListener(this);
                            }
                            updateVisibility(visible, animate, true);
                            // Returning true lets the current draw go ahead.
                            return true;
                        }
                    });
                    return;
                }
            }
            // The hidden offset is the height plus the bottom margin; for example, 56 + 16 gives
            // 72 px, which moves the button down past its own bottom margin.
            int translationY = visible ? 0 : height + getMarginBottom();
            if (animate) {
                ViewPropertyAnimator.animate(this)
                        .setInterpolator(interpolator)
                        .setDuration(200L)
                        .translationY(translationY);
            } else {
                ViewHelper.setTranslationY(this, translationY);
            }
        }
    }
}
