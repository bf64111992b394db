/*
 * Watches the rename field: after each edit it caps the field's lines once the rename panel nears
 * its maximum height, and enables the confirm button only while the text is non-empty, marking the
 * text as changed.
 */
package app.detail;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

public class InputTextWatcher implements TextWatcher {
    public final DetailMainFragment fragment;
    /**
     * Ensures the line cap is applied at most once per watcher instance.
     */
    public boolean lineLimited;

    public InputTextWatcher(DetailMainFragment detailFragment) {
        this.fragment = detailFragment;
        this.lineLimited = false;
    }

    @Override // android.text.TextWatcher
    public void afterTextChanged(Editable editable) {
        FrameLayout view = this.fragment.renamePanel.getSheetContainer();
        // A missing sheet container counts as height 0, which only meets the limit when the
        // maximum height is within one line height of 0.
        int height = view != null ? view.getHeight() : 0;
        // The limit triggers when the panel's height comes within one line height of getMaxPanelHeight().
        if (Math.abs(height - this.fragment.renamePanel.getMaxPanelHeight()) < this.fragment.renameEditText.getLineHeight() && !this.lineLimited) {
            EditText editText = this.fragment.renameEditText;
            editText.setMaxLines(editText.getLineHeight());
            this.lineLimited = true;
        }
        // Empty text disables confirm but leaves renameTextChanged as it was, so a cleared field
        // still counts as changed if it was edited before.
        if (this.fragment.renameEditText.getText() == null || TextUtils.isEmpty(this.fragment.renameEditText.getText().toString())) {
            Button button = this.fragment.renameConfirmButton;
            if (button != null) {
                button.setEnabled(false);
                return;
            }
            return;
        }
        this.fragment.renameTextChanged = true;
        Button button2 = this.fragment.renameConfirmButton;
        if (button2 != null) {
            button2.setEnabled(true);
        }
    }

    @Override // android.text.TextWatcher
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override // android.text.TextWatcher
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
