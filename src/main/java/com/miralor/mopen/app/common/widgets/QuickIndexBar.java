/*
 * Draws a vertical column of index labels and reports which label a finger is over. The labels sit
 * in a static array shared by every instance, starting as a single "#". setLetters replaces that
 * array and centres the column within a fixed height taken from the screen height minus the status
 * bar and a dimension resource. Each label owns one cell of letterHeight: touch y minus
 * topPadding, divided by that height, picks the cell. The listener hears each newly entered cell,
 * and that label stays highlighted until release or cancel.
 */
package com.miralor.mopen.app.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.miralor.mopen.app.NoxApp;
import com.miralor.mopen.app.R;

import unnamed.ActivityHelper;
import unnamed.DeviceUtils;

public class QuickIndexBar extends View {

    /**
     * Static, so calling setLetters on one bar changes what every bar draws and hit-tests.
     */
    public static String[] letters = { "#"};
    private int viewWidth;
    private int letterCount = letters.length;
    private float letterHeight;
    /**
     * Computed at construction; onMeasure caps the view's height at this value and setLetters
     * centres the labels within it.
     */
    private float viewHeight = DeviceUtils.getScreenHeight(NoxApp.getApp()) - ActivityHelper.getStatusBarHeight(NoxApp.getApp()) - getResources().getDimensionPixelSize(R.dimen.len_308);
    /**
     * Stays 0 until setLetters runs, so labels start at the top.
     */
    private float topPadding; // 顶部padding
    private Paint paint;
    private LetterListener listener;
    /**
     * -1 means no label is highlighted; it is reset on UP and CANCEL.
     */
    int selectedIndex = -1; // 按下字母索引值

    public LetterListener getListener() {
        return listener;
    }

    public void setListener(LetterListener listener) {
        this.listener = listener;
    }

    public QuickIndexBar(Context context) {
        this(context, null);
    }

    public QuickIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickIndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Height of one label cell; it drives both the baseline math in onDraw and the index math
        // in onTouchEvent.
        letterHeight = context.getResources().getDimensionPixelSize(R.dimen.len_32);
        // 创建画笔并设置颜色
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.len_20));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 基线的位置 = 文字高度 / 2 + 格子的高度 / 2 + 格子的编号 * 格子的高度 + 顶部间距

        for (int i = 0; i < letters.length; i++) {
            // 逐个绘制字母
            String letter = letters[i];

            // 计算字母的宽度
            float textWidth = paint.measureText(letter);

            // 文字的x和y
            int letterX = (int) (viewWidth / 2f - textWidth / 2f) + 5;


            Rect bounds = new Rect();
            paint.getTextBounds(letter, 0, letter.length(), bounds);
            // With text height 14, letterHeight 32 and topPadding 10, label 2 gets baseline 7 + 16
            // + 64 + 10 = 97.
            int letterY = (int) (bounds.height() / 2f + letterHeight / 2f + i * letterHeight + topPadding);

            // The touched label is drawn blue and the rest grey.
            paint.setColor(selectedIndex == i ? Color.parseColor("#29b6f6") : Color.parseColor("#666666"));
            canvas.drawText(letter, letterX, letterY, paint);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (MotionEventCompat.getActionMasked(event)) {
            // With topPadding 10 and letterHeight 32, y 75 gives (75-10)/32 = 2, the third label;
            // the int cast truncates toward zero, so y up to one cell above topPadding still
            // yields 0.
            case MotionEvent.ACTION_DOWN:
                // 计算当前点击的位置是索引几
                int downIndex = (int) ((event.getY() - topPadding) / letterHeight);

                // 判断合法性
                if (downIndex >= 0 && downIndex < letters.length) {
                    // The listener runs only when the cell changes, so holding still or moving
                    // inside one cell fires nothing.
                    if (downIndex != selectedIndex) { // 判断是否是相同的索引值
                        if (listener != null) {
                            listener.onLetterSelected(letters[downIndex]);
                        }
                        Log.d("TAG", "onTouchEvent: " + letters[downIndex]);
                        selectedIndex = downIndex;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the highlight without calling the listener.
                selectedIndex = -1; // 释放要设置为-1
                break;
            case MotionEvent.ACTION_MOVE:
                // Same index rule as DOWN, so dragging across cells reports each new label once.
                int moveIndex = (int) ((event.getY() - topPadding) / letterHeight);
                // 判断合法性
                if (moveIndex >= 0 && moveIndex < letters.length) {
                    if (moveIndex != selectedIndex) { // 判断是否是相同的索引值
                        if (listener != null) {
                            listener.onLetterSelected(letters[moveIndex]);
                        }
                        Log.d("TAG", "onTouchEvent: " + letters[moveIndex]);
                        selectedIndex = moveIndex;
                    }
                }
                break;
        }
        // 对最后的所有操作进行刷新
        invalidate();
        // 返回true，不再向外抛事件
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Whatever the parent offers, the height is at most viewHeight; width is measured as
        // usual.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) viewHeight, View.MeasureSpec.AT_MOST));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stored for centring labels horizontally in onDraw.
        viewWidth = getMeasuredWidth();
    }

    /**
     * 监听手指滑动到的字母
     */
    public interface LetterListener {
        void onLetterSelected(String letter);
    }

    public void setLetters(String[] keys) {
        letters = keys;
        // With viewHeight 800, letterHeight 32 and 5 keys, topPadding is (800-160)/2 = 320; more
        // keys than fit make it negative and push the first labels above the top.
        topPadding = (viewHeight - letterHeight * keys.length) / 2f;
        invalidate();
    }
}
