/*
 * A frame that inflates a row of three item views, binds device connections to them as slots 1 to
 * 3, and pushes battery level and charging flags into each slot. bindEquipment records the device
 * address and two gating flags, then hands the work to a BindEquipmentTask. bindDevice picks which
 * connection goes to each slot, binds it through bindConnectionToView, and then sets the start
 * margins with adjustMargins. Per-slot battery values are cached by refreshSlotValues and reach
 * the item views only while the device counts as connected or special. A ConnectionStateManager
 * listener is registered while the view is attached and removed on detach.
 */
package com.coloros.oppopods.connectiondialog;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.coloros.oppopods.ConnectionStateHelper;
import com.coloros.oppopods.DeviceConnection;
import com.coloros.oppopods.DeviceInfo2;
import com.coloros.oppopods.R;
import com.coloros.oppopods.battery.BatteryInfo;
import com.coloros.oppopods.connection.ConnectionListener;
import com.coloros.oppopods.connection.ConnectionStateManager;
import com.coloros.oppopods.feature.config.DeviceConfigManager;
import com.coloros.oppopods.util.DeviceNameUtil;
import com.coloros.oppopods.util.ImageNameUtils;
import com.coloros.oppopods.util.LogUtils;
import com.coloros.oppopods.util.ScreenUtils;

import java.util.List;
import java.util.Map;

public class ChildDisplayInfoView extends FrameLayout {
    private static final String TAG = "ChildDisplayInfoView";
    /**
     * Built once per view instance, registered when the view is attached to a window and
     * unregistered on detach.
     */
    private final ConnectionListener devicePropertyListener = new ChildDisplayInfoListener(this);

    DisplayItemView firstItemView;
    DisplayItemView secondItemView;
    DisplayItemBoxView thirdItemView;
    Map<Integer, List<String>> slotItems;

    /**
     * Set by bindEquipment; used to look up the connection state and passed as the address for
     * every power and charging update. Empty until a device is bound.
     */
    String deviceAddress = "";
    /**
     * Together with isSpecialDevice, this gates updateSlotItem and refreshItemViews; while both
     * are false, no battery data reaches the item views.
     */
    boolean isBluetoothConnected = false;
    boolean isSpecialDevice = false;
    /**
     * Read by refreshSlotValues, which looks up slots 1, 2 and 3 in it.
     */
    List<BatteryInfo> connectionInfos = null;

    /**
     * Cached battery levels for slots 1 to 3, which map to the first, second and third item views.
     * They stay 0 until refreshSlotValues runs.
     */
    private int slot1Value = 0;
    private int slot2Value = 0;
    private int slot3Value = 0;

    /**
     * These hold charging flags from ImageNameUtils.isCharging and are passed to
     * onChargingStateChanged.
     */
    private boolean slot1Visible = false;
    private boolean slot2Visible = false;
    private boolean slot3Visible = false;

    /**
     * Passed by refreshItemViews to adjustMargins as its animation flag.
     */
    boolean isClosing = false;

    public ChildDisplayInfoView(Context context) {
        super(context);
        LayoutInflater inflate = LayoutInflater.from(context);
        // Inflated without a parent and then added below, so the inflated layout is the single
        // child of this frame.
        View displayInfoView = inflate.inflate(R.layout.item_display_child_info_view, null);
        firstItemView = displayInfoView.findViewById(R.id.connection_first_item);
        secondItemView = displayInfoView.findViewById(R.id.connection_second_item);
        thirdItemView = displayInfoView.findViewById(R.id.connection_third_item);
        addView(displayInfoView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (devicePropertyListener != null) {
            ConnectionStateManager.getInstance().registerListener(devicePropertyListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Item views and the listener are detached before the slot map is cleared and before the
        // framework detach runs.
        unregisterListeners();
        if (slotItems != null) {
            slotItems.clear();
        }
        super.onDetachedFromWindow();
    }

    /**
     * A new task is built on every call, and the device name is handed to it as the style
     * argument.
     */
    private void startBindTask(DeviceInfo2 equipmentSet, BluetoothDevice device, boolean showCloseAnimation) {
        String style = device.getName();
        BindEquipmentTask task = new BindEquipmentTask(this, style, showCloseAnimation, equipmentSet, device);
        task.execute();
    }

    /**
     * Each item view drops its connection first (null-checked), and then the property listener is
     * removed from the manager.
     */
    private void unregisterListeners() {
        LogUtils.d(TAG, "unRegisterListeners !");
        if (firstItemView != null) {
            firstItemView.detachConnection();
        }
        if (secondItemView != null) {
            secondItemView.detachConnection();
        }
        if (thirdItemView != null) {
            thirdItemView.detachConnection();
        }
        if (devicePropertyListener != null) {
            LogUtils.d(TAG, "unRegisterDevicePropertyListener !");
            ConnectionStateManager.getInstance().unregisterListener(devicePropertyListener);
        }
    }

    /**
     * Must run before refreshItemViews or bindConnectionToView to push current data; otherwise
     * those calls send the cached defaults of level 0 and not charging.
     */
    final void refreshSlotValues() {
        this.slot1Value = ImageNameUtils.getBatteryLevel(this.connectionInfos, 1);
        this.slot2Value = ImageNameUtils.getBatteryLevel(this.connectionInfos, 2);
        this.slot3Value = ImageNameUtils.getBatteryLevel(this.connectionInfos, 3);
        this.slot1Visible = ImageNameUtils.isCharging(this.connectionInfos, 1);
        this.slot2Visible = ImageNameUtils.isCharging(this.connectionInfos, 2);
        this.slot3Visible = ImageNameUtils.isCharging(this.connectionInfos, 3);
    }

    /**
     * A null equipmentSet clears all three item views with index 0. A set whose device is null
     * returns without touching the views or the cached flags.
     */
    public void bindEquipment(DeviceInfo2 equipmentSet, boolean showCloseAnimation) {
        boolean isLeDevice = false;
        LogUtils.d(TAG, "bindEquipment equipmentSet = " + equipmentSet);
        if (equipmentSet != null) {
            BluetoothDevice device = equipmentSet.getDevice();
            if (device == null) {
                LogUtils.e(TAG, "equipmentSet device is null");
                return;
            }
            deviceAddress = device.getAddress();
            // Any nonzero connection state for the address counts as connected.
            isBluetoothConnected = ScreenUtils.getConnectionState(deviceAddress) != 0;
            // isLeDevice is always false here, so this reduces to whether the name yields a
            // nonzero device type.
            isSpecialDevice = DeviceNameUtil.getDeviceType(device.getName()) != 0 ? true : isLeDevice;
            startBindTask(equipmentSet, device, showCloseAnimation);
        } else {
            firstItemView.setConnection((DeviceConnection) null, 0);
            secondItemView.setConnection((DeviceConnection) null, 0);
            thirdItemView.setConnection((DeviceConnection) null, 0);
        }
    }

    /**
     * Slot 1 always gets the first connection. A single-unit device gets nothing more, a
     * shared-connection device repeats the first connection in slots 2 and 3, and any other device
     * binds the second and third connections. When the name carries a device type, that type
     * decides both checks and overrides the ScreenUtils and config answers.
     */
    private void bindDevice(DeviceInfo2 equipmentSet, BluetoothDevice device, boolean showCloseAnimation) {
        if (device == null) {
            LogUtils.e(TAG, "device is null, return !");
            return;
        }
        bindConnectionToView(equipmentSet.getFirstConnection(), 1);
        boolean isOpGo = ScreenUtils.isSingleUnitDevice(device.getName());
        boolean isInking = DeviceConfigManager.getInstance().isSharedConnectionDevice(deviceAddress, device.getName());

        if (DeviceNameUtil.hasDeviceType(device.getName())) {
            isOpGo = DeviceNameUtil.isSingleUnitType(Integer.valueOf(DeviceNameUtil.getDeviceType(device.getName())));
            isInking = DeviceNameUtil.isSharedConnectionType(Integer.valueOf(DeviceNameUtil.getDeviceType(device.getName())));
        }
        if (!isOpGo) {
            if (isInking) {
                bindConnectionToView(equipmentSet.getFirstConnection(), 2);
                bindConnectionToView(equipmentSet.getFirstConnection(), 3);
            } else {
                bindConnectionToView(equipmentSet.getSecondConnection(), 2);
                bindConnectionToView(equipmentSet.getThirdConnection(), 3);
            }
        }
        // Margins are set after binding because adjustMargins reads which item views now hold
        // connections.
        adjustMargins(showCloseAnimation);
    }

    /**
     * this(context) runs first so the item views exist before they are switched to landscape.
     */
    public ChildDisplayInfoView(Context context, boolean isLandscape) {
        this(context);
        if (isLandscape) {
            firstItemView.setLandscape();
            secondItemView.setLandscape();
            thirdItemView.setLandscape();
        }
    }

    /**
     * A null connection is ignored, so the slot keeps its previous binding. Steps 1 to 3 select an
     * item view; any other step does nothing. State 22 clears the item with index 0. Any other
     * state binds the connection with the step as its index and pushes that slot's cached values.
     * For example, step 2 in state 5 calls secondItemView.setConnection(connection, 2) and then
     * updateSlotItem(2, slot2Value, slot2Visible).
     */
    public void bindConnectionToView(DeviceConnection connection, int step) {
        if (connection != null) {
            // Both gating flags are recomputed on every bind, so the updateSlotItem call below
            // sees the current state.
            isBluetoothConnected = ScreenUtils.getConnectionState(deviceAddress) != 0;
            if (connection.getDevice() != null) {
                // The special flag is recomputed from the connection's own device name, and only
                // when that connection has a device.
                isSpecialDevice = DeviceNameUtil.getDeviceType(connection.getDevice().getName()) != 0;
            }
            int connectiontate = connection.getState();
            LogUtils.d(TAG, "bindConnectionToView type = " + step + " connection = " + connection + " state = " + ConnectionStateHelper.stateToString(connectiontate));
            if (step != 1) {
                if (step != 2) {
                    if (step == 3 && thirdItemView != null) {
                        if (connectiontate == 22) {
                            thirdItemView.setConnection((DeviceConnection) null, 0);
                        } else {
                            thirdItemView.setConnection(connection, 3);
                            updateSlotItem(3, slot3Value, slot3Visible);
                        }
                    }
                } else if (secondItemView != null) {
                    if (connectiontate == 22) {
                        secondItemView.setConnection((DeviceConnection) null, 0);
                    } else {
                        secondItemView.setConnection(connection, 2);
                        updateSlotItem(2, slot2Value, slot2Visible);
                    }
                }
            } else if (firstItemView != null) {
                if (connectiontate == 22) {
                    firstItemView.setConnection((DeviceConnection) null, 0);
                } else {
                    firstItemView.setConnection(connection, 1);
                    updateSlotItem(1, slot1Value, slot1Visible);
                }
            }
        }
    }

    /**
     * Pushes all three cached slots and then recomputes the margins. Nothing happens while the
     * device is neither connected nor special.
     */
    public void refreshItemViews() {
        if (isBluetoothConnected || isSpecialDevice) {
            if (firstItemView != null) {
                firstItemView.updatePowerLevel(deviceAddress, slot1Value);
                firstItemView.onChargingStateChanged(deviceAddress, slot1Visible);
            }
            if (secondItemView != null) {
                secondItemView.updatePowerLevel(deviceAddress, slot2Value);
                secondItemView.onChargingStateChanged(deviceAddress, slot2Visible);
            }
            if (thirdItemView != null) {
                thirdItemView.updatePowerLevel(deviceAddress, slot3Value);
                thirdItemView.onChargingStateChanged(deviceAddress, slot3Visible);
            }
            adjustMargins(isClosing);
        }
    }

    /**
     * Unlike refreshItemViews, this dereferences the target item view without a null check, so it
     * relies on the views found in the constructor. Slot indices other than 1 to 3 are ignored.
     */
    public void updateSlotItem(int slotIndex, int batteryLevel, boolean isCharging) {
        if (isBluetoothConnected || isSpecialDevice) {
            if (slotIndex != 1) {
                if (slotIndex != 2) {
                    if (slotIndex == 3) {
                        thirdItemView.updatePowerLevel(deviceAddress, batteryLevel);
                        thirdItemView.onChargingStateChanged(deviceAddress, isCharging);
                    }
                } else {
                    secondItemView.updatePowerLevel(deviceAddress, batteryLevel);
                    secondItemView.onChargingStateChanged(deviceAddress, isCharging);
                }
            } else {
                firstItemView.updatePowerLevel(deviceAddress, batteryLevel);
                firstItemView.onChargingStateChanged(deviceAddress, isCharging);
            }
        }
    }

    /**
     * Acts only when both the first and second item views hold connections. When not animating,
     * the second margin is the large-item space if the third item has a connection and the
     * split-third space if it has none, and the first margin is the appearing space. When
     * animating, the margins depend on which items are visible.
     */
    private void adjustMargins(boolean isAnimationRuuning) {
        DeviceConnection connection01 = null;
        DeviceConnection connection02 = firstItemView != null ? firstItemView.getConnection() : null;
        DeviceConnection connection03 = secondItemView != null ? secondItemView.getConnection() : null;
        if (thirdItemView != null) {
            connection01 = thirdItemView.getConnection();
        }
        // This condition reduces to both connections being non-null.
        if ((connection02 != null || connection03 != null) && connection02 != null && connection03 != null) {
            LinearLayout.LayoutParams firstParams = (LinearLayout.LayoutParams) firstItemView.getLayoutParams();
            LinearLayout.LayoutParams secondParams = (LinearLayout.LayoutParams) secondItemView.getLayoutParams();
            if (isAnimationRuuning) {
                secondParams.setMarginStart((int) getResources().getDimension(R.dimen.connection_large_head_item_split_space));
                // With all three items visible, the first item gets the special split space and
                // the second gets the head split space.
                if (thirdItemView.getVisibility() == VISIBLE && firstItemView.getVisibility() == VISIBLE && secondItemView.getVisibility() == VISIBLE) {
                    secondParams.setMarginStart((int) getResources().getDimension(R.dimen.connection_large_head_item_split_space));
                    firstParams.setMarginStart((int) getResources().getDimension(R.dimen.connection_large_head_item_special_split_space));
                } else if (thirdItemView.getVisibility() != VISIBLE) {
                    // Without a visible third item, both start margins are zeroed.
                    firstParams.setMarginStart(0);
                    secondParams.setMarginStart(0);
                } else {
                    if (thirdItemView.getVisibility() == VISIBLE) {
                        secondParams.setMarginStart((int) getResources().getDimension(R.dimen.connection_large_head_item_split_third_space));
                    }
                    firstParams.setMarginStart((int) getResources().getDimension(R.dimen.connection_dialog_appearing_split_space));
                }
            } else {
                secondParams.setMarginStart((int) getResources().getDimension(R.dimen.connection_largeitem_split_space));
                if (connection01 != null) {
                    secondParams.setMarginStart((int) getResources().getDimension(R.dimen.connection_largeitem_split_space));
                } else {
                    secondParams.setMarginStart((int) getResources().getDimension(R.dimen.connection_large_head_item_split_third_space));
                }
                firstParams.setMarginStart((int) getResources().getDimension(R.dimen.connection_dialog_appearing_split_space));
            }
            // The modified params are set back on the views so the parent lays them out again with
            // the new margins.
            firstItemView.setLayoutParams(firstParams);
            secondItemView.setLayoutParams(secondParams);
        }
    }
}
