/*
 * Remote proxy for DiscoveryActionManager. Each call is turned into a MessengerClient request
 * identified by a numeric code, with the argument stored under the Bundle key "arg1". The
 * discovery state is therefore kept by whatever serves those requests, not by this class.
 */
package app.discovery;

import android.os.Bundle;

import com.oplus.melody.alive.component.health.module.StateMapper;
import com.oplus.melody.component.coveraction.DiscoveryActionManager;

import ble.rssi.EarphoneDevice;

import app.livedata.MessengerClient;

import util.AppContext;
import util.JsonUtils;

public final class RemoteDiscoveryActionManager extends DiscoveryActionManager {

    @Override
    public void setCount(int count) {
        Bundle bundle = new Bundle();
        bundle.putInt("arg1", count);
        MessengerClient.INSTANCE.sendRequest(20002, bundle);
    }

    @Override
    public boolean isDiscoveryShowing() {
        // The answer is mapped through StateMapper(2); a null result counts as not showing.
        Boolean bool = (Boolean) MessengerClient.INSTANCE.queryValue(AppContext.context, 20004, null, new StateMapper(2));
        return bool != null && bool.booleanValue();
    }

    @Override
    public void onNewDeviceDiscovery(EarphoneDevice earphoneDevice) {
        Bundle bundle = new Bundle();
        // The device is sent as JSON, so the receiver must parse it back into an EarphoneDevice.
        bundle.putString("arg1", JsonUtils.toJson(earphoneDevice));
        MessengerClient.INSTANCE.sendRequest(20001, bundle);
    }

    @Override
    public void setIsHeyScanFragmentShowing(boolean showing) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("arg1", showing);
        MessengerClient.INSTANCE.sendRequest(20003, bundle);
    }
}
