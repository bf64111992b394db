/*
 * Receives the list of triangle-capable headset addresses and sends each one the host's screen
 * state as a one-entry Bundle through BtsdkUtils.sendHostTriangleInfo. With a null or empty list
 * it only logs. TriangleSupportTask builds it and attaches it to the repository's future.
 */
package sync.triangle;

import android.os.Bundle;

import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import btsdk.util.BtsdkUtils;

import logging.LogBuilder;

import util.AppContext;
import util.Logger2;

public final class HostScreenOnConsumer implements Consumer {
    public final boolean screenOn;

    public HostScreenOnConsumer(boolean screenOn) {
        this.screenOn = screenOn;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        boolean screenOff;
        boolean screenOn = this.screenOn;
        List list = (List) obj;
        // screenOff is the negation of screenOn, so the value put below is 0 when screenOn is true
        // and 1 when it is false.
        if (!screenOn) {
            screenOff = true;
        } else {
            screenOff = false;
        }
        // Null and size 0 both fall through to the log at the end without sending anything.
        if (list != null && list.size() != 0) {
            Logger2.debug("SyncExecutor",
                    LogBuilder.of("syncHostScreenOnInfo 11 multi headsets size:").append(list.size())
                    .append(" host isScreenOn:").append(screenOn).toString());
            Iterator it = list.iterator();
            while (it.hasNext()) {
                String address = (String) it.next();
                Bundle bundle = new Bundle();
                bundle.putInt("param_host_triangle_is_screen_on", screenOff ? 1 : 0);
                BtsdkUtils.sendHostTriangleInfo(AppContext.context, address, bundle);
            }
            return;
        }
        Logger2.debug("SyncExecutor",
                LogBuilder.of("syncHostScreenOnInfo multi headsets is null? = ").append(list == null)
                .append(" return").toString());
    }
}
