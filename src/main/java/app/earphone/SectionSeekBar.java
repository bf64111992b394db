/*
 * A vertical sectioned slider for one band: touch Y maps onto a track of sectionCount + 1 stops,
 * and the thumb snaps between them. onTouchEvent feeds moves into applyDragDelta and releases into
 * finishDrag and snapToSection. These drive positionAnimator, whose update listener moves
 * thumbPosition and turns it into thumbIndex through applyThumbIndex. applyThumbIndex and onDraw
 * push values into the owning EqAdjustDialog, whose FrequencyView draws the thumb and labels, so
 * the listener must be that dialog. The resetPending and deferredSnap flags carry work from touch
 * handling into animation callbacks.
 */
package app.earphone;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Interpolator;

import com.coloros.oppopods.R;
import com.oplus.melody.ui.component.detail.equalizer.FrequencyView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Objects;

import androidx.core.view.ViewCompat;

public class SectionSeekBar extends View {
    /**
     * Used by animateToPosition and replaced on every call.
     */
    public AnimatorSet snapAnimator;
    public boolean dragging = false;
    public float touchDownX;
    /**
     * The current stop, from 0 to sectionCount inclusive. It is assigned only in applyThumbIndex,
     * so the dialog and the haptics stay in step with it.
     */
    public int thumbIndex;
    /**
     * The number of sections, giving sectionCount + 1 stops; setNumber keeps it at least 1.
     */
    public int sectionCount = 3;
    /**
     * The thumb offset along the track in pixels. -1 means not yet computed, and onDraw then
     * derives the offset from thumbIndex.
     */
    public float thumbPosition = -1.0F;
    public int touchSlop;
    public float lastX;
    /**
     * The stop under the finger when the drag began or last reversed; applyDragDelta measures
     * index changes from it.
     */
    public int pressedIndex = -1;
    /**
     * The track position of pressedIndex, which is the origin for finger offsets during a drag.
     */
    public float thumbStart;
    public ValueAnimator positionAnimator;
    /**
     * The band index into the dialog's FrequencyView arrays.
     */
    public int identity;
    public AnimatorSet enterAnimator = new AnimatorSet();
    public int thumbOuterRadius;
    /**
     * The last drag direction along the track: +1 toward larger positions, -1 toward smaller.
     */
    public int direction;
    /**
     * Set by snapToSection so that drag state is reset once the resulting animation ends, is
     * cancelled or proves unnecessary.
     */
    public boolean resetPending = false;
    /**
     * The thumb position at the last onDraw, used as the start point of animateToPosition.
     */
    public float animStartPosition;
    public int shadowRadius;
    /**
     * The position positionAnimator is heading for, used to avoid restarting a run toward the same
     * place.
     */
    public float targetPosition;
    public int maxWidth;
    public ValueAnimator shadowAnimator;
    public String progressDescription;
    public OnSectionSeekBarChangeListener listener;
    /**
     * The latest animated value of positionAnimator, an offset from animFrom.
     */
    public float animOffset;
    public SectionAccessibilityHelper accessHelper;
    /**
     * The finger offset, blended into the thumb position at 60 percent. For snaps it equals the
     * snap offset, so the thumb lands exactly on its target.
     */
    public float targetOffset;
    /**
     * The start position of the current positionAnimator run.
     */
    public float animFrom;
    public int thumbShadowColor;
    /**
     * Set when a release arrives while positionAnimator is running; onAnimationEnd then snaps to
     * lastX.
     */
    public boolean deferredSnap = false;

    /**
     * Reads the thumb radius and maximum width dimensions and registers the accessibility helper.
     * It also prepares enterAnimator, which counts an int from 0 to thumbOuterRadius over 202 ms;
     * onTouchEvent starts it when a drag begins.
     */
    public SectionSeekBar(final Context context) {
        super(context, null, R.attr.couiSectionSeekBarStyle);
        setForceDarkAllowed(false);
        thumbOuterRadius = getResources().getDimensionPixelOffset(R.dimen.melody_ui_custom_eq_thumb_out_radius);
        maxWidth = getResources().getDimensionPixelOffset(R.dimen.coui_seekbar_view_max_width);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        accessHelper = this.new SectionAccessibilityHelper(this);
        ViewCompat.setAccessibilityDelegate(this, accessHelper);
        ViewCompat.setImportantForAccessibility(this, 1);
        accessHelper.invalidateRoot();
        final Interpolator interpolator = androidx.core.view.animation.PathInterpolatorCompat.create(0.3F, 0.0F, 0.1F, 1.0F);
        enterAnimator.setInterpolator(interpolator);
        final ValueAnimator duration = ValueAnimator.ofInt(0, thumbOuterRadius);
        duration.setDuration(202L);
        duration.addUpdateListener(new ThumbRadiusUpdateListener(SectionSeekBar.this));
        enterAnimator.play(duration);
    }

    /**
     * Runs positionAnimator over offsets from startOffset to target - from. It skips the run when
     * the thumb is already at target or a run toward target is under way, and then only resolves a
     * pending reset. Each frame sets thumbPosition = from + 0.4 × animated offset + 0.6 ×
     * targetOffset. Example: from 60, target 90 and targetOffset 45 end at 60 + 12 + 27 = 99.
     */
    public final void animateThumbPosition(final float from, final float target, final float startOffset, final int duration) {
        if (thumbPosition != target) {
            final ValueAnimator current = this.positionAnimator;
            if (current == null || !current.isRunning() || this.targetPosition != target) {
                this.targetPosition = target;
                this.animFrom = from;
                // The animator is built once and reused. Its listeners read fields, so later calls
                // only change its values and duration.
                if (this.positionAnimator == null) {
                    (this.positionAnimator = new ValueAnimator()).setInterpolator(androidx.core.view.animation.PathInterpolatorCompat.create(0.0F, 0.0F, 0.25F, 1.0F));
                    this.positionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                            animOffset = (Float) valueAnimator.getAnimatedValue();
                            final float base = animOffset * 0.4F + animFrom;
                            thumbPosition = targetOffset * 0.6F + base;
                            invalidate();
                            int index = thumbIndex;
                            // The direction of travel picks the rounding: moving forward floors
                            // and moving back ceils, so the index changes only when the thumb
                            // reaches the next stop. With 30 px sections, going from 60 to 90
                            // keeps index 2 at 75 and gives 3 at 90; going from 90 to 60 keeps 3
                            // at 75. Zero travel keeps the current index.
                            final float travel = targetPosition - animFrom;
                            int moved;
                            if (travel > 0.0F) {
                                index = (int) (thumbPosition / sectionWidthOf(SectionSeekBar.this));
                                moved = 1;
                            } else if (!(travel < 0.0F)) {
                                moved = 0;
                            } else {
                                index = (int) Math.ceil((int) thumbPosition / sectionWidthOf(SectionSeekBar.this));
                                moved = 1;
                            }
                            // In RTL a computed index is mirrored to sectionCount - index; the
                            // unchanged index from zero travel is already in index space.
                            final int newIndex = isRtl() && moved != 0 ? sectionCount - index : index;
                            applyThumbIndex(newIndex);
                        }
                    });
                    this.positionAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationCancel(final Animator animator) {
                            // A cancel is followed by onAnimationEnd, which checks the same flag;
                            // clearing it here prevents a second reset.
                            if (resetPending) {
                                resetDragState();
                                resetPending = false;
                            }
                        }

                        @Override
                        public void onAnimationEnd(final Animator animator) {
                            if (resetPending) {
                                resetDragState();
                                resetPending = false;
                            }
                            // A release arrived while the animation was running; snap now.
                            if (deferredSnap) {
                                deferredSnap = false;
                                snapToSection(lastX, true);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(final Animator animator) {}

                        @Override
                        public void onAnimationStart(final Animator animator) {}
                    });
                }
                // Cancelling a running animator fires onAnimationCancel and onAnimationEnd
                // synchronously. Those callbacks may reset drag state or perform a deferred snap
                // that restarts this same animator.
                this.positionAnimator.cancel();
                // Checked again because that deferred snap may already have started a newer run,
                // which is then kept.
                if (!this.positionAnimator.isRunning()) {
                    this.positionAnimator.setDuration(duration);
                    // The values are offsets from the start position, not absolute positions; the
                    // update listener adds animFrom back.
                    this.positionAnimator.setFloatValues(startOffset, target - from);
                    this.positionAnimator.start();
                }
                return;
            }
        }
        // There is nothing to animate, so a reset requested by snapToSection happens at once.
        if (resetPending) {
            resetDragState();
            resetPending = false;
        }
    }

    /**
     * Animates thumbPosition from where it was last drawn to its current value over 150 ms.
     * Callers first set thumbPosition to the destination. Both ends are truncated to whole pixels,
     * so 33.3 to 66.6 runs from 33 to 66.
     */
    public final void animateToPosition() {
        if (snapAnimator == null) {
            snapAnimator = new AnimatorSet();
        }
        // Stops any earlier snap so that two sets never write thumbPosition at the same time.
        snapAnimator.cancel();
        // play() adds to a set, so a reused set would rerun every earlier animator with this one.
        snapAnimator = new AnimatorSet();
        final ValueAnimator ofInt = ValueAnimator.ofInt((int) animStartPosition, (int) thumbPosition);
        ofInt.setInterpolator(androidx.core.view.animation.PathInterpolatorCompat.create(0.0f, 0.33f, 1.0f, 0.67f));
        ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                thumbPosition = (int) valueAnimator.getAnimatedValue();
                invalidate();
            }
        });
        snapAnimator.setDuration(150L);
        snapAnimator.play(ofInt);
        snapAnimator.start();
    }

    /**
     * Handles one drag move by splitting the finger offset from thumbStart into whole sections and
     * a remainder. If pressedIndex plus the whole sections gives a stop other than thumbIndex,
     * positionAnimator carries the thumb there in 100 ms. Otherwise the thumb sits at the snapped
     * point plus 60 percent of the remainder. Example: thumbStart 60, section 30, finger at 105
     * gives offset 45, 1 step, and the thumb at 90 + 9 = 99.
     */
    public final void applyDragDelta(final float position) {
        final float subtractPrecise = subtractPrecise(position, thumbStart);
        final float sectionWidth = getSectionWidth();
        // The decimal division rounds down at the offset's decimal scale, and the int cast then
        // truncates toward zero. So 45.0/30.0 gives 1, and -45.0/30.0 gives -1 from -1.5. A zero
        // track length makes the divisor zero, and the division throws.
        final int steps = (int) new BigDecimal(Float.toString(subtractPrecise)).divide(new BigDecimal(Float.toString(sectionWidth)), RoundingMode.FLOOR).floatValue();
        final float snapOffset = steps * sectionWidth;
        int indexDelta;
        if (isRtl()) {
            // RTL mirrors positions, so forward steps lower the index.
            indexDelta = -steps;
        } else {
            indexDelta = steps;
        }
        targetOffset = subtractPrecise;
        // The float abs here only tests whether the stop the finger reached differs from the
        // current index.
        if (Math.abs(pressedIndex + indexDelta - thumbIndex) > 0.0f) {
            animateThumbPosition(thumbStart, thumbStart + snapOffset, animOffset, 100);
        } else {
            final float snapped = thumbStart + snapOffset;
            thumbPosition = ((targetOffset - snapOffset) * 0.6F + snapped);
            invalidate();
        }
    }

    /**
     * Does nothing when the index is unchanged. On a change it writes maxDb - index into this
     * band's label in the dialog and reports it through onBandChanged; for example, maxDb 6 and
     * index 2 give 4. It then plays haptic feedback, falling back to a second constant when the
     * first is not performed. The listener must be an EqAdjustDialog, because the cast fails for
     * any other implementation.
     */
    public final void applyThumbIndex(final int index) {
        if (thumbIndex != index) {
            thumbIndex = index;
            final OnSectionSeekBarChangeListener listener = this.listener;
            if (listener != null) {
                final EqAdjustDialog eqAdjustDialog = (EqAdjustDialog) listener;
                final int maxDb = eqAdjustDialog.maxDb;
                final int value = maxDb - index;
                final FrequencyView frequencyView = eqAdjustDialog.frequencyView;
                final int identity = this.getIdentity();
                frequencyView.labelValues[identity] = value;
                final EqAdjustDialog.EqAdjustListener bandListener = eqAdjustDialog.listener;
                if (bandListener != null) {
                    bandListener.onBandChanged(this.getIdentity(), value);
                }
            }
            if (!this.performHapticFeedback(308)) {
                this.performHapticFeedback(302);
            }
        }
    }

    /**
     * Uses integer arithmetic, which truncates: a 100 px track with 3 sections puts index 1 at 33,
     * where indexToPosition gives 33.33.
     */
    public final void computePosition() {
        final int seekBarWidth = getSeekBarWidth();
        thumbPosition = thumbIndex * seekBarWidth / sectionCount;
        if (isRtl()) {
            thumbPosition = seekBarWidth - thumbPosition;
        }
    }

    /**
     * Reads Y, so the track runs vertically. The position is Y minus the top padding and the thumb
     * radius, clamped to 0 through the track length.
     */
    public final float eventToPosition(final MotionEvent motionEvent) {
        return Math.min(Math.max(0.0f, motionEvent.getY() - getPaddingTop() - thumbOuterRadius), getSeekBarWidth());
    }

    /**
     * Ends a gesture at position. After a drag it snaps, deferring the snap to onAnimationEnd if
     * positionAnimator is still running. It then clears the pressed state and shrinks shadowRadius
     * to 0 over 120 ms; the shadow listener commits the final index on its last frame. Without a
     * drag, a release inside the view rounds to the nearest stop, moves there with zero duration,
     * and then runs animateToPosition.
     */
    public final void finishDrag(final float position, final MotionEvent motionEvent) {
        if (dragging) {
            if (positionAnimator != null && positionAnimator.isRunning()) {
                deferredSnap = true;
            }
            if (!deferredSnap) {
                snapToSection(position, true);
            }
            setPressed(false);
            enterAnimator.cancel();
            if (shadowAnimator == null) {
                (shadowAnimator = new ValueAnimator()).setDuration(120L);
                shadowAnimator.setInterpolator(androidx.core.view.animation.PathInterpolatorCompat.create(0.0f, 0.0f, 0.2f, 1.0f));
                shadowAnimator.addUpdateListener(new ThumbShadowUpdateListener(this));
            }
            // This property name must match the key that ThumbShadowUpdateListener reads.
            final PropertyValuesHolder ofInt = PropertyValuesHolder.ofInt("thumbShadowRadius", new int[]{shadowRadius, 0});
            shadowAnimator.setValues(new PropertyValuesHolder[]{ofInt});
            shadowAnimator.start();
        } else if (isTouchInside(motionEvent, this)) {
            dragging = true;
            dragging = false;
            this.snapToSection(position, false);
            this.animateToPosition();
        }
    }

    private int getEnd() {
        return this.getPaddingBottom();
    }

    private float getSectionWidth() {
        return this.getSeekBarWidth() / (float) this.sectionCount;
    }

    /**
     * The track length along Y: height minus getTop(), the bottom padding and two thumb radii.
     * Example: height 200, top 0, bottom padding 10 and radius 20 give 150.
     */
    private int getSeekBarWidth() {
        return this.getHeight() - this.getTop() - this.getEnd() - (this.thumbOuterRadius << 1);
    }

    private int getStart() {
        return this.getPaddingTop();
    }

    /**
     * A float counterpart of computePosition, clamped to the track and mirrored in RTL. With 100
     * px and 3 sections, index 1 gives 33.33, or 66.67 in RTL.
     */
    public final float indexToPosition(final int index) {
        final int seekBarWidth = getSeekBarWidth();
        final float max = Math.max(0.0f, Math.min(index * seekBarWidth / (float) sectionCount, seekBarWidth));
        if (isRtl()) {
            return seekBarWidth - max;
        }
        return max;
    }

    /**
     * The horizontal bounds are the full width; the vertical bounds exclude the top and bottom
     * padding.
     */
    public static boolean isTouchInside(final MotionEvent motionEvent, final View view) {
        final float x = motionEvent.getX();
        final float y = motionEvent.getY();
        return x >= 0.0f && x <= view.getWidth() && y >= view.getPaddingTop() && y <= view.getHeight() - view.getPaddingBottom();
    }

    /**
     * Rounds to the nearest stop. On a 90 px track with 3 sections, 40 px gives round(1.33) = 1
     * and 50 px gives round(1.67) = 2. Results are clamped to 0 through sectionCount.
     */
    public final int positionToIndex(final float position) {
        final int seekBarWidth = this.getSeekBarWidth();
        float mirrored;
        if (this.isRtl()) {
            mirrored = seekBarWidth - position;
        } else {
            mirrored = position;
        }
        return Math.max(0, Math.min(Math.round(sectionCount * mirrored / seekBarWidth), sectionCount));
    }

    public void setThumbShadowColor(final int thumbShadowColor) {
        if (this.thumbShadowColor != thumbShadowColor) {
            this.thumbShadowColor = thumbShadowColor;
            this.invalidate();
        }
    }

    /**
     * Moves the thumb from its current stop by whole sections toward position. While dragging the
     * count truncates toward zero; otherwise it rounds. Example: with 30 px sections, a stop at 60
     * and position 110, 50/30 = 1.67, so a drag goes to 90 and a tap goes to 120. If
     * positionAnimator is running toward some other target, the call does nothing.
     */
    public final void snapToSection(final float position, final boolean animate) {
        final float current = this.indexToPosition(this.thumbIndex);
        final float delta = this.subtractPrecise(position, current);
        final float sectionWidth = this.getSectionWidth();
        final float sections = delta / sectionWidth;
        int steps;
        if (this.dragging) {
            steps = (int) sections;
        } else {
            steps = Math.round(sections);
        }
        final ValueAnimator animator = this.positionAnimator;
        if (animator == null || !animator.isRunning() || Math.abs(this.targetPosition - (steps * sectionWidth + current)) <= 0.0001F) {
            final float offset = this.targetOffset = steps * sectionWidth;
            // Setting targetPosition to the section start makes animateThumbPosition treat any
            // non-zero offset as a new target, so it restarts a run instead of skipping it.
            this.targetPosition = current;
            // Starting from the thumb's present offset avoids a jump, and with targetOffset equal
            // to the snap offset the run ends exactly on the stop.
            final float startOffset = this.thumbPosition - current;
            // Drag state is reset once the run ends, is cancelled or is skipped.
            this.resetPending = true;
            // A zero duration applies the move without the 100 ms animation.
            this.animateThumbPosition(current, offset + current, startOffset, animate ? 100 : 0);
        }
    }

    /**
     * Subtracts the shortest decimal forms of the two floats, so the result is the float nearest
     * their decimal difference.
     */
    public final float subtractPrecise(final float minuend, final float subtrahend) {
        return new BigDecimal(Float.toString(minuend)).subtract(new BigDecimal(Float.toString(subtrahend))).floatValue();
    }

    @Override
    public boolean dispatchHoverEvent(final MotionEvent motionEvent) {
        return super.dispatchHoverEvent(motionEvent);
    }

    public int getIdentity() {
        return this.identity;
    }

    public int getThumbIndex() {
        return this.thumbIndex;
    }

    /**
     * 1 is View.LAYOUT_DIRECTION_RTL.
     */
    public boolean isRtl() {
        return this.getLayoutDirection() == 1;
    }

    /**
     * Ignores indices outside 0 through sectionCount. The animated path sets the index, jumps
     * thumbPosition, and animates from the last drawn position. The plain path places the thumb at
     * once only when the view has a width; otherwise it stores just the index.
     */
    public void moveToIndex(int thumbIndex, final boolean animate) {
        if (thumbIndex >= 0 && thumbIndex <= this.sectionCount) {
            if (animate) {
                this.applyThumbIndex(thumbIndex);
                this.computePosition();
                this.animateToPosition();
            } else {
                this.applyThumbIndex(thumbIndex);
                if (this.getWidth() != 0) {
                    this.computePosition();
                    this.targetPosition = this.thumbPosition;
                    this.invalidate();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // -1 makes the next onDraw recompute the position from thumbIndex under the new
        // configuration.
        this.thumbPosition = -1.0f;
    }

    /**
     * Paints nothing on this canvas. The thumb centre and size go to the dialog's FrequencyView in
     * that view's coordinate space, and that view is then invalidated.
     */
    @Override
    public void onDraw(final Canvas canvas) {
        if (this.thumbPosition == -1.0f) {
            this.computePosition();
            this.targetPosition = this.thumbPosition;
        }
        // The thumb x is the middle of the padded width.
        final int centerX = this.getPaddingLeft() + (this.getWidth() - this.getPaddingRight() - this.getPaddingLeft() >> 1);
        final int top = this.getTop();
        final int height = this.getHeight();
        final int top2 = this.getTop();
        final int thumbOuterRadius = this.thumbOuterRadius;
        final int thumbTop = top2 + thumbOuterRadius;
        // Remembered as the start point of the next animateToPosition.
        final float animStartPosition = this.thumbPosition;
        this.animStartPosition = animStartPosition;
        final OnSectionSeekBarChangeListener listener = this.listener;
        // The thumb is drawn by the frequency view of the owning dialog.
        if (listener != null) {
            final float thumbX = centerX;
            final float topEdge = top;
            final float bottomEdge = height - this.getTop();
            final float thumbY = thumbTop + animStartPosition;
            final int shadowRadius = this.shadowRadius;
            // The ratio of the current shadow radius to the full radius: 0 when shadowRadius is 0
            // and 1 when it equals thumbOuterRadius. It is stored as this band's gain.
            final float shadowScale = shadowRadius / (float) thumbOuterRadius;
            final EqAdjustDialog eqAdjustDialog = (EqAdjustDialog) listener;
            // The offset between the seek bar container and the FrequencyView, computed while the
            // field is 0. An offset that really is 0 is therefore recomputed on every draw.
            if (eqAdjustDialog.lastSelectedIndex == 0) {
                eqAdjustDialog.lastSelectedIndex = eqAdjustDialog.seekBarContainer.getTop() - eqAdjustDialog.frequencyView.getTop();
            }
            final FrequencyView frequencyView = eqAdjustDialog.frequencyView;
            final float gradientTop = this.getY() + eqAdjustDialog.lastSelectedIndex + topEdge;
            final float gradientBottom = eqAdjustDialog.lastSelectedIndex + this.getY() + bottomEdge;
            // The gradient is rebuilt only when the band's vertical span moves, rather than on
            // every frame.
            if (frequencyView.topY != gradientTop || frequencyView.bottomY != gradientBottom) {
                frequencyView.topY = gradientTop;
                frequencyView.bottomY = gradientBottom;
                frequencyView.gradient = new LinearGradient(0.0f, frequencyView.topY, 0.0f, frequencyView.bottomY, frequencyView.primaryColor, 0, Shader.TileMode.CLAMP);
            }
            final FrequencyView frequencyView2 = eqAdjustDialog.frequencyView;
            final int identity = this.getIdentity();
            final float pointX = thumbX + this.getX();
            // The thumb y is the container offset + this view's Y + getTop() + radius +
            // thumbPosition.
            final float pointY = eqAdjustDialog.lastSelectedIndex + this.getY() + thumbY;
            frequencyView2.points[identity].x = pointX;
            frequencyView2.points[identity].y = pointY;
            frequencyView2.gains[identity] = shadowScale;
            eqAdjustDialog.frequencyView.invalidate();
        }
    }

    /**
     * 1073741824 is MeasureSpec.EXACTLY; in any other mode the offered size is replaced by a
     * default. A positive maxWidth caps the width in every mode.
     */
    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int mode2 = View.MeasureSpec.getMode(heightMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (mode != 1073741824) {
            // Default width of 252dp.
            width = (int) TypedValue.applyDimension(1, 252.0f, this.getResources().getDisplayMetrics());
        }
        if (mode2 != 1073741824) {
            final int thumbOuterRadius = this.thumbOuterRadius;
            // The default height is the thumb diameter plus vertical padding; radius 20 with
            // padding 8 and 8 gives 56.
            height = thumbOuterRadius * 2 + this.getPaddingBottom() + this.getPaddingTop();
        }
        if (this.maxWidth > 0) {
            if (width > this.maxWidth) {
                width = this.maxWidth;
            }
        }
        this.setMeasuredDimension(width, height);
    }

    /**
     * Action codes 0, 1, 2 and 3 are down, up, move and cancel. Cancel finishes at lastX, the last
     * move position. While enabled every event returns true, except a move outside the view before
     * a drag has started.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        if (!this.isEnabled()) {
            return false;
        }
        switch (motionEvent.getAction()) {
            case 3: {
                this.finishDrag(this.lastX, motionEvent);
                break;
            }
            case 2: {
                final float eventToPosition = this.eventToPosition(motionEvent);
                if (this.dragging) {
                    int step = 0;
                    // step is 0 when the finger has not moved; that never equals -direction, which
                    // is ±1 during a drag.
                    if (eventToPosition - this.lastX > 0.0f) {
                        step = 1;
                    } else if (eventToPosition - this.lastX < 0.0f) {
                        step = -1;
                    }
                    // The drag turned around: restart from the current section.
                    if (step == -this.direction) {
                        this.direction = step;
                        // Rebasing pressedIndex and thumbStart on the current stop makes
                        // applyDragDelta measure the reversal from that stop.
                        if (this.pressedIndex != this.thumbIndex) {
                            this.pressedIndex = this.thumbIndex;
                            this.thumbStart = this.indexToPosition(this.thumbIndex);
                            this.animOffset = 0.0f;
                        }
                        if (this.positionAnimator != null) {
                            // Cancelling also fires the animator's end callbacks, including any
                            // deferred snap.
                            this.positionAnimator.cancel();
                        }
                    }
                    this.applyDragDelta(eventToPosition);
                } else {
                    if (!isTouchInside(motionEvent, this)) {
                        return false;
                    }
                    // A drag starts only after the finger moves past the system touch slop from
                    // the down position.
                    if (Math.abs(eventToPosition - this.touchDownX) > this.touchSlop) {
                        this.setPressed(true);
                        this.dragging = true;
                        // Stops a scrolling parent from taking over the gesture.
                        if (this.getParent() instanceof ViewGroup) {
                            ((ViewGroup) this.getParent()).requestDisallowInterceptTouchEvent(true);
                        }
                        if (this.enterAnimator.isRunning()) {
                            this.enterAnimator.cancel();
                        }
                        this.enterAnimator.start();
                        // The starting stop comes from the down position, so the slop distance
                        // counts in the first drag delta.
                        this.applyThumbIndex(this.pressedIndex = this.positionToIndex(this.touchDownX));
                        final float indexToPosition = this.indexToPosition(this.pressedIndex);
                        this.thumbStart = indexToPosition;
                        this.animOffset = 0.0f;
                        this.thumbPosition = indexToPosition;
                        this.invalidate();
                        this.applyDragDelta(eventToPosition);
                        int direction;
                        if (eventToPosition - this.touchDownX > 0.0f) {
                            direction = 1;
                        } else {
                            direction = -1;
                        }
                        this.direction = direction;
                    }
                }
                // Updated on every move, including moves before a drag starts, so cancel and
                // deferred snaps use the latest position.
                this.lastX = eventToPosition;
                break;
            }
            case 1: {
                this.finishDrag(this.eventToPosition(motionEvent), motionEvent);
                break;
            }
            case 0: {
                // A new touch completes a reset left pending by the previous gesture.
                if (this.resetPending) {
                    this.resetPending = false;
                    this.resetDragState();
                }
                this.touchDownX = this.eventToPosition(motionEvent);
                break;
            }
        }
        return true;
    }

    /**
     * Clears dragging, so the next gesture must pass the touch slop again before it moves the
     * thumb.
     */
    public void resetDragState() {
        this.dragging = false;
        final OnSectionSeekBarChangeListener listener = this.listener;
        if (listener != null) {
            Objects.requireNonNull(listener);
        }
    }

    public void setIdentity(final int identity) {
        this.identity = identity;
    }

    public void setMarkEnable(final boolean enable) {
        this.invalidate();
    }

    /**
     * Counts below 1 become 1, which keeps section widths and index divisions finite. An index
     * above the new count is pulled to the last stop, which notifies the dialog. The position is
     * recomputed only once the view is laid out.
     */
    public void setNumber(int sectionCount) {
        if (sectionCount < 1) {
            sectionCount = 1;
        }
        this.sectionCount = sectionCount;
        if (this.thumbIndex > sectionCount) {
            this.applyThumbIndex(sectionCount);
        }
        if (this.getWidth() != 0) {
            this.computePosition();
            this.invalidate();
        }
    }

    public void setOnSectionSeekBarChangeListener(final OnSectionSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgressContentDescription(final String progressDescription) {
        this.progressDescription = progressDescription;
    }

    public void setThumbIndex(final int index) {
        this.moveToIndex(index, false);
    }

    /**
     * These static accessors expose private geometry to the nested accessibility helper and the
     * animation listener.
     */
    public static int endOf(final SectionSeekBar seekBar) {
        return seekBar.getEnd();
    }

    public static float sectionWidthOf(final SectionSeekBar seekBar) {
        return seekBar.getSectionWidth();
    }

    public static int startOf(final SectionSeekBar seekBar) {
        return seekBar.getStart();
    }

    /**
     * Declares no methods; applyThumbIndex and onDraw cast the listener to EqAdjustDialog.
     */
    public interface OnSectionSeekBarChangeListener {

    }

    /**
     * Presents the whole bar as one virtual view with id 0. It reports an integer range from 0 to
     * sectionCount and offers scroll actions that step the index by one.
     */
    public final class SectionAccessibilityHelper extends androidx.customview.widget.ExploreByTouchHelper {
        public Rect virtualBounds;

        public SectionAccessibilityHelper(final View view) {
            super(view);
            virtualBounds = new Rect();
        }

        @Override
        public int getVirtualViewAt(final float x, final float y) {
            // Any point inside the view maps to virtual view 0; -1 means no virtual view.
            return x >= 0.0f && x <= SectionSeekBar.this.getWidth() && y >= 0.0f && y <= SectionSeekBar.this.getHeight() ? 0 : -1;
        }

        @Override
        public void getVisibleVirtualViews(final List<Integer> list) {
            for (int i = 0; i < 1; ++i) {
                list.add(i);
            }
        }

        @Override
        public void onInitializeAccessibilityNodeInfo(final View view, final androidx.core.view.accessibility.AccessibilityNodeInfoCompat info) {
            super.onInitializeAccessibilityNodeInfo(view, info);
            info.addAction(androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_SET_PROGRESS);
            // Range type 0 is an integer range, and its current value is the stop index.
            info.unwrap().setRangeInfo(AccessibilityNodeInfo.RangeInfo.obtain(0, 0.0f, sectionCount, getThumbIndex()));
            if (SectionSeekBar.this.isEnabled()) {
                // Backward scroll (8192) is offered once the thumb is past the start padding plus
                // the radius. Forward scroll (4096) is offered while the thumb is below the width
                // minus the end padding and the radius.
                if (thumbPosition > startOf(SectionSeekBar.this) + SectionSeekBar.this.thumbOuterRadius) {
                    info.unwrap().addAction(8192);
                }
                if (thumbPosition < SectionSeekBar.this.getWidth() - endOf(SectionSeekBar.this) - SectionSeekBar.this.thumbOuterRadius) {
                    info.unwrap().addAction(4096);
                }
            }
        }

        @Override
        public boolean onPerformActionForVirtualView(final int virtualViewId, final int action, final Bundle bundle) {
            // 4 is TYPE_VIEW_SELECTED; returning false reports the action as not handled.
            this.sendEventForVirtualView(virtualViewId, 4);
            return false;
        }

        @Override
        public void onPopulateAccessibilityEvent(final View view, final AccessibilityEvent accessibilityEvent) {
            super.onPopulateAccessibilityEvent(view, accessibilityEvent);
        }

        @Override
        public void onPopulateEventForVirtualView(final int virtualViewId, final AccessibilityEvent accessibilityEvent) {
            final String simpleName = SectionAccessibilityHelper.class.getSimpleName();
            accessibilityEvent.getText().add(simpleName);
            accessibilityEvent.setItemCount(SectionSeekBar.this.sectionCount);
            accessibilityEvent.setCurrentItemIndex(SectionSeekBar.this.thumbIndex);
        }

        @Override
        public void onPopulateNodeForVirtualView(final int virtualViewId, final androidx.core.view.accessibility.AccessibilityNodeInfoCompat info) {
            // ExploreByTouchHelper requires each virtual node to have text or a content
            // description, and parent bounds; an empty description and full-view bounds meet that.
            info.unwrap().setContentDescription("");
            final String name = SectionSeekBar.class.getName();
            info.unwrap().setClassName(name);
            virtualBounds.left = 0;
            virtualBounds.top = 0;
            virtualBounds.right = SectionSeekBar.this.getWidth();
            virtualBounds.bottom = SectionSeekBar.this.getHeight();
            info.unwrap().setBoundsInParent(virtualBounds);
        }

        @Override
        public boolean performAccessibilityAction(final View view, final int action, final Bundle bundle) {
            if (super.performAccessibilityAction(view, action, bundle)) {
                return true;
            }
            if (!SectionSeekBar.this.isEnabled()) {
                return false;
            }
            if (action != 4096) {
                if (action != 8192) {
                    return false;
                }
                // moveToIndex ignores out-of-range steps, yet the action still announces and
                // returns true, as when scrolling back at index 0.
                moveToIndex(getThumbIndex() - 1, false);
                announceForAccessibility(SectionSeekBar.this.progressDescription);
                return true;
            } else {
                moveToIndex(getThumbIndex() + 1, false);
                announceForAccessibility(SectionSeekBar.this.progressDescription);
                return true;
            }
        }
    }
}
