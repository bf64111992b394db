/*
 * Handles the continue button of the guide entrance. The device's flag is always set first. When
 * continue is enabled, it routes to the guide detect screen with the device's details and then
 * notifies the listener; otherwise it restarts detection through the navigator callback. The
 * enabled state is fixed when the listener is built, so it does not change until a new listener is
 * created.
 */
package app.wellevel;

import android.content.Context;
import android.view.View;

import app.helper.MelodyPreferences;
import com.oplus.melody.ui.component.control.guide.GuideConstants;
import navigation.MelodyUiManager;
import util.Logger2;

public final class GuideContinueClickListener implements View.OnClickListener {
    public final Context context;
    public final GuideConstants.GuideDevice device;
    public final boolean continueEnabled;
    public final GuideConstants.GuideListener callback;
    public final GuideCallback navigator;

    public GuideContinueClickListener(boolean continueEnabled, GuideConstants.GuideDevice guideDevice, Context context, GuideConstants.GuideListener guideListener, GuideCallback guideCallback) {
        this.continueEnabled = continueEnabled;
        this.device = guideDevice;
        this.context = context;
        this.callback = guideListener;
        this.navigator = guideCallback;
    }

    @Override
    public final void onClick(View view) {
        boolean continueEnabled = this.continueEnabled;
        GuideConstants.GuideDevice guideDevice = this.device;
        Context context = this.context;
        GuideConstants.GuideListener guideListener = this.callback;
        GuideCallback guideCallback = this.navigator;
        Logger2.debug("GuideEntranceFragment", "onClick isContinueBtnEnabled = " + continueEnabled);
        // This is set in both branches and before navigation, so the flag is stored even when
        // continue is disabled.
        MelodyPreferences.setHashedFlag(guideDevice.getAddress(), true);
        if (continueEnabled) {
            // Arguments are added to the route before navigateInternal, so the detect screen
            // receives address, product id, name and color together.
            MelodyUiManager.Navigator buildRoute = MelodyUiManager.getInstance().buildRoute("/control/guide/detect");
            buildRoute.withArgument("device_mac_info", guideDevice.getAddress());
            buildRoute.withArgument("product_id", guideDevice.getProductId());
            buildRoute.withArgument("device_name", guideDevice.getProductName());
            Integer colorId = guideDevice.getColorId();
            // The color id is passed as text; a null id becomes a null argument, not the string
            // "null".
            buildRoute.withArgument("product_color", colorId != null ? colorId.toString() : null);
            // This extra is put straight on the route's intent as a boolean instead of going
            // through withArgument.
            buildRoute.intent.putExtra("route_value3", true);
            buildRoute.withArgument("route_from", "detail");
            buildRoute.navigateInternal(context, null, -1);
            // onContinue fires only after navigation has started, and only in the enabled branch.
            if (guideListener != null) {
                guideListener.onContinue();
                return;
            }
            return;
        }
        // With continue disabled, stop and then start are called in that order, which restarts
        // detection. A null callback skips both.
        if (guideCallback != null) {
            guideCallback.onDetectStop();
        }
        if (guideCallback != null) {
            guideCallback.onDetectStart();
        }
    }
}
