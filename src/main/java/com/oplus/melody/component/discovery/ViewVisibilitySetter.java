/*
 * Completion step that sets each view's alpha back to 1 and its visibility to the captured value,
 * whether the preceding future succeeded or failed.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import java.util.List;
import java.util.function.BiConsumer;

public final class ViewVisibilitySetter implements BiConsumer {
    public final List views;
    public final int visibility;

    @Override
    public final void accept(Object obj, Object obj2) {
        List views = this.views;
        int visibility = this.visibility;
        Integer result = (Integer) obj;
        Throwable th = (Throwable) obj2;
        for (View view : (List<View>) views) {
            // Restoring alpha to 1 keeps a view that was faded to 0 from staying transparent when
            // it is later shown.
            view.setAlpha(1.0F);
            view.setVisibility(visibility);
        }
    }

    public ViewVisibilitySetter(List views, int visibility) {
        this.views = views;
        this.visibility = visibility;
    }
}
