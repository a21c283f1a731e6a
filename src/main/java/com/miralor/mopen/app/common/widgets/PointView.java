/*
 * An android.graphics.Point that also carries an integer index, reachable as a public field or
 * through its getter and setter.
 */
package com.miralor.mopen.app.common.widgets;

import android.graphics.Point;

public class PointView extends Point {

    public PointView(int x, int y) {
        super(x,y);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int index;
}
