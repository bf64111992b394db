/*
 * Holds at most one listener, replaced by each setter call, and forwards from the View callback
 * only those visibility changes that belong to the layout itself.
 */
package visibility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** Vertical layout that reports changes of its own visibility to one listener. */
public class VisibilityAwareLayout extends LinearLayout {
    private OnViewVisibilityChangedListener listener;

    public VisibilityAwareLayout(Context context) {
        super(context);
    }

    public VisibilityAwareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewVisibilityChangedListener(OnViewVisibilityChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // onVisibilityChanged also fires when an ancestor changes visibility. The identity check
        // limits reports to this view, and the null check covers changes made before a listener is
        // set.
        if (changedView == this && this.listener != null) {
            this.listener.onVisibilityChanged(this, visibility);
        }
    }
}
