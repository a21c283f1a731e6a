/*
 * Draws a two-state slider: a thin horizontal track with a round thumb that is grey left of centre
 * and blue past it, and lets the user tap or drag it. onMeasure supplies the width and the radius
 * (half the measured height) that drawing and touch code rely on. Touch events move position,
 * onDraw paints from it, and a release snaps the state to one end and tells the ToggleListener
 * only when the state flips. The starting state is whether a stored settings string is non-empty.
 */
package com.miralor.mopen.app.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.DensityUtils;
import unnamed.Logger;
import unnamed.SettingsStore;

public class LockToggleButton extends View {

    /**
     * Read once per instance at construction, with an empty default, so the switch starts checked
     * only when that setting holds text; setCurrentState or a touch release changes it afterwards.
     */
    private boolean checked = !TextUtils.isEmpty(SettingsStore.getString("psw", ""));//当前是选中还是未选中
    private boolean pressed;//是否被按下
    private Paint paint;//画笔
    private int trackHeight = 0;//滑道的高度
    private int radius = 0;//半径
    private int width = 0;
    /**
     * Thumb centre x in pixels; onTouchEvent keeps it within 0..width, and drawing narrows it
     * further to radius..width-radius so the circle is never cut off.
     */
    private int position;
    /**
     * Field initialisers run before measurement, when width is still 0, so onDraw syncs position
     * to checked only on its first pass.
     */
    private boolean firstDraw = true;
    private ToggleListener listener;


    public LockToggleButton(Context context) {
        this(context, null);
    }

    public LockToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        trackHeight = DensityUtils.dpToPx(context, 3f);
        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setColor(Color.parseColor("#cccccc"));

    }

    //设置当前状态
    public void setCurrentState(boolean checked) {
        // Unlike a touch release, this never calls the listener.
        this.checked = checked;
        if (checked == false) {
            position = 0;
        } else {
            position = width;
        }
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();//宽度
        radius = getMeasuredHeight() / 2;//半径
    }


    /**
     * 监测position值，如果小于半径，那么返回半径
     * 如果大于view的宽度值-半径长度，返回 view的宽度值-半径长度
     */
    private int clampPosition(int position) {
        // With width 100 and radius 20, a touch at 5 draws the thumb at 20 and one at 95 draws it
        // at 80.
        if (position < radius) {
            return radius;
        }
        return position>width - radius? width - radius:position;
    }

    /**
     * @return 返回滑块移动位置的比例值
     */
    private float getSwitchPercent() {
        // Gives 0 at the left edge and 1 at the right; pickColor only checks whether it is below
        // 0.5.
        return (position * 1.0f) / width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (firstDraw) {
            firstDraw = false;
            position = checked ? width : 0;
        }

        /**
         * 根据当前的position值，返回不同的颜色
         */
        paint.setColor(pickColor(getSwitchPercent()));
        /**
         * 画滑道
         */
        canvas.drawRect(0, radius - (trackHeight / 2), width, radius + (trackHeight / 2), paint);
        /**
         * 画滑块
         */
        if (pressed) {
            // While a finger is down the thumb follows it, clamped so the whole circle stays
            // inside the view.
            canvas.drawCircle(clampPosition(position), radius, radius, paint);
        } else {
            // Once released, the thumb rests at the end chosen by checked, whatever position
            // holds.
            if (checked) {
                canvas.drawCircle(width - radius, radius, radius, paint);
            } else {
                canvas.drawCircle(radius, radius, radius, paint);
            }
        }

    }

    /**
     * @param ratio 比例值
     * @return 返回需要显示的颜色值
     */
    private int pickColor(float ratio) {
        int uncheckedColor = Color.parseColor("#cccccc");
        int checkedColor = Color.parseColor("#29b6f6");
        if (ratio < 0.5f) {
            return uncheckedColor;
        } else {
            return checkedColor;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.log("onTouchEvent", "onTouchEvent");
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                position = (int) event.getX();
                break;
            /**
             * 判断滑动的方向，
             * 设置滑块的状态，设置滑块最终定好位置了值，现在的position的值
             * 已经不仅仅是down和move时产生的那个值
             * 因为现在不是动画，直接设置position的值对应view的宽度值。
             * 当position没有超过中点的位置时，position设置为0，超过中点时，position设置为view的宽度。
             * 状态改变时回调用户
             */
            case MotionEvent.ACTION_UP:
                pressed = false;
                position = (int) event.getX();
                // Decided from the raw release x: with width 100, x 51 checks the switch and x 50
                // unchecks it.
                boolean nowChecked = position > (width / 2);
                // Fires before checked is updated and only on a real change, so releasing on the
                // side already selected is silent.
                if (nowChecked != checked && listener != null) {
                    listener.onStateChanged(nowChecked);
                }
                checked = nowChecked;
                position = checked ? width : 0;
                break;

            case MotionEvent.ACTION_MOVE:
                position = (int) event.getX();
                break;

            // A cancelled drag leaves the state as it was.
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                position = checked ? width : 0;
                break;
        }

        // Runs after every action, so a finger dragged past either edge still leaves position
        // within 0..width.
        position = clampX(position);
        Logger.log("currentX", "currentX=" + position);
        invalidate();
        // Consuming DOWN is what makes the following MOVE and UP events arrive here.
        return true;
    }


    private int clampX(int x) {
        if (x < 0) {
            x = 0;
        } else if (x > width) {
            x = width;
        }

        return x;
    }

    public void setOnToggleStateChangedListener(ToggleListener listener) {
        this.listener = listener;
    }


    /**
     * 状态监听
     */
    public interface ToggleListener {
        void onStateChanged(boolean checked);
    }

}
