/*
 * Runs a camera screen on top of a GL preview, with the shooting controls around it: filter tabs,
 * a random filter button, vignette and lens blur toggles, a self-timer, aspect-ratio cover bars,
 * drag-to-change exposure, and a shutter that hands the captured bitmap to ShowImgActivity through
 * ObjectStore. onCreate picks a layout by screen diagonal, reads the stored front/rear choice and
 * calls initCamera, which builds the renderer and routes every button to onClick. Effect choices
 * live in static FeatureFlags state and only reach the preview when mRenderer.rebuildFilters()
 * runs; onDestroy resets that state. An accelerometer listener posts message 888 to handler, which
 * turns the angle into the static orientation.
 */
package net.prisario.camera.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prisario.ads.AdManager;
import com.prisario.appwall.AdvNumObserver;
import com.prisario.appwall.AppWallConfig;
import com.prisario.appwall.AppWallManager;
import com.photo.selfie.camera.R;
import com.stats.session.SessionTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.prisario.glcamera.GlCameraPreview;
import net.prisario.glcamera.ObjectStore;
import net.prisario.media.storage.PhotoFiles;
import net.prisario.util.AspectModeCycler;
import net.prisario.util.AspectModeListener;
import net.prisario.util.FeatureFlags;
import net.prisario.camera.App;
import net.prisario.camera.filter.FilterResources;
import net.prisario.camera.widget.SwitchGLSurfaceView;
import net.prisario.camera.widget.VerticalSeekBar;

/**
 * Every clickable control in the layout is dispatched by view id in onClick; touch and swipe
 * gestures on the preview surface are handled by listeners set in initCamera.
 */
public class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    private GlCameraPreview mRenderer;
    private ImageButton btn_appwall;
    private RelativeLayout appwallLayout;
    private SharedPreferences preferences;
    private boolean isFront;
    /**
     * Written only by handler, as 0, 90, 180 or 270. Because it is static, it keeps its last value
     * across instances of the activity.
     */
    public static int orientation;
    public static int savedExposure;
    private int displayWidth;
    private int displayHeight;
    private int squareCoverHeight;
    private int rectCoverHeight;
    private int maxExposure;
    private int minExposure;
    /**
     * Several places set this: initCamera and the camera switch store |minExposure|, onResume
     * stores half the range, and the drag handler stores progress less |minExposure|.
     * updateExposureBar then uses it as the bar progress.
     */
    private int currentExposure;
    private VerticalSeekBar exposureSeekBar;
    private TabLayout mTabLayout;
    /**
     * Both keys live in the "front_rear" preferences file. CAMERA_KEY holds isFront. BEAUTY_KEY is
     * a one-shot flag: onDestroy sets it and beautyRunnable clears it.
     */
    private static String CAMERA_KEY = "isFront";
    private static String BEAUTY_KEY = "isBeauty";
    /**
     * Runs beautyRunnable 2000 ms after each onResume; onPause removes the pending run so it
     * cannot fire while paused.
     */
    Handler beautyHandler = new Handler();
    /**
     * Restores filter type 1 once after a relaunch. The flag is cleared after the restore, so
     * later resumes find it false and leave the current filter alone.
     */
    Runnable beautyRunnable = new Runnable() {

        @Override
        public void run() {
            boolean state = preferences.getBoolean(BEAUTY_KEY, false);
            if (state == true) {
                // Selecting the tab fires mTabSelectedListener, which already sets filter type 1
                // through showFilter before the configure call below. Tab 1 always exists, since
                // initCamera adds 25 tabs.
                mTabLayout.getTabAt(1).select();
                FeatureFlags.configure(CameraActivity.this, 1, false, false);
                mRenderer.rebuildFilters();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean(BEAUTY_KEY, false);
                editor.apply();
            }
        }
    };
    private ImageButton btn_delay;
    private ImageButton btn_vignette;
    private boolean isVignette = false;
    private ProgressBar pb_taking;
    private ImageButton btn_lens;
    private ImageButton btn_rate;
    private boolean isLensBlur = false;
    private TextView filterText;
    /**
     * Hides the filter name label. It is posted 2000 ms after a label is shown; only showFilter
     * removes an earlier post first.
     */
    private Handler filterHandler = new Handler();
    private Runnable filterRunnable = new Runnable() {
        @Override
        public void run() {
            if (filterText != null)
                filterText.setVisibility(View.GONE);
        }
    };
    /**
     * Time of the last accepted capture, compared by isTooQuick against a 2000 ms window.
     */
    private long clickTime;
    /**
     * Created on the first delay button press. The shutter only posts to it when isSetTime is
     * true, and isSetTime only becomes true after such a press, so it is non-null there.
     */
    private Handler countDownHandler;
    private TextView tv_counting_down;
    /**
     * Counts delay presses and is never reset. Its value modulo 4 cycles the timer through 0, 2, 5
     * and 10 seconds. If the count overflows to a negative value, the remainder is negative and
     * the default case turns the timer off.
     */
    private int timerPresses = 0;
    /**
     * Seconds still left in a running countdown. After a countdown ends, and in onStop, it is
     * restored from totalTime.
     */
    private int secTime = 0;
    private boolean isSetTime = false;
    /**
     * True while a countdown is running. While it is set, a shutter press shows a toast instead of
     * starting a second countdown.
     */
    private boolean isCounting = false;
    private TextView btn_low;
    private TextView btn_high;
    private View bottom_view_cover;
    private View top_view_cover;
    float touchDownX = 0;
    float touchDownY = 0;
    private SensorManager sensorManager;
    //定义一个运动传感器对象
    private Sensor mSensor;
    private OrientationListener listener;
    private List<Integer> randomList;
    /**
     * Buckets msg.arg1, read as an angle in degrees, into four orientations. For example, 100
     * gives 90. The exact boundaries 0, 45, 135, 225, 315 and 360, and any value outside 0 to 360,
     * match no branch and leave orientation unchanged.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 888:
                    int arg1 = msg.arg1;
                    if (arg1 > 45 && arg1 < 135) {
                        orientation = 90;
                    } else if (arg1 > 135 && arg1 < 225) {
                        orientation = 180;
                    } else if (arg1 > 225 && arg1 < 315) {
                        orientation = 270;
                    } else if ((arg1 > 315 && arg1 < 360) || (arg1 > 0 && arg1 < 45)) {
                        orientation = 0;
                    }
                    break;
            }
        }
    };
    private LinearLayout lens_blur_layout;
    /**
     * Fades the lens blur panel out over 1000 ms. fillAfter keeps it invisible afterwards. The
     * high and low buttons are disabled so taps on the invisible panel do nothing until
     * showLensBlurPanel enables them again.
     */
    private Runnable lens_blur_runnable = new Runnable() {
        @Override
        public void run() {
            lens_blur_layout.clearAnimation();
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(1000);
            alphaAnimation.setFillAfter(true);
            lens_blur_layout.setAnimation(alphaAnimation);
            alphaAnimation.start();
            btn_high.setEnabled(false);
            btn_low.setEnabled(false);
        }
    };
    /**
     * Set only when a show or hide animation ends or is cancelled, not when it starts. During the
     * 100 ms animation it still holds the previous state.
     */
    private boolean isShowTab = false;
    /**
     * Stays 0 until the post in initCamera runs after layout. Until then, the tab offsets use only
     * the tab height.
     */
    private int tabLayoutRealMoveHeight;
    private TextView tvAdv;
    private AdvNumObserver advNumObserver;
    /**
     * User taps on a tab reach showFilter with showName false, so no label is shown. The random
     * button calls showFilter directly with true.
     */
    private TabLayout.OnTabSelectedListener mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            showFilter(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Selecting the tab fires mTabSelectedListener, which calls back here with showName false.
     * Both paths end with the same filter type set and a render request, so the re-entry is
     * harmless.
     */
    private void showFilter(int pos, boolean showName) {
        if (showName) {
            // An earlier hide is removed first, so the new name stays up for the full 2000 ms.
            filterHandler.removeCallbacks(filterRunnable);
            String name = getString(FilterResources.getNameRes(pos));
            filterText.setVisibility(View.VISIBLE);
            filterText.setText(name);
            filterHandler.postDelayed(filterRunnable, 2000);
        }
        // getTabAt returns null for a position outside 0 to 24. In that case no tab is selected,
        // but the filter type is still set below.
        if (mTabLayout.getTabAt(pos) != null)
            mTabLayout.getTabAt(pos).select();

        if (mRenderer != null) {
            FeatureFlags.setFilterType(pos);
            mRenderer.rebuildFilters();
        }
    }

    /**
     * Returns without doing anything when there is no renderer, or when less than 2000 ms have
     * passed since the last accepted capture. The shutter case has already shown pb_taking before
     * calling here.
     */
    private void capturePhoto() {
        if (mRenderer == null || isTooQuick())
            return;
        // isTooQuick has already stamped clickTime; this stamps it again with the start of the
        // capture.
        clickTime = System.currentTimeMillis();
        Log.e("!", "点击 开始计时:" + clickTime);
        // When no output file is returned, path stays null, and both the photo request and the
        // intent extra carry null.
        File out = PhotoFiles.getOutputFile();
        String path = null;
        if (out != null) {
            path = out.getAbsolutePath();
        }
        // A final copy is needed because path is reassigned above, and the anonymous callback can
        // only capture a final local.
        final String outputPath = path;
        // The callback is registered before takePhoto so it is in place when the bitmap arrives.
        // The bitmap goes through ObjectStore under the key "bitmap", and only the file path rides
        // in the intent.
        mRenderer.setPhotoCallback(new GlCameraPreview.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                ObjectStore.put("bitmap", bitmap);
                Intent intent = new Intent(CameraActivity.this, ShowImgActivity.class);
                intent.putExtra("filePath", outputPath);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                pb_taking.setVisibility(View.GONE);
            }
        }, isFront);
        mRenderer.takePhoto(path);
    }

    /**
     * Needs preferences and isSmall to be set first; onCreate does both before calling here.
     * Builds the renderer, reads its exposure range, wires the preview gestures and every button,
     * and fills 25 filter tabs.
     */
    private void initCamera() {
        SwitchGLSurfaceView glSurfaceView = (SwitchGLSurfaceView) findViewById(R.id.glsurfaceview_camera);
        displayWidth = App.getScreenWidth();
        displayHeight = App.getScreenHeight();
        // squareCoverHeight is the screen height not covered by a width-by-width square;
        // rectCoverHeight is the height not covered by a 4:3 frame. For a 1080x1920 screen,
        // squareCoverHeight = 840 and rectCoverHeight = 1920 - 360*4 = 480.
        squareCoverHeight = displayHeight - displayWidth;
        rectCoverHeight = displayHeight - (displayWidth / 3) * 4;


        mRenderer = new GlCameraPreview(this, glSurfaceView, displayWidth, displayHeight, squareCoverHeight, rectCoverHeight, preferences);
        mRenderer.rebuildFilters();
        // The renderer is resumed here once. The activity's onResume, which follows onCreate,
        // calls mRenderer.onResume() again.
        mRenderer.onResume();
        maxExposure = mRenderer.getMaxExposure();
        minExposure = mRenderer.getMinExposure();
        // Exposure values are stored as seek bar progress shifted by |minExposure|. Progress 0
        // maps to an exposure of -|minExposure|, and the starting value |minExposure| is the seek
        // bar position of exposure 0 when minExposure is not positive.
        currentExposure = Math.abs(minExposure);


        // A swipe switch on the surface gets the same response as a touch down: the tabs close,
        // the exposure bar shows and fades, and the lens blur panel reappears if lens blur is on.
        glSurfaceView.setSwitchFilter(new SwitchGLSurfaceView.SwitchListener() {
            @Override
            public void onSwitch() {
                hideFilterTabs();
                fadeOutExposureBar();
                if (FeatureFlags.getLensBlurEnabled()) {
                    showLensBlurPanel();
                }
            }
        });
        glSurfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true below consumes every event, so this listener keeps receiving the
                // MOVE events of each gesture.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        hideFilterTabs();
                        fadeOutExposureBar();
                        if (FeatureFlags.getLensBlurEnabled()) {
                            showLensBlurPanel();
                        }
                        // The DOWN position is the anchor for the vertical drag. Only Y is used by
                        // the exposure logic below.
                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        fadeOutExposureBar();
                        if (FeatureFlags.getLensBlurEnabled()) {
                            showLensBlurPanel();
                        }
                        // Progress is re-read from the bar on each move, so the bar is the only
                        // running count of exposure steps. It is clamped to 0 at the bottom and to
                        // the bar maximum at the top.
                        int progress = exposureSeekBar.getProgress();
                        float y = event.getRawY();
                        // Each 60-pixel drag step changes exposure by one. Re-anchoring touchDownY
                        // after a step means a 180-pixel drag gives three steps, not one. Dragging
                        // down lowers exposure and dragging up raises it.
                        if (y > touchDownY + 60) {
                            Log.i("changle-actionMove", "----");
                            progress--;
                            if (progress < 0) {
                                progress = 0;
                            }
                            exposureSeekBar.setProgress(progress);
                            // With minExposure -12, progress 12 means exposure 0. One step down
                            // gives progress 11, and setExposure(-1).
                            mRenderer.setExposure(progress - Math.abs(minExposure));
                            currentExposure = progress - Math.abs(minExposure);
                            touchDownY = y;
                        }
                        if (y + 60 < touchDownY) {
                            Log.i("changle-actionMove", "++++");
                            progress++;
                            if (progress > exposureSeekBar.getMax()) {
                                progress = exposureSeekBar.getMax();
                            }
                            exposureSeekBar.setProgress(progress);
                            mRenderer.setExposure(progress - Math.abs(minExposure));
                            currentExposure = progress - Math.abs(minExposure);
                            touchDownY = y;
                        }
                        break;

                }
                return true;
            }

        });


        // The switch button appears only when the renderer reports more than one camera.
        ImageButton btn_switch = (ImageButton) findViewById(R.id.switch_camera);
        if (mRenderer.getCameraCount() > 1) {
            btn_switch.setOnClickListener(this);
        } else {
            btn_switch.setVisibility(View.GONE);
        }
        ImageButton btn_filter = (ImageButton) findViewById(R.id.btn_camera_filter);
        btn_filter.setOnClickListener(this);
        ImageButton btn_album = (ImageButton) findViewById(R.id.btn_camera_album);
        btn_album.setOnClickListener(this);


        btn_appwall = (ImageButton) findViewById(R.id.btn_appwall);
        btn_appwall.setOnClickListener(this);


        ImageButton ivStart = (ImageButton) findViewById(R.id.ivShutter);
        ivStart.setOnClickListener(this);
        pb_taking = (ProgressBar) findViewById(R.id.pb_taking_pic);

        exposureSeekBar = (VerticalSeekBar) findViewById(R.id.vsb);
        exposureSeekBar.setClickable(false);
        exposureSeekBar.setFocusable(false);

        btn_delay = (ImageButton) findViewById(R.id.iv_delay);
        btn_delay.setOnClickListener(this);

        btn_vignette = (ImageButton) findViewById(R.id.iv_vignette);
        btn_vignette.setOnClickListener(this);

        btn_lens = (ImageButton) findViewById(R.id.iv_lens_blur);
        btn_lens.setOnClickListener(this);

        filterText = (TextView) findViewById(R.id.filter_text);
        filterText.setVisibility(View.GONE);


        mTabLayout = (TabLayout) findViewById(R.id.tab_filter_list);
        // The 25 tabs match the 25 indices from createRandomOrder. isSmall, set in onCreate, picks
        // the tab item layout.
        for (int i = 0; i < 25; i++) {
            TabLayout.Tab tabitem = mTabLayout.newTab();
            if (isSmall) {
                tabitem.setCustomView(R.layout.item_tab);
            } else {
                tabitem.setCustomView(R.layout.item_tab_xl);
            }
            tabitem.setText(FilterResources.getNameRes(i));
            tabitem.setIcon(FilterResources.getThumbRes(i));
            mTabLayout.addTab(tabitem);
        }
        mTabLayout.addOnTabSelectedListener(mTabSelectedListener);
        ImageButton btn_random = (ImageButton) findViewById(R.id.iv_random_filter_btn);
        btn_random.setOnClickListener(this);

        tv_counting_down = (TextView) findViewById(R.id.tv_counting_down);

        btn_rate = (ImageButton) findViewById(R.id.iv_show_rate);
        btn_rate.setOnClickListener(this);

        bottom_view_cover = findViewById(R.id.bottom_view_cover);
        top_view_cover = findViewById(R.id.top_view_cover);

        final RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_bottom);
        // Posting defers the read until after layout, when rl has a measured height.
        rl.post(new Runnable() {
            @Override
            public void run() {
                tabLayoutRealMoveHeight = rl.getHeight() + 10;//动画移动高度真实值；
            }
        });
        lens_blur_layout = (LinearLayout) findViewById(R.id.lens_blur_layout);
        // Alpha 0 hides the panel without making it GONE, so the visibility check in
        // showLensBlurPanel still passes and the panel can be faded in later.
        lens_blur_layout.setAlpha(0);
        btn_high = (TextView) findViewById(R.id.high);
        btn_low = (TextView) findViewById(R.id.low);
        btn_high.setOnClickListener(this);
        btn_low.setOnClickListener(this);
        appwallLayout = (RelativeLayout) findViewById(R.id.appwall_layout);
        AdManager.getInstance().showAd(this, 0, 3000);
    }

    /**
     * Returns true within 2000 ms of clickTime; otherwise it stamps the current time and returns
     * false. For example, with an accepted tap at 10000 ms, a tap at 11500 returns true, while one
     * at 12000 returns false, since 2000 is not less than 2000.
     */
    private synchronized boolean isTooQuick() {
        long nowTime = System.currentTimeMillis();
        if ((nowTime - clickTime) < 2000) {
            return true;
        }
        clickTime = nowTime;
        return false;
    }

    private void hideFilterTabs() {
        if (isShowTab == true) {
            // Animates from the shown offset back to 0. With a tab height of 200 and an rl height
            // of 300, the move height is 310 and the offset is -510.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mTabLayout, "translationY", -mTabLayout.getHeight() - tabLayoutRealMoveHeight, 0);
            animator.setDuration(100);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    isShowTab = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    isShowTab = false;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    /**
     * Unlike hideFilterTabs, this has no isShowTab guard and always starts from translation 0.
     */
    private void showFilterTabs() {
        Log.i("changle", "" + (-mTabLayout.getHeight() - tabLayoutRealMoveHeight));
        ObjectAnimator animator = ObjectAnimator.ofFloat(mTabLayout, "translationY", 0, -mTabLayout.getHeight() - tabLayoutRealMoveHeight);
        animator.setDuration(100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                isShowTab = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                isShowTab = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Grows the top and bottom covers from 0 to half of rectCoverHeight each, leaving a 4:3 area in
     * the middle. With rectCoverHeight 480, each bar ends at 240 pixels.
     */
    private void animateToRect() {
        final ValueAnimator animation = ValueAnimator.ofInt(0, rectCoverHeight / 2);
        animation.setDuration(300);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Object value = animator.getAnimatedValue();
                // getAnimatedValue returns an Object; with ofInt it holds an Integer, which is
                // parsed back through its text.
                int nValue = Integer.parseInt(value.toString());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, nValue);
                // The top margin pins the bottom cover to the screen's bottom edge. With
                // displayHeight 1920 and a bar of 240, the margin is 1680.
                lp.setMargins(0, displayHeight - nValue, 0, 0);
                bottom_view_cover.setLayoutParams(lp);
            }
        });

        ValueAnimator animation2 = ValueAnimator.ofInt(0, rectCoverHeight / 2);
        animation2.setDuration(300);
        animation2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Object value = animator.getAnimatedValue();
                int nValue = Integer.parseInt(value.toString());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, nValue);
                // The top cover needs no margin, since it grows down from the top edge.
                top_view_cover.setLayoutParams(lp);
            }
        });
        animation.start();
        animation2.start();
    }

    private void animateToSquare() {
        // Starts from the 4:3 bar height and grows each bar to half of squareCoverHeight, leaving a
        // square. With the 1080x1920 numbers, this goes from 240 to 420 pixels per bar.
        final ValueAnimator animation = ValueAnimator.ofInt(rectCoverHeight / 2, squareCoverHeight / 2);
        animation.setDuration(300);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Object value = animator.getAnimatedValue();
                int nValue = Integer.parseInt(value.toString());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, nValue);
                lp.setMargins(0, displayHeight - nValue, 0, 0);
                bottom_view_cover.setLayoutParams(lp);
            }
        });

        ValueAnimator animation2 = ValueAnimator.ofInt(rectCoverHeight / 2, squareCoverHeight / 2);
        animation2.setDuration(300);
        animation2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Object value = animator.getAnimatedValue();
                int nValue = Integer.parseInt(value.toString());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, nValue);
                top_view_cover.setLayoutParams(lp);
            }
        });
        animation.start();
        animation2.start();
    }

    /**
     * Shrinks both bars from the 4:3 height, rectCoverHeight / 2, down to 0, which uncovers the
     * whole preview.
     */
    private void animateToFull() {
        final ValueAnimator animation = ValueAnimator.ofInt(rectCoverHeight / 2, 0);
        animation.setDuration(300);
        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Object value = animator.getAnimatedValue();
                int nValue = Integer.parseInt(value.toString());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, nValue);
                lp.setMargins(0, displayHeight - nValue, 0, 0);
                bottom_view_cover.setLayoutParams(lp);
            }
        });

        ValueAnimator animation2 = ValueAnimator.ofInt(rectCoverHeight / 2, 0);
        animation2.setDuration(300);
        animation2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Object value = animator.getAnimatedValue();
                int nValue = Integer.parseInt(value.toString());
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, nValue);
                // Margins are set to zero explicitly, which leaves the top cover at the top edge
                // like the other top animations.
                lp.setMargins(0, 0, 0, 0);
                top_view_cover.setLayoutParams(lp);
            }
        });
        animation.start();
        animation2.start();
    }

    private void fadeOutExposureBar() {
        // Fading is skipped when the bar was hidden because the camera reports no exposure range.
        if (exposureSeekBar.getVisibility() != View.GONE) {
            exposureSeekBar.showAndFade(true);
        }
    }

    private void updateExposureBar() {
        // A maxExposure of 0 is treated as no exposure support, and the bar is hidden. Otherwise
        // the bar spans maxExposure - minExposure steps.
        if (maxExposure != 0) {
            exposureSeekBar.setMax(maxExposure - minExposure);
            // Exposure is pushed to the renderer only when it differs from the default progress
            // value |minExposure|, as the bar's progress less |minExposure|.
            if (currentExposure != Math.abs(minExposure)) {
                mRenderer.setExposure(currentExposure - Math.abs(minExposure));
            }
            // With minExposure -12 and maxExposure 12, the bar max is 24. onResume sets
            // currentExposure to 12, which equals |minExposure|, so no setExposure call is made
            // and the progress is 12.
            exposureSeekBar.setProgress(currentExposure);
            // The listener does nothing; exposure changes come only from the drag handling on the
            // preview surface.
            exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });
        } else {
            exposureSeekBar.setVisibility(View.GONE);
        }
    }

    /**
     * Enables the high and low buttons again after lens_blur_runnable disabled them, then shows
     * the panel and restarts its 2000 ms fade, unless the panel is GONE.
     */
    private void showLensBlurPanel() {
        btn_high.setEnabled(true);
        btn_low.setEnabled(true);
        if (lens_blur_layout.getVisibility() != View.GONE) {
            showLensBlurLayout(true);
        }
    }

    /**
     * Any pending fade is cancelled, and clearAnimation drops a filled-after fade so that the
     * alpha of 1 shows. With state true, the panel fades again after 2000 ms; with false, it stays
     * shown.
     */
    public void showLensBlurLayout(boolean state) {
        lens_blur_layout.removeCallbacks(lens_blur_runnable);
        lens_blur_layout.clearAnimation();
        lens_blur_layout.setAlpha(1);
        if (state == true) {
            lens_blur_layout.postDelayed(lens_blur_runnable, 2000);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Same reset as showLensBlurLayout, except the fade is posted with no delay. The panel fades
     * right after a high or low choice, and its buttons are then disabled.
     */
    public void showLensBlurNow() {
        lens_blur_layout.removeCallbacks(lens_blur_runnable);
        lens_blur_layout.clearAnimation();
        lens_blur_layout.setAlpha(1);
        lens_blur_layout.postDelayed(lens_blur_runnable, 0);
    }

    /**
     * Returns 0 to 24 in shuffled order. The random button takes from the front and refills the
     * list once it is empty, so every filter comes up once per 25 presses.
     */
    public List<Integer> createRandomOrder() {

        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < 25; i++) {
            list.add(i);
        }

        Collections.shuffle(list);

        return list;
    }

    @Override
    public void onBackPressed() {
        // A first back press only closes open filter tabs.
        if (isShowTab) {
            hideFilterTabs();
            return;
        }
        // finish is handed to showExitAd as the runnable to run.
        AdManager.getInstance().showExitAd(this, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_show_rate:
                // AspectModeCycler.next decides which callback runs. Each callback sets the
                // matching icon and animates the cover bars.
                AspectModeCycler.next(new AspectModeListener() {

                    @Override
                    public void onSquare() {
                        btn_rate.setImageResource(R.drawable.icon_rate_squre);
                        animateToSquare();
                    }

                    @Override
                    public void onFourThree() {
                        btn_rate.setImageResource(R.drawable.icon_rate_rect);
                        animateToRect();
                    }

                    @Override
                    public void onFull() {
                        btn_rate.setImageResource(R.drawable.icon_rate_full);
                        animateToFull();
                    }

                });
                break;
            case R.id.switch_camera:
                if (mRenderer != null) {
                    // Camera indices are resolved from GlCameraPreview's static ids on first use
                    // and then reused. An index the renderer rejects falls back to 0 for the back
                    // camera and 1 for the front.
                    if (isFront) {
                        if (backCameraIndex == -1)
                            backCameraIndex = GlCameraPreview.backCameraId;
                        mRenderer.switchCamera(mRenderer.isValidCamera(backCameraIndex) ? backCameraIndex : 0);
                        isFront = false;
                    } else {
                        if (frontCameraIndex == -1)
                            frontCameraIndex = GlCameraPreview.frontCameraId;
                        mRenderer.switchCamera(mRenderer.isValidCamera(frontCameraIndex) ? frontCameraIndex : 1);
                        isFront = true;
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(CAMERA_KEY, isFront);
                    editor.apply();
                }
                // mRenderer is assigned in initCamera before this listener is set, so it is
                // non-null here.
                maxExposure = mRenderer.getMaxExposure();
                minExposure = mRenderer.getMinExposure();
                // Each camera may report a different exposure range, so the range and the default
                // position are re-read before the bar is rebuilt.
                currentExposure = Math.abs(minExposure);
                updateExposureBar();
                mRenderer.rebuildFilters();
                break;
            case R.id.iv_vignette:
                // The toggle reads FeatureFlags, not isVignette, to decide the current state.
                if (FeatureFlags.getVignetteEnabled()) {
                    btn_vignette.setImageResource(R.drawable.icon_vignette);
                    isVignette = false;
                    if (mRenderer != null) {
                        FeatureFlags.setVignetteEnabled(false);
                        mRenderer.rebuildFilters();
                    }
                } else {
                    btn_vignette.setImageResource(R.drawable.icon_vignette_on);
                    isVignette = true;
                    if (mRenderer != null) {
                        filterText.setVisibility(View.VISIBLE);
                        filterText.setText(getResources().getText(R.string.filter_vignette));
                        filterHandler.postDelayed(filterRunnable, 2000);
                        FeatureFlags.setVignetteEnabled(true);
                        mRenderer.rebuildFilters();
                    }
                }
                break;
            case R.id.iv_lens_blur:
                if (FeatureFlags.getLensBlurEnabled()) {
                    btn_lens.setImageResource(R.drawable.icon_lensblur);
                    isLensBlur = false;
                    if (mRenderer != null) {
                        FeatureFlags.setLensBlurEnabled(false);
                        mRenderer.rebuildFilters();
                    }
                    // When lens blur is turned off, both choice labels go back to white so neither
                    // looks selected.
                    btn_high.setTextColor(Color.parseColor("#ffffff"));
                    btn_low.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    // Turning lens blur on does not enable it directly; it shows the high or low
                    // panel, and the choice there sets the lens blur type and enables it.
                    showLensBlurPanel();
                }
                break;
            case R.id.iv_delay:
                if (countDownHandler == null) {
                    countDownHandler = new Handler();
                }
                timerPresses++;
                // For example, the first press gives remainder 1, a 2-second timer; the fourth
                // press gives 0 and turns the timer off.
                switch (timerPresses % 4) {
                    case 0:
                        btn_delay.setImageResource(R.drawable.icon_timer);
                        secTime = 0;
                        break;
                    case 1:
                        btn_delay.setImageResource(R.drawable.icon_timer2);
                        secTime = 2;
                        break;
                    case 2:
                        btn_delay.setImageResource(R.drawable.icon_timer5);
                        secTime = 5;
                        break;
                    case 3:
                        btn_delay.setImageResource(R.drawable.icon_timer10);
                        secTime = 10;
                        break;
                    default:
                        secTime = 0;
                        break;
                }
                // totalTime keeps the chosen length so that a finished or stopped countdown can
                // restore secTime.
                totalTime = secTime;
                isSetTime = secTime > 0;
                break;
            case R.id.high:
                filterText.setVisibility(View.VISIBLE);
                filterText.setText(getResources().getText(R.string.filter_lens));
                filterHandler.postDelayed(filterRunnable, 2000);
                // The chosen label turns orange and the other white. High sets lens blur type 1;
                // low sets type 0.
                btn_high.setTextColor(Color.parseColor("#fa9c14"));
                btn_low.setTextColor(Color.parseColor("#ffffff"));
                showLensBlurNow();
                btn_lens.setImageResource(R.drawable.icon_lensblur_on);
                isLensBlur = true;
                if (mRenderer != null) {
                    FeatureFlags.setLensBlurEnabled(true);
                    FeatureFlags.setLensBlurType(1);
                    mRenderer.rebuildFilters();
                }
                break;
            case R.id.low:
                filterText.setVisibility(View.VISIBLE);
                filterText.setText(getResources().getText(R.string.filter_lens));
                filterHandler.postDelayed(filterRunnable, 2000);
                btn_high.setTextColor(Color.parseColor("#ffffff"));
                btn_low.setTextColor(Color.parseColor("#fa9c14"));
                showLensBlurNow();
                btn_lens.setImageResource(R.drawable.icon_lensblur_on);
                isLensBlur = true;
                if (mRenderer != null) {
                    FeatureFlags.setLensBlurEnabled(true);
                    FeatureFlags.setLensBlurType(0);
                    mRenderer.rebuildFilters();
                }
                break;
            case R.id.btn_camera_album:
                hideFilterTabs();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_APP_GALLERY);
                startActivity(intent);
                break;
            case R.id.btn_appwall:
                AppWallManager.openAppWall(this);
                break;
            case R.id.ivShutter:
                hideFilterTabs();
                // A press during a countdown only shows a toast. With a timer set, it starts
                // countdownRunnable; otherwise it shows progress and captures at once.
                if (isCounting == true) {
                    Toast.makeText(CameraActivity.this, getResources().getText(R.string.count_down), Toast.LENGTH_SHORT).show();
                } else {
                    if (isSetTime == true) {
                        tv_counting_down.setVisibility(View.VISIBLE);
                        countDownHandler.post(countDownRunnable);
                    } else {
                        pb_taking.setVisibility(View.VISIBLE);
                        capturePhoto();
                    }
                }
                break;
            case R.id.btn_camera_filter:
                if (isShowTab) {
                    hideFilterTabs();
                } else {
                    showFilterTabs();
                }
                break;
            case R.id.iv_random_filter_btn:
                hideFilterTabs();
                // The list is refilled when it is empty. Its head is shown with the filter name
                // and then removed. For example, [7, 3, ...] shows filter 7 and leaves [3, ...].
                if (randomList == null || randomList.size() <= 0) {
                    randomList = createRandomOrder();
                }
                int rndIndex = randomList.get(0);
                Log.i("changle-random", "" + rndIndex);
                showFilter(rndIndex, true);
                randomList.remove(0);
                break;
        }
    }

    /**
     * Each run shows secTime, decrements it and posts itself again in 1000 ms. For a 2-second
     * timer, it shows 2, then 1, and on the third run, about 2 s after the press, it hides the
     * label, restores secTime and captures. capturePhoto may still skip if a capture was accepted
     * within the last 2000 ms.
     */
    private Runnable countDownRunnable = new Runnable() {

        @Override
        public void run() {
            if (secTime > 0) {
                isCounting = true;
                tv_counting_down.setText(String.valueOf(secTime));
                secTime--;
                countDownHandler.postDelayed(countDownRunnable, 1000);
            } else {
                tv_counting_down.setVisibility(View.GONE);
                secTime = totalTime;
                capturePhoto();
                isCounting = false;
            }
        }
    };
    private boolean isSmall = false;
    private int totalTime;
    private int backCameraIndex = -1;
    private int frontCameraIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Width and height are in inches, as pixels over dots per inch. For 1080x1920 at 440 dpi,
        // that gives 2.45 and 4.36, a diagonal of about 5.0, so the small layout is used.
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;
        double diagonal = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        isSmall = diagonal < 6.5;
        if (isSmall) {
            setContentView(R.layout.activity_camera);
        } else {
            setContentView(R.layout.activity_camera_xl);
        }
        // The app wall is initialised before its ad count text is read just below.
        AppWallManager.init(getApplicationContext(), new AppWallConfig().setAutoPopup(false).setStyle(0).setLogEnabled(false));
        tvAdv = (TextView) findViewById(R.id.adv_num);
        tvAdv.setText(AppWallManager.getAdvNumText(this));
        advNumObserver = new AdvNumObserver(new AdvNumObserver.AdvNumListener() {
            @Override
            public void onAdvNum(String num) {
                tvAdv.setText("" + num);
            }
        }
        );
        advNumObserver.register(this);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        // preferences must be set before initCamera, which passes it to the renderer, and before
        // beautyRunnable can read it.
        preferences = getSharedPreferences("front_rear", Context.MODE_PRIVATE);
        isFront = preferences.getBoolean(CAMERA_KEY, true);
        // Called before initCamera, which builds the renderer and calls rebuildFilters.
        FeatureFlags.setContext(this);
        initCamera();
        // 获取手机朝向
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // The listener is given handler, which turns its posted 888 messages into orientation.
        listener = new OrientationListener(handler);
        sensorManager.registerListener(listener, mSensor, SensorManager.SENSOR_DELAY_UI);

        // A fresh shuffle replaces any earlier order.
        randomList = createRandomOrder();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the observer and sensor registrations made in onCreate.
        advNumObserver.unregister(this);
        sensorManager.unregisterListener(listener);
        if (mRenderer != null) {
            mRenderer.releaseFilters();
            mRenderer.onDestroy();
        }
        if (mTabLayout != null)
            mTabLayout.removeOnTabSelectedListener(mTabSelectedListener);
        // Records that filter type 1 was active, so the next launch's onResume restores it via
        // beautyRunnable.
        // All effect flags and the aspect mode are then reset, because they are static and would
        // otherwise carry into a new instance.
        if (FeatureFlags.getFilterType() == 1) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(BEAUTY_KEY, true);
            editor.apply();
        }
        FeatureFlags.setLensBlurEnabled(false);
        FeatureFlags.setVignetteEnabled(false);
        FeatureFlags.setFilterType(0);
        AspectModeCycler.mode = 0;
        // The timer icon and state return to off; totalTime and timerPresses are left as they are.
        btn_delay.setImageResource(R.drawable.icon_timer);
        secTime = 0;
        isSetTime = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with SessionTracker.onResume in onResume.
        SessionTracker.onPause(this);
        // onResume posts the beauty restore again.
        beautyHandler.removeCallbacks(beautyRunnable);
        if (mRenderer != null)
            mRenderer.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs the R.anim.cl animation on the ad wall layout on every resume.
        Animation fade2 = AnimationUtils.loadAnimation(this, R.anim.cl);
        appwallLayout.setAnimation(fade2);
        fade2.start();
        SessionTracker.onResume(this);
        if (mRenderer != null) {
            // Every resume resets exposure to the middle of the range before the bar is rebuilt.
            // This replaces the value set when the camera was opened.
            currentExposure = (maxExposure - minExposure) / 2;
            mRenderer.onResume();
            updateExposureBar();
        }
        // Hides a progress bar left showing by a capture that was under way when the activity was
        // left.
        pb_taking.setVisibility(View.GONE);
        beautyHandler.postDelayed(beautyRunnable, 2000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown is cancelled on stop: the label is hidden, isCounting is cleared, secTime
        // goes back to the full time so the next press counts from the start, and the pending tick
        // is removed.
        tv_counting_down.setVisibility(View.GONE);
        isCounting = false;
        secTime = totalTime;
        if (countDownHandler != null && countDownRunnable != null)
            countDownHandler.removeCallbacks(countDownRunnable);
        // The current exposure is copied to the static field on each stop.
        savedExposure = currentExposure;
    }

}
