/*
 * Shows a selection popup menu at the spot where an attached view is tapped. attach passes the
 * items to SelectionMenuHelper and wraps the view in a TouchClickHelper, whose position callback
 * offsets and opens the menu; setEnabled then turns that helper's listeners on or off. The
 * callback and setEnabled share the enabled flag, so disabling the controller also stops a menu
 * that is still waiting for the keyboard delay.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.coloros.oppopods.R;

import java.util.ArrayList;

public class SelectionMenuController {
    public boolean enabled = true;
    public TouchClickHelper.PositionClickListener listener;
    public final SelectionMenuHelper menuHelper;
    public InputMethodManager IM;
    public TouchClickHelper touchListener;

    public SelectionMenuController(Context context, View v) {
        menuHelper = new SelectionMenuHelper(context);
        // When the view is null, no anchor is set on the helper here.
        if (v != null) {
            menuHelper.anchorView = v;
            menuHelper.setAnchorView(v);
        }
        IM = (InputMethodManager) context.getSystemService("input_method");
    }

    public void setEnabled(boolean enabled) {
        // Until attach has created touchListener this does nothing, and the enabled flag is not
        // updated either.
        if (touchListener != null) {
            this.enabled = enabled;
            if (enabled) {
                touchListener.view.setOnTouchListener(touchListener.onTouchListener);
                touchListener.view.setOnClickListener(touchListener.onClickListener);
            } else {
                touchListener.view.setOnClickListener(null);
                touchListener.view.setOnTouchListener(null);
            }
        }
    }

    public void attach(final View v, ArrayList<PopupItem> items) {
        // An empty list does nothing, so touchListener stays null and setEnabled has no effect.
        if (items.size() > 0) {
            menuHelper.setItems(items);
            menuHelper.setEnabled(true);
            v.setClickable(true);
            v.setLongClickable(true);
            touchListener = new TouchClickHelper(v, new TouchClickHelper.PositionClickListener() {

                @Override
                public void onPositionClick(View view, int x, int y) {
                    if (listener != null) {
                        listener.onPositionClick(view, x, y);
                    }
                    // The offsets come from the tap point and the view size: a 200x100 view tapped
                    // at (50, 30) gives (-50, -30, -150, -70).
                    menuHelper.updateOffset(-x, -y, x - view.getWidth(), y - view.getHeight());
                    // 软键盘收起后延迟弹出菜单
                    if (IM != null && IM.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
                        final int delay = view.getContext().getResources().getInteger(R.integer.support_menu_click_select_time);
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because setEnabled(false) may run while the delay
                                // is pending.
                                if (enabled) {
                                    menuHelper.showMenu(view);
                                }
                            }
                        }, delay);
                    } else if (enabled) {
                        menuHelper.showMenu(view);
                    }
                }
            });
        }
    }
}
