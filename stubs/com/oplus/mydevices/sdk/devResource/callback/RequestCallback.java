// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.devResource.callback;

import com.oplus.mydevices.sdk.devResource.bean.response.DeviceResource;

/** Result of OkHttpFinal.request. */
public interface RequestCallback {
    void onSuccess(DeviceResource deviceResource);

    void onError(String message);
}
