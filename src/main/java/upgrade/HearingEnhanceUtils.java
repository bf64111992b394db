/*
 * Holds one earphone address. When told an upgrade has finished, it asks BriroMexRepository for
 * fresh usage data, but only if the repository reports the feature enabled for that address.
 * mAddress is public and mutable; it is read once per call, so a later change affects only later
 * calls.
 */
package upgrade;

import com.oplus.melody.model.repository.briromex.BriroMexRepository;

import util.Logger2;

/**
 * Hearing enhancement of one earphone across a firmware upgrade ("UpgradeNotifyManager"): once an
 * upgrade of mAddress has finished, the enhancement in use is read back from the earphone (an
 * upgrade may reset it). app.headset.ChangeObserver kind 17 watches the firmware status for it.
 */
public final class HearingEnhanceUtils {
    private static final String TAG = "UpgradeNotifyManager";

    public String mAddress;

    public HearingEnhanceUtils(String address) {
        this.mAddress = address;
    }

    /** Runs 15 s after a successful upgrade: re-reads the usage data when the feature is on. */
    public void onUpgradeFinished() {
        String address = mAddress;
        if (address == null) {
            return;
        }
        // A null address does nothing. If the feature is off, the masked address is logged and no
        // request is sent.
        BriroMexRepository repository = BriroMexRepository.getInstance();
        if (!repository.isEnabled(address)) {
            Logger2.debug(TAG, "onUpgradeFinished, hearing enhancement off " + Logger2.maskAddress(address));
            return;
        }
        repository.requestUsageData(address);
    }
}
