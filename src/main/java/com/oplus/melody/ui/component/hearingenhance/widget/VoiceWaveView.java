/*
 * Animates a row of vertical bars in three phases that all write the shared heights array. resume
 * grows every animated bar from zero to its first segment's start height over 250 ms. When that
 * ends, startWave's callback gives each bar an AnimatorSet that plays its segments in order and
 * restarts when it ends. collapse eases every bar from its current height down to minHeight over
 * 800 ms. Animators write pixel heights by index and call invalidate, and onDraw only reads
 * heights. animating gates the looping: stopWave clears it and cancels the per-bar sets.
 */
package com.oplus.melody.ui.component.hearingenhance.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.PathInterpolator;

import android.animation.AnimatorListenerAdapter;
import com.coloros.oppopods.R;
import util.Logger2;

/**
 * Draws a row of vertical waves whose heights are driven by one AnimatorSet per bar. There are 8
 * null placeholders on each side of 60 animated waves, giving 76 slots with keys 0 to 75.
 */
public class VoiceWaveView extends View {
    /**
     * Keyed 0 to 75 in drawing order; a null value is a slot with no animation. Its size, 76, sets
     * the bar count in onMeasure and the end-color range in onDraw.
     */
    public SparseArray<Wave> waves;
    /**
     * Keys must stay contiguous from 0 and match the keys in waves, because the update listeners
     * write with setValueAt, which takes an index rather than a key.
     */
    public SparseArray<Integer> heights;
    /**
     * Keyed by the bar's key in waves (8 to 67 after init); startWave fills it and stopWave
     * cancels and empties it.
     */
    public SparseArray<Animator> waveAnimators;
    /**
     * Used only to centre bars vertically; until setMaxHeight is called it is 0, and every bar is
     * centred on the top edge.
     */
    private float maxHeight;
    /**
     * Pixel height for the resting state in resetHeights and the floor of collapse; 0 until
     * setMinHeight, and a new value shows only at the next startWave or collapse.
     */
    private int minHeight;
    /**
     * Width from the last measure, used only to derive barGap.
     */
    private float viewWidth;
    private float barWidth;
    /**
     * Derived in onMeasure so that 76 bars and 75 gaps fill viewWidth; it can be fractional.
     */
    private float barGap;
    /**
     * Holds the animator that collapse creates; stopWave and cancelPauseAnimator cancel it.
     */
    public ValueAnimator waveAnimator;
    /**
     * Holds the animator of the latest resume call; cancelFadeAnimator acts on it.
     */
    public ValueAnimator fadeAnimator;
    /**
     * Shared by the segment and fade animators; the control points (0.33, 0) and (0.67, 1) give a
     * curve that starts and ends slowly.
     */
    public PathInterpolator interpolator;
    /**
     * Next free key in waves; each helper below stores at it and then increments it, so after init
     * it is 76 and equals waves.size().
     */
    private int nextBarIndex;
    /**
     * Pixels per unit of a WavePoint value, read from a dimension resource.
     */
    public float amplitudeScale;
    /**
     * Three stroke paints of the same width, barWidth; which one draws a bar depends only on its
     * index in onDraw.
     */
    private Paint startPaint = null;
    private Paint centerPaint = null;
    private Paint endPaint = null;

    public VoiceWaveView(Context context) {
        super(context);
        init();
    }

    public VoiceWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VoiceWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // barWidth is both the stroke width of every paint and the horizontal space each bar takes
        // in onMeasure.
        barWidth = getContext().getResources().getDimension(R.dimen.nt_voice_wave_view_bar_width);
        amplitudeScale = getContext().getResources().getDimension(R.dimen.nt_voice_wave_view_unit_size);
        interpolator = new PathInterpolator(0.33f, 0f, .67f, 1f);
        waves = new SparseArray<>();
        heights = new SparseArray<>();
        waveAnimators = new SparseArray<>();

        startPaint = new Paint();
        startPaint.setAntiAlias(true);
        startPaint.setStyle(Paint.Style.STROKE);
        startPaint.setStrokeWidth(barWidth);
        startPaint.setColor(getContext().getColor(R.color.bar_start_color));

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setStrokeWidth(barWidth);
        centerPaint.setColor(getContext().getColor(R.color.bar_center_color));

        endPaint = new Paint();
        endPaint.setAntiAlias(true);
        endPaint.setStyle(Paint.Style.STROKE);
        endPaint.setStrokeWidth(barWidth);
        endPaint.setColor(getContext().getColor(R.color.bar_start_color));

        // Empty slots before the animated waves
        reservePlaceholders(8);
        // The position passed is the key this bar receives, since nextBarIndex is read before
        // addWave increments it. The first animated bar is at 8 and the last at 67. Each bar's last
        // segment ends at its first segment's from value, so the cycle closes.
        addWave(new Wave(nextBarIndex, toPoints(0, 233, 1.81f, 1.02f, 0, 411, 1.02f, 3.27f, 0, 356, 3.27f, 1.81f)));
        // A bar's durations add up to its cycle: 500 + 256 + 244 = 1000 ms here, as for most bars,
        // while the 467 + 553 pattern at keys 15, 32, 43 and 60 takes 1020 ms.
        addWave(new Wave(nextBarIndex, toPoints(0, 500, 1.17f, 2.86f, 0, 256, 2.86f, 0.611f, 0, 244, 0.611f, 1.17f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 467, 1.71f, 3.42f, 0, 533, 3.42f, 1.71f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 467, 2.25f, 4.44f, 0, 533, 4.44f, 2.25f)));

        addWave(new Wave(nextBarIndex, toPoints(0, 322, 4.01f, 7.74f, 0, 450, 7.74f, 2.14f, 0, 228, 2.14f, 4.01f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 300, 4.08f, 8.84f, 0, 700, 8.84f, 4.08f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 300, 6.35f, 11.22f, 0, 550, 11.22f, 4.79f, 0, 150, 4.79f, 6.35f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 467, 9.18f, 12.29f, 0, 553, 12.29f, 9.18f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 200, 7.81f, 9.82f, 0, 444, 9.82f, 5.68f, 0, 356, 5.68f, 7.81f)));

        addWave(new Wave(nextBarIndex, toPoints(0, 678, 6.67f, 4.71f, 0, 322, 4.71f, 6.67f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 340, 4.55f, 2.69f, 0, 660, 2.69f, 4.55f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 678, 3.15f, 1.73f, 0, 322, 1.73f, 3.15f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 433, 1.41f, 3.15f, 0, 567, 3.15f, 1.41f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 356, 2.58f, 4.73f, 0, 644, 4.73f, 2.58f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 400, 5.61f, 4.95f, 0, 600, 4.95f, 5.61f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 500, 2.58f, 3.95f, 0, 500, 3.95f, 2.58f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 667, 1.41f, 3.15f, 0, 333, 3.15f, 1.41f)));
        // This bar has key 25, the first bar scaled by 0.7; that taller range runs to key 41, the
        // last bar before the reversed run.
        addWave(new Wave(nextBarIndex, toPoints(0, 233, 1.81f, 1.02f, 0, 411, 1.02f, 3.27f, 0, 356, 3.27f, 1.81f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 500, 1.17f, 2.86f, 0, 256, 2.86f, 0.611f, 0, 244, 0.611f, 1.17f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 467, 1.71f, 3.42f, 0, 533, 3.42f, 1.71f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 467, 2.25f, 4.44f, 0, 533, 4.44f, 2.25f)));

        addWave(new Wave(nextBarIndex, toPoints(0, 322, 4.01f, 7.74f, 0, 450, 7.74f, 2.14f, 0, 228, 2.14f, 4.01f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 300, 4.08f, 8.84f, 0, 700, 8.84f, 4.08f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 300, 6.35f, 11.22f, 0, 550, 11.22f, 4.79f, 0, 150, 4.79f, 6.35f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 467, 9.18f, 12.29f, 0, 553, 12.29f, 9.18f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 200, 7.81f, 9.82f, 0, 444, 9.82f, 5.68f, 0, 356, 5.68f, 7.81f)));

        addWave(new Wave(nextBarIndex, toPoints(0, 678, 6.67f, 4.71f, 0, 322, 4.71f, 6.67f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 340, 4.55f, 2.69f, 0, 660, 2.69f, 4.55f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 678, 3.15f, 1.73f, 0, 322, 1.73f, 3.15f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 433, 1.41f, 3.15f, 0, 567, 3.15f, 1.41f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 356, 2.58f, 4.73f, 0, 644, 4.73f, 2.58f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 400, 5.61f, 4.95f, 0, 600, 4.95f, 5.61f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 500, 2.58f, 3.95f, 0, 500, 3.95f, 2.58f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 667, 1.41f, 3.15f, 0, 333, 3.15f, 1.41f)));
        // From this bar, key 42, to key 67 the patterns of keys 33 down to 8 repeat in reverse, so
        // key 42 mirrors key 33 and key 67 mirrors key 8.
        addWave(new Wave(nextBarIndex, toPoints(0, 200, 7.81f, 9.82f, 0, 444, 9.82f, 5.68f, 0, 356, 5.68f, 7.81f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 467, 9.18f, 12.29f, 0, 553, 12.29f, 9.18f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 300, 6.35f, 11.22f, 0, 550, 11.22f, 4.79f, 0, 150, 4.79f, 6.35f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 300, 4.08f, 8.84f, 0, 700, 8.84f, 4.08f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 322, 4.01f, 7.74f, 0, 450, 7.74f, 2.14f, 0, 228, 2.14f, 4.01f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 467, 2.25f, 4.44f, 0, 533, 4.44f, 2.25f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 467, 1.71f, 3.42f, 0, 533, 3.42f, 1.71f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 500, 1.17f, 2.86f, 0, 256, 2.86f, 0.611f, 0, 244, 0.611f, 1.17f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 233, 1.81f, 1.02f, 0, 411, 1.02f, 3.27f, 0, 356, 3.27f, 1.81f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 667, 1.41f, 3.15f, 0, 333, 3.15f, 1.41f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 500, 2.58f, 3.95f, 0, 500, 3.95f, 2.58f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 400, 5.61f, 4.95f, 0, 600, 4.95f, 5.61f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 356, 2.58f, 4.73f, 0, 644, 4.73f, 2.58f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 433, 1.41f, 3.15f, 0, 567, 3.15f, 1.41f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 678, 3.15f, 1.73f, 0, 322, 1.73f, 3.15f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 340, 4.55f, 2.69f, 0, 660, 2.69f, 4.55f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 678, 6.67f, 4.71f, 0, 322, 4.71f, 6.67f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 200, 7.81f, 9.82f, 0, 444, 9.82f, 5.68f, 0, 356, 5.68f, 7.81f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 467, 9.18f, 12.29f, 0, 553, 12.29f, 9.18f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 300, 6.35f, 11.22f, 0, 550, 11.22f, 4.79f, 0, 150, 4.79f, 6.35f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 300, 4.08f, 8.84f, 0, 700, 8.84f, 4.08f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 322, 4.01f, 7.74f, 0, 450, 7.74f, 2.14f, 0, 228, 2.14f, 4.01f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 467, 2.25f, 4.44f, 0, 533, 4.44f, 2.25f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 467, 1.71f, 3.42f, 0, 533, 3.42f, 1.71f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 500, 1.17f, 2.86f, 0, 256, 2.86f, 0.611f, 0, 244, 0.611f, 1.17f)));
        addWave(new Wave(nextBarIndex, toPoints(0, 233, 1.81f, 1.02f, 0, 411, 1.02f, 3.27f, 0, 356, 3.27f, 1.81f)));
        // Empty slots after the animated waves
        addPlaceholders(8);
    }

    /**
     * Must run before any animator writes heights, because setValueAt on an empty heights
     * throws; until this first runs, onDraw draws nothing.
     */
    private void resetHeights() {
        // Sizes heights to match waves, so its keys and indexes both run 0 to 75 and every bar,
        // placeholders included, rests at minHeight.
        int barSize = waves.size();
        // Clearing first drops whatever heights a previous run left.
        heights.clear();
        for (int i = 0; i < barSize; i++) {
            heights.put(i, minHeight);
        }
    }

    private void cancelPauseAnimator() {
        // Does nothing before the first collapse, while the field is still null.
        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
    }

    /**
     * Listeners are removed before cancelling, so the resume callback gets no cancel or end event from
     * this run.
     */
    final void cancelFadeAnimator() {
        if (fadeAnimator != null) {
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
        }
    }

    /**
     * Order of work: reset heights, set animating, run the 250 ms fade, and only when the fade
     * ends start one looping AnimatorSet per animated bar.
     */
    public void startWave() {
        // Without this guard, a second call would start another AnimatorSet per bar on top of
        // those in waveAnimators.
        if (animating) {
            return;
        }
        resetHeights();
        // Set before the fade starts, so a second call made during the fade already hits the
        // guard.
        animating = true;
        resume(() -> {
            for (int i = 0; i < waves.size(); i++) {
                // get(i) looks up key i; since keys run 0 to 75, every slot is visited, and
                // placeholders return null.
                Wave bar = waves.get(i);
                if (bar == null) {
                    continue;
                }
                SparseArray<WavePoint> points = bar.getPoints();
                if (points == null) {
                    continue;
                }
                AnimatorSet set = new AnimatorSet();
                // One animator per segment; playSequentially starts each one when the previous
                // ends, so key 8 plays 1.81 to 1.02, then 1.02 to 3.27, then 3.27 to 1.81.
                ValueAnimator[] valueAnimators = new ValueAnimator[points.size()];
                for (int j = 0; j < points.size(); j++) {
                    WavePoint seg = points.valueAt(j);
                    valueAnimators[j] = createWavePointAnimator(bar.position, seg);
                }
                set.playSequentially(valueAnimators);
                // The shared listener restarts the set when it ends normally; the set itself
                // repeats nothing.
                set.addListener(animatorListener);
                set.start();
                // Stored under the same key as in waves, so stopWave can cancel it.
                waveAnimators.put(i, set);
            }
            // Stops a running collapse, whose listener would otherwise keep overwriting heights
            // from its snapshot.
            cancelPauseAnimator();
        });
    }

    public void stopWave() {
        // Cleared first so update listeners that still fire during cancel return without writing
        // heights.
        animating = false;
        if (waveAnimators != null) {
            for (int i = 0; i < waveAnimators.size(); i++) {
                int key = waveAnimators.keyAt(i);
                Animator animator = waveAnimators.get(key);
                if (animator != null) {
                    // Cancelling a running set fires onAnimationCancel and then onAnimationEnd;
                    // because animating is already false, the listener does not restart it.
                    animator.cancel();
                }
            }
            // Emptied so the next startWave begins with an empty map.
            waveAnimators.clear();
        }
        // Also stops a collapse in progress, so the bars stay at the heights they had reached.
        cancelPauseAnimator();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops animators that would otherwise keep invalidating a detached view.
        stopWave();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each bar is drawn as a line at x = startX with a stroke centred on that line, so it
        // covers barWidth / 2 on each side, and the bar at 0 sits half outside the left edge.
        int startX = 0;

        for (int i = 0; i < heights.size(); i++) {
            int key = heights.keyAt(i);
            int height = heights.get(key);
            // Centres the bar vertically: maxHeight 100 and height 40 give a line from 30 to 70.
            int startY = (int) ((maxHeight - height) / 2.0f);
            // The first and last 8 slots are the placeholders. endPaint uses the same color
            // resource as startPaint.
            if (i < 8) {
                canvas.drawLine(startX, startY, startX, startY + height, startPaint);
            } else if (i >= waves.size() - 8) {
                canvas.drawLine(startX, startY, startX, startY + height, endPaint);
            } else {
                canvas.drawLine(startX, startY, startX, startY + height, centerPaint);
            }
            // Each step is truncated to whole pixels: barWidth 3 and barGap 2.6 give x = 0, 5, 10,
            // 15.
            startX = (int) (startX + (barWidth + barGap));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the spec size is read, whatever the mode; super.onMeasure still sets the measured
        // size.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int barCount = waves.size();
        // 76 waves leave 75 gaps, so barCount - 1 is never zero. viewWidth 600 and barWidth 4 give
        // (600 - 304) / 75, about 3.95. A view narrower than barCount * barWidth gets a negative
        // gap.
        barGap = (viewWidth - barCount * barWidth) / (barCount - 1);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean animating = false;

    /**
     * Plays a wave's points again when they have finished, while the view is animating.
     */
    public final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
        private boolean cancelled;

        @Override
        public void onAnimationStart(Animator animation) {
            cancelled = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            cancelled = true;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (!cancelled && animating) {
                // animation is the AnimatorSet that ended, and start() replays all its segments
                // from the first one.
                animation.start();
            }
        }
    };

    public float heightRatio = 0.9f;

    public void setAmplitude(float amplitude) {
        // Read on each animator frame; nothing is redrawn here, so if no animator is running the
        // change shows only at the next invalidate.
        this.heightRatio = amplitude;
    }

    public void setMaxHeight(int height) {
        // No redraw is requested; the new centre shows on the next frame.
        maxHeight = height;
    }

    public void setMinHeight(int height) {
        minHeight = height;
    }

    /**
     * Used before the animated bars; addPlaceholders does the same after them.
     */
    private void reservePlaceholders(int count) {
        for (int i = 0; i < count; i++) {
            // Null entries keep their key, so onDraw still draws them at the height heights
            // holds, while startWave and resume skip them.
            waves.put(nextBarIndex, null);
            nextBarIndex++;
        }
    }

    private void addPlaceholders(int count) {
        for (int i = 0; i < count; i++) {
            waves.put(nextBarIndex, null);
            nextBarIndex++;
        }
    }

    /**
     * The Wave's own position must equal the key it gets here; init ensures this by passing
     * nextBarIndex.
     */
    private void addWave(Wave bar) {
        waves.put(nextBarIndex, bar);
        nextBarIndex++;
    }

    /**
     * One animated bar: position is its key in waves and its index in heights, and points holds
     * its segments in play order.
     */
    public static final class Wave {
        public final SparseArray<WavePoint> points;
        /**
         * Count of segments added so far, used as the next key.
         */
        int index;
        public final int position;

        public Wave(int pos, WavePoint... seg) {
            this.position = pos;
            this.points = new SparseArray<>();
            // A null array from toPoints leaves points empty rather than null.
            addPoints(seg);
        }

        public void addPoints(WavePoint... seg) {
            if (seg == null || seg.length == 0) {
                return;
            }
            for (WavePoint s : seg) {
                // Keys run 0 to n-1 in insertion order, so valueAt(j) returns the j-th segment
                // passed and playSequentially keeps that order.
                this.points.put(index, s);
                this.index++;
            }
        }

        public SparseArray<WavePoint> getPoints() {
            return points;
        }
    }

    // Groups of four values: start delay, duration, from value, to value
    public WavePoint[] toPoints(Object... seg) {
        if (seg == null || seg.length == 0) {
            // Empty input gives null, and a Wave built from it has no points.
            return null;
        }
        // Integer division drops a trailing group of fewer than four values. Int literals box to
        // Integer and float literals to Float, so a double literal or an int in a value slot
        // throws ClassCastException on the casts below.
        int size = seg.length / 4;
        WavePoint[] points = new WavePoint[size];
        for (int i = 0; i < size; i++) {
            // Each group becomes one WavePoint in order: (0, 233, 1.81f, 1.02f) gives a 0 ms
            // delay, 233 ms, from 1.81 to 1.02.
            Integer startDelay = (Integer) (seg[i * 4]);
            Integer duration = (Integer) (seg[i * 4 + 1]);
            Float startY = (Float) (seg[i * 4 + 2]);
            Float endY = (Float) (seg[i * 4 + 3]);
            points[i] = new WavePoint(startDelay, duration, startY, endY);
        }
        return points;
    }

    /**
     * One animated segment of a bar, in raw units that createWavePointAnimator scales to pixels.
     */
    public static final class WavePoint {
        /**
         * Milliseconds the segment waits once its turn comes in the set; every bar built in init
         * uses 0.
         */
        public final int startDelay;
        /**
         * Milliseconds taken to go from amplitude to endValue.
         */
        public final int duration;
        /** The height factor the point starts from. */
        public final float amplitude;
        /**
         * The height factor the point ends at; in every bar built in init, the next segment's
         * amplitude equals it.
         */
        public final float endValue;

        public WavePoint(int startDelay, int duration, float amplitude, float endValue) {
            this.startDelay = startDelay;
            this.duration = duration;
            this.amplitude = amplitude;
            this.endValue = endValue;
        }
    }

    public void start() {
        startWave();
    }

    public ValueAnimator createWavePointAnimator(int position, WavePoint seg) {
        // Animates the raw factor rather than pixels; the listener converts each frame.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(seg.amplitude, seg.endValue);
        valueAnimator.setInterpolator(interpolator);
        // One pass only; looping comes from animatorListener restarting the whole set.
        valueAnimator.setRepeatCount(0);
        valueAnimator.setStartDelay(seg.startDelay);
        valueAnimator.setDuration(seg.duration);
        valueAnimator.addUpdateListener(animation -> {
            try {
                // Updates arriving after stopWave are ignored, so they cannot overwrite the
                // heights collapse is animating.
                if (!animating) {
                    return;
                }
                Object value = valueAnimator.getAnimatedValue();
                if (value instanceof Float) {
                    // Keys 25 to 41 use factor 0.7, so at the same progress key 30 is drawn 7/6 as
                    // tall as key 20.
                    float progress = (float) value;
                    // Bars in the middle range are drawn taller
                    float heightSize = position >= 25 && position < 42 ? 0.7f : 0.6f;
                    // Heights are not clamped to minHeight. With amplitudeScale 10, progress 12.29, the
                    // middle factor 0.7 and heightRatio 0.9, h = (int) 77.427 = 77.
                    int h = (int) (progress * amplitudeScale * heightSize * heightRatio);
                    // position equals the bar's key in waves, which equals its index in heights
                    // because resetHeights fills keys 0 to 75 in order.
                    heights.setValueAt(position, h);
                    // One invalidate per bar per frame; the view system merges them into a single
                    // redraw.
                    invalidate();
                }
            } catch (Exception ex) {
                // Any throw, such as setValueAt on an index heights does not have, is logged, and
                // only this bar's frame is lost.
                Logger2.log(6, "VoiceWaveView", "createValueAnimator , update listener throws Exception:", ex);
            }
        });
        return valueAnimator;
    }

    public void collapse() {
        // stopWave cancels any earlier waveAnimator and clears animating before the new one
        // replaces it.
        stopWave();
        // The snapshot is taken once, so each frame interpolates from the heights at collapse
        // start rather than compounding on the previous frame.
        SparseArray<Integer> processing = heights.clone();
        // No interpolator is set, so ValueAnimator's default accelerate-decelerate curve applies;
        // 1 to 0 takes bars from their snapshot height down to minHeight.
        waveAnimator = ValueAnimator.ofFloat(1.0f, 0f);
        waveAnimator.setDuration(800);
        waveAnimator.setRepeatCount(0);
        waveAnimator.addUpdateListener((valueAnimator) -> {
            try {
                Object v = valueAnimator.getAnimatedValue();
                if (v instanceof Float) {
                    float value = (float) v;
                    // Indexes in processing and heights line up because processing is a clone of
                    // heights; before any startWave both are empty and each frame only redraws.
                    for (int i = 0; i < processing.size(); i++) {
                        int height = processing.valueAt(i);
                        if (height > minHeight) {
                            // Linear from the snapshot height down to minHeight: height 80,
                            // minHeight 4 and value 0.5 give 4 + 76 * 0.5 = 42.
                            height = (int) (minHeight + (height - minHeight) * value);
                            heights.setValueAt(i, height);
                        } else {
                            // Bars already at or below minHeight are set straight to it.
                            heights.setValueAt(i, minHeight);
                        }
                    }
                    invalidate();
                }
            } catch (Exception ex) {
                Logger2.log(6, "VoiceWaveView", "mPauseValueAnimator value update listener throws Exception:", ex);
            }
        });
        // On a normal end the last frame has value 0, which leaves every bar at exactly minHeight.
        waveAnimator.start();
    }

    /**
     * What runs once the waves have grown back to their start heights.
     */
    public interface ResumeCallback {
        void onResumed();
    }

    public void resume(ResumeCallback callback) {
        // Grows each animated bar from 0 to the height its first segment starts at, so the segment
        // animators begin without a jump. Placeholders keep their current height.
        fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        fadeAnimator.setDuration(250);
        fadeAnimator.setInterpolator(interpolator);
        fadeAnimator.setRepeatCount(0);
        fadeAnimator.addUpdateListener((valueAnimator) -> {
            try {
                Object v = valueAnimator.getAnimatedValue();
                if (v instanceof Float) {
                    float value = (float) v;
                    // i is both a key in waves and an index in heights; they agree only because
                    // resetHeights built heights with keys 0 to 75.
                    for (int i = 0; i < waves.size(); i++) {
                        Wave bar = waves.get(i);
                        if (bar == null) {
                            continue;
                        }
                        SparseArray<WavePoint> points = bar.getPoints();
                        if (points == null) {
                            continue;
                        }
                        // Must match the middle range in createWavePointAnimator, or waves jump when
                        // the segment animators take over.
                        float heightSize = i >= 25 && i < 42 ? 0.7f : 0.6f;
                        // Every Wave built in init has at least one segment. An empty one would
                        // throw here, and the catch would drop the whole frame.
                        WavePoint seg = points.valueAt(0);
                        // For key 8 (first from value 1.81), with amplitudeScale 10, factor 0.6
                        // and heightRatio 0.9: value 0.5 gives (int) 4.887 = 4, and value 1 gives
                        // (int) 9.774 = 9, the segment animator's first height.
                        int h2 = (int) (seg.amplitude * value * amplitudeScale * heightSize * heightRatio);
                        heights.setValueAt(i, h2);
                    }
                    invalidate();
                }
            } catch (Exception ex) {
                Logger2.log(6, "VoiceWaveView", "mPauseValueAnimator value update listener throws Exception:", ex);
            }
        });
        fadeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires after a cancel, so the callback runs then as well
                // unless the listener was removed first.
                if (callback != null) {
                    callback.onResumed();
                }
            }
        });
        fadeAnimator.start();
    }
}
