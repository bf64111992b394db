// Stands in for the vendor UI library's COUICheckBox: a check box with three states
// (unselected, partly selected, all selected), used as a "select all" box.
package com.garberex.appcompat.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class COUICheckBox extends AppCompatCheckBox {
    public static final int SELECT_NONE = 0;
    public static final int SELECT_PART = 1;
    public static final int SELECT_ALL = 2;

    /** Told whenever the state changes, by a click or by {@link #setState}. */
    public interface OnStateChangeListener {
        void onStateChanged(COUICheckBox checkBox, int state);
    }

    private int state = SELECT_NONE;
    private OnStateChangeListener stateChangeListener;
    private boolean broadcasting;

    public COUICheckBox(Context context) {
        super(context);
    }

    public COUICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.stateChangeListener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int newState) {
        if (newState != SELECT_NONE && newState != SELECT_PART && newState != SELECT_ALL) {
            throw new IllegalArgumentException("state " + newState);
        }
        if (state == newState) {
            return;
        }
        state = newState;
        super.setChecked(newState == SELECT_ALL);
        refreshDrawableState();
        if (broadcasting) {
            return;
        }
        broadcasting = true;
        if (stateChangeListener != null) {
            stateChangeListener.onStateChanged(this, state);
        }
        broadcasting = false;
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // The super constructor calls setChecked before fields are ready; state starts at 0 then.
        setState(checked ? SELECT_ALL : SELECT_NONE);
    }

    @Override
    public boolean isChecked() {
        return state == SELECT_ALL;
    }

    @Override
    public void toggle() {
        // A partly selected box becomes fully selected on click.
        setState(state == SELECT_ALL ? SELECT_NONE : SELECT_ALL);
    }
}
