/*
 * Scroll view that lets a nested ListView take over vertical drags once the page is scrolled to
 * its end. onScrollChanged records whether the content's bottom edge meets the viewport's bottom.
 * onInterceptTouchEvent combines that flag with the drag direction and the list position to keep
 * or release each move. No move is released while hotView is unset.
 */
package com.miralor.mopen.app.common.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.ScrollView;

import unnamed.Logger;

/**
 * 支持listview在scrollview中滚动
 */
public class CloneScrollView extends ScrollView {
    private static String logTag = CloneScrollView.class.getSimpleName();

    private View hotView;

    private ListView listView;

    public void setHotView(View view) {
        hotView = view;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public CloneScrollView(Context context) {
        this(context, null);
    }

    public CloneScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private boolean atBottom = false;

    public CloneScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        View contentView = getChildAt(getChildCount() - 1);
        int bottom = contentView.getBottom();
        // Example: with content bottom 2000, height 800 and scrollY 1200, offset is 0 and the view
        // is at its end; with scrollY 1100, offset is 100.
        int offset = bottom - (getHeight()  + getScrollY());
        if(offset == 0){
            // true if we reached the bottom of the ScrollView
            atBottom = true;
        } else {
            atBottom = false;
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private int lastTouchY = 0;

    private int touchSlop;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Logger.log(logTag, "onInterceptTouchEvent action=" + ev.getAction());
        int currentY = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = currentY;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchY is set only on ACTION_DOWN, so dy is measured from where the finger
                // went down, not from the previous move.
                int dy = currentY - lastTouchY;
                // Returning false leaves the move with the child under the finger; breaking out
                // lets ScrollView decide as usual.
                if (null == hotView) {
                    return false;
                } else if (atBottom && dy < 0) { //底部且向上滚动
                    return false;
                } else if (atBottom && dy > 0
                        && null != listView && listView.getFirstVisiblePosition() != 0) { //底部且下拉且list不在顶部
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
