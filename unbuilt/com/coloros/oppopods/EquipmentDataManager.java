/*
 * Tracks the foreground earphone set and keeps its stored location in step with connection events.
 * It listens to EquipmentRegistry for foreground changes, to DeviceEventManager for adapter and
 * connection changes, and to PairingHelper for query results. On connection events it may sync and
 * save the set through LocationProvider and start OppoPodsLocationService; updateEarphoneLocation
 * takes the coordinates for the current set. Each save, update and removal in LocationProvider
 * first passes one gate: ScreenUtils knows the device name, or ConnectionStateManager reports the
 * address as supported.
 */
package com.coloros.oppopods;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.settingslib.bluetooth.h;
import com.coloros.oppopods.model.EarphoneState;
import com.coloros.oppopods.model.EquipmentInfo;
import com.coloros.oppopods.providers.LocationProvider;
import com.coloros.oppopods.service.OppoPodsLocationService;
import com.coloros.oppopods.util.AppEnvironment;
import com.coloros.oppopods.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class EquipmentDataManager implements EquipmentRegistry.EquipmentManagerListener, Equipment.EquipmentListener, PairingHelper.PairingListener, com.coloros.oppopods.bluetooth.DeviceEventManager.ConnectionListener {
    private Context mContext;
    /**
     * Null while no set is in the foreground, and most handlers return early then. Only
     * onForegroundEquipmentChanged assigns it.
     */
    private Equipment currentEquipment = null;
    private EquipmentRegistry equipmentRegistry;
    private com.coloros.oppopods.bluetooth.DeviceEventManager earphoneManager;
    private PairingHelper pairingHelper;

    public interface StateCallback {
        void onStateChanged();
    }

    /**
     * Built with this manager and passed to every LocationProvider.saveEarphone call.
     */
    private StateCallback stateListener = new DefaultStateListener(this);
    /**
     * Replaced as a whole by onQueryFindEarphoneComplete and searched by getPairEquipmentInfo. It
     * stays null until the first non-empty query result.
     */
    private ArrayList<EarphoneState> pairedEarphoneInfos;

    /**
     * The request flag would otherwise start false and block every location request. Setting it to
     * true lets the first requestCurrentLocation call start the service.
     */
    public EquipmentDataManager(Context context) {
        mContext = context;
        equipmentRegistry = EquipmentRegistry.getInstance();
        equipmentRegistry.addListener(this);
        earphoneManager = com.coloros.oppopods.bluetooth.DeviceEventManager.getInstance();
        com.coloros.oppopods.bluetooth.DeviceEventManager.getInstance().addListener(this);
        setRequestLocationDone(true);
        initPairingHelper();
    }

    /**
     * Creates a new PairingHelper on each call; onAdapterStateChanged calls this again, which
     * replaces the stored reference.
     */
    final void initPairingHelper() {
        pairingHelper = new PairingHelper(mContext, this);
        pairingHelper.start();
    }

    /**
     * Applies a location fix only to the current set. It returns without change when there is no
     * current set, context is null, macAddress is empty or differs from the set's address, or the
     * set has no EarphoneState. countryCode, adminArea and updateTime are not kept on the
     * in-memory state; they go only to LocationProvider, and only for gated sets.
     */
    public void updateEarphoneLocation(Context context, String macAddress,
                                       double latitude, double longitude, String address, String countryName, String countryCode, String adminArea, long updateTime) {
        com.coloros.oppopods.util.DeviceLogger.log("EquipmentDataManager", macAddress, "connect_working:updateEarphoneLocation; " + address + " countryName " + countryName);
        if (currentEquipment == null) return;
        if (context == null || TextUtils.isEmpty(macAddress)) {
            return;
        }
        if (!macAddress.equals(currentEquipment.getAddress())) {
            return;
        }
        EarphoneState earphoneState = currentEquipment.getEarphoneState();
        if (earphoneState == null) {
            return;
        }
        // Exact == comparison of both coordinates: a fix at the stored 31.2, 121.5 is dropped even
        // when its address text is new, so the address and country are not refreshed either.
        if (earphoneState.latitude == latitude && earphoneState.longitude == longitude) {
            com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "location  not changed ");
            return;
        }
        earphoneState.latitude = latitude;
        earphoneState.longitude = longitude;
        earphoneState.countryName = countryName;
        earphoneState.setLocationAddress(address);
        String deviceName = currentEquipment.getDevice() != null ? currentEquipment.getDevice().getName() : "";
        boolean inWhitelist = com.coloros.oppopods.feature.connection.ConnectionStateManager.getInstance().isSupported(macAddress, deviceName);
        if (ScreenUtils.isKnownDeviceName(deviceName) || inWhitelist) {
            LocationProvider.updateLocation(mContext, macAddress, latitude, longitude, address, countryName, countryCode, adminArea, updateTime);
        }
    }

    /**
     * Acts on two state values only. State 0 requests a location at once. State 2 first saves
     * gated sets, then enables find-earphone and requests. Other values only log. Both callers
     * ensure currentEquipment is non-null before calling.
     */
    private void updateLocationByState(int connectedState) {
        com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "updateLocationByState: " + connectedState);
        if (connectedState == 0) {
            requestCurrentLocation(mContext, currentEquipment.getAddress());
        } else if (connectedState == 2) {
            String deviceName = currentEquipment.getDevice() != null ? currentEquipment.getDevice().getName() : "";
            boolean inWhitelist = com.coloros.oppopods.feature.connection.ConnectionStateManager.getInstance().isSupported(currentEquipment.getAddress(), deviceName);
            if (ScreenUtils.isKnownDeviceName(deviceName) || inWhitelist) {
                ScreenUtils.syncEquipment(currentEquipment, currentEquipment.getAddress());
                LocationProvider.saveEarphone(mContext, currentEquipment.getAddress(), currentEquipment.getEarphoneState(), stateListener);
            }
            com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "connect_working:connect to requestLocation");
            currentEquipment.setFindEarphoneEnabled(true);
            requestCurrentLocation(mContext, currentEquipment.getAddress());
        }
    }

    @Override
    public void onEquipmentStateChanged(EquipmentState state) {

        com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "onEquipmentStateChanged state = " + state);
    }

    @Override
    public void onConnectionAdded(DeviceConnection connection) {
        // New connections are ignored unless a current set exists and reports itself connected.
        // The steps that follow match the state-2 path of updateLocationByState.
        if (currentEquipment == null || !currentEquipment.isConnected()) {
            return;
        }
        String deviceName = currentEquipment.getDevice() != null ? currentEquipment.getDevice().getName() : "";
        boolean inWhitelist = com.coloros.oppopods.feature.connection.ConnectionStateManager.getInstance().isSupported(currentEquipment.getAddress(), deviceName);
        if (ScreenUtils.isKnownDeviceName(deviceName) || inWhitelist) {
            ScreenUtils.syncEquipment(currentEquipment, currentEquipment.getAddress());
            LocationProvider.saveEarphone(mContext, currentEquipment.getAddress(), currentEquipment.getEarphoneState(), stateListener);
        }
        com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "connect_working:onConnectionAdded to requestLocation" + currentEquipment);

        currentEquipment.setFindEarphoneEnabled(true);
        requestCurrentLocation(mContext, currentEquipment.getAddress());
    }

    /**
     * A non-null set becomes current, gains this manager as listener and is handled by its
     * connection state. A null set detaches the current set and clears it, first removing its
     * stored data when shouldRemove() is true and the set passes the gate.
     */
    @Override
    public void onForegroundEquipmentChanged(Equipment equipmentSet) {
        com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "onForegroundEquipmentChanged set = " + equipmentSet);
        if (equipmentSet != null) {
            currentEquipment = equipmentSet;
            currentEquipment.addListener(this);
            // Runs the state handling at once, so a set already in state 0 or 2 gets its request
            // without waiting for a connection event.
            updateLocationByState(currentEquipment.getConnectionState());
            // Sets whose shouldSave() is false still get the state handling above but skip the
            // save below.
            if (!currentEquipment.shouldSave()) {
                return;
            }
            String deviceName = currentEquipment.getDevice() != null ? currentEquipment.getDevice().getName() : "";
            boolean inWhitelist = com.coloros.oppopods.feature.connection.ConnectionStateManager.getInstance().isSupported(currentEquipment.getAddress(), deviceName);
            if (ScreenUtils.isKnownDeviceName(deviceName) || inWhitelist) {
                ScreenUtils.syncEquipment(currentEquipment, currentEquipment.getAddress());
                LocationProvider.saveEarphone(mContext, currentEquipment.getAddress(), currentEquipment.getEarphoneState(), stateListener);
            }
        } else {
            if (currentEquipment != null) {
                currentEquipment.removeListener(this);
                if (currentEquipment.shouldRemove()) {
                    com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "removeEquipment:removeEarphone data:" + currentEquipment.getAddress());
                    String deviceName = currentEquipment.getDevice() != null ? currentEquipment.getDevice().getName() : "";
                    boolean inWhitelist = com.coloros.oppopods.feature.connection.ConnectionStateManager.getInstance().isSupported(currentEquipment.getAddress(), deviceName);
                    if (ScreenUtils.isKnownDeviceName(deviceName) || inWhitelist) {
                        LocationProvider.removeEarphone(mContext, currentEquipment.getEarphoneState());
                    }
                }
                // Cleared after removal, so later callbacks see no current set and return early.
                currentEquipment = null;
            }

        }
    }

    /**
     * Gate for starting OppoPodsLocationService. True allows one start; after that the flag stays
     * false until setRequestLocationDone(true) is called, so repeated events in between start
     * nothing.
     */
    private boolean requestLocationDone;

    public void requestCurrentLocation(Context context, String macAddress) {
        com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "connect_working:requestCurrentLocation macAddress = " + macAddress + " done = " + requestLocationDone);
        // Export builds never start the service and leave the flag as it is.
        if (AppEnvironment.isExportVersion()) {
            com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "OPPO_VERSION_EXP not need to request current location ");
            return;
        }
        if (!isRequestLocationDone()) return;
        // Cleared before startService, so any later call returns at the check above until the flag
        // is set back to true.
        setRequestLocationDone(false);
        Intent intent = new Intent(context, OppoPodsLocationService.class);
        intent.putExtra("earphone_mac_address", macAddress);
        context.startService(intent);
    }


    /**
     * Rebuilds the paired list from a query result. Entries whose left and right addresses are
     * both unknown to DeviceEventManager are skipped. A known entry with no matching set creates a
     * set in the registry. A matching set may get its missing side added, and it then takes the
     * entry as its EarphoneState.
     */
    @Override
    public void onQueryFindEarphoneComplete(EarphoneState[] zalleDor) {
        com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "onQueryFindEarphoneCompleteearphoneInfo = " + Arrays.toString(zalleDor));
        // Null or empty results return before the field is touched, so the previous paired list
        // stays.
        if (zalleDor == null || zalleDor.length == 0) {
            return;
        }
        ArrayList<EarphoneState> inPairedList = new ArrayList<>();
        for (EarphoneState equipmentInfo : zalleDor) {
            com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "onQueryFindEarphoneComplete equipmentInfo = " + equipmentInfo);
            if (earphoneManager.findDevice(equipmentInfo.leftAddress) == null && earphoneManager.findDevice(equipmentInfo.rightAddress) == null) {
                continue;
            }
            String leftAddress = equipmentInfo.leftAddress;
            String rightAddress = equipmentInfo.rightAddress;
            Equipment equipment = equipmentRegistry.findEquipment(leftAddress, rightAddress);
            if (equipment == null) {
                equipment = equipmentRegistry.createEquipment(equipmentInfo);
            } else {
                DeviceConnection left = equipment.getLeftDevice();
                DeviceConnection right = equipment.getRightDevice();
                EquipmentInfo singleEarphone = new EquipmentInfo();
                // Example: a set with a left device, no right device and a non-empty rightAddress
                // gets an EquipmentInfo with type 2 and that address, then update(). The mirror
                // case uses type 1. If both sides exist, or the needed address is empty, nothing
                // is added.
                if (left != null && right == null && !TextUtils.isEmpty(rightAddress)) {
                    singleEarphone.type = 2;
                    singleEarphone.address = rightAddress;
                    equipment.addEarphone(singleEarphone);
                    equipment.update();
                } else if (left == null && right != null && !TextUtils.isEmpty(leftAddress)) {
                    singleEarphone.type = 1;
                    singleEarphone.address = leftAddress;
                    equipment.addEarphone(singleEarphone);
                    equipment.update();
                }
                equipment.setEarphoneState(equipmentInfo);
            }
            if (equipment != null) {
                equipment.setFindEarphoneEnabled(true);
            }
            inPairedList.add(equipmentInfo);
        }
        // Built in a local list and assigned once at the end.
        pairedEarphoneInfos = inPairedList;
    }

    /**
     * Linear search of the last query's list, skipping null entries and returning the first match.
     * It matches on deviceAddress, not on the leftAddress or rightAddress used when the list was
     * built. It returns null for an empty address, when no list exists yet, or when nothing
     * matches.
     */
    public EarphoneState getPairEquipmentInfo(String address) {
        if (TextUtils.isEmpty(address)) {
            com.coloros.oppopods.util.LogUtils.error("EquipmentDataManager", "address is null");
            return null;
        }
        if (pairedEarphoneInfos == null) {
            com.coloros.oppopods.util.LogUtils.error("EquipmentDataManager", "mInParedZalleDor is null");
            return null;
        }
        for (EarphoneState earphoneState : pairedEarphoneInfos) {
            if (earphoneState == null) continue;
            com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "getPairEquipmentInfo address = " + address + ", info = " + earphoneState.deviceAddress);
            if (address.equals(earphoneState.deviceAddress)) {
                return earphoneState;
            }
        }
        return null;
    }


    /**
     * Only the ON transition builds a fresh PairingHelper; every other adapter state is ignored.
     */
    @Override
    public void onAdapterStateChanged(int state) {
        if (BluetoothAdapter.STATE_ON == state) {
            initPairingHelper();
        }
    }

    @Override
    public void onDeviceStateChanged(String address, int state) {

    }

    /**
     * macAddress is not compared with the current set, so a state change reported for any address
     * drives the current set's location handling.
     */
    @Override
    public void onConnectionStateChanged(String macAddress, int connectedState) {

        if (currentEquipment == null) {
            com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "onConnectionStateChanged mEquipment is null return");
            return;
        }
        updateLocationByState(connectedState);
    }

    @Override
    public void onBondStateChanged(h cachedDevice, int bondState) {

    }

    /**
     * requestCurrentLocation reads the flag through this getter, so each check is logged.
     */
    public boolean isRequestLocationDone() {
        com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "isRequestLocationDone = " + requestLocationDone);
        return requestLocationDone;
    }

    public void setRequestLocationDone(boolean requestLocationDone) {
        com.coloros.oppopods.util.LogUtils.debug("EquipmentDataManager", "setRequestLocationDone = " + requestLocationDone);
        this.requestLocationDone = requestLocationDone;
    }
}
