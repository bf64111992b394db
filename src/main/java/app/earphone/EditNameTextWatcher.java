/*
 * Checks the name typed into the custom equalizer rename dialog after every edit. afterTextChanged
 * reads the fragment's eqList and currentEq as they are at that moment and passes the name and the
 * current EQ's id to EqIdNameMatchPredicate. From that one result it sets both the field error and
 * the Save button's state and colour.
 */
package app.earphone;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.coloros.oppopods.R;

/**
 * Watches the name field of the rename dialog: Save is enabled (theme colour) only for a
 * non-blank name that no other custom EQ uses; a taken name shows the warning on the field.
 */
public class EditNameTextWatcher implements TextWatcher {
    private final CustomEqFragment fragment;
    private final EditText editText;
    private final Button saveButton;
    private final int themeColor;

    public EditNameTextWatcher(CustomEqFragment fragment, EditText editText, Button saveButton, int themeColor) {
        this.fragment = fragment;
        this.editText = editText;
        this.saveButton = saveButton;
        this.themeColor = themeColor;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String name = editable == null ? "" : editable.toString();
        // An empty name is never checked for duplicates. While eqList or currentEq is still null,
        // no name counts as taken and no warning shows.
        boolean taken = !TextUtils.isEmpty(name) && fragment.eqList != null && fragment.currentEq != null
                && fragment.eqList.stream().anyMatch(new EqIdNameMatchPredicate(fragment.currentEq.getEqId(), name));
        editText.setError(taken ? editText.getContext().getString(R.string.melody_ui_eq_name_exist_warning) : null);
        if (saveButton != null) {
            // Only the blank check trims the name; the duplicate check uses it untrimmed. So "   "
            // shows no warning but still disables Save.
            boolean enabled = !TextUtils.isEmpty(name.trim()) && !taken;
            saveButton.setEnabled(enabled);
            // Disabled: the theme colour at 30 % opacity.
            saveButton.setTextColor(enabled ? themeColor
                    : Color.argb(0x4D, Color.red(themeColor), Color.green(themeColor), Color.blue(themeColor)));
        }
    }
}
