/*
 * Holds one earphone as seen in one scan: ScanResultParser fills it from the advertisement and the
 * scan result, and ScanResultFilter hands it to each filter of its chain. Every field is a plain
 * value with a getter and setter, with no checks, so an instance holds exactly what the last
 * setter stored. Nothing is synchronized, so an instance shared between threads needs outside
 * coordination.
 */
package ble.rssi;

import android.bluetooth.BluetoothDevice;

/**
 * One earphone seen in a BLE scan (parsed from its advertisement by ScanResultParser) with the
 * state it advertises: pairing state, case lid, account-key filter and the auto-switch state of
 * the phones it knows.
 */
public class EarphoneDevice {
    /**
     * Set from the parsed element's MAC address text.
     */
    private String address;
    /**
     * Comes from the scan record, or from the parsed element's name when the record has none.
     */
    private String name;
    /**
     * Product id as text made by ByteArrays.toIdString, not the raw number.
     */
    private String productId;
    /**
     * Hex text of the six filter bytes. ScanResultParser leaves it null when the flag is absent or
     * the data is too short, so readers should check for null as well as empty.
     */
    private String accountKeyFilter;
    /**
     * Copied from the parsed element's state value.
     */
    private int pairingState;
    /**
     * Signal strength of this one scan result, in dBm as ScanResult reports it.
     */
    private int rssi;
    private int fastPairingId;
    private int color;
    /**
     * Wall-clock time at parsing, not at packet arrival; comparing two records' times shows which
     * sighting is newer.
     */
    private long createTime;
    /**
     * True only when the advertisement's account-key-filter flag is set; the filter text can still
     * be null if the bytes were cut short.
     */
    private boolean earphoneSupportBindAccount;
    /**
     * Parsing sets this true unless the element reports the lid closed, so an unknown lid state
     * reads as open.
     */
    private boolean boxOpen;
    /**
     * ScanResultParser does not set the flags from here to anotherDeviceAutoSwitchLinkOn, so they
     * stay false until some caller sets them.
     */
    private boolean inBusy;
    private boolean inCalling;
    private boolean screenOn;
    private boolean multiConnectionOpened;
    private boolean anotherDeviceAutoSwitchLinkOn;
    /**
     * ScanResultParser returns null when the element has no device, so every parsed instance
     * carries one here.
     */
    private BluetoothDevice bluetoothDevice;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /** Account-key filter advertised by the earphone (empty: not bound to an account). */
    public String getAccountKeyFilter() {
        return accountKeyFilter;
    }

    public void setAccountKeyFilter(String accountKeyFilter) {
        this.accountKeyFilter = accountKeyFilter;
    }

    /** Pairing state the earphone advertises (0 idle, 1 pairing, 2 other; see PairingStateFilter). */
    public int getPairingState() {
        return pairingState;
    }

    public void setPairingState(int pairingState) {
        this.pairingState = pairingState;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /** Fast-pairing model id from the advertisement. */
    public int getFastPairingId() {
        return fastPairingId;
    }

    public void setFastPairingId(int fastPairingId) {
        this.fastPairingId = fastPairingId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** When this scan record was made (System.currentTimeMillis). */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isEarphoneSupportBindAccount() {
        return earphoneSupportBindAccount;
    }

    public void setEarphoneSupportBindAccount(boolean earphoneSupportBindAccount) {
        this.earphoneSupportBindAccount = earphoneSupportBindAccount;
    }

    /** The case lid is open. */
    public boolean isBoxOpen() {
        return boxOpen;
    }

    public void setBoxOpen(boolean boxOpen) {
        this.boxOpen = boxOpen;
    }

    public boolean isInBusy() {
        return inBusy;
    }

    public void setInBusy(boolean inBusy) {
        this.inBusy = inBusy;
    }

    public boolean isInCalling() {
        return inCalling;
    }

    public void setInCalling(boolean inCalling) {
        this.inCalling = inCalling;
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public void setScreenOn(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public boolean isMultiConnectionOpened() {
        return multiConnectionOpened;
    }

    public void setMultiConnectionOpened(boolean multiConnectionOpened) {
        this.multiConnectionOpened = multiConnectionOpened;
    }

    /** Another phone of the account has auto-switch-link on. */
    public boolean isAnotherDeviceAutoSwitchLinkOn() {
        return anotherDeviceAutoSwitchLinkOn;
    }

    public void setAnotherDeviceAutoSwitchLinkOn(boolean anotherDeviceAutoSwitchLinkOn) {
        this.anotherDeviceAutoSwitchLinkOn = anotherDeviceAutoSwitchLinkOn;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public String toString() {
        // Address, account-key filter and Bluetooth device are left out of this text.
        return "EarphoneDevice{name=" + name + ", productId=" + productId + ", pairingState=" + pairingState
                + ", rssi=" + rssi + ", boxOpen=" + boxOpen + ", createTime=" + createTime + "}";
    }
}
