/*
 * Mutable bean with one private field and a plain getter and setter for each published property.
 * No setter checks or copies its argument, so lists and nested DTOs are shared with whoever passed
 * them in. Unknown values are marked by defaults: -1 for colour, product type and the noise
 * reduction indices, 3 for every connection state, and 0 for batteries and switch states.
 * EarCapabilityUtils reads the connection states, both battery sets and both version lists to
 * derive the connection, battery and firmware summaries.
 */
package com.oplus.melody.model.repository.earphone;

import diagnosis.BeanCopier;

import java.util.List;

/**
 * Snapshot of one earphone as the repository publishes it: identity, connection states, battery,
 * ear status, capabilities and the feature switch states. The main process builds it from its
 * EarphoneStatus record; other processes receive it as JSON, so it holds plain fields only.
 */
public class EarphoneDTO extends BeanCopier {
    /**
     * getFirmwareVersion passes this address along with the version lists. The snapshot itself
     * never checks its format.
     */
    private String mMacAddress;
    private String mName;
    private String mProductId;
    /**
     * -1 until a colour is known, the same default as BoxCoverActionDTO's product colour.
     */
    private int mColorId = -1;
    /**
     * -1 until the product type is set, so 0 cannot be mistaken for unset.
     */
    private int mProductType = -1;
    /** True when this earphone is the active audio device. */
    private boolean mIsActive;
    private String mAccountKey;
    private boolean mSupportBindAccount;
    /**
     * Both default to false, so a snapshot that was never filled claims neither custom EQ nor
     * multi-device support.
     */
    private boolean mSupportCustomEq;
    private boolean mSupportMultiDeviceConnect;
    /** Connection states use the Bluetooth profile values: 2 connected, 3 disconnected. */
    private int mConnectionState = 3;
    /**
     * The ACL, A2DP, headset and other link states also start at 3, so a fresh snapshot reads as
     * fully disconnected. isConnected reads only the main, headset and A2DP states.
     */
    private int mAclConnectionState = 3;
    private int mA2dpConnectionState = 3;
    /**
     * isConnected counts a value of 2 here as connected even while the main link is down.
     */
    private int mHeadsetConnectionState = 3;
    private int mRenmeZoConnectionState = 3;
    private int mSppOverGattConnectionState = 3;
    /**
     * Both flags are stored independently. Setting the capability list does not set
     * mCapabilityReady, and setting the flag does not fill the list.
     */
    private boolean mCapabilityReady;
    private boolean mInitCmdCompleted;
    /**
     * Command ids the earphone answers. The list is null until reported, and every
     * EarCapabilityUtils check treats that as no capability.
     */
    private List<Integer> mEarCapability;
    /**
     * Null until set, so callers must check it before using its wear predicates.
     */
    private EarStatusDTO mEarStatus;
    /** Battery levels from the SPP link; 0 or less means no reading. */
    private int mLeftBattery;
    /**
     * The right and box SPP levels follow the same rule. isSpp decides whether these or the
     * headset levels are read.
     */
    private int mRightBattery;
    private int mBoxBattery;
    /** Battery levels reported over the headset (HFP) profile. */
    private int mHeadsetLeftBattery;
    /**
     * These are read instead of the SPP levels whenever the main connection state is not 2. Levels
     * of 0 or less are left out of battery lists and appear as -1 in the battery status string.
     */
    private int mHeadsetRightBattery;
    private int mHeadsetBoxBattery;
    /**
     * First choice for getFirmwareVersion. When it is null or empty, or yields no non-empty
     * running version, the lookup falls back to mHeadsetVersionList.
     */
    private List<DeviceVersionDTO> mDeviceVersionList;
    /**
     * Used only when the device list yields no non-empty running version of the main part.
     */
    private List<DeviceVersionDTO> mHeadsetVersionList;
    /**
     * Not derived from the lists: it stays false until set, even when a version list is present.
     */
    private boolean mVersionListReceived;
    private List<KeyFunctionInfoDTO> mKeyFunctionInfoList;
    /**
     * Both indices start at -1 rather than 0, so an unset index can be told apart from index 0.
     */
    private int mNoiseReductionModeIndex = -1;
    private int mIntelligentNoiseReductionModeIndex = -1;
    private NoiseReductionInfoDTO mSupportNoiseReductionInfo;
    private NoiseReductionInfoDTO mSwitchNoiseReductionInfo;
    /**
     * The codec type defaults to 0 and the list to null. Nothing here keeps the type within the
     * list.
     */
    private int mCodecType;
    private List<Integer> mCodecList;
    private int mEqType;
    /**
     * Each entry's mIsSelect marks the selected tone. Nothing here checks that at most one entry
     * is selected.
     */
    private List<EarToneDTO> mEarTone;
    /**
     * Both spine lists hold raw ints as given and are null until set.
     */
    private List<Integer> mSpineCalibrationResult;
    private List<Integer> mSpineRangeDetection;
    private int mSpineCalibrateState;
    /**
     * Stored as an int rather than a boolean, so it reads 0 until set.
     */
    private int mAutoOTASwitch;
    /**
     * getFirmwareVersion does not read this string.
     */
    private String mFirmwareVersionIgnored;
    private String mCountryName;
    private String mLocationAddress;
    /**
     * Latitude and longitude default to 0.0, which is a real coordinate, so a zero value alone
     * does not show that no location was stored.
     */
    private double mLocationLatitude;
    private double mLocationLongitude;
    /** Feature switch states (FeatureSwitchInfo status): 1 on, 0 off. */
    private int mSolvoRiaStatus;
    private int mGameModeStatus;
    private int mGameModeMainStatus;
    private int mGameSoundStatus;
    private int mGameEqualizerStatus;
    private int mVocalEnhanceStatus;
    private int mBriroMexUsageStatus;
    private int mPersonalNoiseStatus;
    private int mClickToTakePicStatus;
    private int mZenModeSwitchStatus;
    private int mObveToSwitchStatus;
    private int mHeadsetSoundRecordStatus;
    private int mVoiceAssistStatus;
    private int mSafeRemindStatus;
    private int mBrivoLioStatus;
    /**
     * A time value, not an on/off switch like the fields around it. This class does not fix its
     * unit.
     */
    private int mBrivoLioRecoveryTime;
    private int mLongPowerModeStatus;
    private int mHighToneQualityStatus;
    private int mVoiceCommandStatus;
    private int mSpatialSoundStatus;
    private int mAutoVolumeStatus;
    private int mBassEngineStatus;
    private int mSaveLogStatus;
    private int mSpineLiveMonitorStatus;
    private int mSpineCervicalStatus;
    private int mSpineExerciseRemindStatus;
    /**
     * A type value, not an on/off status like the fields above it. It defaults to 0.
     */
    private int mHeadsetSpatialType;

    public String getMacAddress() {
        return this.mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        this.mMacAddress = macAddress;
    }

    public String getName() {
        return this.mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getProductId() {
        return this.mProductId;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public int getColorId() {
        return this.mColorId;
    }

    public void setColorId(int colorId) {
        this.mColorId = colorId;
    }

    public int getProductType() {
        return this.mProductType;
    }

    public void setProductType(int productType) {
        this.mProductType = productType;
    }

    /**
     * Uses the get prefix rather than is, unlike isCapabilityReady and isVersionListReceived.
     */
    public boolean getIsActive() {
        return this.mIsActive;
    }

    public void setIsActive(boolean isActive) {
        this.mIsActive = isActive;
    }

    public String getAccountKey() {
        return this.mAccountKey;
    }

    public void setAccountKey(String accountKey) {
        this.mAccountKey = accountKey;
    }

    public boolean getSupportBindAccount() {
        return this.mSupportBindAccount;
    }

    public void setSupportBindAccount(boolean supportBindAccount) {
        this.mSupportBindAccount = supportBindAccount;
    }

    public boolean getSupportCustomEq() {
        return this.mSupportCustomEq;
    }

    public void setSupportCustomEq(boolean supportCustomEq) {
        this.mSupportCustomEq = supportCustomEq;
    }

    public boolean getSupportMultiDeviceConnect() {
        return this.mSupportMultiDeviceConnect;
    }

    public void setSupportMultiDeviceConnect(boolean supportMultiDeviceConnect) {
        this.mSupportMultiDeviceConnect = supportMultiDeviceConnect;
    }

    public int getConnectionState() {
        return this.mConnectionState;
    }

    /**
     * No range check: any int is stored, but EarCapabilityUtils treats only 2 as connected.
     */
    public void setConnectionState(int connectionState) {
        this.mConnectionState = connectionState;
    }

    public int getAclConnectionState() {
        return this.mAclConnectionState;
    }

    public void setAclConnectionState(int aclConnectionState) {
        this.mAclConnectionState = aclConnectionState;
    }

    public int getA2dpConnectionState() {
        return this.mA2dpConnectionState;
    }

    public void setA2dpConnectionState(int a2dpConnectionState) {
        this.mA2dpConnectionState = a2dpConnectionState;
    }

    public int getHeadsetConnectionState() {
        return this.mHeadsetConnectionState;
    }

    /**
     * Stores the raw value. Folding null or 5 into 3 happens only if the caller passes the value
     * through toHeadsetConnectionState first.
     */
    public void setHeadsetConnectionState(int headsetConnectionState) {
        this.mHeadsetConnectionState = headsetConnectionState;
    }

    public int getRenmeZoConnectionState() {
        return this.mRenmeZoConnectionState;
    }

    public void setRenmeZoConnectionState(int renmeZoConnectionState) {
        this.mRenmeZoConnectionState = renmeZoConnectionState;
    }

    /** 2 = SPP over GATT connected, 3 = disconnected (as EarphoneStatus). */
    public int getSppOverGattConnectionState() {
        return this.mSppOverGattConnectionState;
    }

    public void setSppOverGattConnectionState(int sppOverGattConnectionState) {
        this.mSppOverGattConnectionState = sppOverGattConnectionState;
    }

    public boolean isCapabilityReady() {
        return this.mCapabilityReady;
    }

    public void setCapabilityReady(boolean capabilityReady) {
        this.mCapabilityReady = capabilityReady;
    }

    public boolean isInitCmdCompleted() {
        return this.mInitCmdCompleted;
    }

    public void setInitCmdCompleted(boolean initCmdCompleted) {
        this.mInitCmdCompleted = initCmdCompleted;
    }

    public List<Integer> getEarCapability() {
        return this.mEarCapability;
    }

    /**
     * Stores the caller's list object itself, so later changes to that list show in this snapshot.
     */
    public void setEarCapability(List<Integer> earCapability) {
        this.mEarCapability = earCapability;
    }

    public EarStatusDTO getEarStatus() {
        return this.mEarStatus;
    }

    /**
     * Stores the given EarStatusDTO itself, so later setter calls on it change this snapshot too.
     */
    public void setEarStatus(EarStatusDTO earStatus) {
        this.mEarStatus = earStatus;
    }

    /**
     * Raw SPP level. The battery helpers read it only while the main connection state is 2.
     */
    public int getLeftBattery() {
        return this.mLeftBattery;
    }

    public void setLeftBattery(int leftBattery) {
        this.mLeftBattery = leftBattery;
    }

    public int getRightBattery() {
        return this.mRightBattery;
    }

    public void setRightBattery(int rightBattery) {
        this.mRightBattery = rightBattery;
    }

    public int getBoxBattery() {
        return this.mBoxBattery;
    }

    public void setBoxBattery(int boxBattery) {
        this.mBoxBattery = boxBattery;
    }

    /**
     * Raw headset level. The battery helpers read it only while the main connection state is not
     * 2.
     */
    public int getHeadsetLeftBattery() {
        return this.mHeadsetLeftBattery;
    }

    public void setHeadsetLeftBattery(int headsetLeftBattery) {
        this.mHeadsetLeftBattery = headsetLeftBattery;
    }

    public int getHeadsetRightBattery() {
        return this.mHeadsetRightBattery;
    }

    public void setHeadsetRightBattery(int headsetRightBattery) {
        this.mHeadsetRightBattery = headsetRightBattery;
    }

    public int getHeadsetBoxBattery() {
        return this.mHeadsetBoxBattery;
    }

    public void setHeadsetBoxBattery(int headsetBoxBattery) {
        this.mHeadsetBoxBattery = headsetBoxBattery;
    }

    public List<DeviceVersionDTO> getDeviceVersionList() {
        return this.mDeviceVersionList;
    }

    /**
     * The list is stored uncopied, so DTOs from convertVersionList stay shared with the caller.
     */
    public void setDeviceVersionList(List<DeviceVersionDTO> deviceVersionList) {
        this.mDeviceVersionList = deviceVersionList;
    }

    public List<DeviceVersionDTO> getHeadsetVersionList() {
        return this.mHeadsetVersionList;
    }

    /**
     * Same sharing as the device version list. An empty list here also makes getFirmwareVersion
     * return "".
     */
    public void setHeadsetVersionList(List<DeviceVersionDTO> headsetVersionList) {
        this.mHeadsetVersionList = headsetVersionList;
    }

    public boolean isVersionListReceived() {
        return this.mVersionListReceived;
    }

    public void setVersionListReceived(boolean versionListReceived) {
        this.mVersionListReceived = versionListReceived;
    }

    public List<KeyFunctionInfoDTO> getKeyFunctionInfoList() {
        return this.mKeyFunctionInfoList;
    }

    /**
     * The entries are stored as given. KeyFunctionInfoDTO objects are not copied.
     */
    public void setKeyFunctionInfoList(List<KeyFunctionInfoDTO> keyFunctionInfoList) {
        this.mKeyFunctionInfoList = keyFunctionInfoList;
    }

    public int getNoiseReductionModeIndex() {
        return this.mNoiseReductionModeIndex;
    }

    public void setNoiseReductionModeIndex(int noiseReductionModeIndex) {
        this.mNoiseReductionModeIndex = noiseReductionModeIndex;
    }

    public int getIntelligentNoiseReductionModeIndex() {
        return this.mIntelligentNoiseReductionModeIndex;
    }

    public void setIntelligentNoiseReductionModeIndex(int intelligentNoiseReductionModeIndex) {
        this.mIntelligentNoiseReductionModeIndex = intelligentNoiseReductionModeIndex;
    }

    public NoiseReductionInfoDTO getSupportNoiseReductionInfo() {
        return this.mSupportNoiseReductionInfo;
    }

    /**
     * Both noise reduction info setters store the object itself. The mode indices are not updated
     * to match it.
     */
    public void setSupportNoiseReductionInfo(NoiseReductionInfoDTO supportNoiseReductionInfo) {
        this.mSupportNoiseReductionInfo = supportNoiseReductionInfo;
    }

    public NoiseReductionInfoDTO getSwitchNoiseReductionInfo() {
        return this.mSwitchNoiseReductionInfo;
    }

    public void setSwitchNoiseReductionInfo(NoiseReductionInfoDTO switchNoiseReductionInfo) {
        this.mSwitchNoiseReductionInfo = switchNoiseReductionInfo;
    }

    public int getCodecType() {
        return this.mCodecType;
    }

    public void setCodecType(int codecType) {
        this.mCodecType = codecType;
    }

    public List<Integer> getCodecList() {
        return this.mCodecList;
    }

    /**
     * Stores the list as given. The codec type is left as it is, even when it is not in the new
     * list.
     */
    public void setCodecList(List<Integer> codecList) {
        this.mCodecList = codecList;
    }

    public int getEqType() {
        return this.mEqType;
    }

    public void setEqType(int eqType) {
        this.mEqType = eqType;
    }

    public List<EarToneDTO> getEarTone() {
        return this.mEarTone;
    }

    /**
     * Replaces the whole tone list. Selection flags in the old list are not carried over.
     */
    public void setEarTone(List<EarToneDTO> earTone) {
        this.mEarTone = earTone;
    }

    public List<Integer> getSpineCalibrationResult() {
        return this.mSpineCalibrationResult;
    }

    /**
     * The calibration and range lists are stored uncopied. The calibrate state is not changed by
     * either setter.
     */
    public void setSpineCalibrationResult(List<Integer> spineCalibrationResult) {
        this.mSpineCalibrationResult = spineCalibrationResult;
    }

    public List<Integer> getSpineRangeDetection() {
        return this.mSpineRangeDetection;
    }

    public void setSpineRangeDetection(List<Integer> spineRangeDetection) {
        this.mSpineRangeDetection = spineRangeDetection;
    }

    public int getSpineCalibrateState() {
        return this.mSpineCalibrateState;
    }

    public void setSpineCalibrateState(int spineCalibrateState) {
        this.mSpineCalibrateState = spineCalibrateState;
    }

    public int getAutoOTASwitch() {
        return this.mAutoOTASwitch;
    }

    public void setAutoOTASwitch(int autoOTASwitch) {
        this.mAutoOTASwitch = autoOTASwitch;
    }

    public String getFirmwareVersionIgnored() {
        return this.mFirmwareVersionIgnored;
    }

    public void setFirmwareVersionIgnored(String firmwareVersionIgnored) {
        this.mFirmwareVersionIgnored = firmwareVersionIgnored;
    }

    public String getCountryName() {
        return this.mCountryName;
    }

    public void setCountryName(String countryName) {
        this.mCountryName = countryName;
    }

    public String getLocationAddress() {
        return this.mLocationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.mLocationAddress = locationAddress;
    }

    public double getLocationLatitude() {
        return this.mLocationLatitude;
    }

    /**
     * Latitude and longitude are set separately. Nothing keeps them paired with mLocationAddress.
     */
    public void setLocationLatitude(double locationLatitude) {
        this.mLocationLatitude = locationLatitude;
    }

    public double getLocationLongitude() {
        return this.mLocationLongitude;
    }

    public void setLocationLongitude(double locationLongitude) {
        this.mLocationLongitude = locationLongitude;
    }

    public int getSolvoRiaStatus() {
        return this.mSolvoRiaStatus;
    }

    public void setSolvoRiaStatus(int solvoRiaStatus) {
        this.mSolvoRiaStatus = solvoRiaStatus;
    }

    public int getGameModeStatus() {
        return this.mGameModeStatus;
    }

    public void setGameModeStatus(int gameModeStatus) {
        this.mGameModeStatus = gameModeStatus;
    }

    public int getGameModeMainStatus() {
        return this.mGameModeMainStatus;
    }

    public void setGameModeMainStatus(int gameModeMainStatus) {
        this.mGameModeMainStatus = gameModeMainStatus;
    }

    public int getGameSoundStatus() {
        return this.mGameSoundStatus;
    }

    public void setGameSoundStatus(int gameSoundStatus) {
        this.mGameSoundStatus = gameSoundStatus;
    }

    public int getGameEqualizerStatus() {
        return this.mGameEqualizerStatus;
    }

    public void setGameEqualizerStatus(int gameEqualizerStatus) {
        this.mGameEqualizerStatus = gameEqualizerStatus;
    }

    public int getVocalEnhanceStatus() {
        return this.mVocalEnhanceStatus;
    }

    public void setVocalEnhanceStatus(int vocalEnhanceStatus) {
        this.mVocalEnhanceStatus = vocalEnhanceStatus;
    }

    public int getBriroMexUsageStatus() {
        return this.mBriroMexUsageStatus;
    }

    public void setBriroMexUsageStatus(int briroMexUsageStatus) {
        this.mBriroMexUsageStatus = briroMexUsageStatus;
    }

    public int getPersonalNoiseStatus() {
        return this.mPersonalNoiseStatus;
    }

    public void setPersonalNoiseStatus(int personalNoiseStatus) {
        this.mPersonalNoiseStatus = personalNoiseStatus;
    }

    public int getClickToTakePicStatus() {
        return this.mClickToTakePicStatus;
    }

    public void setClickToTakePicStatus(int clickToTakePicStatus) {
        this.mClickToTakePicStatus = clickToTakePicStatus;
    }

    public int getZenModeSwitchStatus() {
        return this.mZenModeSwitchStatus;
    }

    public void setZenModeSwitchStatus(int zenModeSwitchStatus) {
        this.mZenModeSwitchStatus = zenModeSwitchStatus;
    }

    public int getObveToSwitchStatus() {
        return this.mObveToSwitchStatus;
    }

    public void setObveToSwitchStatus(int obveToSwitchStatus) {
        this.mObveToSwitchStatus = obveToSwitchStatus;
    }

    public int getHeadsetSoundRecordStatus() {
        return this.mHeadsetSoundRecordStatus;
    }

    public void setHeadsetSoundRecordStatus(int headsetSoundRecordStatus) {
        this.mHeadsetSoundRecordStatus = headsetSoundRecordStatus;
    }

    public int getVoiceAssistStatus() {
        return this.mVoiceAssistStatus;
    }

    public void setVoiceAssistStatus(int voiceAssistStatus) {
        this.mVoiceAssistStatus = voiceAssistStatus;
    }

    public int getSafeRemindStatus() {
        return this.mSafeRemindStatus;
    }

    public void setSafeRemindStatus(int safeRemindStatus) {
        this.mSafeRemindStatus = safeRemindStatus;
    }

    public int getBrivoLioStatus() {
        return this.mBrivoLioStatus;
    }

    public void setBrivoLioStatus(int brivoLioStatus) {
        this.mBrivoLioStatus = brivoLioStatus;
    }

    public int getBrivoLioRecoveryTime() {
        return this.mBrivoLioRecoveryTime;
    }

    /**
     * Any int is stored, including negatives. It is independent of mBrivoLioStatus.
     */
    public void setBrivoLioRecoveryTime(int brivoLioRecoveryTime) {
        this.mBrivoLioRecoveryTime = brivoLioRecoveryTime;
    }

    public int getLongPowerModeStatus() {
        return this.mLongPowerModeStatus;
    }

    public void setLongPowerModeStatus(int longPowerModeStatus) {
        this.mLongPowerModeStatus = longPowerModeStatus;
    }

    public int getHighToneQualityStatus() {
        return this.mHighToneQualityStatus;
    }

    public void setHighToneQualityStatus(int highToneQualityStatus) {
        this.mHighToneQualityStatus = highToneQualityStatus;
    }

    public int getVoiceCommandStatus() {
        return this.mVoiceCommandStatus;
    }

    public void setVoiceCommandStatus(int voiceCommandStatus) {
        this.mVoiceCommandStatus = voiceCommandStatus;
    }

    public int getSpatialSoundStatus() {
        return this.mSpatialSoundStatus;
    }

    public void setSpatialSoundStatus(int spatialSoundStatus) {
        this.mSpatialSoundStatus = spatialSoundStatus;
    }

    public int getAutoVolumeStatus() {
        return this.mAutoVolumeStatus;
    }

    public void setAutoVolumeStatus(int autoVolumeStatus) {
        this.mAutoVolumeStatus = autoVolumeStatus;
    }

    public int getBassEngineStatus() {
        return this.mBassEngineStatus;
    }

    public void setBassEngineStatus(int bassEngineStatus) {
        this.mBassEngineStatus = bassEngineStatus;
    }

    public int getSaveLogStatus() {
        return this.mSaveLogStatus;
    }

    public void setSaveLogStatus(int saveLogStatus) {
        this.mSaveLogStatus = saveLogStatus;
    }

    public int getSpineLiveMonitorStatus() {
        return this.mSpineLiveMonitorStatus;
    }

    public void setSpineLiveMonitorStatus(int spineLiveMonitorStatus) {
        this.mSpineLiveMonitorStatus = spineLiveMonitorStatus;
    }

    public int getSpineCervicalStatus() {
        return this.mSpineCervicalStatus;
    }

    public void setSpineCervicalStatus(int spineCervicalStatus) {
        this.mSpineCervicalStatus = spineCervicalStatus;
    }

    public int getSpineExerciseRemindStatus() {
        return this.mSpineExerciseRemindStatus;
    }

    public void setSpineExerciseRemindStatus(int spineExerciseRemindStatus) {
        this.mSpineExerciseRemindStatus = spineExerciseRemindStatus;
    }

    public int getHeadsetSpatialType() {
        return this.mHeadsetSpatialType;
    }

    /**
     * Stores the value as given, separately from mSpatialSoundStatus.
     */
    public void setHeadsetSpatialType(int headsetSpatialType) {
        this.mHeadsetSpatialType = headsetSpatialType;
    }

}
