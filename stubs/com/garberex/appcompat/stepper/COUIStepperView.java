// Stands in for the vendor UI library's COUIStepperView: "-", a number and "+"; each press moves the value
// by one unit inside [minimum, maximum].
package com.garberex.appcompat.stepper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.widget.LinearLayout;
import android.widget.TextView;

public class COUIStepperView extends LinearLayout {
    /** Told after the value changed. */
    public interface OnStepChangeListener {
        void onStepChanged(int newValue, int oldValue);
    }

    private final TextView minusView;
    private final TextView valueView;
    private final TextView plusView;
    private int value;
    private int unit = 1;
    private int minimum = 0;
    private int maximum = 9999;
    private OnStepChangeListener listener;

    public COUIStepperView(Context context) {
        this(context, null);
    }

    public COUIStepperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public COUIStepperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minusView = button("\u2212");
        valueView = new TextView(context);
        valueView.setGravity(Gravity.CENTER);
        plusView = button("+");
        addView(minusView);
        addView(valueView);
        addView(plusView);
        minusView.setOnClickListener(v -> minus());
        plusView.setOnClickListener(v -> plus());
        refresh();
    }

    private TextView button(String label) {
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        return view;
    }

    public void plus() {
        setCurrentValue(value + unit);
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    public void minus() {
        setCurrentValue(value - unit);
        performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    public int getCurrentValue() {
        return value;
    }

    public void setCurrentValue(int newValue) {
        int clamped = Math.max(minimum, Math.min(maximum, newValue));
        int old = value;
        value = clamped;
        refresh();
        if (old != clamped && listener != null) {
            listener.onStepChanged(clamped, old);
        }
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = Math.max(1, unit);
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
        setCurrentValue(value);
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
        setCurrentValue(value);
    }

    public void setOnStepChangeListener(OnStepChangeListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        valueView.setText(String.valueOf(value));
        minusView.setEnabled(isEnabled() && value > minimum);
        plusView.setEnabled(isEnabled() && value < maximum);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        refresh();
    }
}
