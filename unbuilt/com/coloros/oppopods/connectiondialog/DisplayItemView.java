/*
 * Shows one connected device as an image or animation with a battery bar, percentage text and a
 * charging icon, and listens to a DeviceConnection for changes. setConnection binds a connection,
 * derives the device name and the TWS and special-earbuds flags, draws the image through
 * updateIcon, then registers for callbacks. Power and connection callbacks end up in
 * updatePowerLevel, which clamps the level, may reread it, sizes the bar and decides whether the
 * whole item is shown. Devices flagged as TWS or special ignore the power and charging callbacks,
 * and release unregisters from the current connection.
 */
package com.coloros.oppopods.connectiondialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import battery.info.manager.BatteryInfoManager;

import com.coloros.oppopods.DeviceConnection;
import com.coloros.oppopods.OppoPodsApp;
import com.heytap.mydevices.sdk.R;
import com.coloros.oppopods.connectiondialog.VideoAnimator.AutoDecoderImageView;
import com.coloros.oppopods.device.manager.ConnectionStateManager;
import com.coloros.oppopods.device.manager.DeviceTypeUtil;
import com.coloros.oppopods.net.request.DeviceCommandSender;
import com.coloros.oppopods.utils.DeviceLogger;
import com.coloros.oppopods.utils.DeviceNameUtil;
import com.coloros.oppopods.utils.ImageNameUtils;
import com.coloros.oppopods.utils.LogUtils;
import com.coloros.oppopods.utils.ScreenUtils;
import com.coloros.oppopods.whitelist.WhitelistConfig;

import java.util.List;

/**
 * 这是一个视图类，用来展示相关信息
 */
public class DisplayItemView extends FrameLayout implements DeviceConnection.ConnectionListener {
    private static final String TAG = "DisplayItemView";

    protected Context context;

    /**
     * Set in setConnection; when true, the power and charging callbacks are ignored.
     */
    protected boolean isTwsHeadset = false;

    protected boolean isSpecialDevice = false;

    protected AutoDecoderImageView animationView;

    protected ImageView chargingIcon;

    protected DeviceConnection connection;

    protected ImageView deviceImage;

    protected String deviceName = null;

    protected ImageView powerBar;

    /**
     * This default is replaced in createView by a dimension and sets the bar's full width at 100
     * percent.
     */
    protected int barMaxWidth = 57;

    protected TextView powerText;

    protected LinearLayout stateContainer;

    protected RelativeLayout powerContainer;

    /**
     * The last level passed to updatePowerLevel, clamped there to 0..100 and replayed by
     * onConnectionStateChanged.
     */
    protected int powerLevel = 0;

    /**
     * Must be set before updateIcon runs for the animation path to be chosen; null or empty means
     * no animation.
     */
    protected List<String> animationPathList;

    protected boolean isLandscape = false;

    protected ImageView stateIcon;

    public DisplayItemView(Context context) {
        super(context);
        final View view = createView(context);
        addView(view);
    }

    private void updateDeviceIconSize() {
        // Sets the device image width in pixels by screen size type: 0 gives 140, 1 gives 210, 2
        // gives 280; other types keep the layout width.
        ViewGroup.LayoutParams iconParams = deviceImage.getLayoutParams();
        int type = ScreenUtils.getScreenSizeType(context);
        switch (type) {
            case 0:
                iconParams.width = 140;
                break;
            case 1:
                iconParams.width = 210;
                break;
            case 2:
                iconParams.width = 280;
                break;
        }
        deviceImage.setLayoutParams(iconParams);
    }

    /**
     * false hides this whole item, not just the state icon. true shows the power views, then shows
     * either the animation or the static image depending on hasAnimation; the state icon stays
     * GONE in both cases.
     */
    private void setStateIconVisible(boolean visible) {
        if (!visible) {
            setVisibility(GONE);
            return;
        }
        Integer productId;
        productId = DeviceTypeUtil.getProductId(deviceName);
        // A product id of 0 from the type lookup means unknown, so the id is taken from the device
        // name instead.
        if (productId == 0) {
            productId = DeviceNameUtil.getProductIdFromName(deviceName);
        }
        boolean hasAnimation = hasAnimation(productId);
        if (hasAnimation) {
            powerContainer.setVisibility(VISIBLE);
            powerText.setVisibility(VISIBLE);
            animationView.setVisibility(VISIBLE);
            stateContainer.setVisibility(VISIBLE);
            deviceImage.setVisibility(GONE);
            stateIcon.setVisibility(GONE);
        } else {
            stateContainer.setVisibility(VISIBLE);
            powerContainer.setVisibility(VISIBLE);
            powerText.setVisibility(VISIBLE);
            deviceImage.setVisibility(VISIBLE);
            stateIcon.setVisibility(GONE);
            animationView.setVisibility(GONE);
        }
    }

    @Override
    public void onPowerLevelChanged(String deviceId, int currentState) {
        if (!isTwsHeadset && !isSpecialDevice) {
            updatePowerLevel(deviceId, currentState);
        }
    }

    @Override
    public void onChargingChanged(String deviceId, boolean isCharging) {
        if (!isTwsHeadset && !isSpecialDevice) {
            onChargingStateChanged(deviceId, isCharging);
        }
    }

    public void onChargingStateChanged(String address, boolean isCharging) {
        DeviceLogger.debug(TAG, address, "onChargingStateChanged; isChanged = " + isCharging);
        if (isCharging) {
            chargingIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            chargingIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The flag, status and unbind callbacks are accepted but do nothing in this view.
     */
    @Override
    public void onDeviceFlagChanged(String address, boolean isChecked) {}

    @Override
    public void onDeviceStatusChanged(String deviceId, boolean isBind) {}

    @Override
    public void onDeviceUnbound(String deviceId) {}

    public DeviceConnection getConnection() {
        return connection;
    }

    public void setAnimationPathList(List<String> animationPathList) {
        this.animationPathList = animationPathList;
    }

    /**
     * Called from the constructors and overridden by subclasses; it binds every child view used by
     * the other methods. context is assigned first because updateDeviceIconSize reads it.
     */
    View createView(Context context) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(2131492986, null);
        stateContainer = view.findViewById(R.id.power_container_linear);
        powerContainer = view.findViewById(R.id.power_container);
        powerBar = view.findViewById(R.id.power_bar);
        powerText = view.findViewById(R.id.power_text);
        chargingIcon = view.findViewById(R.id.charging_icon);
        stateIcon = view.findViewById(R.id.state_icon);
        deviceImage = view.findViewById(R.id.device_image);
        updateDeviceIconSize();
        animationView = view.findViewById(R.id.animation_view);
        barMaxWidth = this.context.getResources().getDimensionPixelSize(2131165925);
        return view;
    }

    public void setLandscape() {
        isLandscape = true;
    }

    /**
     * Draws the device image for the given state, then places the state icon. It reads connection,
     * so it must run only after setConnection has stored one.
     */
    private void updateIcon(int currentState) {
        final Resources resources = context.getResources();
        final int startMargin = resources.getDimensionPixelSize(2131166224);
        LinearLayout.LayoutParams parentParams = (LinearLayout.LayoutParams) stateContainer.getLayoutParams();
        LinearLayout.LayoutParams stateParams = (LinearLayout.LayoutParams) stateIcon.getLayoutParams();

        Integer productId;
        productId = DeviceTypeUtil.getProductId(deviceName);
        if (productId.equals(0)) {
            productId = DeviceNameUtil.getProductIdFromName(deviceName);
        }

        // A known product that is neither built in nor a local-image device gets either the
        // whitelisted animation or a color-specific product image requested for download.
        if (productId != null && !productId.equals(0)
                && !ScreenUtils.isBuiltInDevice(deviceName)
                && !DeviceNameUtil.isLocalImageDevice(deviceName)) {
            if (hasAnimation(productId)) {
                animationView.setVisibility(VISIBLE);
                deviceImage.setVisibility(GONE);
                animationView.setAnimationResPathList(animationPathList);
                updateImageAlpha(animationView, deviceName);
                animationView.setDeviceType(currentState);
                animationView.setIsLandScape(isLandscape);
                animationView.play();
            } else {
                deviceImage.setVisibility(VISIBLE);
                animationView.setVisibility(GONE);
                int productColor = connection.getDeviceInfo().getProductInfo().color;
                LogUtils.debug(TAG, "productId:" + productId + ";name:" + deviceName
                        + ";color:" + productColor);
                // A color of 0 is replaced with 1 before the image name and the request are built.
                if (productColor == 0) {
                    productColor = 1;
                }
                String imageFilePath = ImageNameUtils.getColorImageName(OppoPodsApp.getAppContext(), deviceName,
                        currentState, productColor);
                // The image is fetched asynchronously; ProductImageCallback receives this view,
                // the state and the product id to apply the result.
                DeviceCommandSender.requestProductImage(OppoPodsApp.getAppContext(), productId, imageFilePath,
                        productColor, true, new ProductImageCallback(DisplayItemView.this,
                                currentState, productId));
            }
        } else {
            // For unknown or local products, the drawable is resolved by the image name; a
            // built-in image for the device overrides it, and a resource id of 0 leaves the
            // current image untouched.
            String imageFilePath = ImageNameUtils.getImageName(OppoPodsApp.getAppContext(), deviceName,
                    currentState);
            int drawableId = ImageNameUtils.getResourceId(OppoPodsApp.getAppContext(), imageFilePath,
                    "drawable");
            if (DeviceNameUtil.hasBuiltInImage(deviceName)) {
                drawableId = DeviceNameUtil.getBuiltInImageRes(deviceName, currentState);
            }
            if (drawableId != 0) {
                ViewGroup.LayoutParams params = deviceImage.getLayoutParams();
                params.width = LayoutParams.WRAP_CONTENT;
                deviceImage.setLayoutParams(params);
                deviceImage.setImageResource(drawableId);
                updateImageAlpha(deviceImage, deviceName);
            }
        }

        parentParams.gravity = Gravity.CENTER_HORIZONTAL;

        //设置stateplaceIcon
        if (currentState == 2) {
            stateParams.gravity = Gravity.START;
            stateParams.setMarginStart(startMargin);
        } else if (currentState == 1) {
            if (ScreenUtils.isSingleDevice(deviceName) || ScreenUtils.isCenterStateDevice(deviceName)) {
                stateParams.gravity = Gravity.CENTER_HORIZONTAL;
            } else {
                stateParams.gravity = Gravity.END;
                stateParams.setMarginEnd(startMargin);
            }
        }
        stateContainer.setLayoutParams(parentParams);
        stateIcon.setLayoutParams(stateParams);
    }

    /**
     * Uses INVISIBLE for the power views so they keep their layout space.
     */
    private void hideAllViews() {
        stateContainer.setVisibility(INVISIBLE);
        powerContainer.setVisibility(INVISIBLE);
        powerText.setVisibility(INVISIBLE);
        stateIcon.setVisibility(GONE);
    }


    /**
     * Without a connection, the call is ignored and the stored level is not updated.
     */
    public void updatePowerLevel(String address, int powerLevel) {
        DeviceLogger.debug(TAG, address, "updatePowerLevelChanged level = " + powerLevel);
        if (connection == null) {
            return;
        }
        this.powerLevel = powerLevel;
        // Clamps to 0..100, so 120 becomes 100 and -5 becomes 0.
        if (this.powerLevel >= 100) {
            this.powerLevel = 100;
        }
        if (this.powerLevel <= 0) {
            this.powerLevel = 0;
        }

        // The clamped level is stored before this return, so a later onConnectionStateChanged
        // replays it.
        if (connection.getDeviceInfo() != null && !connection.getDeviceInfo().isMiddleLayerEnable()) {
            LogUtils.debug(TAG, "onPowerLevelChanged isMiddleLayerEnable false return ");
            return;
        }
        // A disconnected ordinary device hides the whole item; single, TWS and special devices
        // stay shown.
        if (!connection.isConnected() && !ScreenUtils.isSingleDevice(deviceName)
                && !isTwsHeadset && !isSpecialDevice) {
            LogUtils.debug(TAG, "onPowerLevelChanged setVisibility gone, connection type: "
                    + connection.getConnectionType());
            setVisibility(View.GONE);
            return;
        }
        // A zero level for a single device is reread from the phone battery or from the device
        // info before the item is hidden.
        if (this.powerLevel == 0 && ScreenUtils.isSingleDevice(deviceName)) {
            if (ScreenUtils.usesPhoneBattery(deviceName)) {
                this.powerLevel = BatteryInfoManager.getInstance().getBatteryLevel();
            } else {
                this.powerLevel = ScreenUtils.getBatteryLevel(connection.getDeviceInfo());
            }
            LogUtils.debug(TAG, "getBatteryLevel again device name is " + deviceName
                    + ", level is  " + this.powerLevel);
        }
        if (this.powerLevel == 0
                && DeviceNameUtil.isAccessoryDevice(DeviceNameUtil.getProductIdFromName(deviceName))) {
            this.powerLevel = ScreenUtils.getBatteryLevel(connection.getDeviceInfo());
        }
        setVisibility(View.VISIBLE);
        powerBar.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = powerBar.getLayoutParams();
        // Integer arithmetic rounds down; with a bar max width of 57 and a level of 45, the width
        // is 57*45/100 = 2565/100 = 25 pixels.
        layoutParams.width = barMaxWidth * this.powerLevel / 100;
        powerBar.setLayoutParams(layoutParams);
        LogUtils.debug(TAG, "OnPowerLevelChanged p w = " + layoutParams.width);
        powerText.setText(
                context.getResources().getString(2131755829, Integer.toString(this.powerLevel)));
        // Only the bar's drawable changes for low battery; the container uses the same drawable
        // either way.
        if (ScreenUtils.isLowBattery(this.powerLevel)) {
            powerContainer.setBackground(context.getResources().getDrawable(2131231353));
            powerBar.setBackground(context.getResources().getDrawable(2131231352));
        } else {
            powerContainer.setBackground(context.getResources().getDrawable(2131231353));
            powerBar.setBackground(context.getResources().getDrawable(2131231354));
        }
        // The charging icon is refreshed from the connection's own state, not from any callback
        // value.
        onChargingStateChanged(connection.getAddress(), connection.isCharging());
        // A final level of 0 hides the whole item; any other level runs the show path.
        if (this.powerLevel == 0) {
            setStateIconVisible(false);
        } else if (this.powerLevel == -1) {
            hideAllViews();
        } else {
            setStateIconVisible(true);
        }
    }


    public DisplayItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final View view = createView(context);
        addView(view);
    }

    @Override
    public void onConnectionStateChanged(String address, int currentState) {
        DeviceLogger.debug(TAG, address, "onConnectionStateChanged  state = " + currentState);
        if (connection == null) {
            if (isTwsHeadset || isSpecialDevice) {
                return;
            }
        }
        onPowerLevelChanged(address, this.powerLevel);
    }

    /**
     * Binds a new connection, or with null clears it and hides the item unless type is 0. For a
     * non-null connection, the old listener is released first so callbacks from the previous
     * connection stop.
     */
    public void setConnection(DeviceConnection newConnection, int type) {
        LogUtils.debug(TAG, "setConnection setConnection = " + newConnection + ", type is " + type);
        if (newConnection != null) {
            release();
            connection = newConnection;
            deviceName = ScreenUtils.getDeviceName(newConnection.getDeviceInfo());
            isTwsHeadset = ConnectionStateManager.getInstance().isTwsHeadset(newConnection.getAddress(), deviceName);
            boolean isSingleDevice = ScreenUtils.isSingleDevice(deviceName);
            boolean isAccessory = DeviceNameUtil.isAccessoryDevice(
                    Integer.valueOf(DeviceNameUtil.getProductIdFromName(deviceName)));
            isSpecialDevice = DeviceNameUtil.isSpecialEarbuds(
                    Integer.valueOf(DeviceNameUtil.getProductIdFromName(deviceName)));
            // Single and accessory devices with a connection type other than 1 keep the stored
            // connection but are not drawn or registered, so they receive no callbacks.
            if ((isSingleDevice || isAccessory) && newConnection.getConnectionType() != 1) {
                return;
            }
            // Unregistering before registering keeps this view from being added twice when the
            // same connection is set again.
            connection.unregisterListener(this);
            setVisibility(View.VISIBLE);
            updateIcon(type);
            connection.registerListener(this);
            LogUtils.debug(TAG, "setConnection name = " + deviceName + ", isTwsHeadSet is " + isTwsHeadset);
        } else {
            release();
            connection = null;
            if (type != 0) {
                setVisibility(View.GONE);
            }
        }
    }


    public DisplayItemView(Context context, AttributeSet attrs, int defStyle, int unUseInt) {
        super(context, attrs, defStyle);
        // 3 lets a subclass skip this class's inflation and add its own view instead.
        if (unUseInt == 3) {
            return;
        }
        final View view = createView(context);
        addView(view);
    }

    public DisplayItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final View view = createView(context);
        addView(view);
    }

    private boolean hasAnimation(int productId) {
        // Animation needs both whitelist support for the product and a non-empty path list from
        // setAnimationPathList.
        return WhitelistConfig.getInstance().supportsAnimation(productId)
                && (animationPathList != null && !animationPathList.isEmpty());
    }

    private void updateImageAlpha(ImageView iv, String name) {
        // Only devices that need alpha adjustment are changed: 0.9 in night mode, 1 otherwise;
        // others keep their current alpha.
        if (ScreenUtils.needsAlphaAdjust(name)) {
            if (ScreenUtils.isNightMode(OppoPodsApp.getAppContext())) {
                iv.setAlpha(0.9f);
            } else {
                iv.setAlpha(1f);
            }
        }
    }

    final void setStateImage(ImageView stateImageView, int currentState, Integer productId) {
        int iconResId = getIconResId(productId, currentState);
        ViewGroup.LayoutParams params = stateImageView.getLayoutParams();
        params.width = LayoutParams.WRAP_CONTENT;
        stateImageView.setLayoutParams(params);
        stateImageView.setImageResource(iconResId);
    }

    /**
     * Accessory products choose between two specific models and a default icon; earbuds choose by
     * state 1, state 2 or other; any remaining product gets the same icon as the earbuds'
     * other-state case.
     */
    private int getIconResId(Integer productId, int currentState) {
        int iconResId;
        if (DeviceTypeUtil.isAccessoryProduct(productId) || DeviceNameUtil.isAccessoryDevice(productId)) {
            if (DeviceNameUtil.isFirstAccessoryModel(productId)) {
                iconResId = 2131231769;
            } else if (DeviceNameUtil.isSecondAccessoryModel(productId)) {
                iconResId = 2131231785;
            } else {
                iconResId = 2131231770;
            }
        } else if (DeviceTypeUtil.isEarbudsProduct(productId)
                || DeviceNameUtil.isSpecialEarbuds(productId)) {
            if (currentState == 1) {
                iconResId = 2131231787;
            } else if (currentState == 2) {
                iconResId = 2131231788;
            } else {
                iconResId = 2131231786;
            }
        } else {
            iconResId = 2131231786;
        }
        return iconResId;
    }

    /**
     * Only unregisters the listener; the connection field stays set until setConnection replaces
     * or clears it.
     */
    public void release() {
        DeviceConnection current = connection;
        if (current != null) {
            current.unregisterListener(this);
        }
    }
}
