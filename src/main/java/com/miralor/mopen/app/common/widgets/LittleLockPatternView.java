/*
 * Small, display-only view of a 3x3 lock pattern: all nine dots are drawn grey, and the dots named
 * by a pattern string are drawn over them in blue, or in red for an error. Each draw rebuilds the
 * grid of PointView cells with indexes 1 to 9 row by row. appendPoints maps each pattern character
 * to the cell with that index. showPattern and showErrorPattern reset the selection, set the
 * colour state and request a redraw.
 */
package com.miralor.mopen.app.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 小尺寸手势图案显示
 */
public class LittleLockPatternView extends View {
    private PointView[][] points = new PointView[3][3];
    private int cellSize;
    private float radius;
    /**
     * Running index given to each cell during drawPoints; reset to 1 after every pass.
     */
    private int nextIndex = 1;
    private Paint paint;
    private static final int STATE_SUCCESS = 0;
    private static final int STATE_ERROR = 1;
    private List<PointView> selected;
    private int state;

    public LittleLockPatternView(Context context) {
        this(context, null);
    }

    public LittleLockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xffe6e6e6);
        paint.setStyle(Paint.Style.FILL);
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        selected = new ArrayList<PointView>();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Makes the view square, using the smaller of the two measured sides.
        cellSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(cellSize, cellSize);
    }

    public void showPattern(String pattern) {
        selected.clear();
        setState(STATE_SUCCESS);
        appendPoints(pattern);
        invalidate();
    }

    private void appendPoints(String pattern) {
        int length = pattern.length();
        for (int i = 0; i < length; i++) {
            char c = pattern.charAt(i);
            // Characters '1' to '9' pick cells; for example, "159" selects top-left, centre and
            // bottom-right. Any other character matches no cell and is skipped, and a repeated
            // digit adds its cell twice.
            int digit = c - '0';
            for (int j = 0; j < points.length; j++) {
                PointView[] ps = points[j];
                for (int k = 0; k < points.length; k++) {
                    PointView p = ps[k];
                    if (p.getIndex() == digit)
                        selected.add(p);
                }
            }
        }
    }

    public void showErrorPattern(String pattern) {
        selected.clear();
        appendPoints(pattern);
        setState(STATE_ERROR);
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPoints(canvas);
        if (state == STATE_SUCCESS) {
            paint.setColor(0xff2196f3);
        } else {
            paint.setColor(Color.RED);
        }
        for (PointView p : selected) {
            canvas.drawCircle(p.x, p.y, radius, paint);
        }
        // Restores grey so the next drawPoints pass paints unselected dots grey.
        paint.setColor(0xffe6e6e6);
        super.onDraw(canvas);
    }

    private void drawPoints(Canvas canvas) {
        for (int i = 0; i < points.length; i++) {
            PointView[] ps = points[i];
            for (int j = 0; j < ps.length; j++) {
                // Dots sit at quarter steps of the side: with cellSize 120 they are at 30, 60 and
                // 90 on each axis.
                int col = cellSize / 4 * (j + 1);
                int row = cellSize / 4 * (i + 1);
                PointView p = new PointView(col, row);
                p.setIndex(nextIndex);
                points[i][j] = p;
                canvas.drawCircle(col, row, radius, paint);
                nextIndex++;
            }
        }
        nextIndex = 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are never consumed, so the view only displays patterns.
        return false;
    }
}
