/*
 * Validates the record name typed into the rename field after each edit, updating the confirm
 * button, the field's stroke color and the error or hint text. The checks run in a fixed order and
 * the first match wins: a name used by another record, a whitespace-only name, more than 40
 * characters, fewer than 2 characters, and otherwise a valid name. The text is read from the input
 * field, not from the Editable passed in.
 */
package app.briromex;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import com.coloros.oppopods.R;
import com.garberex.appcompat.edittext.COUIEditText;
import com.oplus.melody.model.db.HearingEnhancementEntity;

import java.util.List;
import java.util.Locale;

public class NameInputWatcher implements TextWatcher {
    public final Button button;
    public final TextView errorView;
    public final COUIEditText input;
    public final int normalStrokeColor;
    public final HearingEnhancementDetectCompleteFragment owner;

    public NameInputWatcher(HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment, COUIEditText couiEditText, Button button, TextView textView, int strokeColor) {
        this.owner = hearingEnhancementDetectCompleteFragment;
        this.input = couiEditText;
        this.button = button;
        this.errorView = textView;
        this.normalStrokeColor = strokeColor;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        boolean nameExists = false;
        String name = this.input.getText() != null ? this.input.getText().toString() : null;
        Button button = this.button;
        if (button != null) {
            // Provisional state only; each branch below sets the button again through
            // setButtonEnabled.
            button.setEnabled(!TextUtils.isEmpty(name));
        }
        // Length counts every character, including leading and trailing spaces, so " ab " has
        // length 4.
        int length = !TextUtils.isEmpty(name) ? name.length() : 0;
        HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment = this.owner;
        List<HearingEnhancementEntity> list = hearingEnhancementDetectCompleteFragment.detectionList;
        // Another record (not the one being renamed) already uses this name.
        if (list != null && hearingEnhancementDetectCompleteFragment.detectionEntity != null) {
            for (HearingEnhancementEntity hearingEnhancementEntity : list) {
                // Skipping the record with the same uid lets a record keep its current name
                // without being flagged.
                if (!TextUtils.equals(hearingEnhancementEntity.getUid(), this.owner.detectionEntity.getUid()) && TextUtils.equals(name, hearingEnhancementEntity.getDisplayName(R.string.melody_ui_hearing_enhancement_display_named_prefix))) {
                    nameExists = true;
                    break;
                }
            }
        }
        if (nameExists) {
            // Fixed error stroke color, also used by the too-long and too-short branches.
            this.input.setBoxStrokeColor(-65536);
            HearingEnhancementDetectCompleteFragment.showNameError(this.owner, this.errorView, this.owner.getString(R.string.melody_common_gold_hearing_name_exists));
            HearingEnhancementDetectCompleteFragment.setButtonEnabled(this.owner, this.button, false);
        } else if (length > 0 && TextUtils.isEmpty(name.trim())) {
            HearingEnhancementDetectCompleteFragment.setButtonEnabled(this.owner, this.button, false);
            this.input.setBoxStrokeColor(this.normalStrokeColor);
            this.owner.updateNameHint(this.errorView, name);
        } else if (length > 40) {
            HearingEnhancementDetectCompleteFragment.showNameError(this.owner, this.errorView, this.owner.getString(R.string.melody_common_gold_hearing_name_too_long, String.format(Locale.getDefault(), "%d", Integer.valueOf(length))));
            this.input.setBoxStrokeColor(-65536);
            HearingEnhancementDetectCompleteFragment.setButtonEnabled(this.owner, this.button, false);
        } else if (length < 2) {
            HearingEnhancementDetectCompleteFragment.setButtonEnabled(this.owner, this.button, false);
            this.input.setBoxStrokeColor(-65536);
            HearingEnhancementDetectCompleteFragment.showNameError(this.owner, this.errorView, this.owner.getString(R.string.melody_common_gold_hearing_name_tips, String.format(Locale.getDefault(), "%d", Integer.valueOf(length))));
        } else {
            HearingEnhancementDetectCompleteFragment.setButtonEnabled(this.owner, this.button, true);
            this.input.setBoxStrokeColor(this.normalStrokeColor);
            this.owner.updateNameHint(this.errorView, name);
        }
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
