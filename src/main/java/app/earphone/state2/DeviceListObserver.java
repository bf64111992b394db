/*
 * Keeps the per-device connection-state observers in ScheduledTaskHelper's observerMap and
 * liveDataMap in step with each device list it receives. For a non-empty list, it detaches and
 * drops the entries whose address no longer appears. It then adds an ObserverDispatcher on a
 * mapped LiveData for each new address the repository knows, storing both under that address. An
 * empty list detaches every observer and clears both maps. The shared INSTANCE holds no state of
 * its own, so every call works on ScheduledTaskHelper's maps.
 */
package app.earphone.state2;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import app.devices.DeviceInfo2;
import app.dispatch4.ObserverDispatcher;
import app.livedata.LiveDataExtensionsKt;

import btsdk.util.BtsdkUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import livedata.EarphoneLiveData;
import livedata.LiveDataUtils;
import observer.ValueObserver;

public final class DeviceListObserver implements ValueObserver<List<DeviceInfo2>> {
    public static final DeviceListObserver INSTANCE = new DeviceListObserver();

    @Override
    public void onChanged(List<DeviceInfo2> list) {
        ScheduledTaskHelper scheduledTaskHelper = ScheduledTaskHelper.instance;
        // A null list fails here, before either map is touched.
        BtsdkUtils.requireNonNullArg(list, "deviceInfoList");
        if (!list.isEmpty()) {
            // Stop observing addresses that are no longer in the device list
            for (String address : scheduledTaskHelper.observerMap.keySet()) {
                boolean found = false;
                Iterator<DeviceInfo2> it = list.iterator();
                while (true) {
                    if (it.hasNext()) {
                        DeviceInfo2 next = it.next();
                        // Null entries in the list are skipped, and addresses are compared with
                        // null-safe equality.
                        if (next != null && BtsdkUtils.equalsNullSafe(address, next.mMacAddress)) {
                            found = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!found) {
                    // The observer is detached only if one is stored, but both map entries are
                    // removed either way, so the maps never keep a stale address.
                    ValueObserver<? super Integer> valueObserver = scheduledTaskHelper.observerMap.get(address);
                    if (valueObserver != null) {
                        EarphoneLiveData<Integer> earphoneLiveData = scheduledTaskHelper.liveDataMap.get(address);
                        LiveDataExtensionsKt.removeObserverSafely(earphoneLiveData, (ValueObserver) valueObserver);
                    }
                    scheduledTaskHelper.observerMap.remove(address);
                    scheduledTaskHelper.liveDataMap.remove(address);
                }
            }
            // Start observing the connection state of newly listed devices
            for (DeviceInfo2 deviceInfo : list) {
                // Null or empty addresses are skipped, as are addresses already in observerMap.
                // This stops a repeated list from attaching a second observer to the same device.
                if (deviceInfo != null && deviceInfo.mMacAddress != null && deviceInfo.mMacAddress.length() != 0 && !scheduledTaskHelper.observerMap.containsKey(deviceInfo.mMacAddress)) {
                    EarphoneDTO earphoneByAddress = EarphoneRepository.getInstance().getEarphoneByAddress(deviceInfo.mMacAddress);
                    // An address the repository does not know gets no entry, so it is tried again
                    // on the next list.
                    if (earphoneByAddress != null) {
                        // This result picks the selector's source: true reads the connection
                        // state, and false reads the ACL connection state.
                        boolean isConnectionStateSupported = EarCapabilityUtils.isSpp(earphoneByAddress);
                        ObserverDispatcher observerDispatcher = new ObserverDispatcher(deviceInfo, 5);
                        ConcurrentHashMap<String, EarphoneLiveData<Integer>> liveDataMap = scheduledTaskHelper.liveDataMap;
                        String liveDataKey = deviceInfo.mMacAddress;
                        BtsdkUtils.requireNonNullParam(liveDataKey, "mMacAddress");
                        EarphoneLiveData<Integer> connectionStateLiveData = LiveDataUtils.toEarphoneLiveData(LiveDataExtensionsKt.mapOnMainThread(EarphoneRepository.getInstance().observeEarphoneByAddress(deviceInfo.mMacAddress), new ConnectionStateSelector(isConnectionStateSupported)));
                        LiveDataExtensionsKt.observeSafely(connectionStateLiveData, observerDispatcher);
                        // The LiveData and the observer are stored under the same MAC address so
                        // the removal paths can find both.
                        liveDataMap.put(liveDataKey, connectionStateLiveData);
                        ConcurrentHashMap<String, ValueObserver<? super Integer>> observerMap = scheduledTaskHelper.observerMap;
                        String observerKey = deviceInfo.mMacAddress;
                        BtsdkUtils.requireNonNullParam(observerKey, "mMacAddress");
                        observerMap.put(observerKey, observerDispatcher);
                    }
                }
            }
            return;
        }
        // Empty list: drop every observer
        for (Map.Entry<String, EarphoneLiveData<Integer>> entry : scheduledTaskHelper.liveDataMap.entrySet()) {
            ValueObserver<? super Integer> observer = scheduledTaskHelper.observerMap.get(entry.getKey());
            if (observer != null) {
                EarphoneLiveData<Integer> value = entry.getValue();
                LiveDataExtensionsKt.removeObserverSafely(value, (ValueObserver) observer);
            }
        }
        // Both maps are cleared only after every observer is detached.
        scheduledTaskHelper.observerMap.clear();
        scheduledTaskHelper.liveDataMap.clear();
    }
}
