/*
 * Gives a view a rounded, coloured elevation shadow and lets the shadow be switched off and on
 * without losing its size. Both public methods fetch a ShadowState that is kept on the view as a
 * tag under melody_view_shadow_state. That state is created on first use from the view's current
 * elevation. applyShadow writes the wanted size into the state, and setShadowEnabled flips its
 * enabled flag, so the two can be called in either order. The elevation that ends up on the view
 * is the stored size while enabled and 0 while disabled.
 */
package app.widget;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.coloros.oppopods.R;

/**
 * Elevation shadows of the tool-tip views. applyShadow gives a view a coloured shadow of a given
 * size around a rounded outline; setShadowEnabled switches any view's shadow off (elevation 0) and
 * back on (the applied size, or the elevation it had before it was switched off).
 */
public final class ViewShadowUtils {

    private ViewShadowUtils() {
    }

    /** Kept as the view's tag. */
    private static final class ShadowState {
        /**
         * Size to restore on enable: applyShadow sets it, and it is captured from the view when
         * the shadow is switched off.
         */
        float elevation;
        boolean enabled = true;
    }

    /**
     * The state is attached to the view itself, so it lives and dies with the view; a tag of
     * another type under this id is replaced.
     */
    private static ShadowState stateOf(View view) {
        Object tag = view.getTag(R.id.melody_view_shadow_state);
        if (tag instanceof ShadowState) {
            return (ShadowState) tag;
        }
        ShadowState state = new ShadowState();
        state.elevation = view.getElevation();
        view.setTag(R.id.melody_view_shadow_state, state);
        return state;
    }

    /**
     * Shadow of size elevation (px) in shadowColor, cast by the view's bounds rounded by
     * cornerRadius (px). A view whose shadow is switched off keeps it off until enabled again.
     */
    public static void applyShadow(View view, int elevation, int shadowColor, int cornerRadius) {
        if (view == null) {
            return;
        }
        ShadowState state = stateOf(view);
        state.elevation = elevation;
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), cornerRadius);
            }
        });
        view.setOutlineSpotShadowColor(shadowColor);
        view.setOutlineAmbientShadowColor(shadowColor);
        // Example: a disabled view given elevation 8 stays at 0 until setShadowEnabled(view, true)
        // restores 8.
        view.setElevation(state.enabled ? elevation : 0.0f);
    }

    public static void setShadowEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        ShadowState state = stateOf(view);
        // Repeating the current setting returns here. Without this, a second disable would capture
        // the 0 it set itself as the elevation to restore.
        if (state.enabled == enabled) {
            return;
        }
        if (!enabled) {
            // keep what the view had, so enabling gives it back
            state.elevation = view.getElevation();
        }
        state.enabled = enabled;
        view.setElevation(enabled ? state.elevation : 0.0f);
    }
}
