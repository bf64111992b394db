/*
 * Holds one device entry's capability configuration. It keeps a product id, names, feature flags,
 * numeric settings and four lists of configurable, custom, noise-reduction and equalizer entries,
 * filled through setters and read through getters. setProductId also derives deviceType through
 * DeviceTypeUtil. The static part offers a fixed flag table and a check against the supported type
 * list. Only Configurable among the nested types can travel through a Parcel, and toString
 * flattens the scalar fields and two of the lists for logging.
 */
package com.coloros.oppopods.whitelist;

import android.os.Parcel;
import android.os.Parcelable;

import com.coloros.oppopods.device.util.DeviceTypeUtil;

import java.util.ArrayList;
import java.util.UUID;

public class EarConfig {
    /**
     * Fifteen single-bit values listed out of numeric order; callers see positions in this listed
     * order, not sorted by value.
     */
    private static final int[] EAR_FLAGS = new int[]{0x200, 0x80, 0x4, 0x20, 0x40, 0x01, 0x02, 0x08, 0x10, 0x100, 0x400, 0x800, 0x1000, 0x2000, 0x4000};
    /**
     * isSupportedType accepts only values in this list, so only 2 today.
     */
    private static final int[] SUPPORTED_TYPES = {2};

    private UUID uuid;
    /**
     * productId reads 0 before setProductId runs, while deviceType is still -1.
     */
    private int productId = 0x0000;
    /**
     * name and shortName stay null until set, and toString then prints them as null.
     */
    private String name = null;
    private String shortName = null;
    /**
     * Stays -1 until setMtu stores another value.
     */
    private int mtu = -1;
    /**
     * quickPair is the only feature flag that starts true; all the other booleans start false
     * until their setters run.
     */
    private boolean quickPair = true;
    private boolean functionEnabled = false;
    private boolean translateEnabled = false;
    private boolean dolby = false;
    private boolean privateSpp = false;
    private boolean findEar = false;
    private boolean ota = false;
    private boolean zaldaRio = false;
    private int shape = -1;
    private boolean belnoLor = false;
    private boolean firmwareVersionDisplay = false;
    private boolean animationDisplay = false;
    private boolean noiseReductionControl = false;
    private boolean compactnessDetection = false;
    private boolean supportGesture = false;
    private boolean vocalEnchant = false;
    private boolean zendeDex = false;
    private boolean supportLdac = false;
    private boolean autoPause = false;
    private boolean touchControl = false;
    private boolean sleepDetection = false;
    private boolean inEarDetection = false;
    private boolean gameMode = false;
    private boolean ancControl = false;
    // 支持ACL弹窗
    private boolean supportAclDialog = false;
    /**
     * enterPairType starts at 1 and rssiThreshold at -50; the other ints in this group start at 0.
     */
    private int enterPairType = 1;
    private int earType = 0;
    private int rssiThreshold = -50;
    private int equalizerMode = 0;
    private int noiseReductionLevel = 0;
    private int protocolVersion = 0;

    private int configMode = 0;
    // 1 for headphones, 0 for earphones, -1 until the product id is set
    private int deviceType = -1;

    /**
     * All four lists stay null until set. The setters store the caller's list itself and the
     * getters return it, so changes made through one reference show through the other.
     */
    ArrayList<Configurable> configurables = null;
    ArrayList<CustomConfig> customConfigs = null;
    ArrayList<NoiseReductionMode> noiseReductionModes = null;
    ArrayList<EqualizerMode> equalizerModes = null;

    /**
     * Linear scan of SUPPORTED_TYPES: 2 returns true, while 0, 1 or 3 return false.
     */
    public static boolean isSupportedType(int type) {
        for (int supportedType : SUPPORTED_TYPES) {
            if (supportedType == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the shared table itself, not a copy: getEarFlags()[0] is 0x200 and the length is 15.
     */
    public static int[] getEarFlags() {
        return EAR_FLAGS;
    }


    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public boolean isFirmwareVersionDisplay() {
        return firmwareVersionDisplay;
    }

    public boolean isTouchControl() {
        return touchControl;
    }

    public boolean isZendeDex() {
        return zendeDex;
    }

    public boolean isSleepDetection() {
        return sleepDetection;
    }

    public boolean isNoiseReductionControl() {
        return noiseReductionControl;
    }

    public boolean isAncControl() {
        return ancControl;
    }

    public void setFunctionEnabled(boolean functionEnabled) {
        this.functionEnabled = functionEnabled;
    }

    public boolean isInEarDetection() {
        return inEarDetection;
    }

    public boolean isGameMode() {
        return gameMode;
    }

    public boolean isAutoPause() {
        return autoPause;
    }

    public boolean isSupportGesture() {
        return supportGesture;
    }

    public void setVocalEnchant(boolean vocalEnchant) {
        this.vocalEnchant = vocalEnchant;
    }

    public boolean isVocalEnchant() {
        return vocalEnchant;
    }

    public boolean isBelnoLor() {
        return belnoLor;
    }

    public void setEarType(int earType) {
        this.earType = earType;
    }

    public void setPrivateSpp(boolean privateSpp) {
        this.privateSpp = privateSpp;
    }

    public void setMtu(int mtu) {
        this.mtu = mtu;
    }

    /**
     * deviceType is recomputed from DeviceTypeUtil.isHeadphone on each call, so it follows the
     * last id set; other setters never touch it.
     */
    public void setProductId(int productId) {
        this.productId = productId;
        if (DeviceTypeUtil.isHeadphone(productId)) {
            this.deviceType = 1;
        } else {
            this.deviceType = 0;
        }
    }

    public void setAnimationDisplay(boolean animationDisplay) {
        this.animationDisplay = animationDisplay;
    }

    public void setCompactnessDetection(boolean compactnessDetection) {
        this.compactnessDetection = compactnessDetection;
    }

    public void setSupportLdac(boolean supportLdac) {
        this.supportLdac = supportLdac;
    }

    public void setFirmwareVersionDisplay(boolean firmwareVersionDisplay) {
        this.firmwareVersionDisplay = firmwareVersionDisplay;
    }

    public void setTouchControl(boolean touchControl) {
        this.touchControl = touchControl;
    }

    public void setZendeDex(boolean zendeDex) {
        this.zendeDex = zendeDex;
    }

    public void setSleepDetection(boolean sleepDetection) {
        this.sleepDetection = sleepDetection;
    }

    public void setNoiseReductionControl(boolean noiseReductionControl) {
        this.noiseReductionControl = noiseReductionControl;
    }

    public void setAncControl(boolean ancControl) {
        this.ancControl = ancControl;
    }

    public void setInEarDetection(boolean inEarDetection) {
        this.inEarDetection = inEarDetection;
    }

    public void setGameMode(boolean gameMode) {
        this.gameMode = gameMode;
    }

    /**
     * Writes the scalar fields as one comma-separated line, then appends each configurable and
     * custom entry in brackets. Null lists are skipped, and the noise-reduction and equalizer
     * lists are not printed.
     */
    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("mProductId = " + productId + ", ");
        builder.append("mName = " + name + ", ");
        builder.append("mShortName = " + shortName + ", ");
        builder.append("mMtu = " + mtu + ", ");
        builder.append("mFuncation = " + functionEnabled + ", ");
        builder.append("mTranslate = " + translateEnabled + ", ");
        builder.append("mDolby = " + dolby + ", ");
        builder.append("mQuickPair = " + quickPair + ", ");
        builder.append("mPrivateSPP = " + privateSpp + ", ");
        builder.append("mFindEar = " + findEar + ", ");
        builder.append("mOTA = " + ota + ", ");
        builder.append("mZaldaRio = " + zaldaRio + ", ");
        builder.append("mDeviceType = " + deviceType + ", ");
        builder.append("mUuid = " + uuid + ", ");
        builder.append("mShape = " + shape + ", ");
        builder.append("mSupportBelnoLor = " + belnoLor + ", ");
        builder.append("mSupprotFirmwareVersionDisplay = " + firmwareVersionDisplay + ", ");
        builder.append("mSupportAnimationDisplay = " + animationDisplay + ", ");
        builder.append("mSupportBelnoLor = " + belnoLor + ", ");
        builder.append("mSupportNoiseReductionControl = " + noiseReductionControl + ", ");
        builder.append("mSupportCompactnessDetection = " + compactnessDetection + ", ");
        builder.append("mSupportAnimationDisplay = " + animationDisplay + ", ");
        builder.append("mSupportACLDialog = " + supportAclDialog + ", ");
        builder.append("mEnterPairType = " + enterPairType + ", ");
        builder.append("mIsSupportVocalEnch = " + vocalEnchant + ", ");

        if (configurables != null) {
            for (Configurable configurable : configurables) {
                builder.append("[configurable = " + configurable.toString() + "] ");
            }
        }

        if (customConfigs != null) {
            for (CustomConfig custom : customConfigs) {
                builder.append("[custom = " + custom.toString() + "] ");
            }
        }

        return builder.toString();
    }

    public void setEnterPairType(int type) {
        this.enterPairType = type;
    }

    public void setAutoPause(boolean autoPause) {
        this.autoPause = autoPause;
    }

    public void setSupportGesture(boolean gesture) {
        this.supportGesture = gesture;
    }

    public void setBelnoLor(boolean belnoLor) {
        this.belnoLor = belnoLor;
    }

    /**
     * Returns 1 unless setEnterPairType stored another value.
     */
    public int getEnterPairType() {
        return enterPairType;
    }


    public boolean isAnimationDisplay() {
        return animationDisplay;
    }

    public boolean isCompactnessDetection() {
        return compactnessDetection;
    }

    public boolean isSupportLdac() {
        return supportLdac;
    }


    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public void setZaldaRio(boolean zaldaRio) {
        this.zaldaRio = zaldaRio;
    }

    public void setFindEar(boolean findEar) {
        this.findEar = findEar;
    }

    public void setNoiseReductionModes(ArrayList<NoiseReductionMode> modes) {
        this.noiseReductionModes = modes;
    }

    public void setConfigMode(int configMode) {
        this.configMode = configMode;
    }

    public void setOta(boolean ota) {
        this.ota = ota;
    }

    public int getEqualizerMode() {
        return equalizerMode;
    }

    public void setQuickPair(boolean quickPair) {
        this.quickPair = quickPair;
    }

    public int getNoiseReductionLevel() {
        return noiseReductionLevel;
    }

    /**
     * Returns -1 unless setMtu stored another value.
     */
    public int getMtu() {
        return mtu;
    }


    public String getName() {
        return name;
    }

    /**
     * May return null when setNoiseReductionModes was never called; callers must check before
     * iterating.
     */
    public ArrayList<NoiseReductionMode> getNoiseReductionModes() {
        return noiseReductionModes;
    }

    public int getProductId() {
        return productId;
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }

    public UUID getUuid() {
        return uuid;
    }

    public boolean isDolby() {
        return dolby;
    }

    public boolean isZaldaRio() {
        return zaldaRio;
    }

    public boolean isFindEar() {
        return findEar;
    }

    public boolean isFunctionEnabled() {
        return functionEnabled;
    }

    public boolean isOta() {
        return ota;
    }

    public boolean isPrivateSpp() {
        return privateSpp;
    }

    public boolean isSupportAclDialog() {
        return supportAclDialog;
    }

    public void setTranslateEnabled(boolean translateEnabled) {
        this.translateEnabled = translateEnabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEqualizerModes(ArrayList<EqualizerMode> modes) {
        this.equalizerModes = modes;
    }

    public ArrayList<EqualizerMode> getEqualizerModes() {
        return equalizerModes;
    }

    /**
     * Returns -50 unless setRssiThreshold stored another value.
     */
    public int getRssiThreshold() {
        return rssiThreshold;
    }

    public void setNoiseReductionLevel(int noiseReductionLevel) {
        this.noiseReductionLevel = noiseReductionLevel;
    }

    public int getConfigMode() {
        return configMode;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setDolby(boolean dolby) {
        this.dolby = dolby;
    }

    public void setCustomConfigs(ArrayList<CustomConfig> customs) {
        this.customConfigs = customs;
    }

    public void setRssiThreshold(int rssiThreshold) {
        this.rssiThreshold = rssiThreshold;
    }

    public void setEqualizerMode(int equalizerMode) {
        this.equalizerMode = equalizerMode;
    }

    public void setConfigurables(ArrayList<Configurable> configurables) {
        this.configurables = configurables;
    }

    public ArrayList<CustomConfig> getCustomConfigs() {
        return customConfigs;
    }

    public int getEarType() {
        return earType;
    }

    /**
     * May return null when setConfigurables was never called; the same holds for the custom and
     * equalizer getters.
     */
    public ArrayList<Configurable> getConfigurables() {
        return configurables;
    }

    public void setSupportAclDialog(boolean supportAclDialog) {
        this.supportAclDialog = supportAclDialog;
    }

    /**
     * Parcelable entry that stores its values in public int fields; EarConfig keeps these in the
     * configurables list.
     */
    public static class Configurable implements Parcelable {
        public int earType;
        public int earFunctions;
        public int action;
        public int jump;
        public int merge;

        public Configurable() {
        }

        /**
         * jump and merge work as flags: only the value 1 counts as set, so 0, 2 or -1 all read
         * false.
         */
        public boolean isJump() {
            return jump == 1;
        }

        public boolean isMerge() {
            return merge == 1;
        }

        @Override
        public String toString() {
            String str = "mEarType = " + earType + ", ";
            str += "mEarfuncations = " + earFunctions + ", ";
            str += "mAction = " + action;
            str += "mMerge = " + merge;
            str += "mJump = " + jump;
            return str;
        }

        /**
         * 0 means the parcel holds no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes five ints and ignores flags; merge goes before jump, unlike the order the fields
         * are declared in.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.earType);
            dest.writeInt(this.earFunctions);
            dest.writeInt(this.action);
            dest.writeInt(this.merge);
            dest.writeInt(this.jump);
        }

        /**
         * Must read in exactly the order writeToParcel writes: earType, earFunctions, action,
         * merge, jump. A change to one order without the other swaps values between fields.
         */
        protected Configurable(Parcel in) {
            this.earType = in.readInt();
            this.earFunctions = in.readInt();
            this.action = in.readInt();
            this.merge = in.readInt();
            this.jump = in.readInt();
        }

        /**
         * Parcel reading looks up this CREATOR field by name; it must stay public, static and
         * final.
         */
        public static final Creator<Configurable> CREATOR = new ConfigurableCreator();
    }

    /**
     * Plain holder with public fields and no Parcel support; decideByDevice starts false and both
     * ints start at 0.
     */
    public static class NoiseReductionMode {
        public int protocolIndex;
        public int modeType;
        public boolean decideByDevice;

        @Override
        public String toString() {
            return "NoiseReductionMode{" +
                    "mProtocolIndex=" + protocolIndex +
                    ", mModeType=" + modeType +
                    ", mDecideByDevice=" + decideByDevice +
                    '}';
        }
    }

    /**
     * Plain holder pairing an equalizer type with a protocol key, both 0 until assigned.
     */
    public static class EqualizerMode {
        public int equalizerType;
        public int protocolKey;

        @Override
        public String toString() {
            return "EqualizerMode{" +
                    "mEqualizerType=" + equalizerType +
                    ", mProtocolKey=" + protocolKey +
                    '}';
        }
    }

    /**
     * Not static, so each instance needs an enclosing EarConfig and is created as config.new
     * CustomConfig().
     */
    public class CustomConfig {
        public int earType;
        public int defaultFunction;
        public int action;

        @Override
        public String toString() {
            String str = "mEarType = " + earType + ", ";
            str += "mDefaultFuncation = " + defaultFunction + ", ";
            str += "mAction = " + action;
            return str;
        }
    }
}
