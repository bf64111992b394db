/*
 * Consumer that handles the result of a noise reduction set command for one listener, context and
 * mode. It ignores results with no context, no command, or an address other than the view model's.
 * A nonzero status posts a DispatchRunnable to the item's anchor view. Status 0 records a function
 * click track event carrying the firmware version and the mode type.
 */
package noisereduction;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.detail.noisereduction.NoiseReductionItem;
import com.oplus.melody.ui.component.detail.noisereduction.NoiseReductionItem.NoiseReductionModeListener;

import app.discovery.DispatchRunnable;
import app.track.AppTrackHelper;
import diagnosis.ProductConfig;
import feature.EqFeature;

import java.util.Objects;
import java.util.function.Consumer;

public final class NoiseReductionCallback implements Consumer {
    public final Context context;
    public final ProductConfig.NoiseReductionMode mode;
    public final NoiseReductionModeListener owner;

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        NoiseReductionModeListener noiseReductionModeListener = this.owner;
        Context context = this.context;
        ProductConfig.NoiseReductionMode noiseReductionMode = this.mode;
        SetCommandDTO setCommandDTO = (SetCommandDTO) obj;
        Objects.requireNonNull(noiseReductionModeListener);
        // Matching the address keeps results for other earphones from affecting this item, and an
        // empty address is rejected before equals is reached.
        if (context != null && setCommandDTO != null && !TextUtils.isEmpty(setCommandDTO.getAddress()) && setCommandDTO.getAddress().equals(noiseReductionModeListener.item.mViewModel.address)) {
            int setCommandStatus = setCommandDTO.getSetCommandStatus();
            if (setCommandStatus != 0) {
                // The failure is handled later on the anchor view's message queue, and the method
                // returns without recording a track event.
                NoiseReductionItem.getAnchorView(noiseReductionModeListener.item).post(new DispatchRunnable(noiseReductionModeListener, setCommandStatus, context, 4));
                return;
            }
            String productId = noiseReductionModeListener.item.mViewModel.productId;
            String address = noiseReductionModeListener.item.mViewModel.address;
            String trackValue = EarCapabilityUtils.getFirmwareVersion(noiseReductionModeListener.item.mViewModel.getEarphone(address));
            EqFeature feature = EqFeature.NOISE_REDUCE;
            // The mode type is tracked as its decimal string; for example, type 2 becomes "2".
            AppTrackHelper.trackFunClick(productId, address, trackValue, 4, Integer.toString(noiseReductionMode.getModeType()));
        }
    }

    public NoiseReductionCallback(NoiseReductionModeListener noiseReductionModeListener, Context context, ProductConfig.NoiseReductionMode noiseReductionMode) {
        this.owner = noiseReductionModeListener;
        this.context = context;
        this.mode = noiseReductionMode;
    }
}
