/*
 * Keeps one pressed/released state for a row and turns each change into a colour change on
 * targetView, either by starting the owner's animators or by setting the end colour at once. The
 * listener classes write back into its public fields: pressAnimating from the press animator,
 * releaseFraction from the release animator, and a held-back release is started when the press
 * animator ends.
 */
package ripple;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Press feedback of a list row: while the row is pressed its background colour runs to pressColor,
 * on release back to normalColor. The owner builds pressAnimator and releaseAnimator on targetView
 * and attaches RippleStartListener / RippleUpdateListener / RippleEndListener; touchListener (set on
 * the row) drives the state and never consumes the touch, so the row still gets its click.
 */
public class RippleAnimator {
    public View targetView;
    public int pressColor;
    public int normalColor;
    /** Off: state changes are recorded but the background is left alone. */
    public boolean feedbackEnabled = true;
    public boolean pressed;
    /** The press animation is running; a release then waits for its end (RippleStartListener). */
    public boolean pressAnimating;
    /** How far the release animation got (0..1); a new press continues from the same colour. */
    public float releaseFraction = 1.0f;
    public long releaseDuration = 200L;
    public ValueAnimator pressAnimator;
    public ValueAnimator releaseAnimator;
    public Interpolator pressInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public Interpolator releaseInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);

    public final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    setPressed(true, true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false, true);
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /** animate false jumps to the end colour at once (e.g. when the popup is dismissed). */
    public void setPressed(boolean pressed, boolean animate) {
        // Repeated calls with the same state do nothing, so an ACTION_CANCEL that follows an
        // ACTION_UP starts no second release.
        if (this.pressed == pressed) {
            return;
        }
        this.pressed = pressed;
        // pressed is updated before this check, so later calls still compare against the real
        // touch state even while no colour is shown.
        if (!feedbackEnabled || targetView == null) {
            return;
        }
        if (pressed) {
            float startFraction = 0.0f;
            if (releaseAnimator != null && releaseAnimator.isRunning()) {
                // Resumes from the current colour: a release that got to releaseFraction 0.3 gives
                // startFraction 0.7, so the press animation picks up where the colour stands.
                startFraction = 1.0f - releaseFraction;
                releaseAnimator.cancel();
            }
            if (animate && pressAnimator != null) {
                pressAnimator.start();
                pressAnimator.setCurrentFraction(startFraction);
            } else {
                targetView.setBackgroundColor(pressColor);
            }
        } else if (!(animate && pressAnimating)) {
            startRelease(animate);
        }
    }

    /** Runs the release now (cutting a running press animation short). */
    public void startRelease(boolean animate) {
        if (pressAnimator != null && pressAnimator.isRunning()) {
            // Cancelling makes RippleStartListener clear pressAnimating, so the end of the press
            // animation does not start a second release.
            pressAnimator.cancel();
        }
        if (animate && releaseAnimator != null && targetView != null) {
            // Reset here and then raised by RippleUpdateListener as the animation runs; the else
            // branch sets 1 because the colour is already fully back.
            releaseFraction = 0.0f;
            releaseAnimator.start();
        } else if (targetView != null) {
            releaseFraction = 1.0f;
            targetView.setBackgroundColor(normalColor);
        }
    }
}
