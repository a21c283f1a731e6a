/*
 * Shows a looping image carousel while GMS initializes in the background, with a progress bar that
 * ends by revealing a start button. A static WeakHandler drives every step by message code: 0
 * marks GMS ready, 1 advances progress, 2 swaps the bar for the button, 3 advances the carousel,
 * and 4 grows the button. The GMS callback only posts message 0 rather than touching state itself.
 */
package com.miralor.mopen.app.activitys;

import android.content.Intent;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ValueAnimator;
import com.miralor.mopen.app.R;
import com.miralor.mopen.app.common.base.BaseActivity;
import com.miralor.mopen.app.home.HomeActivity;

import java.util.ArrayList;

import unnamed.GmsHelper;
import unnamed.Logger;
import unnamed.WeakHandler;
import unnamed.ThreadUtils;
import unnamed.SettingsStore;
import unnamed.ActivityHelper;

public class GuideActivity extends BaseActivity implements WeakHandler.Listener {
    /**
     * Static, so one handler serves whichever instance last called setListener in initData;
     * onDestroy clears its whole queue.
     */
    private static WeakHandler handler = new WeakHandler();
    private boolean gmsReady = false;
    private ViewPager viewPager;
    private int[] pageImages = {R.drawable.pic_one, R.drawable.pic_two, R.drawable.pic_three};
    private Button guideButton;
    private ProgressBar guideProgress;
    private int progress = 0;

    /**
     * Only the final report, where cur equals max, has an effect; intermediate reports are just
     * logged.
     */
    private GmsHelper.ProgressListener gmsCallback = new GmsHelper.ProgressListener() {
        @Override
        public void onProgress(int cur, int max) {
            Logger.log("gmsinit", "cur=" + cur + ",max=" + max);
            if (cur == max) {
                handler.sendEmptyMessage(0);
            }
        }
    };

    @Override
    public void onMessage(Message msg) {
        if (msg.what == 0) {
            // gms ready
            gmsReady = true;
            SettingsStore.setBoolean("gms_init", true);
        } else if (msg.what == 1) {
            // go-on progress
            if (progress < 70 || gmsReady) {
                // Progress climbs 2 per 50 ms tick but stalls at 70 until GMS is ready. From 0, 35
                // ticks (about 1.75 s) reach 70; once ready, 15 more reach 100.
                progress += 2;
            }

            guideProgress.setProgress(progress);
            // At 100 the tick chain stops and message 2 follows 500 ms later; since steps of 2
            // start from 0, the bar lands exactly on 100.
            if (guideProgress.getProgress() >= 100) {
                handler.sendEmptyMessageDelayed(2, 500);
            } else {
                handler.sendEmptyMessageDelayed(1, 50);
            }
        } else if (msg.what == 2) {
            guideProgress.setVisibility(View.GONE);
            guideButton.setVisibility(View.VISIBLE);
            // Message 4 starts the height animation 50 ms after the button becomes visible.
            handler.sendEmptyMessageDelayed(4, 50);
        } else if (msg.what == 3) {
            // slide auto
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            // Re-posts itself every 2 s until onDestroy clears the queue; the adapter's huge count
            // lets the index keep growing.
            handler.sendEmptyMessageDelayed(3, 2000);
        } else if (msg.what == 4) {
            // update button height
            int currentHeight = guideButton.getLayoutParams().height;
            animateHeight(guideButton, currentHeight, getResources().getDimensionPixelOffset(R.dimen.len_72));
        }
    }

    /**
     * Only the animation fraction is used: IntEvaluator maps it linearly onto from..to, so growing
     * from 0 to 200 px gives 100 px at fraction 0.5.
     */
    private void animateHeight(final View view, final int from, final int to) {
        ValueAnimator animator = ValueAnimator.ofInt(1, 100);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private IntEvaluator evaluator = new IntEvaluator();

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //获取当前动画的进度值，整型，1-100之间
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                //获取当前进度占整个动画过程的比例，浮点型，0-1之间
                float fraction = valueAnimator.getAnimatedFraction();
                int height = evaluator.evaluate(fraction, from, to);
                view.getLayoutParams().height = height;
                // The changed LayoutParams height takes effect only after requestLayout.
                view.requestLayout();
            }
        });
        animator.setDuration(1000);
        animator.start();
    }

    @Override
    protected void initStatusBar() {
        ActivityHelper.setupStatusBar(this);
    }

    @Override
    protected void initData() {
        // Rebinds the static handler to this instance before any message is posted.
        handler.setListener(this);
        setContentView(R.layout.activity_guide);
        guideButton = (Button) findViewById(R.id.guide_bt);
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this, HomeActivity.class);
                // Starts HomeActivity with the isfirst extra set to true; finish removes the guide
                // from the back stack.
                intent.putExtra("isfirst", true);
                startActivity(intent);
                finish();
            }
        });

        guideProgress = (ProgressBar) findViewById(R.id.guide_pb);
        guideProgress.setMax(100);

        viewPager = (ViewPager) findViewById(R.id.guide_vp);
        viewPager.setAdapter(new PagerAdapter() {
            private ArrayList<ImageView> recycledViews = new ArrayList<>(3);

            @Override
            public int getCount() {
                // A practically endless count makes the carousel loop, and instantiateItem maps
                // each position back to one of three images with a modulo; for example, position 7
                // shows image index 1.
                return Integer.MAX_VALUE;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removed views are kept here and reused by instantiateItem instead of creating a
                // new ImageView for every page.
                recycledViews.add((ImageView) object);
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                //根据索引加载图片
                ImageView iv = null;
                if (recycledViews.size() == 0) {
                    iv = new ImageView(GuideActivity.this);
                } else {
                    iv = recycledViews.remove(0);
                }
                int realPosition = position % pageImages.length;
                iv.setImageResource(pageImages[realPosition]);
                //添加到容器中
                container.addView(iv);
                return iv;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }
        });
        handler.sendEmptyMessageDelayed(3, 2000);
        // GMS setup is posted to the task queue so that initData does not wait for it.
        ThreadUtils.getTaskQueue().post(() -> initGms());
    }

    private void initGms() {
        GmsHelper.initGms(0, gmsCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress ticks start one second after the activity resumes, replacing a chain that is
        // still running; a finished bar starts none.
        handler.removeMessages(1);
        if (progress < 100) {
            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
