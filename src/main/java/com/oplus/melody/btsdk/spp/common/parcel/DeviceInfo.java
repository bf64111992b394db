/*
 * Holds the per-earphone state in plain fields: whoever learns a value stores it through a setter,
 * and readers get it back through the matching getter. Lists and objects are stored and returned
 * by reference; only the two LE audio maps are ConcurrentHashMaps. Two setters also take
 * timestamps: setDeviceConnectState when the SPP state changes, and setBatteryInfo on every call.
 * The Parcel constructor and writeToParcel must handle the same fields in the same order, because
 * a Parcel carries only a sequence of values and no field names.
 */
package com.oplus.melody.btsdk.spp.common.parcel;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;

import com.oplus.melody.btsdk.ota.BatteryInfo;
import com.oplus.melody.btsdk.ota.FeatureSwitchInfo;
import com.oplus.melody.btsdk.ota.VersionInfo;
import com.oplus.melody.btsdk.protocol.commands.BassEngineInfo;
import com.oplus.melody.btsdk.protocol.commands.CompactnessDetectionInfo;
import com.oplus.melody.btsdk.protocol.commands.CurrentNoiseModeInfo;
import com.oplus.melody.btsdk.protocol.commands.EarRestoreDataInfo;
import com.oplus.melody.btsdk.protocol.commands.EqInfo;
import com.oplus.melody.btsdk.protocol.commands.EqualizerModeInfo;
import com.oplus.melody.btsdk.protocol.commands.GameSoundInfo;
import com.oplus.melody.btsdk.protocol.commands.IntelligentNoiseModeInfo;
import com.oplus.melody.btsdk.protocol.commands.KeyFunctionInfo;
import com.oplus.melody.btsdk.protocol.commands.NoiseReductionInfo;
import com.oplus.melody.btsdk.protocol.commands.SpineHistoryDataInfo;
import com.oplus.melody.btsdk.protocol.commands.StatusInfo;
import com.oplus.melody.btsdk.protocol.commands.UserInteractionEventInfo;
import com.oplus.melody.btsdk.protocol.commands.history.ConnectDevice;
import com.oplus.melody.btsdk.protocol.commands.multiconnect.MultiConnectInformationElement;
import com.oplus.melody.btsdk.protocol.commands.tone.EarTone;
import com.oplus.melody.btsdk.protocol.commands.triangle.RelatedDevice;
import com.oplus.melody.btsdk.protocol.commands.triangle.TriangleInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ota.device.DeviceInfo2;

/**
 * Everything the SDK knows about one earphone: identity from the whitelist, the connection state
 * of each Bluetooth profile, and the values the earphone reported over SPP. One instance per
 * address lives in DeviceInfoManager; the same instance is handed to the app process as the
 * payload of BluetoothReceiveData, so it is Parcelable. Connection states use the values of
 * DeviceUtils.mapConnectType: 1 connecting, 2 connected, 3 disconnected, 4 disconnecting, 5 failed.
 */
public class DeviceInfo implements Parcelable {

    /**
     * Key of the instance. The BluetoothDevice constructor copies it from the device; the other
     * constructors take it as given.
     */
    private String mDeviceAddress;
    private String mDeviceName;
    /** Whitelist device type: "N", "S", "T1", "T2". */
    private String mType;
    /** Product id from the whitelist (numeric, as the earphone reports it). */
    private int mProductId;
    private int mColorId;
    /** 101 classic SPP (BR/EDR), 102 SPP over GATT (LE audio). */
    private int mProductType = 101;
    private boolean mSupportSpp;
    /**
     * Null when the instance was built from an address and a name only.
     */
    private BluetoothDevice mDevice;

    /**
     * Every profile state starts at 3 (disconnected), so a fresh instance reports nothing
     * connected until a setter changes it.
     */
    private int mDeviceConnectState = 3;
    private int mDeviceAclConnectState = 3;
    private int mDeviceHeadsetConnectState = 3;
    private int mDeviceA2dpConnectState = 3;
    private int mDeviceBinauralRecordConnectState = 3;
    /**
     * Bond state uses BluetoothDevice's own BOND_* constants, not the 1 to 5 connection values.
     */
    private int mDeviceBondState = BluetoothDevice.BOND_NONE;
    private int mSppOverGattConnectionState = 3;
    /** LE audio connection state per earbud address (main and peer). */
    private final Map<String, Integer> mDeviceRenmeZoConnectStateMap = new ConcurrentHashMap<>();
    /** When each earbud address last changed its LE audio state (elapsed realtime, ms). */
    private final Map<String, Long> mRenmeZoConnectionTimeMap = new ConcurrentHashMap<>();
    /**
     * Backs both the ConnectErrorState and the DeviceErrorState accessors, so setting one changes
     * the other.
     */
    private int mConnectErrorState;
    private boolean mLeBrSwitch;
    private boolean mLeOpen;
    private boolean mInitCmdCompleted;
    /**
     * Elapsed-realtime nanoseconds of the last change of mDeviceConnectState; it stays 0 until the
     * first change.
     */
    private long mConnectedChangedNanos;
    /** Until the earphone reports it (0x8101, which nothing asks for): the link's frame (OpoV1Wrapper), which sizes the upgrade's data. */
    private int mMTU = 660;

    /**
     * Every report list stays null until a setter stores one, so readers must handle null as well
     * as empty.
     */
    private List<BatteryInfo> mBatteryInfo;
    /**
     * Elapsed-realtime nanoseconds of the last setBatteryInfo call; 0 before any call.
     */
    private long mBatteryInfoNanos;
    private List<VersionInfo> mVersionInfo;
    private List<DeviceInfo2> mUpgradeInfo;
    private List<StatusInfo> mStatusInfo;
    private List<KeyFunctionInfo> mKeyFunctionInfo;
    private List<FeatureSwitchInfo> mFeatureSwitchInfo;
    private List<CompactnessDetectionInfo> mCompactnessDetectionInfo;
    private List<EqInfo> mEqInfoList;
    private List<EarRestoreDataInfo> mEarRestoreDataInfoList;
    private List<SpineHistoryDataInfo> mSpineHistoryDatas;
    private List<MultiConnectInformationElement> mMultiConnectionInfo;
    private List<EarTone> mEarTone;
    private List<ConnectDevice> mConnectDeviceList;
    private List<RelatedDevice> mRelatedDevices;
    private List<Integer> mCodecList;
    private List<Integer> mCapability;
    private List<Integer> mSpineCalibrationResult;
    private List<Integer> mSpineRangeDetection;
    private CurrentNoiseModeInfo mCurrentNoiseModeInfo;
    private NoiseReductionInfo mSwitchNoiseReductionInfo;
    private NoiseReductionInfo mNoiseReductionInfo;
    private IntelligentNoiseModeInfo mIntelligentNoiseModeInfo;
    private int mGameMode;
    private int mCodecType;
    private boolean mSupportCustomEq;
    private EqualizerModeInfo mEqualizerModeInfo;
    private GameSoundInfo mGameSoundInfo;
    private BassEngineInfo mBassEngineValue;
    private TriangleInfo mTriangleInfo;
    private UserInteractionEventInfo mUserInteractionEventInfo;

    private String mAccountKey;
    private boolean mSupportTriangle;
    private boolean mSupportRelated;
    private boolean mSupportMultiDeviceConnect;
    private boolean mSupportBindAccount;
    private int mZenModeSwitchStatus;
    private int mHeadsetSpatialType;
    private int mFullDialogRecoveryTime;
    private int mScreenOffBroadcastDelayTime;
    private int mSpineCalibrationState;
    private int mSpineFatigueTime;
    private int mCervicalSpineRemindTime;

    public DeviceInfo() {
    }

    /**
     * A null device leaves both the device and the address null.
     */
    public DeviceInfo(BluetoothDevice device) {
        this.mDevice = device;
        if (device != null) {
            this.mDeviceAddress = device.getAddress();
        }
    }

    /**
     * No BluetoothDevice is attached, so getDevice returns null until setDevice is called.
     */
    public DeviceInfo(String address, String name) {
        this.mDeviceAddress = address;
        this.mDeviceName = name;
    }

    /**
     * The annotation covers the unchecked casts of readValue results. Only the List type is
     * checked at the cast; a wrong element type fails later, when an element is used.
     */
    @SuppressWarnings("unchecked")
    protected DeviceInfo(Parcel in) {
        // One loader serves every readValue call, so the SDK's own Parcelable and Serializable
        // types inside lists and fields can be resolved.
        ClassLoader loader = DeviceInfo.class.getClassLoader();
        mDeviceAddress = in.readString();
        mDeviceName = in.readString();
        mType = in.readString();
        mProductId = in.readInt();
        mColorId = in.readInt();
        mProductType = in.readInt();
        // Booleans travel as ints, 1 or 0, and any non-zero value reads as true.
        mSupportSpp = in.readInt() != 0;
        mDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mDeviceConnectState = in.readInt();
        mDeviceAclConnectState = in.readInt();
        mDeviceHeadsetConnectState = in.readInt();
        mDeviceA2dpConnectState = in.readInt();
        mDeviceBinauralRecordConnectState = in.readInt();
        mDeviceBondState = in.readInt();
        mSppOverGattConnectionState = in.readInt();
        // writeToParcel writes a HashMap, so this reads back a HashMap or null, whose entries are
        // copied into the final concurrent map.
        Map<String, Integer> renmeZo = (Map<String, Integer>) in.readValue(loader);
        if (renmeZo != null) {
            mDeviceRenmeZoConnectStateMap.putAll(renmeZo);
        }
        // The timestamp map is restored the same way, so restored LE states keep their change
        // times.
        Map<String, Long> renmeZoTime = (Map<String, Long>) in.readValue(loader);
        if (renmeZoTime != null) {
            mRenmeZoConnectionTimeMap.putAll(renmeZoTime);
        }
        mConnectErrorState = in.readInt();
        mLeBrSwitch = in.readInt() != 0;
        mLeOpen = in.readInt() != 0;
        mInitCmdCompleted = in.readInt() != 0;
        // The stamp crosses unchanged. It only compares meaningfully with elapsedRealtimeNanos on
        // the same device and boot, because that clock counts from boot.
        mConnectedChangedNanos = in.readLong();
        // This overwrites the 660 default with whatever was written, so a parceled instance
        // carries the sender's value.
        mMTU = in.readInt();
        // Each list comes back as the ArrayList that copy() produced, or as null when the sender's
        // field was null.
        mBatteryInfo = (List<BatteryInfo>) in.readValue(loader);
        mBatteryInfoNanos = in.readLong();
        mVersionInfo = (List<VersionInfo>) in.readValue(loader);
        mUpgradeInfo = (List<DeviceInfo2>) in.readValue(loader);
        mStatusInfo = (List<StatusInfo>) in.readValue(loader);
        mKeyFunctionInfo = (List<KeyFunctionInfo>) in.readValue(loader);
        mFeatureSwitchInfo = (List<FeatureSwitchInfo>) in.readValue(loader);
        mCompactnessDetectionInfo = (List<CompactnessDetectionInfo>) in.readValue(loader);
        mEqInfoList = (List<EqInfo>) in.readValue(loader);
        mEarRestoreDataInfoList = (List<EarRestoreDataInfo>) in.readValue(loader);
        mSpineHistoryDatas = (List<SpineHistoryDataInfo>) in.readValue(loader);
        mMultiConnectionInfo = (List<MultiConnectInformationElement>) in.readValue(loader);
        mEarTone = (List<EarTone>) in.readValue(loader);
        mConnectDeviceList = (List<ConnectDevice>) in.readValue(loader);
        mRelatedDevices = (List<RelatedDevice>) in.readValue(loader);
        mCodecList = (List<Integer>) in.readValue(loader);
        mCapability = (List<Integer>) in.readValue(loader);
        mSpineCalibrationResult = (List<Integer>) in.readValue(loader);
        mSpineRangeDetection = (List<Integer>) in.readValue(loader);
        // Single objects are cast back to the type they were written as; a null written by
        // writeValue reads back as null.
        mCurrentNoiseModeInfo = (CurrentNoiseModeInfo) in.readValue(loader);
        mSwitchNoiseReductionInfo = (NoiseReductionInfo) in.readValue(loader);
        mNoiseReductionInfo = (NoiseReductionInfo) in.readValue(loader);
        mIntelligentNoiseModeInfo = (IntelligentNoiseModeInfo) in.readValue(loader);
        mGameMode = in.readInt();
        mCodecType = in.readInt();
        mSupportCustomEq = in.readInt() != 0;
        mEqualizerModeInfo = (EqualizerModeInfo) in.readValue(loader);
        mGameSoundInfo = (GameSoundInfo) in.readValue(loader);
        mBassEngineValue = (BassEngineInfo) in.readValue(loader);
        mTriangleInfo = (TriangleInfo) in.readValue(loader);
        mUserInteractionEventInfo = (UserInteractionEventInfo) in.readValue(loader);
        mAccountKey = in.readString();
        mSupportTriangle = in.readInt() != 0;
        mSupportRelated = in.readInt() != 0;
        mSupportMultiDeviceConnect = in.readInt() != 0;
        mSupportBindAccount = in.readInt() != 0;
        mZenModeSwitchStatus = in.readInt();
        mHeadsetSpatialType = in.readInt();
        mFullDialogRecoveryTime = in.readInt();
        mScreenOffBroadcastDelayTime = in.readInt();
        mSpineCalibrationState = in.readInt();
        mSpineFatigueTime = in.readInt();
        // Last read. The sequence must end exactly where writeToParcel ends.
        mCervicalSpineRemindTime = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mDeviceAddress);
        out.writeString(mDeviceName);
        out.writeString(mType);
        out.writeInt(mProductId);
        out.writeInt(mColorId);
        out.writeInt(mProductType);
        out.writeInt(mSupportSpp ? 1 : 0);
        out.writeParcelable(mDevice, flags);
        out.writeInt(mDeviceConnectState);
        out.writeInt(mDeviceAclConnectState);
        out.writeInt(mDeviceHeadsetConnectState);
        out.writeInt(mDeviceA2dpConnectState);
        out.writeInt(mDeviceBinauralRecordConnectState);
        out.writeInt(mDeviceBondState);
        out.writeInt(mSppOverGattConnectionState);
        // The concurrent maps are first copied into HashMaps, so the value written is a snapshot
        // taken entry by entry.
        out.writeValue(new HashMap<>(mDeviceRenmeZoConnectStateMap));
        out.writeValue(new HashMap<>(mRenmeZoConnectionTimeMap));
        out.writeInt(mConnectErrorState);
        out.writeInt(mLeBrSwitch ? 1 : 0);
        out.writeInt(mLeOpen ? 1 : 0);
        out.writeInt(mInitCmdCompleted ? 1 : 0);
        out.writeLong(mConnectedChangedNanos);
        out.writeInt(mMTU);
        // Lists go through copy(), while single objects are written as they are.
        out.writeValue(copy(mBatteryInfo));
        out.writeLong(mBatteryInfoNanos);
        out.writeValue(copy(mVersionInfo));
        out.writeValue(copy(mUpgradeInfo));
        out.writeValue(copy(mStatusInfo));
        out.writeValue(copy(mKeyFunctionInfo));
        out.writeValue(copy(mFeatureSwitchInfo));
        out.writeValue(copy(mCompactnessDetectionInfo));
        out.writeValue(copy(mEqInfoList));
        out.writeValue(copy(mEarRestoreDataInfoList));
        out.writeValue(copy(mSpineHistoryDatas));
        out.writeValue(copy(mMultiConnectionInfo));
        out.writeValue(copy(mEarTone));
        out.writeValue(copy(mConnectDeviceList));
        out.writeValue(copy(mRelatedDevices));
        out.writeValue(copy(mCodecList));
        out.writeValue(copy(mCapability));
        out.writeValue(copy(mSpineCalibrationResult));
        out.writeValue(copy(mSpineRangeDetection));
        // writeValue accepts only types Parcel can write, such as Parcelable or Serializable, and
        // throws for any other type. Every object stored in these fields must therefore be one of
        // them.
        out.writeValue(mCurrentNoiseModeInfo);
        out.writeValue(mSwitchNoiseReductionInfo);
        out.writeValue(mNoiseReductionInfo);
        out.writeValue(mIntelligentNoiseModeInfo);
        out.writeInt(mGameMode);
        out.writeInt(mCodecType);
        out.writeInt(mSupportCustomEq ? 1 : 0);
        out.writeValue(mEqualizerModeInfo);
        out.writeValue(mGameSoundInfo);
        out.writeValue(mBassEngineValue);
        out.writeValue(mTriangleInfo);
        out.writeValue(mUserInteractionEventInfo);
        out.writeString(mAccountKey);
        out.writeInt(mSupportTriangle ? 1 : 0);
        out.writeInt(mSupportRelated ? 1 : 0);
        out.writeInt(mSupportMultiDeviceConnect ? 1 : 0);
        out.writeInt(mSupportBindAccount ? 1 : 0);
        out.writeInt(mZenModeSwitchStatus);
        out.writeInt(mHeadsetSpatialType);
        out.writeInt(mFullDialogRecoveryTime);
        out.writeInt(mScreenOffBroadcastDelayTime);
        out.writeInt(mSpineCalibrationState);
        out.writeInt(mSpineFatigueTime);
        // Must stay the last write, since the constructor reads mCervicalSpineRemindTime last.
        out.writeInt(mCervicalSpineRemindTime);
    }

    /** A snapshot list, so a concurrent update of the cached list cannot break the write. */
    private static <T> ArrayList<T> copy(List<T> list) {
        // null stays null rather than becoming an empty list, so the reader can still tell an
        // unset field from an empty one.
        return list == null ? null : new ArrayList<>(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel readers use it to rebuild a DeviceInfo through the protected constructor.
     */
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new Parcelable.Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

    // ---- identity ----

    public String getDeviceAddress() {
        return mDeviceAddress;
    }

    /**
     * Changing the address does not update mDevice, and LE map entries stay keyed by the old
     * address.
     */
    public void setDeviceAddress(String address) {
        this.mDeviceAddress = address;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String name) {
        this.mDeviceName = name;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public int getProductId() {
        return mProductId;
    }

    public void setProductId(int productId) {
        this.mProductId = productId;
    }

    public int getColorId() {
        return mColorId;
    }

    public void setColorId(int colorId) {
        this.mColorId = colorId;
    }

    public int getProductType() {
        return mProductType;
    }

    public void setProductType(int productType) {
        this.mProductType = productType;
    }

    public boolean isSupportSpp() {
        return mSupportSpp;
    }

    public void setSupportSpp(boolean supportSpp) {
        this.mSupportSpp = supportSpp;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /**
     * Does not touch mDeviceAddress; the address is copied from a device only by the one-argument
     * constructor.
     */
    public void setDevice(BluetoothDevice device) {
        this.mDevice = device;
    }

    // ---- connection states ----

    public int getDeviceConnectState() {
        return mDeviceConnectState;
    }

    /** Also records when the state changed, so battery values older than the connection are known. */
    public void setDeviceConnectState(int state) {
        // Calling with 3 and then 2 stamps the time. A second call with 2 leaves it unchanged, so
        // the stamp marks the last real change.
        if (this.mDeviceConnectState != state) {
            this.mConnectedChangedNanos = SystemClock.elapsedRealtimeNanos();
        }
        this.mDeviceConnectState = state;
    }

    /** SPP link connected. */
    public boolean isConnected() {
        // Only the SPP state is checked; ACL, HFP, A2DP and LE audio states do not count.
        return mDeviceConnectState == 2;
    }

    public long getConnectedChangedNanos() {
        return mConnectedChangedNanos;
    }

    public int getDeviceAclConnectState() {
        return mDeviceAclConnectState;
    }

    public void setDeviceAclConnectState(int state) {
        // The profile setters store the value as given and take no timestamp.
        this.mDeviceAclConnectState = state;
    }

    public int getDeviceHeadsetConnectState() {
        return mDeviceHeadsetConnectState;
    }

    public void setDeviceHeadsetConnectState(int state) {
        this.mDeviceHeadsetConnectState = state;
    }

    public int getDeviceA2dpConnectState() {
        return mDeviceA2dpConnectState;
    }

    public void setDeviceA2dpConnectState(int state) {
        this.mDeviceA2dpConnectState = state;
    }

    public int getDeviceBinauralRecordConnectState() {
        return mDeviceBinauralRecordConnectState;
    }

    public void setDeviceBinauralRecordConnectState(int state) {
        this.mDeviceBinauralRecordConnectState = state;
    }

    public int getDeviceBondState() {
        return mDeviceBondState;
    }

    public void setDeviceBondState(int state) {
        this.mDeviceBondState = state;
    }

    public int getSppOverGattConnectionState() {
        return mSppOverGattConnectionState;
    }

    public void setSppOverGattConnectionState(int state) {
        this.mSppOverGattConnectionState = state;
    }

    /**
     * Returns the live map, not a copy, so changes made through it are seen here and in
     * writeToParcel.
     */
    public Map<String, Integer> getDeviceRenmeZoConnectStateMap() {
        return mDeviceRenmeZoConnectStateMap;
    }

    /** Sets the LE audio state of the main address (this device's own address). */
    public void setDeviceRenmeZoConnectState(int state) {
        // If the address is still null, the call does nothing because of the null check in the
        // two-argument setter.
        setDeviceRenmeZoConnectState(mDeviceAddress, state);
    }

    /** Sets the LE audio state of one earbud address of this device and notes when it changed. */
    public void setDeviceRenmeZoConnectState(String address, int state) {
        if (address != null) {
            // put returns the previous value, which decides whether a new timestamp is needed.
            Integer old = mDeviceRenmeZoConnectStateMap.put(address, state);
            // old != state compares the unboxed Integer with the int, so equal values such as 2
            // and 2 never count as a change.
            if (old == null || old != state) {
                // This stamp is in milliseconds of elapsed realtime, unlike the nanosecond stamps
                // for the SPP state and the battery.
                mRenmeZoConnectionTimeMap.put(address, SystemClock.elapsedRealtime());
            }
        }
    }

    public Map<String, Long> getRenmeZoConnectionTimeMap() {
        return mRenmeZoConnectionTimeMap;
    }

    /** True when any earbud of this device has its LE audio profile connected. */
    public boolean isRenmeZoProfileConnected() {
        // {main: 3, peer: 2} gives true because the peer is connected; an empty map gives false.
        for (Integer state : mDeviceRenmeZoConnectStateMap.values()) {
            if (state != null && state == 2) {
                return true;
            }
        }
        return false;
    }

    public int getConnectErrorState() {
        return mConnectErrorState;
    }

    public void setConnectErrorState(int state) {
        this.mConnectErrorState = state;
    }

    /** The same connection error as getConnectErrorState (the app reads it under this name). */
    public int getDeviceErrorState() {
        return mConnectErrorState;
    }

    public void setDeviceErrorState(int state) {
        // Writes the same field as setConnectErrorState, so whichever of the two is called last
        // wins.
        this.mConnectErrorState = state;
    }

    public boolean isLeBrSwitch() {
        return mLeBrSwitch;
    }

    public void setLeBrSwitch(boolean leBrSwitch) {
        this.mLeBrSwitch = leBrSwitch;
    }

    public boolean isLeOpen() {
        return mLeOpen;
    }

    public void setLeOpen(boolean leOpen) {
        this.mLeOpen = leOpen;
    }

    public boolean isInitCmdCompleted() {
        return mInitCmdCompleted;
    }

    public void setInitCmdCompleted(boolean completed) {
        // A plain flag; nothing in this class sets or clears it when the connection state changes.
        this.mInitCmdCompleted = completed;
    }

    public int getMTU() {
        return mMTU;
    }

    public void setMTU(int mtu) {
        // Replaces the 660 default without any bound check.
        this.mMTU = mtu;
    }

    // ---- values reported by the earphone ----

    public List<BatteryInfo> getBatteryInfo() {
        // Returns the stored list itself, so a caller that changes it also changes this instance's
        // data.
        return mBatteryInfo;
    }

    /** Also records when the values arrived. */
    public void setBatteryInfo(List<BatteryInfo> batteryInfo) {
        this.mBatteryInfo = batteryInfo;
        // The stamp is taken even when the list is null, so clearing the values also counts as an
        // update.
        this.mBatteryInfoNanos = SystemClock.elapsedRealtimeNanos();
    }

    public long getBatteryInfoNanos() {
        return mBatteryInfoNanos;
    }

    public List<VersionInfo> getVersionInfo() {
        return mVersionInfo;
    }

    public void setVersionInfo(List<VersionInfo> versionInfo) {
        this.mVersionInfo = versionInfo;
    }

    public List<DeviceInfo2> getUpgradeInfo() {
        return mUpgradeInfo;
    }

    public void setUpgradeInfo(List<DeviceInfo2> upgradeInfo) {
        this.mUpgradeInfo = upgradeInfo;
    }

    public List<StatusInfo> getStatusInfo() {
        return mStatusInfo;
    }

    /**
     * Like every list setter below, this stores the reference without copying it or taking a
     * timestamp.
     */
    public void setStatusInfo(List<StatusInfo> statusInfo) {
        this.mStatusInfo = statusInfo;
    }

    public List<KeyFunctionInfo> getKeyFunctionInfo() {
        return mKeyFunctionInfo;
    }

    public void setKeyFunctionInfo(List<KeyFunctionInfo> keyFunctionInfo) {
        this.mKeyFunctionInfo = keyFunctionInfo;
    }

    public List<FeatureSwitchInfo> getFeatureSwitchInfo() {
        return mFeatureSwitchInfo;
    }

    public void setFeatureSwitchInfo(List<FeatureSwitchInfo> featureSwitchInfo) {
        this.mFeatureSwitchInfo = featureSwitchInfo;
    }

    public List<CompactnessDetectionInfo> getCompactnessDetectionInfo() {
        return mCompactnessDetectionInfo;
    }

    public void setCompactnessDetectionInfo(List<CompactnessDetectionInfo> info) {
        this.mCompactnessDetectionInfo = info;
    }

    public List<EqInfo> getEqInfoList() {
        return mEqInfoList;
    }

    public void setEqInfoList(List<EqInfo> eqInfoList) {
        this.mEqInfoList = eqInfoList;
    }

    public List<EarRestoreDataInfo> getEarRestoreDataInfoList() {
        return mEarRestoreDataInfoList;
    }

    public void setEarRestoreDataInfoList(List<EarRestoreDataInfo> list) {
        this.mEarRestoreDataInfoList = list;
    }

    public List<SpineHistoryDataInfo> getSpineHistoryDatas() {
        return mSpineHistoryDatas;
    }

    public void setSpineHistoryDatas(List<SpineHistoryDataInfo> list) {
        this.mSpineHistoryDatas = list;
    }

    public List<MultiConnectInformationElement> getMultiConnectionInfo() {
        return mMultiConnectionInfo;
    }

    public void setMultiConnectionInfo(List<MultiConnectInformationElement> list) {
        this.mMultiConnectionInfo = list;
    }

    public List<EarTone> getEarTone() {
        return mEarTone;
    }

    public void setEarTone(List<EarTone> earTone) {
        this.mEarTone = earTone;
    }

    public List<ConnectDevice> getConnectDeviceList() {
        return mConnectDeviceList;
    }

    public void setConnectDeviceList(List<ConnectDevice> list) {
        this.mConnectDeviceList = list;
    }

    public List<RelatedDevice> getRelatedDevices() {
        return mRelatedDevices;
    }

    public void setRelatedDevices(List<RelatedDevice> list) {
        this.mRelatedDevices = list;
    }

    public List<Integer> getCodecList() {
        return mCodecList;
    }

    public void setCodecList(List<Integer> codecList) {
        this.mCodecList = codecList;
    }

    public List<Integer> getCapability() {
        return mCapability;
    }

    public void setCapability(List<Integer> capability) {
        this.mCapability = capability;
    }

    public List<Integer> getSpineCalibrationResult() {
        return mSpineCalibrationResult;
    }

    public void setSpineCalibrationResult(List<Integer> result) {
        this.mSpineCalibrationResult = result;
    }

    public List<Integer> getSpineRangeDetection() {
        return mSpineRangeDetection;
    }

    public void setSpineRangeDetection(List<Integer> detection) {
        this.mSpineRangeDetection = detection;
    }

    public CurrentNoiseModeInfo getCurrentNoiseModeInfo() {
        return mCurrentNoiseModeInfo;
    }

    /**
     * Single-object setters replace the reference; null clears the value, and it is parceled as
     * null.
     */
    public void setCurrentNoiseModeInfo(CurrentNoiseModeInfo info) {
        this.mCurrentNoiseModeInfo = info;
    }

    public NoiseReductionInfo getSwitchNoiseReductionInfo() {
        return mSwitchNoiseReductionInfo;
    }

    public void setSwitchNoiseReductionInfo(NoiseReductionInfo info) {
        this.mSwitchNoiseReductionInfo = info;
    }

    public NoiseReductionInfo getNoiseReductionInfo() {
        return mNoiseReductionInfo;
    }

    public void setNoiseReductionInfo(NoiseReductionInfo info) {
        this.mNoiseReductionInfo = info;
    }

    public IntelligentNoiseModeInfo getIntelligentNoiseModeInfo() {
        return mIntelligentNoiseModeInfo;
    }

    public void setIntelligentNoiseModeInfo(IntelligentNoiseModeInfo info) {
        this.mIntelligentNoiseModeInfo = info;
    }

    public int getGameMode() {
        return mGameMode;
    }

    public void setGameMode(int gameMode) {
        this.mGameMode = gameMode;
    }

    public int getCodecType() {
        return mCodecType;
    }

    public void setCodecType(int codecType) {
        this.mCodecType = codecType;
    }

    public boolean getSupportCustomEq() {
        return mSupportCustomEq;
    }

    public void setSupportCustomEq(boolean support) {
        this.mSupportCustomEq = support;
    }

    public EqualizerModeInfo getEqualizerModeInfo() {
        return mEqualizerModeInfo;
    }

    public void setEqualizerModeInfo(EqualizerModeInfo info) {
        this.mEqualizerModeInfo = info;
    }

    public GameSoundInfo getGameSoundInfo() {
        return mGameSoundInfo;
    }

    public void setGameSoundInfo(GameSoundInfo info) {
        this.mGameSoundInfo = info;
    }

    public BassEngineInfo getBassEngineValue() {
        return mBassEngineValue;
    }

    public void setBassEngineValue(BassEngineInfo info) {
        this.mBassEngineValue = info;
    }

    public TriangleInfo getTriangleInfo() {
        return mTriangleInfo;
    }

    /**
     * The TriangleInfo is stored as parsed; a version of -1 inside it means the packet had no
     * version byte.
     */
    public void setTriangleInfo(TriangleInfo info) {
        this.mTriangleInfo = info;
    }

    public UserInteractionEventInfo getUserInteractionEventInfo() {
        return mUserInteractionEventInfo;
    }

    public void setUserInteractionEventInfo(UserInteractionEventInfo info) {
        this.mUserInteractionEventInfo = info;
    }

    public String getAccountKey() {
        return mAccountKey;
    }

    /**
     * The key is parceled with the rest but left out of toString.
     */
    public void setAccountKey(String accountKey) {
        this.mAccountKey = accountKey;
    }

    public boolean getSupportTriangle() {
        return mSupportTriangle;
    }

    public void setSupportTriangle(boolean support) {
        this.mSupportTriangle = support;
    }

    public boolean getSupportRelated() {
        return mSupportRelated;
    }

    public void setSupportRelated(boolean support) {
        this.mSupportRelated = support;
    }

    public boolean getSupportMultiDeviceConnect() {
        return mSupportMultiDeviceConnect;
    }

    public void setSupportMultiDeviceConnect(boolean support) {
        this.mSupportMultiDeviceConnect = support;
    }

    public boolean isSupportBindAccount() {
        return mSupportBindAccount;
    }

    public void setSupportBindAccount(boolean support) {
        this.mSupportBindAccount = support;
    }

    public int getZenModeSwitchStatus() {
        return mZenModeSwitchStatus;
    }

    public void setZenModeSwitchStatus(int status) {
        this.mZenModeSwitchStatus = status;
    }

    public int getHeadsetSpatialType() {
        return mHeadsetSpatialType;
    }

    public void setHeadsetSpatialType(int type) {
        this.mHeadsetSpatialType = type;
    }

    public int getFullDialogRecoveryTime() {
        return mFullDialogRecoveryTime;
    }

    public void setFullDialogRecoveryTime(int time) {
        this.mFullDialogRecoveryTime = time;
    }

    public int getScreenOffBroadcastDelayTime() {
        return mScreenOffBroadcastDelayTime;
    }

    public void setScreenOffBroadcastDelayTime(int time) {
        this.mScreenOffBroadcastDelayTime = time;
    }

    public int getSpineCalibrationState() {
        return mSpineCalibrationState;
    }

    public void setSpineCalibrationState(int state) {
        this.mSpineCalibrationState = state;
    }

    public int getSpineFatigueTime() {
        return mSpineFatigueTime;
    }

    public void setSpineFatigueTime(int time) {
        this.mSpineFatigueTime = time;
    }

    public int getCervicalSpineRemindTime() {
        return mCervicalSpineRemindTime;
    }

    /**
     * The remind and fatigue times are stored as plain ints, with no unit applied here.
     */
    public void setCervicalSpineRemindTime(int time) {
        this.mCervicalSpineRemindTime = time;
    }

    @Override
    public String toString() {
        // The log text leaves out the address, name, account key and most reported values. The
        // "le" part lists the LE audio states of all earbud addresses.
        return "DeviceInfo{type=" + mType + ", productId=" + mProductId + ", productType=" + mProductType
                + ", supportSpp=" + mSupportSpp + ", conn=" + mDeviceConnectState + ", acl=" + mDeviceAclConnectState
                + ", hfp=" + mDeviceHeadsetConnectState + ", a2dp=" + mDeviceA2dpConnectState
                + ", le=" + mDeviceRenmeZoConnectStateMap.values() + ", bond=" + mDeviceBondState
                + ", leBrSwitch=" + mLeBrSwitch + ", battery=" + mBatteryInfo + '}';
    }
}
