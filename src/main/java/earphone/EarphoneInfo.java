/*
 * Builds a read-only battery and connection record from an earphone DTO plus its whitelist entry,
 * for the battery row and for logging. The whitelist lookup decides only the SPP flag and the
 * type. Every other value is read from the DTO once in the constructor, so the record does not
 * follow later DTO changes; a new DTO needs a new EarphoneInfo.
 */
package earphone;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import diagnosis.ProductConfig;
import app.zaldario.WhitelistRepository;

/**
 * Battery and connection snapshot of an earphone for the detail page's battery row
 * (BatteryInfoItem): whether the model talks SPP (whitelist), its type (neckband/speaker = one
 * battery), the SPP connection state and levels, and the headset-profile state and levels.
 * EarphoneDTO carries no charging flags yet (asked of the model area), so the charging getters
 * report "not charging" until the DTO provides them.
 */
public class EarphoneInfo {
    private final String mMacAddress;
    private final boolean mIsSpp;
    private final String mType;
    private final int mConnectionState;
    private final int mLeftBattery;
    private final int mRightBattery;
    private final int mBoxBattery;
    private final int mHeadsetConnectionState;
    private final int mHeadsetLeftBattery;
    private final int mHeadsetRightBattery;
    private final int mHeadsetBoxBattery;
    /**
     * These three flags are final and initialised here, and the constructor never assigns them, so
     * every instance reports false for all of them.
     */
    private final boolean mIsLeftCharging = false;
    private final boolean mIsRightCharging = false;
    private final boolean mIsBoxCharging = false;

    public EarphoneInfo(EarphoneDTO earphoneDTO) {
        // Keyed by product id and device name. A missing entry yields a null config, which the
        // next two lines turn into no SPP and an empty type.
        ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(earphoneDTO.getProductId(), earphoneDTO.getName());
        this.mIsSpp = config != null && config.getSupportSpp();
        // mType is never null: a missing config and a config with a null type both become the
        // empty string.
        this.mType = config != null && config.getType() != null ? config.getType() : "";
        // The numeric fields below are copied as they are, without range checks, so any sentinel
        // the DTO uses reaches the getters unchanged.
        this.mMacAddress = earphoneDTO.getMacAddress();
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mLeftBattery = earphoneDTO.getLeftBattery();
        this.mRightBattery = earphoneDTO.getRightBattery();
        this.mBoxBattery = earphoneDTO.getBoxBattery();
        this.mHeadsetConnectionState = earphoneDTO.getHeadsetConnectionState();
        this.mHeadsetLeftBattery = earphoneDTO.getHeadsetLeftBattery();
        this.mHeadsetRightBattery = earphoneDTO.getHeadsetRightBattery();
        this.mHeadsetBoxBattery = earphoneDTO.getHeadsetBoxBattery();
    }

    public String getMacAddress() {
        return this.mMacAddress;
    }

    public boolean getIsSpp() {
        return this.mIsSpp;
    }

    public String getType() {
        return this.mType;
    }

    public int getConnectionState() {
        return this.mConnectionState;
    }

    public int getLeftBattery() {
        return this.mLeftBattery;
    }

    public int getRightBattery() {
        return this.mRightBattery;
    }

    public int getBoxBattery() {
        return this.mBoxBattery;
    }

    public boolean getIsLeftCharging() {
        return this.mIsLeftCharging;
    }

    public boolean getIsRightCharging() {
        return this.mIsRightCharging;
    }

    public boolean getIsBoxCharging() {
        return this.mIsBoxCharging;
    }

    public int getHeadsetConnectionState() {
        return this.mHeadsetConnectionState;
    }

    public int getHeadsetLeftBattery() {
        return this.mHeadsetLeftBattery;
    }

    public int getHeadsetRightBattery() {
        return this.mHeadsetRightBattery;
    }

    public int getHeadsetBoxBattery() {
        return this.mHeadsetBoxBattery;
    }

    @Override
    public String toString() {
        // Leaves out the MAC address and the charging flags. Levels 80, 75 and 100 print as
        // battery=80/75/100, and the headset set prints the same way after headsetBattery=.
        return "EarphoneInfo{spp=" + mIsSpp + ", type=" + mType + ", state=" + mConnectionState
                + ", battery=" + mLeftBattery + "/" + mRightBattery + "/" + mBoxBattery
                + ", headsetState=" + mHeadsetConnectionState + ", headsetBattery=" + mHeadsetLeftBattery
                + "/" + mHeadsetRightBattery + "/" + mHeadsetBoxBattery + "}";
    }
}
