/*
 * Scroll listener that asks a MelodyHeadScaleBehavior to recompute its head scale on every scroll
 * change of the watched view; the offsets it receives are not used.
 */
package ge;

import android.view.View;

import com.oplus.melody.ui.widget.MelodyHeadScaleBehavior;

public class HeadScaleScrollListener implements View.OnScrollChangeListener {

    public final MelodyHeadScaleBehavior behavior;

    public HeadScaleScrollListener(MelodyHeadScaleBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        this.behavior.updateHeadScale();
    }

}
