/*
 * One ValueObserver type serves three callers, choosing the behaviour from kind and casting owner,
 * payload and the observed value to the types that branch expects; a mismatched combination fails
 * with ClassCastException. Kind 0 hands a received Bluetooth event to SpeechFindManager together
 * with the live data in payload. Kind 1 numbers each query-result list and runs a QueryAllTask on
 * the DAO's executor, off the observer's thread. Any other kind filters DeviceGroup updates by the
 * address held in owner.
 */
package device.model;

import android.os.SystemClock;

import com.oplus.melody.alive.component.speechfind.SpeechFindManager;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;
import com.oplus.melody.model.db.MelodyEquipmentEncryptDao;
import com.oplus.melody.model.db.QueryAllTask;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import util.Logger2;

import androidx.lifecycle.MutableLiveData;
import observer.ValueObserver;

import app.device.control.DeviceGroup;

public final class ChangeObserver implements ValueObserver {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public ChangeObserver(Object owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onChanged(Object value) {
        switch (this.kind) {
            case 0:
                SpeechFindManager.handleBluetoothReceive((SpeechFindManager) this.owner, (MutableLiveData) this.payload, (BluetoothReceiveDTO) value);

                return;
            case 1:
                MelodyEquipmentEncryptDao melodyEquipmentEncryptDao = (MelodyEquipmentEncryptDao) this.owner;
                AtomicInteger atomicInteger = (AtomicInteger) this.payload;
                List list = (List) value;
                // The counter comes through payload, so observers built with the same
                // AtomicInteger number their lists in one sequence; the first list gets 1.
                int incrementAndGet = atomicInteger.incrementAndGet();
                long uptimeMillis = SystemClock.uptimeMillis();
                Logger2.debug("MelodyEquipmentEncryptDao", "queryAll next " + incrementAndGet + " size=" + list.size());
                melodyEquipmentEncryptDao.executor.execute(new QueryAllTask(melodyEquipmentEncryptDao, incrementAndGet, uptimeMillis, list));
                return;
            default:
                String str = (String) this.owner;
                MutableLiveData zaldaRioViewModel = (MutableLiveData) this.payload;
                DeviceGroup deviceGroup = (DeviceGroup) value;
                // A group whose address differs from owner, including a null address, is only
                // logged, and the live data keeps its previous elements.
                if (str.equals(deviceGroup.getAddress())) {
                    // setValue is the main-thread LiveData setter, so this observer must be
                    // delivered on the main thread.
                    zaldaRioViewModel.setValue(deviceGroup.getElements());
                    return;
                } else {
                    Logger2.debug("MultiDevicesConnectViewModel", "getObveToStateInformations IGNORE " + Logger2.maskAddress(deviceGroup.getAddress()));
                    return;
                }
        }
    }
}
