/*
 * Shows the same device and battery display as DisplayItemView but inflates a different layout and
 * sizes the device image by screen size class. It avoids the parent's own inflation by passing 3
 * to the four-argument parent constructor, then inflates and adds its own view.
 */
package com.coloros.oppopods.connectiondialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.coloros.oppopods.DeviceConnection;
import com.heytap.mydevices.sdk.R;
import com.coloros.oppopods.utils.ScreenUtils;

public class DisplayItemBoxView extends DisplayItemView implements DeviceConnection.ConnectionListener {
    public DisplayItemBoxView(Context context) {
        this(context, null);
    }

    private void updateBoxWidth() {
        // Picks the image width in pixels from the screen size type: 0 gives 312, 1 gives 468, 2
        // gives 624. Any other type keeps the width the layout already had.
        ViewGroup.LayoutParams p = deviceImage.getLayoutParams();
        int type = ScreenUtils.getScreenSizeType(context);
        switch (type) {
            case 0:
                p.width = 312;
                break;
            case 1:
                p.width = 468;
                break;
            case 2:
                p.width = 624;
                break;
        }
        deviceImage.setLayoutParams(p);
    }

    public DisplayItemBoxView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisplayItemBoxView(Context context, AttributeSet attrs, int defStyle) {
        // The value 3 makes the parent constructor return before calling createView, so only the
        // createView call below runs and the view is added once.
        super(context, attrs, defStyle, 3);
        final View view = createView(context);
        addView(view);
    }

    @Override
    View createView(Context context) {
        // context must be set first, because updateBoxWidth reads it for the screen size type.
        this.context = context;
        View view = LayoutInflater.from(context).inflate(2131492985, null);
        stateContainer = view.findViewById(R.id.power_container_linear);
        powerContainer = view.findViewById(R.id.power_container);
        powerBar = view.findViewById(R.id.power_bar);
        powerText = view.findViewById(R.id.power_text);
        chargingIcon = view.findViewById(R.id.charging_icon);
        stateIcon = view.findViewById(R.id.state_icon);
        deviceImage = view.findViewById(R.id.device_image);
        animationView = view.findViewById(R.id.animation_view);
        barMaxWidth = this.context.getResources().getDimensionPixelSize(2131165925);
        // Runs after deviceImage is bound; the parent's icon sizing is not applied in this class.
        updateBoxWidth();
        return view;
    }
}
