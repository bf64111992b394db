/*
 * Pure data read by Gson. Every field here and in the nested types has a SerializedName: its value
 * is the key toJson writes, and its alternate is the field name. JSON in either form therefore
 * loads, and a copy made with BeanCopier.copyOf round-trips. Because every type extends
 * BeanCopier, whole configs compare by their JSON text and can be deep-copied. No field has an
 * initializer, so a key missing from the JSON leaves 0, false or null; an int flag left at 0 reads
 * as not offered.
 */
package diagnosis;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of the earphone whitelist (the model list the app supports), read with Gson from the
 * whitelist JSON: identity (hex product id, name, brand, type), link facts (minimum RSSI, SPP
 * uuid, SPP support, default colour) and the {@link FunctionConfig} of features the model offers.
 * JSON keys are the plain names ("id", "supportSpp", "function"); the field names ("mId", ...)
 * are read too. Feature flags are ints: 0 = not offered, 1 (or a higher level) = offered.
 */
public class ProductConfig extends BeanCopier {
    /**
     * If one object carries both "id" and "mId", Gson keeps the value it reads last. The id is
     * kept as text, so the leading zero of "060C14" survives.
     */
    @SerializedName(value = "id", alternate = {"mId"})
    private String mId;
    @SerializedName(value = "name", alternate = {"mName"})
    private String mName;
    @SerializedName(value = "brand", alternate = {"mBrand"})
    private String mBrand;
    @SerializedName(value = "type", alternate = {"mType"})
    private String mType;
    /**
     * An int with no default, so an entry without minRssi gets 0. A fractional value such as -60.5
     * makes the Gson read fail.
     */
    @SerializedName(value = "minRssi", alternate = {"mMinRssi"})
    private int mMinRssi;
    @SerializedName(value = "uuid", alternate = {"mUuid"})
    private String mUuid;
    /**
     * JSON must give true, false or the text "true"/"false" here; a 0 or 1 number is not read as a
     * boolean and makes the read fail.
     */
    @SerializedName(value = "supportSpp", alternate = {"mSupportSpp"})
    private boolean mSupportSpp;
    @SerializedName(value = "defaultColor", alternate = {"mDefaultColor"})
    private int mDefaultColor;
    @SerializedName(value = "coreOnly", alternate = {"mCoreOnly"})
    private boolean mCoreOnly;
    @SerializedName(value = "supportRlmDeviceFunction", alternate = {"mSupportRlmDeviceFunction"})
    private boolean mSupportRlmDeviceFunction;
    /**
     * An absent "function" leaves this null, so getFunction must be checked before any flag is
     * read. An empty object {} instead gives a FunctionConfig with every flag 0.
     */
    @SerializedName(value = "function", alternate = {"mFunction"})
    private FunctionConfig mFunction;

    /** Hex product id text, e.g. "060C14". */
    public String getId() {
        // Returns the text as loaded, or null when absent; no case change or padding is applied.
        return mId;
    }

    /** Bluetooth name of the model. */
    public String getName() {
        return mName;
    }

    public String getBrand() {
        return mBrand;
    }

    public String getType() {
        return mType;
    }

    /** Weakest RSSI at which the model is offered in discovery. */
    public int getMinRssi() {
        return mMinRssi;
    }

    /** SPP service uuid of the model (null: the default one). */
    public String getUuid() {
        return mUuid;
    }

    public boolean getSupportSpp() {
        // false when the key is absent, so a model must state supportSpp true explicitly.
        return mSupportSpp;
    }

    public int getDefaultColor() {
        return mDefaultColor;
    }

    /** Only the core functions are offered for this model. */
    public boolean isCoreOnly() {
        return mCoreOnly;
    }

    /** A realme model that still gets the device functions. */
    public boolean isSupportRlmDeviceFunction() {
        return mSupportRlmDeviceFunction;
    }

    public FunctionConfig getFunction() {
        // Returns the held object itself, not a copy. To change features without touching this
        // config, copy first with BeanCopier.copyOf(config.getFunction(), FunctionConfig.class).
        return mFunction;
    }

    /** Features of one model. */
    public static class FunctionConfig extends BeanCopier {
        /**
         * Every int flag below follows one rule: an absent key gives 0, a whole JSON number is
         * taken as is, and a fraction such as 1.5 makes the read fail. Levels above 1 pass through
         * unchanged; nothing here clamps them.
         */
        @SerializedName(value = "autoFirmwareUpdate", alternate = {"mAutoFirmwareUpdate"})
        private int mAutoFirmwareUpdate;
        @SerializedName(value = "autoSwitchLink", alternate = {"mAutoSwitchLink"})
        private int mAutoSwitchLink;
        @SerializedName(value = "bassEngineSupport", alternate = {"mBassEngineSupport"})
        private int mBassEngineSupport;
        @SerializedName(value = "batteryInfo", alternate = {"mBatteryInfo"})
        private int mBatteryInfo;
        @SerializedName(value = "clickTakePic", alternate = {"mClickTakePic"})
        private int mClickTakePic;
        /**
         * clickTakePic and clickTakePicNew are read independently; neither falls back to the
         * other.
         */
        @SerializedName(value = "clickTakePicNew", alternate = {"mClickTakePicNew"})
        private int mClickTakePicNew;
        @SerializedName(value = "cleanGuide", alternate = {"mCleanGuide"})
        private int mCleanGuide;
        @SerializedName(value = "collectLogs", alternate = {"mCollectLogs"})
        private int mCollectLogs;
        /**
         * control is a flat list of key entries, while controlList groups entries under a firmware
         * version; both stay null when absent. BeanCopier compares JSON text and Gson leaves null
         * fields out, so a config with "control": [] does not equal one without the key.
         */
        @SerializedName(value = "control", alternate = {"mControl"})
        private List<ControlItem> mControl;
        @SerializedName(value = "controlAutoVolumeSupport", alternate = {"mControlAutoVolumeSupport"})
        private int mControlAutoVolumeSupport;
        @SerializedName(value = "controlList", alternate = {"mControlList"})
        private List<VersionControl> mControlList;
        @SerializedName(value = "customDress", alternate = {"mCustomDress"})
        private int mCustomDress;
        /**
         * A boolean among int flags: JSON must give true, false or their text here, not 0 or 1, or
         * the read fails.
         */
        @SerializedName(value = "showTurnAutoSwitchOnDialog", alternate = {"mShowTurnAutoSwitchOnDialog"})
        private boolean mShowTurnAutoSwitchOnDialog;
        /**
         * Read as a plain int like the flags; any value, negatives included, is kept unchecked.
         */
        @SerializedName(value = "customEqMax", alternate = {"mCustomEqMax"})
        private int mCustomEqMax;
        @SerializedName(value = "customEqualizer", alternate = {"mCustomEqualizer"})
        private int mCustomEqualizer;
        @SerializedName(value = "deviceLostRemind", alternate = {"mDeviceLostRemind"})
        private int mDeviceLostRemind;
        @SerializedName(value = "diagnostic", alternate = {"mDiagnostic"})
        private int mDiagnostic;
        @SerializedName(value = "earScan", alternate = {"mEarScan"})
        private int mEarScan;
        @SerializedName(value = "equalizer", alternate = {"mEqualizer"})
        private int mEqualizer;
        /**
         * Entries keep their JSON order; getEqModeValue gives the modeType of one of them.
         */
        @SerializedName(value = "equalizerMode", alternate = {"mEqualizerMode"})
        private List<EqModeInfo> mEqualizerMode;
        @SerializedName(value = "fastDiscovery", alternate = {"mFastDiscovery"})
        private int mFastDiscovery;
        @SerializedName(value = "findDevice", alternate = {"mFindDevice"})
        private int mFindDevice;
        @SerializedName(value = "functionGuide", alternate = {"mFunctionGuide"})
        private int mFunctionGuide;
        /**
         * An absent key gives null rather than an empty list, as for every list field here.
         */
        @SerializedName(value = "gameEqPkgList", alternate = {"mGameEqPkgList"})
        private List<String> mGameEqPkgList;
        @SerializedName(value = "gameMode", alternate = {"mGameMode"})
        private int mGameMode;
        /**
         * Each element must be a whole number; Gson reads the elements into Integer, and a JSON
         * null element stays a null entry.
         */
        @SerializedName(value = "gameModeList", alternate = {"mGameModeList"})
        private List<Integer> mGameModeList;
        @SerializedName(value = "gameSoundList", alternate = {"mGameSoundList"})
        private List<GameSoundItem> mGameSoundList;
        @SerializedName(value = "headSetSoundRecord", alternate = {"mHeadSetSoundRecord"})
        private int mHeadSetSoundRecord;
        @SerializedName(value = "hearingEnhancement", alternate = {"mHearingEnhancement"})
        private int mHearingEnhancement;
        @SerializedName(value = "hearingEnhancementNew", alternate = {"mHearingEnhancementNew"})
        private int mHearingEnhancementNew;
        @SerializedName(value = "heyFindDevice", alternate = {"mHeyFindDevice"})
        private int mHeyFindDevice;
        @SerializedName(value = "highAudio", alternate = {"mHighAudio"})
        private int mHighAudio;
        @SerializedName(value = "highToneQuality", alternate = {"mHighToneQuality"})
        private int mHighToneQuality;
        @SerializedName(value = "immersiveRecord", alternate = {"mImmersiveRecord"})
        private int mImmersiveRecord;
        @SerializedName(value = "longPowerMode", alternate = {"mLongPowerMode"})
        private int mLongPowerMode;
        @SerializedName(value = "minOtaBattery", alternate = {"mMinOtaBattery"})
        private int mMinOtaBattery;
        @SerializedName(value = "multiDevicesConnect", alternate = {"mMultiDevicesConnect"})
        private int mMultiDevicesConnect;
        /**
         * Top-level modes only; each may nest further modes in childrenMode, so a reader must walk
         * the tree to see every level.
         */
        @SerializedName(value = "noiseReductionMode", alternate = {"mNoiseReductionMode"})
        private List<NoiseReductionMode> mNoiseReductionMode;
        @SerializedName(value = "opsReduction", alternate = {"mOpsReduction"})
        private int mOpsReduction;
        @SerializedName(value = "personalNoise", alternate = {"mPersonalNoise"})
        private int mPersonalNoise;
        /**
         * A nested object, independent of the int personalNoise above; absent leaves it null, and
         * both can be set in the same entry.
         */
        @SerializedName(value = "personalNoiseCompat", alternate = {"mPersonalNoiseCompat"})
        private PersonalNoiseCompat mPersonalNoiseCompat;
        @SerializedName(value = "related", alternate = {"mRelated"})
        private int mRelated;
        @SerializedName(value = "rlmMoreFunction", alternate = {"mRlmMoreFunction"})
        private int mRlmMoreFunction;
        @SerializedName(value = "smartCall", alternate = {"mSmartCall"})
        private int mSmartCall;
        @SerializedName(value = "solvoRia", alternate = {"mSolvoRia"})
        private int mSolvoRia;
        @SerializedName(value = "spatialDescriptionType", alternate = {"mSpatialDescriptionType"})
        private int mSpatialDescriptionType;
        /**
         * Read through getspatialTypes; null when absent.
         */
        @SerializedName(value = "spatialTypes", alternate = {"mSpatialTypes"})
        private List<Integer> mSpatialTypes;
        @SerializedName(value = "spatialVip", alternate = {"mSpatialVip"})
        private int mSpatialVip;
        @SerializedName(value = "spineHealth", alternate = {"mSpineHealth"})
        private int mSpineHealth;
        @SerializedName(value = "supportPinch", alternate = {"mSupportPinch"})
        private int mSupportPinch;
        @SerializedName(value = "telraLor", alternate = {"mTelraLor"})
        private int mTelraLor;
        @SerializedName(value = "vocalEnhance", alternate = {"mVocalEnhance"})
        private int mVocalEnhance;
        @SerializedName(value = "voiceCommand", alternate = {"mVoiceCommand"})
        private int mVoiceCommand;
        @SerializedName(value = "voiceWake", alternate = {"mVoiceWake"})
        private int mVoiceWake;
        @SerializedName(value = "welleVelSupport", alternate = {"mWelleVelSupport"})
        private int mWelleVelSupport;
        @SerializedName(value = "zenMode", alternate = {"mZenMode"})
        private int mZenMode;

        /**
         * Each getter below returns its field as loaded, with no fallback or conversion.
         */
        public int getAutoFirmwareUpdate() {
            return mAutoFirmwareUpdate;
        }

        public int getAutoSwitchLink() {
            return mAutoSwitchLink;
        }

        public int getBassEngineSupport() {
            return mBassEngineSupport;
        }

        public int getBatteryInfo() {
            return mBatteryInfo;
        }

        public int getClickTakePic() {
            return mClickTakePic;
        }

        public int getClickTakePicNew() {
            return mClickTakePicNew;
        }

        public int getCleanGuide() {
            return mCleanGuide;
        }

        /**
         * false both when the key is absent and when it is set false.
         */
        public boolean getShowTurnAutoSwitchOnDialog() {
            return mShowTurnAutoSwitchOnDialog;
        }

        public int getCollectLogs() {
            return mCollectLogs;
        }

        /**
         * Returns the stored list, not a copy; changing it changes this config and its JSON
         * equality.
         */
        public List<ControlItem> getControl() {
            return mControl;
        }

        public int getControlAutoVolumeSupport() {
            return mControlAutoVolumeSupport;
        }

        /**
         * Entries keep JSON order; nothing here sorts them by version.
         */
        public List<VersionControl> getControlList() {
            return mControlList;
        }

        public int getCustomDress() {
            return mCustomDress;
        }

        public int getCustomEqMax() {
            return mCustomEqMax;
        }

        public int getCustomEqualizer() {
            return mCustomEqualizer;
        }

        public int getDeviceLostRemind() {
            return mDeviceLostRemind;
        }

        public int getDiagnostic() {
            return mDiagnostic;
        }

        public int getEarScan() {
            return mEarScan;
        }

        public int getEqualizer() {
            return mEqualizer;
        }

        public List<EqModeInfo> getEqualizerMode() {
            return mEqualizerMode;
        }

        public int getFastDiscovery() {
            return mFastDiscovery;
        }

        public int getFindDevice() {
            return mFindDevice;
        }

        public int getFunctionGuide() {
            return mFunctionGuide;
        }

        public List<String> getGameEqPkgList() {
            return mGameEqPkgList;
        }

        public int getGameMode() {
            return mGameMode;
        }

        public List<Integer> getGameModeList() {
            return mGameModeList;
        }

        public List<GameSoundItem> getGameSoundList() {
            return mGameSoundList;
        }

        public int getHeadSetSoundRecord() {
            return mHeadSetSoundRecord;
        }

        public int getHearingEnhancement() {
            return mHearingEnhancement;
        }

        public int getHearingEnhancementNew() {
            return mHearingEnhancementNew;
        }

        public int getHeyFindDevice() {
            return mHeyFindDevice;
        }

        public int getHighAudio() {
            return mHighAudio;
        }

        public int getHighToneQuality() {
            return mHighToneQuality;
        }

        public int getImmersiveRecord() {
            return mImmersiveRecord;
        }

        public int getLongPowerMode() {
            return mLongPowerMode;
        }

        public int getMinOtaBattery() {
            return mMinOtaBattery;
        }

        public int getMultiDevicesConnect() {
            return mMultiDevicesConnect;
        }

        public List<NoiseReductionMode> getNoiseReductionMode() {
            return mNoiseReductionMode;
        }

        public int getOpsReduction() {
            return mOpsReduction;
        }

        public int getPersonalNoise() {
            return mPersonalNoise;
        }

        /**
         * Null when the entry has no personalNoiseCompat object; check for that before calling its
         * getter.
         */
        public PersonalNoiseCompat getPersonalNoiseCompat() {
            return mPersonalNoiseCompat;
        }

        public int getRelated() {
            return mRelated;
        }

        public int getRlmMoreFunction() {
            return mRlmMoreFunction;
        }

        public int getSmartCall() {
            return mSmartCall;
        }

        public int getSolvoRia() {
            return mSolvoRia;
        }

        public int getSpatialDescriptionType() {
            return mSpatialDescriptionType;
        }

        /**
         * Returns the spatialTypes list; null when the key is absent.
         */
        public List<Integer> getspatialTypes() {
            return mSpatialTypes;
        }

        public int getSpatialVip() {
            return mSpatialVip;
        }

        public int getSpineHealth() {
            return mSpineHealth;
        }

        public int getSupportPinch() {
            return mSupportPinch;
        }

        public int getTelraLor() {
            return mTelraLor;
        }

        public int getVocalEnhance() {
            return mVocalEnhance;
        }

        public int getVoiceCommand() {
            return mVoiceCommand;
        }

        public int getVoiceWake() {
            return mVoiceWake;
        }

        public int getWelleVelSupport() {
            return mWelleVelSupport;
        }

        public int getZenMode() {
            return mZenMode;
        }

        /** The value an EQ mode entry stands for (its mode type). */
        public static int getEqModeValue(EqModeInfo info) {
            // Same as info.getModeType(); info must not be null. The tag, which getTag documents
            // as the value sent to the earphone, is not what this returns.
            return info.getModeType();
        }
    }

    /** A noise-reduction mode offered by a model, with optional child modes (levels). */
    public static class NoiseReductionMode extends BeanCopier {
        @SerializedName(value = "modeType", alternate = {"mModeType"})
        private int mModeType;
        /**
         * protocolIndex and modeType are read separately; neither is derived from the other.
         */
        @SerializedName(value = "protocolIndex", alternate = {"mProtocolIndex"})
        private int mProtocolIndex;
        /**
         * false when the key is absent.
         */
        @SerializedName(value = "decideByEarDevice", alternate = {"mDecideByEarDevice"})
        private boolean mDecideByEarDevice;
        /**
         * A mode holds modes of its own type, so the JSON may nest to any depth. Gson reads it
         * recursively, and equals and toString serialise the whole subtree.
         */
        @SerializedName(value = "childrenMode", alternate = {"mChildrenMode"})
        private List<NoiseReductionMode> mChildrenMode;

        /** What the mode is (1 off, 2 transparent, 3.. noise reduction levels, ...). */
        public int getModeType() {
            return mModeType;
        }

        /** The index the earphone protocol uses for the mode. */
        public int getProtocolIndex() {
            return mProtocolIndex;
        }

        /** Whether the earphone itself reports if the mode is available. */
        public boolean getDecideByEarDevice() {
            return mDecideByEarDevice;
        }

        /**
         * Null when the key is absent and an empty list for "childrenMode": []; the two compare
         * unequal.
         */
        public List<NoiseReductionMode> getChildrenMode() {
            return mChildrenMode;
        }
    }

    /** A preset equalizer mode of a model. */
    public static class EqModeInfo extends BeanCopier {
        @SerializedName(value = "modeType", alternate = {"mModeType"})
        private int mModeType;
        @SerializedName(value = "tag", alternate = {"mTag"})
        private int mTag;
        @SerializedName(value = "minFirmVersion", alternate = {"mMinFirmVersion"})
        private int mMinFirmVersion;

        /**
         * The kind of mode, which is also what getEqModeValue returns.
         */
        public int getModeType() {
            return mModeType;
        }

        /** The value sent to the earphone for the mode. */
        public int getTag() {
            return mTag;
        }

        /** Lowest firmware version that has the mode (0: all). */
        public int getMinFirmVersion() {
            return mMinFirmVersion;
        }
    }

    /** A function that is filtered (switched off) while the device uses LE audio. */
    public static class FilterFunction extends BeanCopier {
        /**
         * The only type here with setters, so a rule can also be built in code. Through BeanCopier
         * equality, a rule built that way equals one parsed from JSON with the same values.
         */
        @SerializedName(value = "name", alternate = {"mName"})
        private String mName;
        @SerializedName(value = "functionType", alternate = {"mFunctionType"})
        private String mFunctionType;
        @SerializedName(value = "minFirmVersion", alternate = {"mMinFirmVersion"})
        private int mMinFirmVersion;
        @SerializedName(value = "minAppVersion", alternate = {"mMinAppVersion"})
        private int mMinAppVersion;
        @SerializedName(value = "needConnectSpp", alternate = {"mNeedConnectSpp"})
        private boolean mNeedConnectSpp;

        /**
         * Gson builds instances through this no-arg constructor; since no field has an
         * initializer, absent keys leave 0, false or null.
         */
        public FilterFunction() {
        }

        /** Device name the rule is for; null or "" = every device. */
        public String getName() {
            return mName;
        }

        /**
         * No checks: null or "" is stored as given, which getName documents as every device.
         */
        public void setName(String name) {
            mName = name;
        }

        /** The function, e.g. "personalTone". */
        public String getFunctionType() {
            return mFunctionType;
        }

        public void setFunctionType(String functionType) {
            mFunctionType = functionType;
        }

        public int getMinFirmVersion() {
            return mMinFirmVersion;
        }

        /**
         * Stored as given; nothing here compares it with a firmware version.
         */
        public void setMinFirmVersion(int minFirmVersion) {
            mMinFirmVersion = minFirmVersion;
        }

        public int getMinAppVersion() {
            return mMinAppVersion;
        }

        public void setMinAppVersion(int minAppVersion) {
            mMinAppVersion = minAppVersion;
        }

        public boolean isNeedConnectSpp() {
            return mNeedConnectSpp;
        }

        public void setNeedConnectSpp(boolean needConnectSpp) {
            mNeedConnectSpp = needConnectSpp;
        }
    }

    /** A key (touch control) entry: which action on which ear, and what may be assigned. */
    public static class ControlItem extends BeanCopier {
        @SerializedName(value = "action", alternate = {"mAction"})
        private int mAction;
        @SerializedName(value = "support", alternate = {"mSupport"})
        private int mSupport;
        @SerializedName(value = "ear", alternate = {"mEar"})
        private int mEar;
        @SerializedName(value = "showEar", alternate = {"mShowEar"})
        private int mShowEar;
        /**
         * 0 when absent; nothing here checks it against the flags in support.
         */
        @SerializedName(value = "minSelectCount", alternate = {"mMinSelectCount"})
        private int mMinSelectCount;

        public int getAction() {
            return mAction;
        }

        /** Flags of the functions that may be assigned. */
        public int getSupport() {
            return mSupport;
        }

        public int getEar() {
            return mEar;
        }

        public int getShowEar() {
            return mShowEar;
        }

        public int getMinSelectCount() {
            return mMinSelectCount;
        }
    }

    /** Key controls for devices from a firmware version on. */
    public static class VersionControl extends BeanCopier {
        /**
         * version is 0 when absent; each version carries its own control list, which is null when
         * absent.
         */
        @SerializedName(value = "version", alternate = {"mVersion"})
        private int mVersion;
        @SerializedName(value = "control", alternate = {"mControl"})
        private List<ControlItem> mControl;

        public int getVersion() {
            return mVersion;
        }

        public List<ControlItem> getControl() {
            return mControl;
        }
    }

    /** A game-sound preset and the game packages it is switched on for. */
    public static class GameSoundItem extends BeanCopier {
        /**
         * A preset may name one package in packageName, several in packageNameList, or both. The
         * two are read independently, and either may be null.
         */
        @SerializedName(value = "type", alternate = {"mType"})
        private int mType;
        @SerializedName(value = "packageName", alternate = {"mPackageName"})
        private String mPackageName;
        @SerializedName(value = "packageNameList", alternate = {"mPackageNameList"})
        private List<String> mPackageNameList;

        public int getType() {
            return mType;
        }

        public String getPackageName() {
            return mPackageName;
        }

        /**
         * Returned as stored; the single packageName is not merged into it.
         */
        public List<String> getPackageNameList() {
            return mPackageNameList;
        }
    }

    /** Personal-noise setting of models that keep it apart from the main flag. */
    public static class PersonalNoiseCompat extends BeanCopier {
        /**
         * 0 when absent. It is read separately from the int of the same name on FunctionConfig.
         */
        @SerializedName(value = "personalNoise", alternate = {"mPersonalNoise"})
        private int mPersonalNoise;

        public int getPersonalNoise() {
            return mPersonalNoise;
        }
    }
}
