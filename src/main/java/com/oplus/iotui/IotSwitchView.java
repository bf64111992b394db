/*
 * Builds a vertical tile with an icon above a name on a rounded background. While on, the tile has
 * the selected colour and white content; while off, a faint background and dark content. A tap
 * computes the opposite of checkedValue and passes it to both listeners without changing the tile.
 * The owner then calls setSwitchState, which sets the drawn state, the value the next tap inverts,
 * and whether taps are accepted. busy lets the owner block taps while a change is still pending.
 */
package com.oplus.iotui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tile switch of the IoT card: icon over a name on a rounded background that takes the selected
 * colour while the switch is on. A tap does not flip the tile itself; it asks the listeners for the
 * opposite state, and the owner applies the result through {@link #setSwitchState}.
 */
public class IotSwitchView extends LinearLayout {
    /** Asked for the new state after a tap. */
    public interface OnCheckedListener {
        void onCheckedChanged(boolean checked);
    }

    /** Told about a tap together with the requested state. */
    public interface OnSwitchListener {
        void onSwitch(boolean isChecked);
    }

    private static final int DEFAULT_SELECTED_COLOR = 0xFF2D7DF6;
    private static final int IDLE_COLOR = 0x0F000000;

    public final ImageView iconView;
    public final TextView nameView;
    private final GradientDrawable background = new GradientDrawable();
    public OnCheckedListener checkedListener;
    public OnSwitchListener switchListener;
    /** Current state; null until the owner first sets one (then a tap asks for true). */
    public Boolean checkedValue;
    /** While a state change is in progress taps are ignored. */
    public boolean busy;
    /**
     * The background colour while on; setSelectedColor repaints at once.
     */
    private int selectedColor = DEFAULT_SELECTED_COLOR;
    /**
     * The drawn state, kept apart from checkedValue so the owner can show one state while
     * reporting another on the next tap.
     */
    private boolean on;

    public IotSwitchView(Context context) {
        this(context, null);
    }

    public IotSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        int pad = (int) (8 * density);
        setPadding(pad, pad, pad, pad);
        background.setCornerRadius(12 * density);
        background.setColor(IDLE_COLOR);
        setBackground(background);
        iconView = new ImageView(context);
        int size = (int) (28 * density);
        addView(iconView, new LayoutParams(size, size));
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        nameView.setTextSize(12);
        addView(nameView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> {
            // Both setEnabled(false), as called from setSwitchState, and the busy flag swallow the
            // tap before any listener runs.
            if (!isEnabled() || busy) {
                return;
            }
            boolean requested = !(checkedValue != null && checkedValue);
            // Both listeners get the same requested value, checkedListener first. Nothing changes
            // here, so if no listener acts, the tile stays as it was.
            if (checkedListener != null) {
                checkedListener.onCheckedChanged(requested);
            }
            if (switchListener != null) {
                switchListener.onSwitch(requested);
            }
        });
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        this.checkedListener = listener;
    }

    public void setOnSwitchListener(OnSwitchListener listener) {
        this.switchListener = listener;
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
    }

    /** Shows {@code icon} when given, otherwise loads the picture behind {@code uri}. */
    public void setIconUri(String uri, Drawable icon) {
        if (icon != null) {
            iconView.setImageDrawable(icon);
        } else if (uri != null && !uri.isEmpty()) {
            iconView.setImageURI(Uri.parse(uri));
        }
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
        refreshBackground();
    }

    /**
     * @param state   true draws the tile in the selected colour
     * @param enabled whether taps are taken
     * @param checked the switch value reported to the listeners on the next tap
     */
    public void setSwitchState(boolean state, boolean enabled, boolean checked) {
        this.on = state;
        this.checkedValue = checked;
        setEnabled(enabled);
        // A disabled tile is drawn at 30 % opacity.
        setAlpha(enabled ? 1f : 0.3f);
        refreshBackground();
    }

    private void refreshBackground() {
        background.setColor(on ? selectedColor : IDLE_COLOR);
        // Text and icon turn white on the selected colour and stay dark on the idle one.
        nameView.setTextColor(on ? 0xFFFFFFFF : 0xD9000000);
        iconView.setColorFilter(on ? 0xFFFFFFFF : 0xD9000000);
    }
}
