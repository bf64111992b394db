/*
 * Builds a two-level popup menu on top of CouiPopupWindow. In the main list, items sit at even
 * rows and dividers at odd rows. A click on an item with sub items fills subMenuItems and drops
 * subMenuPopup below that row; any other click reaches onItemClickListener with the item's own
 * index. setItems must come before show, which sizes the popup to its widest row.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkable popup list (one row per PopupItem, dividers between rows) shown below an anchor view.
 * The click listener gets the index into itemList, not the row of the list view.
 */
public class SelectionMenuHelper extends CouiPopupWindow {
    public final List<PopupItem> itemList = new ArrayList<>();
    public final PopupListAdapter adapter;
    public final ListView listView;
    public AdapterView.OnItemClickListener onItemClickListener;
    /** The sub items of the row that opened the sub-menu, shown below that row. */
    public final List<PopupItem> subMenuItems = new ArrayList<>();
    public final PopupListAdapter subMenuAdapter;
    public final CouiPopupWindow subMenuPopup;
    /** The row that opened the sub-menu; PopupDismissListener resets its press state. */
    public View subMenuItemView;
    /** Gets a click on a sub-menu row, before both popups are dismissed (optional). */
    public ItemClickCallback itemClickCallback;

    public SelectionMenuHelper(Context context) {
        super(context);
        adapter = new PopupListAdapter(context, itemList);
        listView = new ListView(context);
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(false);
        // Only the main list gets the adapter's vertical padding; its left and right padding stay
        // zero, which measureContentWidth adds back.
        listView.setPadding(0, adapter.verticalPadding, 0, adapter.verticalPadding);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Divider rows sit at odd positions and are not clickable items.
            if (!PopupListAdapter.isItemPosition(position)) {
                return;
            }
            // A row with sub items opens them instead of being picked.
            PopupItem item = itemList.get(position / 2);
            if (item.subItems != null && item.subItems.size() > 0) {
                showSubMenu(view, item.subItems);
                return;
            }
            if (onItemClickListener != null) {
                // Example: list row 4 is item index 2, so the listener gets 2, while view is still
                // the row's own view and id is passed on unchanged.
                onItemClickListener.onItemClick(parent, view, position / 2, id);
            }
        });
        setContentView(listView);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setInteractive(true);

        // The sub menu is a separate popup whose adapter is bound to the subMenuItems list object,
        // which is why that list is final and refilled in place.
        subMenuAdapter = new PopupListAdapter(context, subMenuItems);
        ListView subMenuList = new ListView(context);
        subMenuList.setDivider(null);
        subMenuList.setVerticalScrollBarEnabled(false);
        subMenuList.setAdapter(subMenuAdapter);
        subMenuList.setOnItemClickListener(new PopupItemClickListener(this));
        subMenuPopup = new CouiPopupWindow(context);
        subMenuPopup.setContentView(subMenuList);
        subMenuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        subMenuPopup.setInteractive(true);
        subMenuPopup.setOnDismissListener(new PopupDismissListener(this, context));
    }

    /** Shows the sub items below the row that has them, as wide as this popup. */
    public void showSubMenu(View itemView, List<PopupItem> items) {
        subMenuItemView = itemView;
        // Clearing and refilling the bound list, then notifying, makes the reused sub adapter show
        // the new items.
        subMenuItems.clear();
        subMenuItems.addAll(items);
        subMenuAdapter.notifyDataSetChanged();
        // getWidth is this popup's current width as set by show, so the sub menu lines up with it.
        subMenuPopup.setWidth(getWidth());
        subMenuPopup.showAsDropDown(itemView);
    }

    public void setItems(List<PopupItem> items) {
        itemList.clear();
        // A null list just empties the menu; the items are copied into itemList, so later changes
        // to the caller's list are not seen.
        if (items != null) {
            itemList.addAll(items);
        }
        adapter.notifyDataSetChanged();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /** Shows the list below the anchor, as wide as its widest row; nothing to show does nothing. */
    public void show(View anchor) {
        if (anchor == null || itemList.isEmpty() || isShowing()) {
            return;
        }
        // The adapter is refreshed first so that the width measurement counts the current rows.
        adapter.notifyDataSetChanged();
        setWidth(measureContentWidth());
        showAsDropDown(anchor, 0, getOffset(AnchorOffsets.AnchorPosition.TOP));
    }

    private int measureContentWidth() {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int width = adapter.contentMinWidthWithCheckbox;
        View[] rows = new View[adapter.getViewTypeCount()];
        // Stepping by 2 measures item rows only and skips dividers. One row view per view type is
        // reused as the convertView, and the result is never below contentMinWidthWithCheckbox.
        // Example: rows 120 and 180 wide with a 150 minimum give 180.
        for (int position = 0; position < adapter.getCount(); position += 2) {
            int type = adapter.getItemViewType(position);
            rows[type] = adapter.getView(position, rows[type], listView);
            rows[type].measure(spec, spec);
            width = Math.max(width, rows[type].getMeasuredWidth());
        }
        return width + listView.getPaddingLeft() + listView.getPaddingRight();
    }
}
