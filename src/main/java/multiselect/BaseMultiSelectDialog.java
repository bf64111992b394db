/*
 * Presents a multi-choice list by building and showing a separate AlertDialog from its builder,
 * while this AppCompatDialog only carries state and forwards dismiss, title and summary to it. The
 * caller sets entries, values and summaries before show(). show() casts this to MultiSelectDialog,
 * wires a MultiSelectAdapter over its pendingValues and attaches a DismissListener of type 0. That
 * listener calls applyChanges() on any dismissal not already marked handled, then resets the flag,
 * so each close applies changes at most once. Title and summary may be set before show(); only the
 * summary also updates a dialog already shown.
 */
package multiselect;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDialog;
import androidx.preference.Preference;

import com.coloros.oppopods.R;

import navigation.MelodyUiManager;

public abstract class BaseMultiSelectDialog extends AppCompatDialog implements ChoiceAdapter.ChoiceOwner {
    public androidx.appcompat.app.AlertDialog alertDialog;
    public com.garberex.appcompat.dialog.app.AlertDialogBuilder builder;
    public ChoiceCallback callback;
    public Context context;
    public CharSequence[] entries;
    public CharSequence[] entrySummaries;
    public CharSequence[] entryValues;
    /**
     * The negative button handler sets this to true before it applies changes, so the dismiss
     * callback that follows skips a second applyChanges(). It is cleared after every dismissal.
     */
    public boolean handled;
    public Preference preference;
    public DialogInterface.OnClickListener negativeListener = null;
    public DialogInterface.OnClickListener positiveListener = null;
    public Preference.OnPreferenceChangeListener preferenceChangeListener;
    public String summaryText;
    public int titleResId;

    public interface ChoiceCallback {
    }

    public abstract void applyChanges();

    public BaseMultiSelectDialog(Context context, Preference preference) {
        super(context, 0);
        this.context = context;
        this.preference = preference;
        // Wide screens get the centered dialog style and others the bottom-anchored style; the
        // style stays fixed for the life of this object.
        if (MelodyUiManager.getInstance().isSw610dp(this.context)) {
            this.builder = new com.garberex.appcompat.dialog.app.AlertDialogBuilder(this.context, R.style.COUIAlertDialog_Center);
        } else {
            this.builder = new com.garberex.appcompat.dialog.app.AlertDialogBuilder(this.context, R.style.COUIAlertDialog_BottomAssignment);
        }
    }

    @Override
    public void dismiss() {
        // Only the inner AlertDialog is dismissed; before the first show(), or when it is already
        // closed, nothing happens.
        androidx.appcompat.app.AlertDialog dialog = this.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            this.alertDialog.dismiss();
        }
    }

    public void setSummary(String summary) {
        // The stored text is reused by show() and by applyChanges(), so a dialog reopened later
        // keeps the same message.
        this.summaryText = summary;
        androidx.appcompat.app.AlertDialog dialog = this.alertDialog;
        if (dialog != null) {
            dialog.setMessage(summary);
        }
    }

    @Override
    public void setTitle(int titleResId) {
        // Stored only; it takes effect at the next show(), and 0 leaves the builder's title
        // untouched.
        this.titleResId = titleResId;
    }

    @Override
    public void show() {
        // The dialog fragment calls show() again at each onStart; the dialog still showing is kept.
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            return;
        }
        if (!TextUtils.isEmpty(null)) {
            this.builder.setTitle((CharSequence) null);
        } else if (this.titleResId != 0) {
            this.builder.setTitle(this.titleResId);
        }
        if (!TextUtils.isEmpty(this.summaryText)) {
            this.builder.setMessage(this.summaryText);
        }
        this.builder.setPositiveButton(R.string.melody_ui_common_confirm, this.positiveListener);
        this.builder.setNegativeButton(R.string.melody_ui_common_cancel, this.negativeListener);
        this.builder.setOnDismissListener(new DismissListener(this, 0));
        MultiSelectDialog multiSelectDialog = (MultiSelectDialog) this;
        // The adapter receives the pendingValues set itself as checkedValues, so changes to that
        // set appear after the next refresh.
        MultiSelectAdapter mAdapter = new MultiSelectAdapter(multiSelectDialog.context, multiSelectDialog.entries, multiSelectDialog.entryValues, multiSelectDialog.entrySummaries, multiSelectDialog.pendingValues);
        multiSelectDialog.adapter = mAdapter;
        mAdapter.owner = multiSelectDialog;
        // No list click listener is passed; row taps go to the adapter's own item listener
        // instead.
        this.builder.setAdapter(mAdapter, null);
        this.alertDialog = this.builder.show();
        this.alertDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void create() {
    }
}
