/*
 * Click callback for the prepare page's start link. It logs the device details from the fragment's
 * view model and drops the click if it comes too soon after the previous one. Otherwise it routes
 * to the fit detection page, passing the device address, name, product id and color as arguments.
 */
package app.briromex;

import android.widget.TextView;

import app.helper.OperatorClickGuard;
import logging.LogBuilder;
import navigation.MelodyUiManager;
import util.Logger2;

public class StartDetectCallback implements
        ValueCallback {
    public final BriroMexPrepareDetectFragment mFragment;

    public StartDetectCallback(BriroMexPrepareDetectFragment fragment) {
        this.mFragment = fragment;
    }

    @Override
    public void accept(Object o) {
        TextView textView = (TextView) o;
        // The log labels name deviceId as deviceName, scanId as productId and stage as colorId,
        // matching how they are passed below.
        Logger2.i("HearingEnhancementPrepareDetectFragment", LogBuilder.of("initStartLinkText.onCallback, address: ").append(this.mFragment.mViewModel.address).append(", deviceName: ").append(this.mFragment.mViewModel.deviceId).append(", productId: ").append(this.mFragment.mViewModel.scanId).append(", colorId: ").append(this.mFragment.mViewModel.stage).toString(), null);
        if (OperatorClickGuard.isFastDoubleClick()) {
            Logger2.log(5, "HearingEnhancementPrepareDetectFragment", "click too frequently, return");
            return;
        }
        MelodyUiManager.Navigator navigator = MelodyUiManager.getInstance().buildRoute("/home/detail/fit_detection");
        navigator.withArgument("device_mac_info", this.mFragment.mViewModel.address);
        navigator.withArgument("device_name", this.mFragment.mViewModel.deviceId);
        navigator.withArgument("product_id", this.mFragment.mViewModel.scanId);
        // stage is sent as a string under the product_color key.
        navigator.withArgument("product_color", String.valueOf(this.mFragment.mViewModel.stage));
        navigator.navigateInternal(textView.getContext(), null, -1);
    }
}
