/*
 * Turns a touch gesture into a pattern string. Touches add dots to selected in the order they are
 * crossed, each dot at most once. Lifting the finger reports the state change and then the
 * pattern, or null when fewer than four dots were chosen. onDraw reads the same list to join the
 * chosen dots, to draw a trailing line to the finger while drawing, and to colour the chosen dots.
 * The view is square, and both hit-testing and drawing place the dots from the cellSize set in
 * onMeasure, so the two agree.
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
 * 3x3 pattern entry. A pattern is the digits '1'..'9' of the dots in the order drawn, numbered
 * row by row as LittleLockPatternView shows them; one of fewer than MIN_DOTS dots is reported as
 * null.
 */
public class LockPatternView extends View {
    private static final int MIN_DOTS = 4;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Holds the dots in the order drawn. No index appears twice, because addDotUnderTouch checks
     * isSelected before each add.
     */
    private final List<PointView> selected = new ArrayList<>();
    private PatternChangeListener listener;
    /**
     * The side of the square view, set in onMeasure. It is 0 before the first measure, and then no
     * dot can be hit because the hit radius is 0.
     */
    private int cellSize;
    /**
     * The last touch point, which is also the free end of the trailing line in onDraw.
     */
    private float touchX;
    private float touchY;
    private boolean drawing;

    public interface PatternChangeListener {
        /**
         * True while a pattern is being drawn, false once the finger lifts.
         */
        void onPatternStateChanged(boolean pending);

        void onPatternChanged(String pattern);
    }

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(0xff2196f3);
        // Converts 4 dp to pixels for the screen's density.
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()));
    }

    public void setOnPatternChangeListener(PatternChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the drawn pattern.
     */
    public void reset() {
        // UnLockActivity calls this after a wrong pattern.
        selected.clear();
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Takes the smaller side so the 3x3 grid stays square. For example, 600x800 becomes
        // 600x600.
        cellSize = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(cellSize, cellSize);
    }

    /**
     * The dot under (x, y), or null; dots sit at quarter steps like LittleLockPatternView's.
     */
    private PointView dotAt(float x, float y) {
        // Dots sit at step, 2·step and 3·step on each axis. For example, cellSize 600 gives a step
        // of 150, dots at 150, 300 and 450, and a hit radius of 50.
        int step = cellSize / 4;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int dx = step * (col + 1);
                int dy = step * (row + 1);
                if (Math.hypot(x - dx, y - dy) < step / 3f) {
                    PointView dot = new PointView(dx, dy);
                    // Numbered row by row from 1, so row 1, column 2 gives 6.
                    dot.setIndex(row * 3 + col + 1);
                    return dot;
                }
            }
        }
        return null;
    }

    private boolean isSelected(PointView dot) {
        for (PointView p : selected) {
            // Dots are compared by index because dotAt and onDraw make a new PointView each time.
            if (p.getIndex() == dot.getIndex()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch always starts a new pattern.
                selected.clear();
                drawing = true;
                if (listener != null) {
                    listener.onPatternStateChanged(true);
                }
                addDotUnderTouch();
                break;
            case MotionEvent.ACTION_MOVE:
                addDotUnderTouch();
                break;
            case MotionEvent.ACTION_UP:
                addDotUnderTouch();
                drawing = false;
                if (listener != null) {
                    listener.onPatternStateChanged(false);
                    // The state callback comes first and the pattern second. For example, dots 1,
                    // 2, 3 give null, and 1, 5, 9, 6 give "1596".
                    listener.onPatternChanged(selected.size() < MIN_DOTS ? null : pattern());
                }
                break;
        }
        // Every event redraws, so the trailing line follows the finger.
        invalidate();
        // Returning true keeps the MOVE and UP events coming after DOWN.
        return true;
    }

    private void addDotUnderTouch() {
        PointView dot = dotAt(touchX, touchY);
        // Crossing a dot that is already chosen adds nothing, so a pattern never repeats a digit.
        if (dot != null && !isSelected(dot)) {
            selected.add(dot);
        }
    }

    private String pattern() {
        StringBuilder sb = new StringBuilder();
        for (PointView p : selected) {
            sb.append(p.getIndex());
        }
        return sb.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int step = cellSize / 4;
        // Each consecutive pair is joined starting at index 1, so a single dot draws no line.
        for (int i = 1; i < selected.size(); i++) {
            PointView a = selected.get(i - 1);
            PointView b = selected.get(i);
            canvas.drawLine(a.x, a.y, b.x, b.y, linePaint);
        }
        // The trailing line to the finger shows only while a gesture is under way.
        if (drawing && !selected.isEmpty()) {
            PointView last = selected.get(selected.size() - 1);
            canvas.drawLine(last.x, last.y, touchX, touchY, linePaint);
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                PointView dot = new PointView(step * (col + 1), step * (row + 1));
                dot.setIndex(row * 3 + col + 1);
                dotPaint.setColor(isSelected(dot) ? 0xff2196f3 : Color.LTGRAY);
                // The radius is step/6, for example 25 px at a step of 150, which is smaller than
                // the 50 px hit radius.
                canvas.drawCircle(dot.x, dot.y, step / 6f, dotPaint);
            }
        }
    }
}
