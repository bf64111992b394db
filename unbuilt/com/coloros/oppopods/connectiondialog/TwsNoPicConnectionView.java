/*
 * Shows a pair of earbud images with a state icon, a battery bar and battery text, and animates
 * the pods according to the integer passed to setState. State 3, which isStateConnected reports as
 * connected, runs a one-time slide. State 0 runs a one-time drop-in fade, state 2 runs a bounce,
 * and any other value cancels the show and bounce sets. The bounce animators record the pods'
 * current translations in leftPodOffset and rightPodOffset, and a later slide starts from those
 * values. Battery data flows from bindDevice through getBatteryLevel into setBatteryLevel, which
 * sizes the bar, sets the text and may hide parts of the view.
 */
package com.coloros.oppopods.connectiondialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coloros.oppopods.DeviceInfo2;
import com.coloros.oppopods.R;
import com.coloros.oppopods.battery.BatteryInfo;
import com.coloros.oppopods.manager.ConnectionStateManager;
import com.coloros.oppopods.util.ScreenUtils;

import java.util.List;

public class TwsNoPicConnectionView
        extends FrameLayout
        implements ViewTreeObserver.OnPreDrawListener {
    ImageView leftPodImage;
    ImageView rightPodImage;
    AnimatorSet leftBounceAnimators;
    AnimatorSet rightBounceAnimators;
    /**
     * Last value passed to setState; only 3 is treated as connected.
     */
    private int state;
    private boolean isLandSpace;
    /**
     * Stays true until the first setState with a value other than 3, and picks which branch
     * startSlideAnimation takes.
     */
    private boolean initialState = true;
    private boolean fadeInStarted = false;
    /**
     * Guards the slide and the show animation so that each runs at most once per view instance.
     */
    private boolean slideShown = false;
    private boolean showShown = false;
    /**
     * Default only; initViews replaces it with the battery_bar_max_width dimension in pixels, the
     * bar width at 100 percent.
     */
    private int barMaxWidth = 57;
    /**
     * Last translationY the bounce animators reached, so that a following slide continues from the
     * pod's current position instead of jumping.
     */
    private float leftPodOffset;
    private float rightPodOffset;
    private ObjectAnimator leftPodAnimator;
    private ObjectAnimator rightPodAnimator;
    private ObjectAnimator fadeInAnimator;
    private AnimatorSet leftShowAnimators;
    private AnimatorSet rightShowAnimators;
    /**
     * Pixel distance from the pods_offset dimension, used as the slide and bounce distance and as
     * the left pod's negative top margin.
     */
    private int podOffset;
    /**
     * Cached measured size of the right pod; zero until measured, which keeps onPreDraw retrying
     * the layout update.
     */
    private int imageWidth;
    private int imageHeight;
    private View stateIcon;
    private View batteryBarBackground;
    private ImageView batteryBar;
    private TextView batteryText;

    public TwsNoPicConnectionView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Posts the update so that it runs after the pending layout pass, when measured sizes are more
     * likely to be available.
     */
    private void postImageLayoutUpdate() {
        if (leftPodImage != null) {
            leftPodImage.post(() -> {
                updateImageLayout();
            });
        }
    }

    /**
     * Gives the left pod the right pod's measured size and a negative top margin of podOffset,
     * raising it by that amount; sliding to translationY podOffset later cancels the raise. The
     * cast requires the pod's parent to be a RelativeLayout.
     */
    private void updateImageLayout() {
        if (leftPodImage == null) return;
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) leftPodImage.getLayoutParams();
        if (layoutParams == null) return;

        this.imageWidth = rightPodImage.getMeasuredWidth();
        this.imageHeight = rightPodImage.getMeasuredHeight();

        // Bails out before any measure pass, leaving imageWidth and imageHeight at zero so that
        // onPreDraw calls this again.
        if (this.imageWidth == 0 || this.imageHeight == 0) return;
        layoutParams.setMargins(0, -this.podOffset, 0, 0);
        layoutParams.width = rightPodImage.getMeasuredWidth();
        layoutParams.height = rightPodImage.getMeasuredHeight();
        leftPodImage.setLayoutParams(layoutParams);
        leftPodImage.invalidate();
    }

    private void hideViews() {
        // Value 4 is View.INVISIBLE, so the views keep their space in the layout.
        stateIcon.setVisibility(4);
        batteryBarBackground.setVisibility(4);
        batteryText.setVisibility(4);
    }

    private void fadeInIcon() {
        // Set before starting so that callers checking fadeInStarted do not start a second fade
        // while this one is delayed.
        fadeInStarted = true;
        // Alpha is reset first so the icon stays transparent through the 250 ms start delay
        // instead of flashing visible.
        stateIcon.setAlpha(0f);
        // The animator is built once and reused, so its listener is attached only once.
        if (fadeInAnimator == null) {
            fadeInAnimator =
                    ObjectAnimator.ofFloat(stateIcon, "alpha", 0f, 1f);
            fadeInAnimator.setDuration(250L);
            fadeInAnimator.setRepeatCount(0);
            fadeInAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
            fadeInAnimator.setStartDelay(250L);
            fadeInAnimator.addListener(new IconFadeInListener(this));
        }

        fadeInAnimator.start();
    }

    /**
     * Initial-state branch: after a 300 ms delay, the left pod drops from 0 to podOffset over 300
     * ms. Otherwise both pods return over 500 ms from their last bounce offsets, the left to
     * podOffset and the right to 0.
     */
    private void startSlideAnimation() {
        if (initialState) {
            leftPodImage.postDelayed(() -> {
                int offset = podOffset;
                leftPodAnimator = ObjectAnimator.ofFloat(leftPodImage, "translationY", 0f, offset);
                leftPodAnimator.setDuration(300);
                leftPodAnimator.setRepeatCount(0);
                leftPodAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.11f, 1.0f));
                leftPodAnimator.start();
                if (!fadeInStarted) {
                    fadeInIcon();
                }
            }, 300L);
        } else {
            leftPodAnimator =
                    ObjectAnimator.ofFloat(leftPodImage, "translationY", leftPodOffset, podOffset);
            leftPodAnimator.setDuration(500);
            leftPodAnimator.setRepeatCount(0);
            leftPodAnimator.setInterpolator(new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f));
            leftPodAnimator.start();

            rightPodAnimator =
                    ObjectAnimator.ofFloat(rightPodImage, "translationY", rightPodOffset, 0f);
            rightPodAnimator.setDuration(500);
            rightPodAnimator.setRepeatCount(0);
            rightPodAnimator.setInterpolator(new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f));
            rightPodAnimator.start();

            if (!fadeInStarted) {
                fadeInIcon();
            }
        }
    }

    /**
     * Each set plays four steps in sequence: move to the offset over 1000 ms, hold 250 ms, return
     * over 1000 ms, hold 250 ms, for 2500 ms in all. The left pod moves by +podOffset and the
     * right by -podOffset, so the pods split apart and come back together.
     */
    private void startBounceAnimation() {
        int offset = podOffset;
        // Sets are built lazily and kept; cancelAnimations nulls them so that the next call
        // rebuilds them with the current podOffset.
        if (leftBounceAnimators == null) {
            // Copies each frame's value into leftPodOffset so that a slide started mid-bounce
            // begins from where the pod is.
            ValueAnimator.AnimatorUpdateListener listener =
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            if (animator.getAnimatedValue() != null) {
                                leftPodOffset = (float) animator.getAnimatedValue();
                            }
                        }
                    };
            leftBounceAnimators = new AnimatorSet();
            // Hold steps animate from a value to the same value, so the pod stays still while the
            // sequence still takes up time.
            float offset2 = offset;
            ObjectAnimator first = ObjectAnimator.ofFloat(leftPodImage, "translationY", 0f, offset2);
            first.setDuration(1000);
            first.addUpdateListener(listener);
            first.setInterpolator(new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f));
            ObjectAnimator second =
                    ObjectAnimator.ofFloat(leftPodImage, "translationY", offset2, offset2);
            second.setDuration(250);
            second.addUpdateListener(listener);
            ObjectAnimator third = ObjectAnimator.ofFloat(leftPodImage, "translationY", offset2, 0f);
            third.setDuration(1000);
            third.addUpdateListener(listener);
            third.setInterpolator(new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f));
            ObjectAnimator four = ObjectAnimator.ofFloat(leftPodImage, "translationY", 0f, 0f);
            four.setDuration(250);
            four.addUpdateListener(listener);
            leftBounceAnimators.playSequentially(first, second, third, four);
            leftBounceAnimators.setTarget(leftPodImage);
            leftBounceAnimators.addListener(new LeftBounceListener(this));
        }
        leftBounceAnimators.start();

        if (rightBounceAnimators == null) {
            ValueAnimator.AnimatorUpdateListener listener =
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            if (animator.getAnimatedValue() != null) {
                                rightPodOffset = (float) animator.getAnimatedValue();
                            }
                        }
                    };
            rightBounceAnimators = new AnimatorSet();
            float offset2 = -offset;
            ObjectAnimator first = ObjectAnimator.ofFloat(leftPodImage, "translationY", 0f, offset2);
            first.setDuration(1000);
            first.addUpdateListener(listener);
            first.setInterpolator(new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f));
            ObjectAnimator second =
                    ObjectAnimator.ofFloat(rightPodImage, "translationY", offset2, offset2);
            second.setDuration(250);
            second.addUpdateListener(listener);
            ObjectAnimator third = ObjectAnimator.ofFloat(rightPodImage, "translationY", offset2, 0f);
            third.setDuration(1000);
            third.addUpdateListener(listener);
            third.setInterpolator(new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f));
            ObjectAnimator four = ObjectAnimator.ofFloat(rightPodImage, "translationY", 0f, 0f);
            four.setDuration(250);
            four.addUpdateListener(listener);
            rightBounceAnimators.playSequentially(first, second, third, four);
            // AnimatorSet.setTarget applies the target to every child ObjectAnimator, so all four
            // steps drive rightPodImage.
            rightBounceAnimators.setTarget(rightPodImage);
            rightBounceAnimators.addListener(new RightBounceListener(this));
        }
        rightBounceAnimators.start();
    }

    /**
     * Both pods fall from -pods_three_offset to 0 while fading from 0 to 1 over 733 ms; the right
     * pod starts on the next frame and the left one 100 ms later.
     */
    private void startShowAnimation() {
        // Value 4 hides the pods until the animations run.
        leftPodImage.setVisibility(4);
        rightPodImage.setVisibility(4);
        if (leftShowAnimators == null) {
            leftShowAnimators = new AnimatorSet();
            ObjectAnimator alphaAnimator =
                    ObjectAnimator.ofFloat(leftPodImage, "alpha", 0f, 1f);
            alphaAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
            alphaAnimator.setDuration(733);
            int distance = (int) getResources().getDimension(R.dimen.pods_three_offset);
            ObjectAnimator translationAnimator =
                    ObjectAnimator.ofFloat(leftPodImage, "translationY", -distance, 0f);
            translationAnimator.setInterpolator(new PathInterpolator(0.0f, 0.0f, 0.1f, 1.0f));
            translationAnimator.setDuration(733);
            leftShowAnimators.playTogether(alphaAnimator, translationAnimator);
            leftShowAnimators.addListener(new LeftShowListener(this));
        }

        if (rightShowAnimators == null) {
            rightShowAnimators = new AnimatorSet();
            ObjectAnimator alphaAnimator =
                    ObjectAnimator.ofFloat(rightPodImage, "alpha", 0f, 1f);
            alphaAnimator.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
            alphaAnimator.setDuration(733);
            int distance = (int) getResources().getDimension(R.dimen.pods_three_offset);
            ObjectAnimator translationAnimator =
                    ObjectAnimator.ofFloat(rightPodImage, "translationY", -distance, 0f);
            translationAnimator.setInterpolator(new PathInterpolator(0.0f, 0.0f, 0.1f, 1.0f));
            translationAnimator.setDuration(733);
            rightShowAnimators.playTogether(alphaAnimator, translationAnimator);
            rightShowAnimators.addListener(new RightShowListener(this));
        }

        leftPodImage.postDelayed(() -> {
            // Null checks are needed because cancelAnimations may clear the sets before the posted
            // runnable executes.
            if (leftShowAnimators != null) {
                leftShowAnimators.start();
            }
        }, 100L);
        rightPodImage.post(() -> {
            if (rightShowAnimators != null) {
                rightShowAnimators.start();
            }
        });
    }

    /**
     * Listeners are removed before cancel so that their end or cancel callbacks do not fire;
     * nulling the fields forces a rebuild on the next start.
     */
    private void cancelAnimations() {
        if (leftShowAnimators != null) {
            leftShowAnimators.removeAllListeners();
            leftShowAnimators.cancel();
            leftShowAnimators = null;
        }
        if (rightShowAnimators != null) {
            rightShowAnimators.removeAllListeners();
            rightShowAnimators.cancel();
            rightShowAnimators = null;
        }
        if (leftBounceAnimators != null) {
            leftBounceAnimators.removeAllListeners();
            leftBounceAnimators.cancel();
            leftBounceAnimators = null;
        }
        if (rightBounceAnimators != null) {
            rightBounceAnimators.removeAllListeners();
            rightBounceAnimators.cancel();
            rightBounceAnimators = null;
        }
    }

    /**
     * False hides the whole view (8 is View.GONE), not only the icon group; true shows the icon,
     * bar background and text with 0, View.VISIBLE.
     */
    final void setStateIconVisible(boolean visible) {
        if (visible) {
            stateIcon.setVisibility(0);
            batteryBarBackground.setVisibility(0);
            batteryText.setVisibility(0);
        } else {
            setVisibility(8);
        }
    }

    /**
     * Detaches listeners from the slide and fade animators and drops their references, then
     * cancels and clears the show and bounce sets through cancelAnimations.
     */
    public void release() {
        if (leftPodAnimator != null) {
            leftPodAnimator.removeAllListeners();
            leftPodAnimator = null;
        }
        if (rightPodAnimator != null) {
            rightPodAnimator.removeAllListeners();
            rightPodAnimator = null;
        }
        if (fadeInAnimator != null) {
            fadeInAnimator.removeAllListeners();
            fadeInAnimator = null;
        }

        cancelAnimations();
    }

    /**
     * Landscape draws both pods at 70 percent scale and portrait at full size; nothing happens
     * before the images are found.
     */
    public void updateScale() {
        if (leftPodImage != null && rightPodImage != null) {
            if (isLandSpace) {
                leftPodImage.setScaleX(0.7f);
                leftPodImage.setScaleY(0.7f);
                rightPodImage.setScaleX(0.7f);
                rightPodImage.setScaleY(0.7f);
            } else {
                leftPodImage.setScaleX(1.0f);
                leftPodImage.setScaleY(1.0f);
                rightPodImage.setScaleX(1.0f);
                rightPodImage.setScaleY(1.0f);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in initViews so that the observer stops calling this view
        // once it leaves the window.
        getViewTreeObserver().removeOnPreDrawListener(this);
    }

    @Override
    public boolean onPreDraw() {
        // Retries the layout copy only until the right pod has a non-zero measured size; returning
        // true lets the frame draw.
        if (this.imageWidth == 0 || this.imageHeight == 0) {
            updateImageLayout();
        }
        return true;
    }

    public void setIsLandSpace(boolean isLandSpace) {

        this.isLandSpace = isLandSpace;
        // Runs on the view's message queue, so the scale takes effect after any work already
        // posted.
        post(() -> {
            updateScale();
        });
    }

    public void setState(int state) {
        this.state = state;
        postImageLayoutUpdate();
        // A value other than 3 ends the initial state, so a later connected state uses the
        // immediate slide from the bounce offsets.
        if (state != 3) {
            initialState = false;
            // Hides the icon; fadeInIcon or setBatteryLevel makes it visible again later.
            stateIcon.setVisibility(4);
            if (state == 0) {
                if (!showShown) {
                    startShowAnimation();
                }
                showShown = true;
            } else if (state == 2) {
                startBounceAnimation();
            } else {
                cancelAnimations();
            }
        } else {
            // Reset so that the slide, or a later battery update, can start the icon fade again.
            fadeInStarted = false;
            cancelAnimations();
            // The slide runs only for the first connected state; repeated calls with 3 still
            // cancel the show and bounce sets.
            if (!slideShown) {
                startSlideAnimation();
                stateIcon.setVisibility(4);
                slideShown = true;
            }
        }
    }

    private void initViews(Context context) {
        // Inflated with no root and then added with addView, so the frame layout supplies the
        // root's layout parameters.
        View view = LayoutInflater.from(context).inflate(
                R.layout.pods_connection_tws_nopic_layout, null);
        this.stateIcon = view.findViewById(R.id.state_icon);
        this.batteryBarBackground = view.findViewById(R.id.container_battery);
        this.batteryBar = view.findViewById(R.id.battery_bar);
        this.batteryText = view.findViewById(R.id.battery_text);
        this.leftPodImage = view.findViewById(R.id.earbudL);
        this.rightPodImage = view.findViewById(R.id.earbudR);
        // In right-to-left layouts, drops the right pod's RIGHT_OF rule (1) and puts the left pod
        // END_OF (17) the right pod, swapping their order on screen.
        if (ScreenUtils.isRtl()) {
            RelativeLayout.LayoutParams leftPhoneLayoutParams = (RelativeLayout.LayoutParams) this.leftPodImage.getLayoutParams();
            RelativeLayout.LayoutParams rightPhoneLayoutParams = (RelativeLayout.LayoutParams) this.rightPodImage.getLayoutParams();
            if (leftPhoneLayoutParams != null && rightPhoneLayoutParams != null) {
                rightPhoneLayoutParams.removeRule(1);
                leftPhoneLayoutParams.addRule(17, R.id.earbudR);
            }
        }

        this.barMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.battery_bar_max_width);
        // getDimension returns pixels; the cast truncates any fraction.
        this.podOffset = (int) getResources().getDimension(R.dimen.pods_offset);
        // Disabled clipping lets pods translated past the view's bounds during slides and bounces
        // still draw.
        setClipChildren(false);
        setClipToPadding(false);
        addView(view);
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    public boolean isStateConnected() {
        return this.state == 3;
    }

    /**
     * Looks up battery entries by device address; a null device or a null list leaves the current
     * display unchanged.
     */
    public void bindDevice(DeviceInfo2 deviceInfo2) {
        if (deviceInfo2 == null) {
            return;
        }
        String address = deviceInfo2.getAddress();
        List<BatteryInfo> batteryInfo = ConnectionStateManager.getInstance().getBatteryInfoList(address);
        if (batteryInfo != null) {
            setBatteryLevel((getBatteryLevel(batteryInfo)));
        }
    }

    /**
     * One entry is returned as is, whatever its type. Otherwise only types 1 and 2 count, and the
     * lowest non-zero level wins: for levels 40 and 70 the result is 40, and for 0 and 60 it is
     * 60, because a zero level is replaced. An empty or null list gives 0.
     */
    private int getBatteryLevel(List<BatteryInfo> batteryInfos) {
        int batteryLevel = 0;
        if (batteryInfos == null || batteryInfos.isEmpty()) {
            return 0;
        }
        if (batteryInfos.size() == 1) {
            return batteryInfos.get(0).level;
        }
        for (BatteryInfo info : batteryInfos) {
            if (info == null) {
                continue;
            }
            int type = info.type;
            if (type == 1 || type == 2) { //左右耳机electricQuantity,不为0，取最小值
                if (info.level < batteryLevel && info.level != 0 || batteryLevel == 0) {
                    batteryLevel = info.level;
                }
            }
        }
        return batteryLevel;
    }

    /**
     * Levels above 100 are clamped to 100. The bar width is barMaxWidth times level over 100 in
     * integer math: with a 57 px maximum, level 45 gives 57*45/100 = 25 px.
     */
    public void setBatteryLevel(int level) {
        if (level >= 100) {
            level = 100;
        }
        // A level of zero or below hides the bar background. The later checks then hide the whole
        // view at 0 and the icon group at -1.
        if (level <= 0) {
            batteryBarBackground.setVisibility(4);
        }
        batteryBar.setVisibility(0);
        ViewGroup.LayoutParams layoutParams = batteryBar.getLayoutParams();
        layoutParams.width = barMaxWidth * level / 100;
        batteryBar.setLayoutParams(layoutParams);
        batteryText.setText(getResources().getString(R.string.connection_battery_text,
                Integer.toString(level)));

        // Both branches use the same background drawable; only the bar fill changes for low
        // battery.
        if (ScreenUtils.isLowBattery(level)) {
            batteryBarBackground.setBackgroundResource(
                    R.drawable.battery_bar_root_gamemode_bkg);
            batteryBar.setBackgroundResource(R.drawable.battery_bar_gamemode_low_power);
        } else {
            batteryBarBackground.setBackgroundResource(
                    R.drawable.battery_bar_root_gamemode_bkg);
            batteryBar.setBackgroundResource(R.drawable.battery_bar_gamemode);
        }
        if (level == 0) {
            setStateIconVisible(false);
        } else if (level == -1) {
            hideViews();
        } else if (!fadeInStarted) {
            fadeInIcon();
        }
    }
}
