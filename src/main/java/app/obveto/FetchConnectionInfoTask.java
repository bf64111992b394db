/*
 * Runnable that ConnectionChangeListener posts 500 ms after the connection state reaches 2; it
 * logs, then passes the fragment's deviceMac to DeviceStore.saveAddress.
 */
package app.obveto;

import java.util.Objects;

import app.device.control.DeviceStore;
import util.Logger2;

public class FetchConnectionInfoTask implements Runnable {
    public final MultipleConnectionFragment fragment;

    public FetchConnectionInfoTask(MultipleConnectionFragment multipleConnectionFragment) {
        this.fragment = multipleConnectionFragment;
    }

    @Override
    public void run() {
        Logger2.v("MultipleConnection", "fetchObveToStateInformation");
        MultipleConnectionFragment multipleConnectionFragment = this.fragment;
        MultipleConnectionActivity multipleConnectionActivity = multipleConnectionFragment.viewModel;
        String deviceMac = multipleConnectionFragment.deviceMac;
        // Throws if the fragment's viewModel was never set, which happens when onCreate returned
        // early.
        Objects.requireNonNull(multipleConnectionActivity);
        DeviceStore.getInstance().saveAddress(deviceMac);
    }
}
