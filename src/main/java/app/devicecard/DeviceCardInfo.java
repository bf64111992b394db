/*
 * Builds a snapshot of an earbud set's card state from one SDK DeviceInfo, all within the
 * constructor. It fills in name, address, product id, color, bond and connection state, in-ear
 * state, battery levels, noise-reduction support, feature switches and media URIs. The color is
 * kept per address in stored preferences so a known color survives reports without one. The image
 * and video URIs depend on address, product id and color, so they are computed last. After
 * construction only the two URIs have setters; the other private fields are read through getters.
 */
package app.devicecard;

import android.bluetooth.BluetoothAdapter;

import com.oplus.melody.btsdk.ota.BatteryInfo;
import com.oplus.melody.btsdk.ota.FeatureSwitchInfo;
import com.oplus.melody.btsdk.protocol.commands.CurrentNoiseModeInfo;
import com.oplus.melody.btsdk.protocol.commands.StatusInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import app.zaldario.WhitelistRepository;
import helper.DeviceImageHelper;
import helper.MediaUris;
import app.livedata.BluetoothHelper;
import btsdk.util.BtsdkUtils;
import logging.LogBuilder;
import diagnosis.BeanCopier;
import diagnosis.ProductConfig;
import app.util.ByteArrays;
import util.AppContext;
import util.Logger2;
import util.SolvoRiaHelper;

import java.util.ArrayList;
import java.util.List;

public class DeviceCardInfo extends BeanCopier {
    /**
     * Prefix of the stored color key; getDeviceColor appends the encoded address to the same text.
     */
    private static final String KEY_COLOR = "key_color_";
    private static final String KEY_IMG_URI = "key_img_uri_";
    private static final String TAG = "DeviceCardDO";
    public String mAddress;
    private String mAccountKey;
    public int mBondStatus;
    private String mBoxImageUri;
    public int mBoxBatteryLevel;
    public boolean mBoxCharging;
    private String mCapsuleVideoUri;
    public int mColorId;
    private CurrentNoiseModeInfo mCurrentNoiseReductionMode;
    /**
     * Set in the constructor to true when at least one earbud reports in-ear, not only when both
     * do.
     */
    public boolean mBothInEar;
    public boolean mIsConnected;
    public boolean mIsLeaConnected;
    public boolean mLeftCharging;
    public int mLeftBatteryLevel;
    public String mName;
    /**
     * Starts empty so the list is non-null when no whitelist config applies; the constructor may
     * replace it with the config's list, which can be null.
     */
    private List<ProductConfig.NoiseReductionMode> mNoiseReductionModeList = new ArrayList();
    public String mProductId;
    public boolean mRightCharging;
    public int mRightBatteryLevel;
    private boolean mSupportNoiseReduction;
    private boolean mSupportRelated;
    private boolean mSupportTriangle;
    private int mTriangleCapability;
    private int mTriangleVersion;
    /**
     * Set from feature switch 17 in the constructor; true only for status 1.
     */
    public boolean mMultiConnSwitchOpen;
    /**
     * Set from feature switch 4 in the constructor; true only for status 1.
     */
    public boolean mSupportSolvoRia;

    /**
     * Returns false when the adapter is missing or Bluetooth is off; otherwise returns the
     * device's LE profile flag as is.
     */
    private static boolean isLeaDeviceConnected(DeviceInfo deviceInfo) {
        boolean isLEC = false;
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!BluetoothHelper.instance.isAdapterEnabled(defaultAdapter)) {
            Logger2.log(6, TAG, "isLeaDeviceConnected adapter is null! or bluetooth off");
            return false;
        }
        if (Logger2.isDebugEnabled()) {
            Logger2.logDebug(TAG, LogBuilder.of("isLeaDeviceConnected le=").append(deviceInfo.isRenmeZoProfileConnected()).toString());
        }
        if (deviceInfo.isRenmeZoProfileConnected()) {
            isLEC = true;
        }
        return isLEC;
    }

    /**
     * Any one connected path is enough: for example SPP 0, HFP 0, A2DP 2 and LE false gives true.
     * A missing or disabled adapter gives false whatever the device reports.
     */
    public static boolean isDeviceConnected(DeviceInfo deviceInfo) {
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!BluetoothHelper.instance.isAdapterEnabled(defaultAdapter)) {
            Logger2.log(6, TAG, "initHeadsetConnectionState adapter is null! or bluetooth off");
            return false;
        }
        if (Logger2.isDebugEnabled()) {
            Logger2.logDebug(TAG, LogBuilder.of("isDeviceConnected spp=").append(deviceInfo.getDeviceConnectState()).append(", hfp=").append(deviceInfo.getDeviceHeadsetConnectState()).append(", a2dp=").append(deviceInfo.getDeviceA2dpConnectState()).append(", le=").append(deviceInfo.isRenmeZoProfileConnected()).toString());
        }
        boolean connected = false;
        // State 2 means connected for each profile
        if (deviceInfo.getDeviceConnectState() == 2 || deviceInfo.getDeviceHeadsetConnectState() == 2 || deviceInfo.getDeviceA2dpConnectState() == 2 || deviceInfo.isRenmeZoProfileConnected()) {
            connected = true;
        }
        return connected;
    }

    public String getAccountKey() {
        return this.mAccountKey;
    }

    /**
     * Returns the stored color, with -1 meaning none is known. If the device reports 3 while 5 is
     * stored, 3 is saved and returned. If it reports -1 while 5 is stored, 5 is returned
     * unchanged. If it reports -1 and nothing is stored, the result is -1.
     */
    private static int getDeviceColor(DeviceInfo deviceInfo, String address) {
        int colorId = deviceInfo.getColorId();
        // The key is the prefix plus the encoded address, so each device keeps its own color.
        int mStoreColorId = SolvoRiaHelper.getInt(AppContext.context, LogBuilder.of("key_color_").append(DeviceImageHelper.encodeAddress(address)).toString(), -1).intValue();
        // A reported color overrides the stored one and is persisted
        if (colorId != -1 && mStoreColorId != colorId) {
            SolvoRiaHelper.putInt(AppContext.context, LogBuilder.of("key_color_").append(DeviceImageHelper.encodeAddress(address)).toString(), colorId);
            mStoreColorId = colorId;
        }
        if (Logger2.isDebugEnabled()) {
            Logger2.logDebug(TAG, LogBuilder.of("getDeviceColor id = ").append(Logger2.maskAddress(deviceInfo.getDeviceAddress())).append(" colorId = ").append(colorId).append(" storeColorId = ").append(mStoreColorId).toString());
        }
        return mStoreColorId;
    }

    public String getAddress() {
        return this.mAddress;
    }

    public int getBondStatus() {
        return this.mBondStatus;
    }

    public int getBoxBatteryLevel() {
        return this.mBoxBatteryLevel;
    }

    public String getBoxImageUri() {
        return this.mBoxImageUri;
    }

    public String getCapsuleVideoUri() {
        return this.mCapsuleVideoUri;
    }

    public int getColorId() {
        return this.mColorId;
    }

    public CurrentNoiseModeInfo getCurrentNoiseReductionMode() {
        return this.mCurrentNoiseReductionMode;
    }

    public int getLeftBatteryLevel() {
        return this.mLeftBatteryLevel;
    }

    public String getName() {
        return this.mName;
    }

    public List<ProductConfig.NoiseReductionMode> getNoiseReductionModeList() {
        return this.mNoiseReductionModeList;
    }

    public String getProductId() {
        return this.mProductId;
    }

    public int getRightBatteryLevel() {
        return this.mRightBatteryLevel;
    }

    public boolean isBoxCharging() {
        return this.mBoxCharging;
    }

    public boolean isConnected() {
        return this.mIsConnected;
    }

    public boolean isLeftCharging() {
        return this.mLeftCharging;
    }

    public boolean isRightCharging() {
        return this.mRightCharging;
    }

    public boolean isSupportNoiseReduction() {
        return this.mSupportNoiseReduction;
    }

    public void setBoxImageUri(String boxImageUri) {
        this.mBoxImageUri = boxImageUri;
    }

    public void setCapsuleVideoUri(String capsuleVideoUri) {
        this.mCapsuleVideoUri = capsuleVideoUri;
    }

    public DeviceCardInfo(DeviceInfo deviceInfo) {
        this.mName = deviceInfo.getDeviceName();
        this.mAddress = deviceInfo.getDeviceAddress();
        // The raw product id is turned into a string here; the same string feeds the media URIs at
        // the end.
        this.mProductId = ByteArrays.toIdString(deviceInfo.getProductId());
        // The color must be settled here, before the image and video URIs are derived from it.
        this.mColorId = getDeviceColor(deviceInfo, this.mAddress);
        this.mBondStatus = deviceInfo.getDeviceBondState();
        this.mIsConnected = isDeviceConnected(deviceInfo);
        this.mIsLeaConnected = isLeaDeviceConnected(deviceInfo);
        List<StatusInfo> statusInfoList = deviceInfo.getStatusInfo();
        boolean eitherInEar;
        // An empty or null status list counts as not in ear.
        if (statusInfoList != null && statusInfoList.size() != 0) {
            boolean leftInEar = false;
            boolean rightInEar = false;
            // Device type 1 is the left earbud, 2 the right one
            for (StatusInfo statusInfo : statusInfoList) {
                if (statusInfo.getDeviceType() == 1) {
                    leftInEar = statusInfo.isInEar();
                }
                if (statusInfo.getDeviceType() == 2) {
                    rightInEar = statusInfo.isInEar();
                }
            }
            Logger2.logVerbose("DeviceCardUtils", "isHeadSetEitherInEar: " + leftInEar + " " + rightInEar);
            eitherInEar = leftInEar || rightInEar;
        } else {
            Logger2.logVerbose("DeviceCardUtils", "statusInfos is null");
            eitherInEar = false;
        }
        this.mBothInEar = eitherInEar;
        List<BatteryInfo> mBatteryInfoList = deviceInfo.getBatteryInfo();
        if (Logger2.isDebugEnabled()) {
            Logger2.logDebug(TAG, LogBuilder.of("m_bt_bat.DeviceCardDO update, addr: ").append(Logger2.maskAddress(this.mAddress)).append(", mIsConnected: ").append(this.mIsConnected).append(", update battery time ok: ").append(deviceInfo.getBatteryInfoNanos() > deviceInfo.getConnectedChangedNanos()).append(", batteryInfos: ").append(mBatteryInfoList).toString());
        }
        // Only battery data newer than the last connection change is used; type 3 is the box
        if (deviceInfo.isConnected() && deviceInfo.getBatteryInfoNanos() > deviceInfo.getConnectedChangedNanos() && mBatteryInfoList != null) {
            for (BatteryInfo batteryInfo : mBatteryInfoList) {
                if (batteryInfo.mDeviceType == 1) {
                    this.mLeftBatteryLevel = batteryInfo.mLevel;
                    this.mLeftCharging = ByteArrays.chargingOr(batteryInfo.mCharging, this.mLeftCharging);
                }
                if (batteryInfo.mDeviceType == 2) {
                    this.mRightBatteryLevel = batteryInfo.mLevel;
                    this.mRightCharging = ByteArrays.chargingOr(batteryInfo.mCharging, this.mRightCharging);
                }
                if (batteryInfo.mDeviceType == 3) {
                    this.mBoxBatteryLevel = batteryInfo.mLevel;
                    this.mBoxCharging = ByteArrays.chargingOr(batteryInfo.mCharging, this.mBoxCharging);
                }
            }
        }
        // The whitelist config is looked up by raw product id and device name. Without a config or
        // a function block, the empty default list stays in place.
        ProductConfig mProductConfig = WhitelistRepository.getInstance().getWhitelistByType(deviceInfo.getProductId(), deviceInfo.getDeviceName());
        if (mProductConfig != null) {
            ProductConfig.FunctionConfig function = mProductConfig.getFunction();
            if (function != null) {
                this.mNoiseReductionModeList = function.getNoiseReductionMode();
            }
        }
        // The null check covers a config that supplies no mode list; support needs at least one
        // mode.
        this.mSupportNoiseReduction = this.mNoiseReductionModeList != null && this.mNoiseReductionModeList.size() > 0;
        this.mCurrentNoiseReductionMode = deviceInfo.getCurrentNoiseModeInfo();
        this.mSupportRelated = deviceInfo.getSupportRelated();
        this.mSupportTriangle = deviceInfo.getSupportTriangle();
        // Without triangle info, capability and version stay 0.
        if (deviceInfo.getTriangleInfo() != null) {
            this.mTriangleCapability = deviceInfo.getTriangleInfo().getCapability();
            this.mTriangleVersion = deviceInfo.getTriangleInfo().getVersion();
        }
        this.mAccountKey = deviceInfo.getAccountKey();
        // Feature type 17 is multi-connection, 4 is wear detection
        for (FeatureSwitchInfo featureSwitchInfo : BtsdkUtils.nullToEmptyList(deviceInfo.getFeatureSwitchInfo())) {
            // Null entries are skipped. If a feature type repeats, its last status decides.
            if (featureSwitchInfo != null) {
                if (featureSwitchInfo.getFeatureType() == 17) {
                    this.mMultiConnSwitchOpen = featureSwitchInfo.getStatus() == 1;
                }
                if (featureSwitchInfo.getFeatureType() == 4) {
                    this.mSupportSolvoRia = featureSwitchInfo.getStatus() == 1;
                }
            }
        }
        // The URIs come from the address, product id and color computed above, so they must stay
        // after those assignments.
        this.mBoxImageUri = MediaUris.getImageUri(this.mAddress, this.mProductId, this.mColorId);
        this.mCapsuleVideoUri = MediaUris.getVideoUri(this.mAddress, this.mProductId, this.mColorId);
    }
}
