/*
 * Main-process side of the device store, the one DeviceStore.getInstance picks there. The
 * constructor registers a ChangeObserver on the Bluetooth service's received data. Local callers
 * read the mapped device group through observeDevices. Other processes send messages: code 12001
 * streams the same mapped data back to the sender, and 12002 saves an address and replies. Saving
 * an address always goes through MiscUtils.startWithExtra with code 4143 and the "param_address"
 * extra, whether it starts locally or from a message.
 */
package app.device.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import app.bluetooth.MiscUtils;
import app.bluetooth.service.BluetoothServiceBase;
import app.event.ZalleDorMapper;
import app.headset.ChangeObserver;
import app.livedata.LiveDataExtensionsKt;
import app.livedata.MessengerServerHelper;

import com.oplus.melody.btsdk.protocol.commands.multiconnect.MultiConnectInformations;

import livedata.EarphoneLiveData;

import util.AppContext;

public final class ObveToDeviceStore extends DeviceStore {
    /**
     * Raw multi-connect info; callers see it only through ZalleDorMapper.MULTI_CONNECT_MAPPER
     * applied on the main thread.
     */
    public final EarphoneLiveData<MultiConnectInformations> mInfoLiveData = new EarphoneLiveData<>();
    public static final int DEFAULT_FLAG = 0;

    public ObveToDeviceStore() {
        LiveDataExtensionsKt.observeSafely(BluetoothServiceBase.getInstance().getReceiveData(),
                new ChangeObserver(this, 7));
    }

    @Override
    public EarphoneLiveData<DeviceGroup> observeDevices() {
        // Calls mapOnMainThread on each invocation instead of reusing one mapped instance.
        return livedata.LiveDataUtils.toEarphoneLiveData(LiveDataExtensionsKt.mapOnMainThread(mInfoLiveData, ZalleDorMapper.MULTI_CONNECT_MAPPER));
    }

    @Override
    public void saveAddress(String address) {
        Context context = AppContext.context;
        // The same call as message 12002 makes, so local and remote saves behave alike.
        MiscUtils.startWithExtra(context, 4143, "param_address", address, context);
    }

    @Override
    public boolean handleMessage(Message message) {
        String string;
        // Read for every message but used only by 12002.
        Bundle data = message.getData();
        switch (message.what) {
            case 12001:
                // 订阅设备信息
                MessengerServerHelper.INSTANCE.startListen(message,
                        LiveDataExtensionsKt.mapOnMainThread(mInfoLiveData, ZalleDorMapper.MULTI_CONNECT_MAPPER));
                return true;
            case 12002:
                // 保存设备地址
                string = data.getString("arg1");
                Context context = AppContext.context;
                MiscUtils.startWithExtra(context, 4143, "param_address", string, context);
                // Replies with no payload once the save has been started, so the sender is not
                // left waiting.
                MessengerServerHelper.INSTANCE.reply(message, null);
                return true;
            default:
                // Any other code is reported as not handled here.
                return false;
        }
    }
}
