/*
 * Copies the game-mode fields of an EarphoneDTO once, at construction, and exposes them through
 * read-only getters: address, connection state, raw game-mode status, whether the main switch is
 * on, and whether the capability includes game sound.
 */
package app.gamesound;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import diagnosis.BeanCopier;

public class GameModeVo extends BeanCopier {
    private static final String TAG = "GameModeVO";
    private String mAddress;
    private int mConnectionState;
    private boolean mMainEnable;
    private boolean mSupportGameSound;
    private int mStatus;

    public GameModeVo(EarphoneDTO earphoneDTO) {
        // These defaults of 0 and -1 are overwritten by the DTO values below, so a finished object
        // never holds them.
        this.mConnectionState = 0;
        this.mStatus = -1;
        this.mSupportGameSound = EarCapabilityUtils.isSupportGameSound(earphoneDTO.getEarCapability());
        // Only a main status of exactly 1 counts as enabled; 0 and any other code read as false.
        this.mMainEnable = earphoneDTO.getGameModeMainStatus() == 1;
        this.mStatus = earphoneDTO.getGameModeStatus();
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mAddress = earphoneDTO.getMacAddress();
    }

    public String getAddress() {
        return this.mAddress;
    }

    public int getConnectionState() {
        return this.mConnectionState;
    }

    public int getStatus() {
        return this.mStatus;
    }

    public boolean isMainEnable() {
        return this.mMainEnable;
    }

    public boolean isSupportGameSound() {
        return this.mSupportGameSound;
    }
}
