/*
 * Wraps the inflated pinned-header layout, a TextView, in a FrameLayout so that the list can
 * measure and draw it and set its section letter.
 */
package com.miralor.mopen.app.alphabetic.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miralor.mopen.app.R;

/**
 * The section letter pinned over the app list.
 */
public class AppListPinnedHeaderView extends FrameLayout {
    private final TextView titleView;

    public AppListPinnedHeaderView(Context context, AttributeSet attrs, ViewGroup parent) {
        super(context, attrs);
        // The parent is used only for layout params and is not attached to (false). addView then
        // makes the view this frame's only child.
        titleView = (TextView) LayoutInflater.from(context).inflate(R.layout.list_pinned_header, parent, false);
        addView(titleView);
    }

    public void setSectionHeaderTitle(String title) {
        titleView.setText(title);
    }
}
