/*
 * install binds the context and owning item, and takes the group's mode type, the position and the
 * summary as the current value. initAdapter builds a SingleChoiceAdapter that reports clicks to
 * this listener, and show opens the dialog. The row listener then runs the notify, update and save
 * steps and posts a ModeChangeEvent, whose constructor resolves the chosen title to a child mode.
 * Calling show before install and initAdapter only logs.
 */
package ge;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.garberex.appcompat.dialog.app.AlertDialogBuilder;

import java.util.List;

import diagnosis.ProductConfig;
import diagnosis.ValueHolder;
import noisereduction.NoiseReductionSelectItem;
import select.OptionAdapter;
import select.SingleChoiceAdapter;
import util.Logger2;

/**
 * Single-choice popup of the noise-reduction sub-modes of one mode group (a child list of the
 * noise-reduction item). The rows' shared click listener (SwitchClickListener case 6) reports the
 * chosen title here; the choice is then posted as a ModeChangeEvent that the owning item applies.
 */
public class NoiseModePopup implements OptionAdapter.OnOptionSelectListener {
    private static final String TAG = "NoiseModePopup";

    /** A chosen sub-mode: its title and mode type. */
    public static final class Selection {
        public final String title;
        public final int modeType;

        public Selection(String title, int modeType) {
            this.title = title;
            this.modeType = modeType;
        }
    }

    /** Posted when a row was chosen; key is the tag of the popup that posted it. */
    public static final class ModeChangeEvent extends ValueHolder<String> {
        public final boolean changed;
        public final String modeName;
        public final int position;
        public final NoiseModePopup popup;
        public final String key;
        /** Mode type of the group the popup lists. */
        public final int modeType;
        /** The chosen sub-mode, null when the title matches none. */
        public final Selection select;
        public final Fragment fragment;

        /**
         * Apart from changed, modeName and position, every field is copied from the popup at
         * construction, so the event keeps the tag, group type and fragment the popup had when it
         * was posted.
         */
        public ModeChangeEvent(boolean changed, String modeName, int position, NoiseModePopup popup) {
            super(modeName);
            this.changed = changed;
            this.modeName = modeName;
            this.position = position;
            this.popup = popup;
            this.key = popup.tag;
            this.modeType = popup.groupModeType;
            this.select = popup.findSelection(modeName);
            this.fragment = popup.fragment;
        }
    }

    public CharSequence[] entries;
    /**
     * Row values passed to the adapter and matched by findSelection; index i must line up with
     * child mode i of the item's mode.
     */
    public CharSequence[] titles;
    public CharSequence[] summaries;
    public CharSequence summary;
    public String title;
    public TextView titleView;
    public String tag;
    public boolean dismissOnTouchOutside = true;
    public SingleChoiceAdapter optionAdapter;
    /** Title of the chosen row. */
    public String currentValue;
    /**
     * Stays -1 until install copies the item's position or updateSelectionState finds a match.
     */
    public int position = -1;
    public int groupModeType;
    public Fragment fragment;

    private Context mContext;
    private NoiseReductionSelectItem mItem;
    private AlertDialog mDialog;

    /** Binds the popup to the item it belongs to (context and mode group). */
    public void install(Context context, NoiseReductionSelectItem item) {
        mContext = context;
        mItem = item;
        // An item without a mode gives group type 0.
        groupModeType = item.getMode() != null ? item.getMode().getModeType() : 0;
        if (item.getPosition() != null) {
            position = item.getPosition();
        }
        // The displayed summary seeds the current choice, so the adapter opens with that row
        // checked.
        if (summary != null) {
            currentValue = summary.toString();
        }
    }

    public SingleChoiceAdapter getAdapter() {
        return optionAdapter;
    }

    /** Builds the row adapter (entries, titles as values, summaries) with the current choice. */
    public void initAdapter() {
        // Called before install, this builds no adapter, and show() later refuses to open.
        if (mContext == null) {
            return;
        }
        // Titles are the values here, so currentValue must equal a title for a row to show as
        // checked.
        optionAdapter = new SingleChoiceAdapter(mContext, entries, titles, summaries, currentValue);
        optionAdapter.listener = this;
    }

    /** Index of the current choice in entries, -1 when none. */
    public int getCheckedItem() {
        if (entries == null || currentValue == null) {
            return -1;
        }
        for (int i = 0; i < entries.length; i++) {
            // TextUtils.equals compares the characters, so a String and another CharSequence with
            // the same text match.
            if (TextUtils.equals(entries[i], currentValue)) {
                return i;
            }
        }
        return -1;
    }

    /** Routes row clicks of the adapter to this popup. */
    public void assignEvent() {
        if (optionAdapter != null) {
            optionAdapter.listener = this;
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }

    public void show() {
        if (mContext == null || optionAdapter == null) {
            Logger2.log(5, TAG, "show before install/initAdapter");
            return;
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(mContext);
        builder.setTitle(title);
        // The listener is null because clicks are handled by the adapter's own listener, set in
        // initAdapter or assignEvent.
        builder.setAdapter(optionAdapter, null);
        mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
        mDialog.show();
        // The title view is looked up after show(), once the dialog's content view exists.
        titleView = mDialog.findViewById(androidx.appcompat.R.id.alertTitle);
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /** A row was chosen (called by the rows' click listener before the event is posted). */
    public void notifyModeSelected(String item) {
        Logger2.debug(TAG, "notifyModeSelected " + item);
    }

    public void updateSelectionState(String item) {
        // The position is recomputed from currentValue, so it reflects the new row only after
        // saveSelection has stored it.
        position = getCheckedItem();
    }

    public void updateDisplay(String item) {
        summary = item;
    }

    /** The choice is made: the popup closes. */
    public void saveSelection(String item) {
        currentValue = item;
        Dialog dialog = mDialog;
        if (dialog != null && dialog.isShowing()) {
            // Only a showing dialog is dismissed; the choice is stored either way.
            dialog.dismiss();
        }
    }

    /**
     * Finds the chosen title's index in titles and returns the child mode at that index. For
     * example, titles [A, B, C] with two children and "B" yield child 1's mode type, while "C"
     * (index 2) or an unknown title yields null.
     */
    Selection findSelection(String chosenTitle) {
        if (mItem == null || mItem.getMode() == null || chosenTitle == null) {
            return null;
        }
        List<ProductConfig.NoiseReductionMode> children = mItem.getMode().getChildrenMode();
        if (children == null || titles == null) {
            return null;
        }
        int index = -1;
        for (int i = 0; i < titles.length; i++) {
            if (TextUtils.equals(titles[i], chosenTitle)) {
                index = i;
                break;
            }
        }
        if (index < 0 || index >= children.size()) {
            return null;
        }
        return new Selection(chosenTitle, children.get(index).getModeType());
    }
}
