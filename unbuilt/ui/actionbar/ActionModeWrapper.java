/*
 * Implements an action mode on an ActionBarContextView and a MenuBuilder: title, subtitle,
 * title-optional and custom view go to the bar view, while lifecycle and menu events go to the
 * ActionModeCallback. The menu registers this object as its callback, so item selections reach
 * onActionItemClicked, and menu mode changes re-run onPrepareActionMode before the overflow menu
 * is shown. finish calls onDestroyActionMode once.
 */
package ui.actionbar;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class ActionModeWrapper extends ActionMode implements MenuBuilder.Callback {
    public ActionBarContextView actionBarContextView;
    public ActionMode.ActionModeCallback callback;
    public Context context;
    public WeakReference<View> customViewRef;
    public boolean finished;
    public MenuBuilder menu;

    public ActionModeWrapper(Context context, ActionBarContextView actionBarContextView, ActionMode.ActionModeCallback actionModeCallback, boolean flag) {
        this.context = context;
        this.actionBarContextView = actionBarContextView;
        this.callback = actionModeCallback;
        // The menu uses the bar view's context rather than the given one, and setCallback(this)
        // routes its events to the two MenuBuilder.Callback methods at the end.
        MenuBuilder defaultShowAsAction = new MenuBuilder(actionBarContextView.getContext()).setDefaultShowAsAction(1);
        this.menu = defaultShowAsAction;
        defaultShowAsAction.setCallback(this);
    }

    @Override // ui.actionbar.ActionMode
    public void finish() {
        // Repeated calls destroy the mode only once; the flag is set before the callback, so a
        // finish called again from onDestroyActionMode returns early.
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.callback.onDestroyActionMode(this);
    }

    @Override // ui.actionbar.ActionMode
    public View getCustomView() {
        // Only a weak reference is kept, so this returns null when no view was set or the view has
        // been collected.
        WeakReference<View> weakReference = this.customViewRef;
        if (weakReference != null) {
            return weakReference.get();
        }
        return null;
    }

    @Override // ui.actionbar.ActionMode
    public Menu getMenu() {
        return this.menu;
    }

    @Override // ui.actionbar.ActionMode
    public MenuInflater getMenuInflater() {
        // A new inflater is built on every call, using the bar view's context.
        return new ActionMenuInflater(this.actionBarContextView.getContext());
    }

    @Override // ui.actionbar.ActionMode
    public CharSequence getSubtitle() {
        return this.actionBarContextView.getSubtitle();
    }

    @Override // ui.actionbar.ActionMode
    public CharSequence getTitle() {
        return this.actionBarContextView.getTitle();
    }

    @Override // ui.actionbar.ActionMode
    public void invalidate() {
        // Asks the callback to prepare the same menu again; nothing here changes the menu itself.
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override // ui.actionbar.ActionMode
    public boolean isTitleOptional() {
        return this.actionBarContextView.isTitleOptional();
    }

    @Override // ui.actionbar.ActionMode
    public void setCustomView(View view) {
        this.actionBarContextView.setCustomView(view);
        // Passing null clears the reference too, so getCustomView then returns null.
        this.customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override // ui.actionbar.ActionMode
    public void setSubtitleRes(int resId) {
        // Resource ids resolve through the context given at construction, not the bar view's
        // context used by the menu.
        this.actionBarContextView.setSubtitle(this.context.getString(resId));
    }

    @Override // ui.actionbar.ActionMode
    public void setTitleRes(int resId) {
        this.actionBarContextView.setTitle(this.context.getString(resId));
    }

    @Override // ui.actionbar.ActionMode
    public void setTitleOptional(boolean titleOptional) {
        // The value is kept in titleOptionalHint and also passed to the bar view.
        this.titleOptionalHint = titleOptional;
        this.actionBarContextView.setTitleOptional(titleOptional);
    }

    @Override // ui.actionbar.ActionMode
    public void setSubtitle(CharSequence charSequence) {
        this.actionBarContextView.setSubtitle(charSequence);
    }

    @Override // ui.actionbar.ActionMode
    public void setTitle(CharSequence charSequence) {
        this.actionBarContextView.setTitle(charSequence);
    }

    @Override // androidx.appcompat.view.menu.MenuBuilder.Callback
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        // The callback's return value is what the menu treats as handled.
        return this.callback.onActionItemClicked(this, menuItem);
    }

    @Override // androidx.appcompat.view.menu.MenuBuilder.Callback
    public void onMenuModeChange(MenuBuilder menuBuilder) {
        // Preparing first means the overflow menu shows the refreshed items.
        invalidate();
        this.actionBarContextView.showOverflowMenu();
    }
}
