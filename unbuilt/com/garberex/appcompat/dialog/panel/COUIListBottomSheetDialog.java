/*
 * Presents a list of single-choice or multi-choice items in a COUIBottomSheetDialog with a
 * centered toolbar title. The Builder extends AlertDialog.Builder but sends setTitle,
 * setSingleChoiceItems and setMultiChoiceItems into its own fields, and only buildDialog turns
 * them into views. buildDialog creates the sheet, sets its content, configures the RecyclerView
 * and adapter, and attaches listener objects that receive the Builder. One Builder holds one
 * wrapper, whose sheet is replaced on every build.
 */
package com.garberex.appcompat.dialog.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.COUIRecyclerView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.widget.toolbar.COUIToolbar;

import coui.support.appcompat.R;

public class COUIListBottomSheetDialog {
    /**
     * Null until Builder.buildDialog assigns it.
     */
    COUIBottomSheetDialog sheet;

    /**
     * Does nothing if the dialog was never built.
     */
    public void dismiss() {
        if (null != sheet) {
            sheet.dismiss();
        }
    }

    /**
     * Supplied to the Builder through setActionListener and kept in its public actionListener
     * field.
     */
    public interface SheetCallback {

        void onStateChange();

        void onDismiss();
    }

    public static class Builder extends AlertDialog.Builder {
        private Context context;
        /**
         * The same wrapper is returned by every buildDialog call on this Builder.
         */
        COUIListBottomSheetDialog bottomSheet = new COUIListBottomSheetDialog();
        private CharSequence[] itemSummaries;
        public SheetCallback actionListener;
        /**
         * Title of the dialog.
         */
        private CharSequence title;
        /**
         * The last choice setter called decides this flag.
         */
        boolean isMultiChoice = false;
        /**
         * Selection flags for multi-choice dialogs.
         */
        public boolean[] checkedItems;

        private View contentView;
        /**
         * The items for the dialog to show.
         */
        private CharSequence[] items;
        /**
         * The index of the item that should be checked initially.
         */
        public int selectedIndex = -1;
        /**
         * The callback to call when an item is selected.
         */
        public DialogInterface.OnClickListener clickListener;

        /**
         * The callback to call when an item is selected.
         */
        public DialogInterface.OnMultiChoiceClickListener multiChoiceListener;

        private boolean navBarAnimated;
        private int navBarColor;

        public Builder(Context context) {
            super(context);
            // The layout is inflated at construction, so buildDialog can find the toolbar and list
            // inside it.
            initContentView(context);
        }

        @Override
        public AlertDialog.Builder setTitle(CharSequence title) {
            // Only stores the title; super.setTitle is not called, so the text appears solely on
            // the toolbar built in buildDialog.
            setDialogTitle(title);
            return this;
        }

        private void initContentView(Context context) {
            this.context = context;
            contentView = LayoutInflater.from(this.context).inflate(R.layout.coui_list_bottom_sheet_dialog_layout,
                    null);
        }

        public Builder setDialogTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public COUIListBottomSheetDialog buildDialog() {
            // A new sheet is created on each call. Content is set before the findViewById lookups
            // so the list and the toolbar can be found, and the navigation bar settings are
            // applied before the dialog is shown.
            bottomSheet.sheet = new COUIBottomSheetDialog(context, R.style.DefaultBottomSheetDialog);
            bottomSheet.sheet.setContentView(contentView);
            bottomSheet.sheet.setNavBarAnimated(navBarAnimated);
            bottomSheet.sheet.setNavBarColor(navBarColor);

            COUIRecyclerView selectableListView =  bottomSheet.sheet.findViewById(R.id.select_dialog_listview);
            LinearLayoutManager layout = new LinearLayoutManager(context);
            layout.setOrientation(RecyclerView.VERTICAL);
            selectableListView.setLayoutManager(layout);
            // Disabling the item animator avoids change animations when checked rows are rebound.
            selectableListView.setItemAnimator(null);

            COUIToolbar toolbar = bottomSheet.sheet.findViewById(R.id.toolbar);
            toolbar.setTitle(title);
            toolbar.setIsTitleCenterStyle(true);
            ChoiceListAdapter choiceListAdapter;
            // Multi-choice adds save and cancel menu actions and gives the adapter checkedItems
            // with index -1. Single choice gives the adapter selectedIndex instead.
            if (isMultiChoice) {
                toolbar.inflateMenu(R.menu.edit_text_preference_dialog_menu);
                MenuItem saveItem = toolbar.getMenu().findItem(R.id.menu_save);
                MenuItem cancelItem = toolbar.getMenu().findItem(R.id.menu_cancel);
                cancelItem.setOnMenuItemClickListener(new CancelMenuClickListener(this));
                saveItem.setOnMenuItemClickListener(new SaveMenuClickListener(this));
                choiceListAdapter =  new ChoiceListAdapter(context,
                        R.layout.coui_select_dialog_multichoice, items, itemSummaries, -1, checkedItems, true);
            } else {
                choiceListAdapter =  new ChoiceListAdapter(context,
                        R.layout.coui_select_dialog_singlechoice, items, itemSummaries, selectedIndex);
            }
            selectableListView.setAdapter(choiceListAdapter);
            // The listener receives the Builder, so it can read clickListener, multiChoiceListener
            // and checkedItems at click time.
            choiceListAdapter.setOnItemClickListener(new AdapterSelectListener(this));
            return bottomSheet;
        }

        public Dialog getDialog() {
            // Returns null before buildDialog has run.
            return bottomSheet.sheet;
        }

        @Override
        public AlertDialog.Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                                            DialogInterface.OnClickListener listener) {
            // Redirected to this Builder's fields; super is not called, so AlertDialog's own list
            // stays unset.
            setSingleChoiceOptions(items, checkedItem, listener);
            return this;
        }

        public Builder setItemSummaries(CharSequence[] itemSummaries) {
            this.itemSummaries = itemSummaries;
            return this;
        }

        public Builder setActionListener(SheetCallback callback) {
            actionListener = callback;
            return this;
        }

        @Override
        @NonNull
        public AlertDialog.Builder setMultiChoiceItems(
                @Nullable CharSequence[] items,
                @Nullable boolean[] checkedItems,
                @Nullable final DialogInterface.OnMultiChoiceClickListener listener) {
            // Same redirection as for single choice.
            setMultiChoiceOptions(items, checkedItems, listener);
            return this;
        }

        public Builder setMultiChoiceOptions(@Nullable CharSequence[] items,
                                             @Nullable boolean[] checkedItems,
                                             @Nullable DialogInterface.OnMultiChoiceClickListener listener) {
            this.items = items;
            this.checkedItems = checkedItems;
            // Switches the build to multi-choice. setSingleChoiceOptions switches it back, and
            // whichever is called last wins.
            this.isMultiChoice = true;
            this.multiChoiceListener = listener;
            return this;
        }

        public Builder setSingleChoiceOptions(CharSequence[] items, int checkedItem,
                                              DialogInterface.OnClickListener listener) {
            this.items = items;
            this.clickListener = listener;
            this.selectedIndex = checkedItem;
            this.isMultiChoice = false;
            return this;
        }
    }

}
