// Stands in for the vendor UI library's COUIEditText (an AppCompatEditText with an optional error state).
package com.garberex.appcompat.edittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class COUIEditText extends AppCompatEditText {
    private boolean errorState;

    public COUIEditText(Context context) {
        super(context);
    }

    public COUIEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Marks the field as holding an invalid value (the error text goes through {@link #setError}). */
    public void setErrorState(boolean error) {
        this.errorState = error;
        if (!error) {
            setError(null);
        }
        refreshDrawableState();
    }

    public boolean isErrorState() {
        return errorState;
    }
}
