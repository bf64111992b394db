/*
 * Acts as one observer class serving many screens: the constructor's kind picks which branch of
 * onChanged runs, and target is cast to the type that branch expects. renderGroups, createItem and
 * destroy keep the detail preference screen in step with the list of function groups. It creates
 * items reflectively from DetailMainRecyclerViewManager.itemClassMap and releases removed ones.
 * publishEqEvent turns device-info events into EQ list and bass engine updates.
 */
package app.dispatch4;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.ui.component.detail.batteryinfo.BatteryInfoItem;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseCheckingDialog;
import com.oplus.mydevices.sdk.MyDeviceManager;
import com.oplus.mydevices.sdk.device.DeviceInfo;

import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.stream.Collectors;

import app.detail.DetailMainPreferenceFragment;
import app.devices.DeviceInfo2;
import app.detail.DetailMainRecyclerViewManager;
import app.detail.DetailMainViewModel;
import app.detail.Destroyable;
import app.model.card.DetailSourceInfo;
import app.devicecard.EarDeviceCardRepositoryImpl;
import app.listener.NeckZaldaRioFragment;
import app.listener.ZaldaRioFragment;
import app.listener.ZaldaRioVO;
import app.melody.eq.EqRepositoryLocalImpl;
import app.melody.eq.BassEngineState;
import app.melody.eq.EqData;
import com.oplus.melody.model.repository.earphone.EarphoneValueMapper;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;
import observer.SentinelLiveData;
import earphone.EarphoneInfo;
import observer.ValueObserver;
import renmezo.filter.DeviceTask;
import util.Logger2;

/**
 * Observer shared by several screens; kind picks the body and the type target must have:
 * 5 DeviceInfo2 (connection state of a listed device, to ScheduledTaskHelper),
 * 6 EqRepositoryLocalImpl (Bluetooth enabled state), 7 EqRepositoryLocalImpl (SDK events: the EQ
 * list and bass engine level), 9 EarDeviceCardRepositoryImpl (deleted account device ids),
 * 11 ZaldaRioFragment and 12 its merged state (ZaldaRioVO), 13 NeckZaldaRioFragment (selected
 * action), 16 DetailMainPreferenceFragment (the function groups of the detail page),
 * 19 BatteryInfoItem (battery and connection info), 28 PersonalNoiseCheckingDialog (earphone
 * updates while the check runs).
 */
public final class ObserverDispatcher implements ValueObserver {
    private static final String TAG = "ObserverDispatcher";
    /** Keys of the function-group categories are this prefix plus the group id. */
    public static final String GROUP_KEY_PREFIX = "detail_group_";

    /**
     * Chosen once at construction; a kind with no case only logs an error.
     */
    public final int kind;
    /**
     * Must be of the type its kind expects, otherwise the cast in onChanged throws
     * ClassCastException.
     */
    public final Object target;

    /**
     * The argument order is target first, then kind.
     */
    public ObserverDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        switch (this.kind) {
            case 5:
                // Connection state of a listed device (DeviceListObserver): passed on to the
                // scheduled-task helper off the main thread.
                ForkJoinPool.commonPool().execute(new DeviceTask((Integer) value, 0, ((DeviceInfo2) this.target).mMacAddress));
                return;
            case 6:
                ((EqRepositoryLocalImpl) this.target).onEnabledStateChanged((Boolean) value);
                return;
            case 7:
                // Events other than the device-info event are ignored inside publishEqEvent.
                publishEqEvent((EqRepositoryLocalImpl) this.target, (BluetoothReceiveDTO<?>) value);
                return;
            case 9:
                // Account devices deleted elsewhere: their My Devices cards go too, on the card
                // repository's thread.
                EarDeviceCardRepositoryImpl cardRepository = (EarDeviceCardRepositoryImpl) this.target;
                // Read before posting so that the posted task sees this emission's list.
                List<String> deletedIds = (List<String>) value;
                cardRepository.handler.post(() -> {
                    // A null list is treated as empty; ids whose card cannot be found are skipped.
                    for (String deviceId : deletedIds == null ? Collections.<String>emptyList() : deletedIds) {
                        DeviceInfo deviceInfo = MyDeviceManager.INSTANCE.findDeviceById(deviceId);
                        if (deviceInfo != null) {
                            MyDeviceManager.INSTANCE.removeDevice(deviceInfo);
                        }
                    }
                });
                return;
            case 11:
                // The ear control state: the first control's action picks the pictures of both
                // ears, once, while none is picked yet.
                ZaldaRioFragment zaldaRioFragment = (ZaldaRioFragment) this.target;
                ZaldaRioVO controlVO = (ZaldaRioVO) value;
                if (controlVO != null && controlVO.getControl() != null && !controlVO.getControl().isEmpty()) {
                    int action = controlVO.getControl().get(0).getAction();
                    DetailSourceInfo source = zaldaRioFragment.resourceManager;
                    // The preview pictures are matched by control action under the source's root
                    // path. The static views are hidden (8 is View.GONE) only when
                    // bindPreviewImages reports success, so without a source or on failure they
                    // stay visible.
                    if (source != null && zaldaRioFragment.selectedResourceIndex == -1 && zaldaRioFragment.bindPreviewImages(zaldaRioFragment.findResourceByType(zaldaRioFragment.leftResources, source.getRootPath(), action), zaldaRioFragment.findResourceByType(zaldaRioFragment.rightResources, source.getRootPath(), action))) {
                        zaldaRioFragment.leftImageView.setVisibility(8);
                        zaldaRioFragment.rightImageView.setVisibility(8);
                    }
                    // Set even when nothing was bound. After the first non-empty control list, the
                    // -1 check above fails (unless the action is -1), so later values only update
                    // the index.
                    zaldaRioFragment.selectedResourceIndex = action;
                }
                return;
            case 12:
                // The whitelist side of the ear control state is published as it comes.
                ((MutableLiveData<ZaldaRioVO>) this.target).setValue((ZaldaRioVO) value);
                return;
            case 13:
                // The selected action of the neckband: its picture replaces the static image.
                NeckZaldaRioFragment neckFragment = (NeckZaldaRioFragment) this.target;
                int selected = (Integer) value;
                // The static image is hidden only when the selected action's picture was shown.
                // Without a resource manager nothing changes.
                if (neckFragment.resourceManager != null && neckFragment.showResourceImage(neckFragment.findResource(neckFragment.resources, neckFragment.resourceManager.getRootPath(), selected))) {
                    neckFragment.controlImage.setVisibility(8);
                }
                return;
            case 16:
                // The value is the ordered list of (group id, item keys) pairs.
                renderGroups((DetailMainPreferenceFragment) this.target, (List<Pair<Integer, List<String>>>) value);
                return;
            case 19:
                // The battery item's static dispatcher receives both the item and the new info.
                BatteryInfoItem.dispatchEarphoneDataChanged((BatteryInfoItem) this.target, (EarphoneInfo) value);
                return;
            case 28:
                PersonalNoiseCheckingDialog checkingDialog = (PersonalNoiseCheckingDialog) this.target;
                EarphoneDTO earphone = (EarphoneDTO) value;
                // The check needs the earphone connected; once it is gone the progress is closed.
                if ((earphone == null || earphone.getConnectionState() != 2) && checkingDialog.isAdded()) {
                    Logger2.debug(TAG, "personal noise check: earphone disconnected, dismiss");
                    checkingDialog.dismissAllowingStateLoss();
                }
                return;
            default:
                Logger2.log(6, TAG, "onChanged: no handler for kind " + this.kind);
        }
    }

    /**
     * Makes the preference screen show exactly the given groups, in order: one category per group
     * and one item per key. Items that stay are kept as they are, so their state and observers
     * survive a refresh; removed ones are told to release their resources.
     */
    public static void renderGroups(DetailMainPreferenceFragment fragment, List<Pair<Integer, List<String>>> groups) {
        Context context = fragment.getContext();
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // With nothing to render or nowhere to render it, the screen is left exactly as it was.
        if (groups == null || context == null || screen == null) {
            Logger2.log(5, TAG, "renderGroups skipped, groups: " + groups + ", context: " + context);
            return;
        }
        // Keys of the categories that should remain; any top-level preference with a different or
        // null key is removed below.
        Set<String> groupKeys = new HashSet<>();
        for (Pair<Integer, List<String>> group : groups) {
            groupKeys.add(GROUP_KEY_PREFIX + group.first);
        }
        // Walks backwards so that removing a preference does not shift the indexes still to be
        // visited. Each removed preference is destroyed first, children included.
        for (int index = screen.getPreferenceCount() - 1; index >= 0; index--) {
            Preference preference = screen.getPreference(index);
            if (!groupKeys.contains(preference.getKey())) {
                destroy(preference);
                screen.removePreference(preference);
            }
        }
        int groupOrder = 0;
        for (Pair<Integer, List<String>> group : groups) {
            String groupKey = GROUP_KEY_PREFIX + group.first;
            // An existing category is reused, so the items it already holds keep their state.
            PreferenceCategory category = screen.findPreference(groupKey);
            if (category == null) {
                category = new PreferenceCategory(context);
                category.setKey(groupKey);
                // Turning off add-order makes the setOrder values below decide the display order.
                category.setOrderingAsAdded(false);
                screen.addPreference(category);
            }
            // Groups are ordered by their position in the list. For example, [(1,[a,b]), (3,[c])]
            // gives detail_group_1 order 0 and detail_group_3 order 1, and a category
            // detail_group_2 left from before was removed above.
            category.setOrder(groupOrder++);
            List<String> itemKeys = group.second;
            // A null key list removes every item of the category; the empty category itself stays.
            for (int index = category.getPreferenceCount() - 1; index >= 0; index--) {
                Preference preference = category.getPreference(index);
                if (itemKeys == null || !itemKeys.contains(preference.getKey())) {
                    destroy(preference);
                    category.removePreference(preference);
                }
            }
            if (itemKeys == null) {
                continue;
            }
            // Continuing the example, if detail_group_1 held [b, x], then x was removed above, a
            // is created and gets order 0, and b is kept and gets order 1.
            int itemOrder = 0;
            for (String itemKey : itemKeys) {
                Preference item = category.findPreference(itemKey);
                if (item == null) {
                    item = createItem(context, fragment.viewModel, fragment, itemKey);
                    // A key with no usable item class is skipped without consuming an order
                    // number, so the items that follow close the gap.
                    if (item == null) {
                        continue;
                    }
                    item.setKey(itemKey);
                    category.addPreference(item);
                }
                // Kept items get a new order too, so a reordered key list moves existing items
                // without recreating them.
                item.setOrder(itemOrder++);
            }
        }
    }

    /**
     * Builds the item registered for the key in DetailMainRecyclerViewManager.itemClassMap. Every
     * item class has a (Context, DetailMainViewModel, LifecycleOwner) constructor.
     */
    public static Preference createItem(Context context, DetailMainViewModel viewModel, LifecycleOwner owner, String key) {
        Class<?> itemClass = DetailMainRecyclerViewManager.itemClassMap.get(key);
        // This returns null when the key is not registered, when its class is not a Preference, or
        // when the key is empty.
        if (itemClass == null || !Preference.class.isAssignableFrom(itemClass) || TextUtils.isEmpty(key)) {
            Logger2.log(6, TAG, "createItem, no item for key " + key);
            return null;
        }
        try {
            // The fragment is passed as the LifecycleOwner, so items observe for as long as the
            // detail fragment lives.
            Constructor<?> constructor = itemClass.getConstructor(Context.class, DetailMainViewModel.class, LifecycleOwner.class);
            return (Preference) constructor.newInstance(context, viewModel, owner);
        } catch (ReflectiveOperationException e) {
            Logger2.log(6, TAG, "createItem " + key, e);
            return null;
        }
    }

    /**
     * The device-info event (1048598) also carries the earphone's custom EQ list (answer of 4113)
     * and its bass engine level (answer of 4163): they are published to observeEqInfo and
     * getBassEngineValueLiveData of the EQ repository, which the EQ screens observe. A bass value
     * equal to the one held is not posted again; the list always is, since the equalizer screen
     * renames the entries it holds in place (ObtaTixClickListener) before the earphone reports
     * the new name.
     */
    private static void publishEqEvent(EqRepositoryLocalImpl repository, BluetoothReceiveDTO<?> dto) {
        // Only device-info events carrying the parcel DeviceInfo go further; every other event is
        // dropped here.
        if (dto == null || dto.getEventId() != 1048598
                || !(dto.getData() instanceof com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo)) {
            return;
        }
        com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo info =
                (com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo) dto.getData();
        String address = info.getDeviceAddress();
        // Without an address there is no per-device LiveData to post to.
        if (TextUtils.isEmpty(address)) {
            return;
        }
        if (info.getEqInfoList() != null) {
            // The same mapping as EqRepositoryLocalImpl.getEqInfoList.
            List<EqData> list = (List<EqData>) info.getEqInfoList().stream()
                    .map(EarphoneValueMapper.eqInfoMapper)
                    .collect(Collectors.toList());
            // Posted on every event that carries a list, even when the list is unchanged.
            repository.getOrCreateEqInfoLiveData(address).postValue(list);
        }
        if (info.getBassEngineValue() != null) {
            BassEngineState state = new BassEngineState(address, info.getBassEngineValue());
            // The comparison uses getValue, which does not yet include a postValue still pending.
            // Two identical values arriving in quick succession can therefore both be posted.
            if (!state.equals(repository.eqStatus.getValue())) {
                repository.eqStatus.postValue(state);
            }
        }
    }

    private static void destroy(Preference preference) {
        // Depth first: a group's children are destroyed before the group itself, so removing a
        // category also releases every item it held.
        if (preference instanceof PreferenceGroup) {
            PreferenceGroup group = (PreferenceGroup) preference;
            for (int index = 0; index < group.getPreferenceCount(); index++) {
                destroy(group.getPreference(index));
            }
        }
        // Preferences that are not Destroyable are only detached by the caller; nothing is
        // released for them.
        if (preference instanceof Destroyable) {
            ((Destroyable) preference).onDestroy();
        }
    }
}
