/*
 * Abstract base for detail-page parts that own a view of the page: subclasses expose that view
 * through getItemView, and the base clears the page references when the item is destroyed.
 */
package app.detail;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

/**
 * Base of the detail-page parts that manage a view of the page themselves rather than a row of the
 * function list (for example the device header). DetailMainFragment releases them through
 * DetailMainRecyclerViewManager.items when it is destroyed.
 */
public abstract class BaseDetailItem implements Destroyable {
    public Context mContext;
    public DetailMainViewModel mViewModel;
    public LifecycleOwner mLifecycleOwner;

    /** The view this item drives, or null when the page layout has none for it. */
    public abstract View getItemView();

    /** Drops the references to the page so a destroyed page is not kept alive by its items. */
    @Override
    public void onDestroy() {
        // Only the lifecycle owner and the context are cleared; mViewModel stays set. Code running
        // after onDestroy cannot rely on the first two being present.
        this.mLifecycleOwner = null;
        this.mContext = null;
    }
}
