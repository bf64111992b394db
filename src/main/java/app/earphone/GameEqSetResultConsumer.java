/*
 * Handles the result of a game-EQ enable command. Status 0 logs success and sends a tracking click
 * with the product id, address, firmware version, code 40 and "1" or "0" for the requested state.
 * Any other status only logs failure.
 */
package app.earphone;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.function.Consumer;

import app.track.AppTrackHelper;
import feature.EqFeature;
import util.Logger2;

public class GameEqSetResultConsumer implements Consumer {
    /**
     * The state that was requested, recorded in the tracking event as "1" or "0".
     */
    public final boolean enabled;
    public final CustomEqFragment fragment;

    public GameEqSetResultConsumer(CustomEqFragment customEqFragment, boolean enabled) {
        this.fragment = customEqFragment;
        this.enabled = enabled;
    }

    @Override  // java.util.function.Consumer
    public void accept(Object obj) {
        CustomEqFragment customEqFragment = this.fragment;
        boolean enabled = this.enabled;
        if (((SetCommandDTO) obj).getSetCommandStatus() == 0) {
            Logger2.info("CustomEqFragment", "setGameEqualizerEnable succeed ");
            String productId = customEqFragment.productId;
            String macAddress = customEqFragment.macAddress;
            // Reads the firmware version of the earphone at this address from the fragment's view
            // model for the tracking call.
            String capability = EarCapabilityUtils.getFirmwareVersion(customEqFragment.bassEngineViewModel.getEarphone(macAddress));
            EqFeature feature = EqFeature.GAME_EQ;
            AppTrackHelper.trackFunClick(productId, macAddress, capability, 40, String.valueOf(enabled ? 1 : 0));
            return;
        }
        Logger2.info("CustomEqFragment", "setGameEqualizerEnable failed ");
    }
}
