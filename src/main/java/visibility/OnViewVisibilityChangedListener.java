/*
 * Callback of VisibilityAwareLayout, given the layout itself and its new visibility value.
 */
package visibility;

import android.view.View;

/** Told when a view's own visibility changes (see VisibilityAwareLayout). */
public interface OnViewVisibilityChangedListener {
    void onVisibilityChanged(View view, int visibility);
}
