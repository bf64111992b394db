/*
 * Handles the completion of two asynchronous steps, chosen by variant. Variant 0 only logs whether
 * the stop command for a device succeeded, with the address masked. Any other variant opens an
 * activity for the device address once its step completes.
 */
package com.oplus.melody.model.repository.zenmode;

import android.content.Context;
import android.content.Intent;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.function.BiConsumer;

import btsdk.util.BtsdkUtils;
import util.AppContext;
import util.Logger2;

public final class ZenModeResultConsumer implements BiConsumer {

    public final int variant;
    public final String address;

    public ZenModeResultConsumer(String address, int variant) {
        this.variant = variant;
        this.address = address;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object value, Object failure) {
        switch (this.variant) {
            case 0: {
                String address = this.address;
                SetCommandDTO result = (SetCommandDTO) value;
                Throwable error = (Throwable) failure;
                // Success needs no error, a non-null result and status 0; anything else is logged
                // with the status, or null when there is no result, and the throwable.
                if (error == null && result != null && result.getSetCommandStatus() == 0) {
                    Logger2.i("ZenModeRepository", "stopPlayV2 SUCCESS " + Logger2.mask(address));
                } else {
                    Logger2.log(6, "ZenModeRepository",
                            "stopPlayV2 FAILURE setCommandStatus is "
                                    + Logger2.formatCode(
                                    result != null ? Integer.valueOf(result.getSetCommandStatus()) : null),
                            error);
                }
                return;
            }
            default: {
                String address = this.address;
                // The config and any error are not read, so the activity is started whether the
                // step succeeded or failed.
                ZenZipConfigDO config = (ZenZipConfigDO) value;
                Throwable error = (Throwable) failure;
                Context context = AppContext.context;
                Intent intent = BtsdkUtils.buildIntent(context, 4149);
                // The device address travels to the started activity under param_address.
                intent.putExtra("param_address", address);
                BtsdkUtils.startActivity(context, intent);
                return;
            }
        }
    }
}
