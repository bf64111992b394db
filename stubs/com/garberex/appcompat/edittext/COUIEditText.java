// Stands in for the vendor UI library's COUIEditText (an AppCompatEditText with an optional error state).
package com.garberex.appcompat.edittext;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class COUIEditText extends AppCompatEditText {
    private boolean errorState;
    private Integer boxStrokeColor;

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

    /** The outline colour of the input box (tints the field's background). */
    public void setBoxStrokeColor(int color) {
        boxStrokeColor = color;
        setSupportBackgroundTintList(ColorStateList.valueOf(color));
    }

    public int getBoxStrokeColor() {
        if (boxStrokeColor != null) {
            return boxStrokeColor;
        }
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(androidx.appcompat.R.attr.colorControlActivated, value, true)) {
            return value.resourceId != 0 ? getContext().getColor(value.resourceId) : value.data;
        }
        return getCurrentTextColor();
    }
}
