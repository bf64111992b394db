/*
 * Reloads the product configs from EarphoneUtils and hands them to BtSdkManager.updateDevices on
 * each content change, with callbacks delivered on the handler given to the constructor.
 */
package app.bluetooth2;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import util.EarphoneUtils;

public class ContentChangeObserver extends ContentObserver {

    public final BtSdkManager manager;

    public final Context context;

    public ContentChangeObserver(BtSdkManager manager, Handler handler, Context context) {
        super(handler);
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        manager.updateDevices(EarphoneUtils.getProductConfigs(context));
    }
}
