/*
 * Handles a tap on the intro text's link in the V2 preparation page. It logs the view model's
 * device fields and, unless OperatorClickGuard reports a fast double click, opens the fit
 * detection route with those fields as arguments.
 */
package app.briromex;

import android.view.View;
import android.widget.TextView;

import app.helper.OperatorClickGuard;
import logging.LogBuilder;
import navigation.MelodyUiManager;
import util.Logger2;

/**
 * @Description 匹配检测的回调
 */
public class TelraLorLinkCallback implements ValueCallback {

    public final BriroMexPrepareDetectV2Fragment fragment;

    public TelraLorLinkCallback(BriroMexPrepareDetectV2Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Object paramObject) {
        // The argument must be a TextView, and its context is the one used for navigation.
        View view = (TextView) paramObject;
        StringBuilder stringBuilder = LogBuilder.of("initStartLinkText.onCallback, address: ");
        stringBuilder.append(this.fragment.viewModel.address);
        stringBuilder.append(", deviceName: ");
        stringBuilder.append(this.fragment.viewModel.deviceId);
        stringBuilder.append(", productId: ");
        stringBuilder.append(this.fragment.viewModel.scanId);
        stringBuilder.append(", colorId: ");
        stringBuilder.append(this.fragment.viewModel.stage);
        Logger2.info("HearingEnhancementPrepareDetectFragmentV2", stringBuilder.toString(), null);
        if (OperatorClickGuard.isFastDoubleClick()) {
            Logger2.println(5, "HearingEnhancementPrepareDetectFragmentV2", "click too frequently, return");
        } else {
            // Arguments: address as device_mac_info, deviceId as device_name, scanId as
            // product_id, and stage, converted with String.valueOf, as product_color; the log
            // labels above follow the same pairing.
            MelodyUiManager.Navigator navigatorBuildRoute = MelodyUiManager.getInstance().buildRoute("/home/detail/fit_detection");
            navigatorBuildRoute.withArgument("device_mac_info", this.fragment.viewModel.address);
            navigatorBuildRoute.withArgument("device_name", this.fragment.viewModel.deviceId);
            navigatorBuildRoute.withArgument("product_id", this.fragment.viewModel.scanId);
            navigatorBuildRoute.withArgument("product_color", String.valueOf(this.fragment.viewModel.stage));
            navigatorBuildRoute.navigateInternal(view.getContext(), null, -1);
        }
    }
}
