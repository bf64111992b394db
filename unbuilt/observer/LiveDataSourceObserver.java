package observer;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;

import java.util.Collections;

import util.Logger2;
import zendedex.ZendeDexViewModel;

/**
 * Source observer of a MediatorLiveData: turns each value of the source into the merged value;
 * kind picks the conversion. 1 (ZendeDexManager, owner a ZendeDexViewModel): the received data of
 * the Bluetooth service; when an earphone's capabilities are ready and it is connected, and the
 * phone's spatializer is available, the merged data gets the list of that earphone's DeviceInfo.
 */
public final class LiveDataSourceObserver implements Observer<Object> {
    /** Event id of the receive data when an earphone's capabilities are known. */
    public static final int EVENT_CAPABILITY_READY = 1048649;

    public final Object owner;
    public final MediatorLiveData<Object> target;
    public final int kind;

    @SuppressWarnings("unchecked")
    public LiveDataSourceObserver(Object owner, MediatorLiveData<?> target, int kind) {
        this.owner = owner;
        this.target = (MediatorLiveData<Object>) target;
        this.kind = kind;
    }

    @Override
    public void onChanged(Object value) {
        switch (this.kind) {
            case 1: {
                ZendeDexViewModel viewModel = (ZendeDexViewModel) this.owner;
                if (!(value instanceof BluetoothReceiveDTO)) {
                    return;
                }
                BluetoothReceiveDTO<?> dto = (BluetoothReceiveDTO<?>) value;
                if (dto.getEventId() != EVENT_CAPABILITY_READY || !(dto.getData() instanceof DeviceInfo)) {
                    return;
                }
                DeviceInfo deviceInfo = (DeviceInfo) dto.getData();
                if (deviceInfo.isConnected() && viewModel.isZendeDexSupported()) {
                    this.target.setValue(Collections.singletonList(deviceInfo));
                }
                return;
            }
            default:
                Logger2.log(6, "LiveDataSourceObserver", "onChanged: no conversion for kind " + this.kind);
        }
    }
}
