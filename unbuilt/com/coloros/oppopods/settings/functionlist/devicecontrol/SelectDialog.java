/*
 * Base for bottom-sheet pickers tied to a Preference. Clicking the preference loads limits, builds
 * the dialog once and shows it. Subclasses supply the list adapter, the rollback in applySelection
 * and the limits. The base inflates one content view, keeps the option arrays and the image and
 * label views, and reports a committed value to the preference change listener before dismissing.
 * A caller that sets confirmed before dismissing keeps the dismiss listener from calling
 * applySelection; any other dismissal runs it.
 */
package com.coloros.oppopods.settings.functionlist.devicecontrol;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.Preference;

import b.h.a.d.b_2;

import com.coloros.oppopods.R;
import com.coloros.oppopods.utils.AccessibilityUtil;
import com.garberex.appcompat.dialog.panel.COUIListBottomSheetDialog;

/**
 * coui style dialog related to View
 */
public abstract class SelectDialog implements SelectionEvents.ItemClickListener {

    protected Context context;
    protected View contentView;
    protected ListView listView;
    protected View confirmButton;
    protected View cancelButton;
    protected ImageView largeImageView;
    protected ImageView iconImageView;
    protected TextView primaryLabelView;
    protected TextView secondaryLabelView;
    protected COUIListBottomSheetDialog.Builder dialogBuilder;
    protected Dialog dialog;
    protected SelectListener selectListener;

    /**
     * Parallel arrays indexed by option position; SingleSelectDialog matches values against
     * entries and reads the other arrays at the same index.
     */
    protected CharSequence[] entries;
    protected CharSequence[] entryValues;
    protected CharSequence[] summaries;
    protected CharSequence[] primaryLabels;
    protected CharSequence[] secondaryLabels;
    protected Integer[] iconResIds;
    protected Integer[] imageResIds;
    /**
     * Description text captured on confirm, which MultiSelectDialog's applySelection writes back
     * into the description view.
     */
    protected String selectedValue;
    protected View imageContainer;
    /**
     * Set just before a deliberate dismiss and cleared by the dismiss listener after every close.
     */
    protected boolean confirmed;
    protected int titleResId;
    protected String title;

    private Preference preference;
    private Preference.OnPreferenceChangeListener changeListener;
    private TextView descriptionView;
    private TextView titleView;

    /**
     * setPreference runs before initViews. This works because the click listener only touches the
     * views later, at click time.
     */
    public SelectDialog(Context context, Preference preference) {
        this.context = context;
        setPreference(preference);
        initViews();
    }

    private void bindPreferenceClick() {
        if (preference != null) {
            preference.setOnPreferenceClickListener(preference -> {
                // The dialog is built once and reused. loadLimits runs before every show, so
                // limits are read again each time, and before the first build, so the adapter
                // gets them.
                loadLimits();
                // Built on the first click; later clicks reuse the same Dialog, adapter and views.
                if (dialog == null) {
                    buildDialog();
                }
                dialog.show();
                return true;
            });
        }
    }

    private void buildDialog() {
        dialogBuilder.c();
        dialog = dialogBuilder.d();

        // A non-empty title string wins over titleResId; with neither set, the title view keeps
        // its layout text.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else if (titleResId != 0) {
            titleView.setText(titleResId);
        }
        // Checked once at build time; since the dialog is reused, a later change to the bold-text
        // setting is not picked up.
        if (AccessibilityUtil.isBoldTextEnabled()) {
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // The click handler calls loadLimits before this, so subclass limits are already set when
        // the adapter is created.
        BaseAdapter adapter = createAdapter();
        listView.setAdapter(adapter);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        // Any exception from this window call is caught so the dialog still shows.
        try {
            b_2.a(window, true);
        } catch (Exception e) {
        }

        dialog.setOnDismissListener(dialog -> {
            // An unconfirmed close rolls the subclass back to its saved selection; resetting the
            // flag readies the next show.
            if (!confirmed) {
                applySelection();
            }
            confirmed = false;
        });
    }

    private void initViews() {
        dialogBuilder = new COUIListBottomSheetDialog.Builder(context);
        contentView = LayoutInflater.from(context).inflate(getLayoutResId(), null);
        listView = contentView.findViewById(2131296441);
        descriptionView = contentView.findViewById(R.id.text_indicator);
        titleView = contentView.findViewById(R.id.text_title);
        confirmButton = contentView.findViewById(R.id.button_positive);
        cancelButton = contentView.findViewById(R.id.button_negative);
        largeImageView = contentView.findViewById(R.id.image_device);
        iconImageView = contentView.findViewById(R.id.icon_device);
        primaryLabelView = contentView.findViewById(R.id.label_primary);
        secondaryLabelView = contentView.findViewById(R.id.label_secondary);
        imageContainer = contentView.findViewById(R.id.image_container);
    }

    public void setSummaries(CharSequence[] summaries) {
        this.summaries = summaries;
    }

    public void setImageResIds(Integer[] imageResIds) {
        this.imageResIds = imageResIds;
    }

    public void setSecondaryLabels(String[] secondaryLabels) {
        this.secondaryLabels = secondaryLabels;
    }

    public String getDescription() {
        // Null when the layout lacks the indicator view; otherwise the current text, possibly
        // empty.
        return descriptionView != null ? descriptionView.getText().toString() : null;
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Null or empty text hides the view. When applySelection is true, the text is also stored as
     * selectedValue so a later rollback shows it again.
     */
    public void updateDescription(String string, boolean applySelection) {
        if (!TextUtils.isEmpty(string)) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(string);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        if (applySelection) {
            selectedValue = string;
        }
    }

    /**
     * Also updates the title view at once, since the dialog may already be built; buildDialog
     * still prefers a non-empty title string.
     */
    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
        if (titleView != null) {
            titleView.setText(titleResId);
        }
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
    }

    public void setPrimaryLabels(String[] primaryLabels) {
        this.primaryLabels = primaryLabels;
    }

    public void setIconResIds(Integer[] iconResIds) {
        this.iconResIds = iconResIds;
    }

    /**
     * The listener hears the value first, then the dismiss fires the dismiss listener. The dialog
     * must already be built here.
     */
    protected void commitValue(Object value) {
        if (changeListener != null) {
            changeListener.onPreferenceChange(preference, value);
        }
        dialog.dismiss();
    }

    abstract BaseAdapter createAdapter();

    /**
     * Runs on cancel and on any close not flagged as confirmed, restoring the last committed
     * state.
     */
    abstract void applySelection();

    /**
     * Runs on every preference click, before the dialog is built or shown.
     */
    abstract void loadLimits();

    /**
     * Installs the show-on-click listener on the given preference; a null preference gets none.
     */
    public void setPreference(Preference preference) {
        this.preference = preference;
        bindPreferenceClick();
    }

    public void setChangeListener(Preference.OnPreferenceChangeListener listener) {
        this.changeListener = listener;
    }

    public void setSelectListener(SelectListener listener) {
        this.selectListener = listener;
    }

    private int getLayoutResId() {
        return R.layout.select_dialog_layout;
    }

    public interface SelectListener {
        /**
         * apply tells the listener whether the click was accepted as a change (false when it was
         * refused).
         */
        void onSelected(String value, boolean apply);
    }
}
