/*
 * Takes a one-time snapshot of an earphone's connection state, status and box, left and right
 * battery levels. A whitelist lookup decides whether the SPP battery set or the headset battery
 * set is filled. The getters return whichever set matches that decision.
 */
package app.ui.zenmode;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import app.zaldario.WhitelistRepository;

import diagnosis.BeanCopier;
import diagnosis.ProductConfig;

public final class EarphoneStatus extends BeanCopier {
    private static final int BATTERY_NONE = 0;
    private final int mHeadsetConnectionState;
    private int mConnectionState = 0;
    private int mStatus = -1;
    /**
     * This defaults to true and stays so when no whitelist entry exists, so unknown products use
     * the SPP battery set.
     */
    private boolean mIsSpp = true;
    private String mType = "";
    private int mBoxBattery = 0;
    private int mLeftBattery = 0;
    private int mRightBattery = 0;
    private int mHeadsetBoxBattery = 0;
    private int mHeadsetLeftBattery = 0;
    private int mHeadsetRightBattery = 0;

    public EarphoneStatus(EarphoneDTO earphoneDTO) {
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mStatus = earphoneDTO.getSolvoRiaStatus();
        this.mHeadsetConnectionState = earphoneDTO.getHeadsetConnectionState();
        // The entry is looked up by product id and name. A null result keeps the defaults: SPP
        // true and an empty type.
        ProductConfig whitelistByKey = WhitelistRepository.getInstance().getWhitelistByKey(earphoneDTO.getProductId(), earphoneDTO.getName());
        if (whitelistByKey != null) {
            this.mIsSpp = whitelistByKey.getSupportSpp();
            this.mType = whitelistByKey.getType();
        }
        if (!this.mIsSpp) {
            // Headset levels are copied only when the headset connection state equals 2; any other
            // state leaves all three at zero.
            if (this.mHeadsetConnectionState == 2) {
                this.mHeadsetBoxBattery = earphoneDTO.getHeadsetBoxBattery();
                this.mHeadsetLeftBattery = earphoneDTO.getHeadsetLeftBattery();
                this.mHeadsetRightBattery = earphoneDTO.getHeadsetRightBattery();
                return;
            }
            this.mHeadsetBoxBattery = 0;
            this.mHeadsetLeftBattery = 0;
            this.mHeadsetRightBattery = 0;
            return;
        }
        // The SPP levels follow the same rule, but keyed on the plain connection state.
        if (this.mConnectionState == 2) {
            this.mBoxBattery = earphoneDTO.getBoxBattery();
            this.mLeftBattery = earphoneDTO.getLeftBattery();
            this.mRightBattery = earphoneDTO.getRightBattery();
            return;
        }
        this.mBoxBattery = 0;
        this.mLeftBattery = 0;
        this.mRightBattery = 0;
    }

    public int getBoxBattery() {
        // Each battery getter reads the set chosen by mIsSpp. The other set is never filled and
        // stays at zero.
        return this.mIsSpp ? this.mBoxBattery : this.mHeadsetBoxBattery;
    }

    public int getConnectionState() {
        return this.mConnectionState;
    }

    public int getLeftBattery() {
        return this.mIsSpp ? this.mLeftBattery : this.mHeadsetLeftBattery;
    }

    public int getRightBattery() {
        return this.mIsSpp ? this.mRightBattery : this.mHeadsetRightBattery;
    }

    public int getStatus() {
        return this.mStatus;
    }

    public boolean isSpp() {
        return this.mIsSpp;
    }
}
