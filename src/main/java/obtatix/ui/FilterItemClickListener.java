/*
 * Handles a tap in the list fragment's filter popup. When the tapped PopupItem differs from the
 * one in selectedItem, it moves the checked flag to it and stores the position in mFilterIndex. It
 * then sets the filter label and passes updateDressList either the whole mDressList (position 0)
 * or a new list of the items whose getSupportPop (1) or getSupportTone (2) is true. If adding
 * dresses is supported, enabled and allowed, the add button is hidden for position 2 and shown for
 * the other positions. Every tap ends by dismissing the popup if it is showing.
 */
package obtatix.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.popup.PopupItem;
import app.popup.SelectionMenuHelper;

import btsdk.util.BtsdkUtils;

import com.coloros.oppopods.R;

import java.util.ArrayList;

import ref.ObjectHolder;

public final class FilterItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Its itemList is indexed by the clicked position, so the item order must match the 0/1/2
     * filter cases below.
     */
    public final SelectionMenuHelper popup;
    /**
     * Holds the currently checked PopupItem; it is read and replaced here, so whoever passed it in
     * sees each new selection through the same holder.
     */
    public final ObjectHolder selectedItem;
    public final ObtaTixListFragment filterFragment;

    public FilterItemClickListener(SelectionMenuHelper selectionMenuHelper, ObjectHolder selectItem, ObtaTixListFragment obtaTixListFragment) {
        this.popup = selectionMenuHelper;
        this.selectedItem = selectItem;
        this.filterFragment = obtaTixListFragment;
    }

    /**
     * Positions other than 0, 1 and 2 still move the check mark and set mFilterIndex, but they
     * leave the label and list alone and take the non-2 add-button branch.
     */
    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        SelectionMenuHelper selectionMenuHelper = this.popup;
        ObjectHolder selectItem = this.selectedItem;
        ObtaTixListFragment obtaTixListFragment = this.filterFragment;
        int ignored = ObtaTixListFragment.DEFAULT_INT;
        BtsdkUtils.checkParameterNotNull(selectionMenuHelper, "$this_apply");
        BtsdkUtils.checkParameterNotNull(selectItem, "$selectItem");
        BtsdkUtils.checkParameterNotNull(obtaTixListFragment, "this$0");
        // Tapping the item that is already selected skips every update and only closes the popup
        // at the end.
        if (!BtsdkUtils.areEqual(selectionMenuHelper.itemList.get(position), selectItem.value)) {
            obtaTixListFragment.mFilterIndex = position;
            ((PopupItem) selectItem.value).checked = false;
            // The previous item is unchecked first, so only the new item stays checked, as long as
            // the previous one was the only checked item before.
            selectionMenuHelper.itemList.get(position).checked = true;
            Object selected = selectionMenuHelper.itemList.get(position);
            BtsdkUtils.checkExpressionNotNull(selected, "get(...)");
            selectItem.value = selected;
            if (position == 0) {
                TextView textView = obtaTixListFragment.mCurrentFilterTv;
                if (textView != null) {
                    textView.setText(obtaTixListFragment.getString(R.string.melody_ui_personal_dress_filter_all));
                    // With an empty mDressList, updateDressList is not called and the list shown
                    // before stays on screen.
                    if (obtaTixListFragment.mDressList.size() > 0) {
                        obtaTixListFragment.updateDressList(obtaTixListFragment.mDressList);
                    }
                } else {
                    // throwUninitialized is expected to throw with the field name; the throw null
                    // after it still ends the branch, with a NullPointerException, if it returns.
                    BtsdkUtils.throwUninitialized("mCurrentFilterTv");
                    throw null;
                }
            } else if (position == 1) {
                TextView textView2 = obtaTixListFragment.mCurrentFilterTv;
                if (textView2 != null) {
                    textView2.setText(obtaTixListFragment.getString(R.string.melody_ui_personal_dress_filter_pop));
                    if (obtaTixListFragment.mDressList.size() > 0) {
                        // 只保留支持弹窗的装扮
                        Iterable dressList = obtaTixListFragment.mDressList;
                        // A new list is built so mDressList keeps every item and position 0 can
                        // show them all again. Example: A(pop), B(tone), C(pop, tone) give [A, C]
                        // here and [B, C] for position 2.
                        ArrayList list = new ArrayList<>();
                        for (Object dress : dressList) {
                            if (((ObtaTixItem) dress).getSupportPop()) {
                                list.add(dress);
                            }
                        }
                        obtaTixListFragment.updateDressList(list);
                    }
                } else {
                    BtsdkUtils.throwUninitialized("mCurrentFilterTv");
                    throw null;
                }
            } else if (position == 2) {
                TextView textView3 = obtaTixListFragment.mCurrentFilterTv;
                if (textView3 != null) {
                    textView3.setText(obtaTixListFragment.getString(R.string.melody_ui_personal_dress_filter_tone));
                    if (obtaTixListFragment.mDressList.size() > 0) {
                        // 只保留支持提示音的装扮
                        Iterable dressList = obtaTixListFragment.mDressList;
                        ArrayList list = new ArrayList<>();
                        for (Object dress : dressList) {
                            if (((ObtaTixItem) dress).getSupportTone()) {
                                list.add(dress);
                            }
                        }
                        obtaTixListFragment.updateDressList(list);
                    }
                } else {
                    BtsdkUtils.throwUninitialized("mCurrentFilterTv");
                    throw null;
                }
            }
            // Unless all three flags are true, the add button and hint keep whatever visibility
            // they had.
            if (obtaTixListFragment.mAddDressSupported && obtaTixListFragment.mAddDressEnabled && obtaTixListFragment.mAddDressAllowed) {
                if (position == 2) {
                    ImageButton imageButton = obtaTixListFragment.mAddDressBtn;
                    if (imageButton != null) {
                        // 8 is View.GONE, so the add button also gives up its layout space while
                        // the tone filter is active.
                        imageButton.setVisibility(8);
                    } else {
                        BtsdkUtils.throwUninitialized("mAddDressBtn");
                        throw null;
                    }
                    View view2 = obtaTixListFragment.mAddDressHintLayout;
                    if (view2 != null) {
                        // The hint is made INVISIBLE (4) only when it is VISIBLE (0), so a hint
                        // that is already GONE stays gone.
                        if (view2.getVisibility() == 0) {
                            View view3 = obtaTixListFragment.mAddDressHintLayout;
                            if (view3 != null) {
                                view3.setVisibility(4);
                            } else {
                                BtsdkUtils.throwUninitialized("mAddDressHintLayout");
                                throw null;
                            }
                        }
                    } else {
                        BtsdkUtils.throwUninitialized("mAddDressHintLayout");
                        throw null;
                    }
                } else {
                    ImageButton imageButton2 = obtaTixListFragment.mAddDressBtn;
                    if (imageButton2 != null) {
                        imageButton2.setVisibility(0);
                    } else {
                        BtsdkUtils.throwUninitialized("mAddDressBtn");
                        throw null;
                    }
                    View view4 = obtaTixListFragment.mAddDressHintLayout;
                    if (view4 != null) {
                        // Only a hint that the tone filter made INVISIBLE is restored; a GONE hint
                        // is left alone.
                        if (view4.getVisibility() == 4) {
                            View view5 = obtaTixListFragment.mAddDressHintLayout;
                            if (view5 != null) {
                                view5.setVisibility(0);
                            } else {
                                BtsdkUtils.throwUninitialized("mAddDressHintLayout");
                                throw null;
                            }
                        }
                    } else {
                        BtsdkUtils.throwUninitialized("mAddDressHintLayout");
                        throw null;
                    }
                }
            }
        }
        // This is reached on every tap, including a repeat of the selected item.
        PopupWindow popupWindow = obtaTixListFragment.mCheckablePopupWindow;
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                SelectionMenuHelper selectionMenuHelper2 = obtaTixListFragment.mCheckablePopupWindow;
                if (selectionMenuHelper2 != null) {
                    selectionMenuHelper2.dismiss();
                } else {
                    BtsdkUtils.throwUninitialized("mCheckablePopupWindow");
                    throw null;
                }
            }
        } else {
            BtsdkUtils.throwUninitialized("mCheckablePopupWindow");
            throw null;
        }
    }
}
