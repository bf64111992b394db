/*
 * Wraps one of two fixed cubic easing curves, chosen once in the constructor, and forwards every
 * getInterpolation call to it unchanged.
 */
package app.anim;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * The easing curves of the tool tips: kind 0 the standard ease (0.33, 0, 0.67, 1), kind 1 the
 * move ease of the show/dismiss scale-and-fade (0.3, 0, 0.1, 1), which starts fast and settles
 * slowly.
 */
public class ToolTipsInterpolator implements Interpolator {
    public final int kind;
    private final Interpolator curve;

    public ToolTipsInterpolator(int kind) {
        this.kind = kind;
        // Any kind other than 1 gets the standard curve, not only kind 0.
        this.curve = kind == 1
                ? new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f)
                : new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    }

    @Override
    public float getInterpolation(float input) {
        return curve.getInterpolation(input);
    }
}
