/*
 * Keeps the discovery popup's state and ties it to the earphone repository. The repository's
 * earphone list is mapped on the main thread into discoveryItems, and select() marks one page
 * active. Each address gets a DeviceLiveData, created on first use and kept in devices. It merges
 * repository updates with the popup's own progress by building every new snapshot from the last
 * one posted. Repository updates, product-info updates and user actions all post under the same
 * DeviceLiveData monitor, so they run one at a time. Popup configs come back as futures that
 * complete with null instead of failing.
 */
package com.oplus.melody.component.discovery;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import app.inputcontent.CallbackAdapter;
import app.livedata.LiveDataExtensionsKt;
import app.zaldario.WhitelistRepository;
import diagnosis.ProductConfig;
import download.DownloadRepository;
import util.AppContext;
import util.JsonUtils;
import util.Logger2;

/**
 * State of the discovery popup: the list of discovered earphones (one page each), the selected
 * address, one DiscoveryDevice snapshot per address (merged from the earphone repository), and the
 * popup configs of each product colour or personal dress, cached per key.
 */
public class DiscoveryDialogViewModel extends ViewModel {
    private static final String TAG = "DiscoveryDialogViewModel";
    /** Name of the config file at the root of an unpacked popup zip. */
    public static final String CONFIG_FILE_NAME = "config.json";

    /** Address of the earphone the popup currently shows. */
    public final MutableLiveData<String> currentAddress = new MutableLiveData<>();
    /**
     * Items of the device pager; replaced, never edited in place. While the popup watches them,
     * the repository's earphones feed them (CallbackAdapter kind 2).
     */
    public final MediatorLiveData<List<DiscoveryRecycleItemVO>> discoveryItems = new MediatorLiveData<>();
    /** Route the popup was opened by ("onNewDeviceDiscovery", "onBoxCoverStateChange", ...). */
    public String from;
    /** Set when the personal-dress animations must not be used. */
    public boolean disableObtaTix;
    /**
     * Read back through isBindAccountEnabled; nothing in this class assigns it.
     */
    public boolean bindAccountEnabled;
    /**
     * Read back through isBindAccountRequired; nothing in this class assigns it.
     */
    public boolean bindAccountRequired;
    /** Popup config futures per key, shared by every caller asking for the same key. */
    public final Map<String, CompletableFuture<DiscoveryConfig>> zipConfigCache = new ConcurrentHashMap<>();
    /**
     * One snapshot per address. computeIfAbsent on a ConcurrentHashMap gives concurrent first
     * callers the same instance. A null address throws NullPointerException, since this map takes
     * no null keys.
     */
    private final Map<String, DeviceLiveData> devices = new ConcurrentHashMap<>();

    public DiscoveryDialogViewModel() {
        // The mapping itself rebuilds the items (updateList); its result needs no other observer.
        this.discoveryItems.addSource(LiveDataExtensionsKt.mapOnMainThread(EarphoneRepository.getInstance().observeEarphoneList(), new CallbackAdapter(this, 2)), list -> {
        });
    }

    /** The selection the user made in the device pager (null address = none yet). */
    public static final class DiscoveryState {
        public final String address;

        public DiscoveryState(String address) {
            this.address = address;
        }
    }

    /** Live snapshot of one earphone; map() replaces the value by a function of it. */
    public static final class DeviceLiveData extends MediatorLiveData<DiscoveryDevice> {
        /** The value posted last: each change builds on it, also before the main thread has taken it. */
        private DiscoveryDevice latest;

        public DeviceLiveData() {
        }

        /**
         * Storing latest before posting lets map() and the repository merge build on a value the
         * main thread has not yet received. LiveData hands observers only the last of several
         * quick posts, so nothing built on latest is lost.
         */
        @Override
        public synchronized void postValue(DiscoveryDevice value) {
            this.latest = value;
            super.postValue(value);
        }

        /** Applies function to the latest value (skipped while there is none) and posts the result. */
        public synchronized DeviceLiveData map(Function<DiscoveryDevice, DiscoveryDevice> function) {
            DiscoveryDevice current = this.latest;
            // With no snapshot yet, the function is dropped rather than queued. This happens when
            // the repository has not reported the address and updateProductInfo was never called.
            if (current != null) {
                DiscoveryDevice next = function.apply(current);
                // A null result, or one equal to the current snapshot, posts nothing, so observers
                // are not re-run.
                if (next != null && !next.equals(current)) {
                    postValue(next);
                }
            }
            return this;
        }
    }

    /** Told when the earphone behind a DeviceLiveData changed. */
    public interface DiscoveryViewModelListener {
        void onEarphoneChanged(String address, EarphoneDTO earphoneDTO);
    }

    public boolean isFromNewDiscovery() {
        return TextUtils.equals(this.from, "onNewDeviceDiscovery");
    }

    public boolean isBindAccountEnabled() {
        return this.bindAccountEnabled;
    }

    public boolean isBindAccountRequired() {
        return this.bindAccountRequired;
    }

    /** Whether the device name (rather than the address) names a device in the UI. */
    public boolean useDeviceName() {
        return !TextUtils.isEmpty(this.from);
    }

    /** The current address while it is in list; else the first active earphone; else the first one. */
    public String selectAddress(List<EarphoneDTO> list, String current, Function<EarphoneDTO, String> picker) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (EarphoneDTO dto : list) {
            if (TextUtils.equals(picker.apply(dto), current)) {
                return current;
            }
        }
        for (EarphoneDTO dto : list) {
            if (dto.getIsActive()) {
                return picker.apply(dto);
            }
        }
        // Reached only when no earphone is active and current is not in the list.
        return picker.apply(list.get(0));
    }

    /** The selection's address while it is among items, else the first item's. */
    public String getSelectedAddress(List<DiscoveryRecycleItemVO> items, DiscoveryState state, Function<DiscoveryRecycleItemVO, String> key) {
        if (items == null || items.isEmpty()) {
            return null;
        }
        if (state != null && state.address != null) {
            for (DiscoveryRecycleItemVO item : items) {
                if (TextUtils.equals(key.apply(item), state.address)) {
                    return state.address;
                }
            }
        }
        return key.apply(items.get(0));
    }

    /** Makes address the shown earphone and marks its page active. */
    public void select(String address) {
        // setValue makes this a main-thread-only call. The address is stored before the items are
        // rebuilt from the new state.
        this.currentAddress.setValue(address);
        new DiscoveryObserver(this, this.discoveryItems, 0).onChanged(new DiscoveryState(address));
    }

    /** Rebuilds the pager items from the discovered earphones (CallbackAdapter kind 2). */
    public static void updateList(DiscoveryDialogViewModel viewModel, List<EarphoneDTO> list) {
        // A null list is passed on as an empty one, so the listener always receives a list.
        new DiscoveryChangeListener(viewModel, viewModel.discoveryItems, 2).onChanged(list != null ? list : Collections.emptyList());
    }

    /** The live snapshot of address, created on first use from the earphone repository. */
    public DeviceLiveData getDeviceLiveData(String address) {
        return this.devices.computeIfAbsent(address, this::createDeviceLiveData);
    }

    /**
     * The repository source is followed only while the snapshot has an active observer, as with
     * any MediatorLiveData source.
     */
    private DeviceLiveData createDeviceLiveData(String address) {
        DeviceLiveData data = new DeviceLiveData();
        LiveData<EarphoneDTO> source = EarphoneRepository.getInstance().observeEarphoneByAddress(address);
        // For each earphone update, the new snapshot is combined from the last posted one, not
        // from getValue(). Popup progress set through map() but not yet delivered therefore
        // survives the update.
        data.addSource(source, new EarphoneDtoObserver(this, (mac, dto) -> {
            synchronized (data) {
                data.postValue(combineDeviceInfo(mac, dto, data.latest));
            }
        }, address));
        return data;
    }

    /** The live snapshot of mac, for one-shot updates with map(). */
    public DeviceLiveData fetchEarphone(String mac) {
        return getDeviceLiveData(mac);
    }

    /** Stores product and colour of mac in its snapshot (creating it) so pictures load early. */
    public void updateProductInfo(String productId, int colorId, String mac) {
        DeviceLiveData data = getDeviceLiveData(mac);
        synchronized (data) {
            DiscoveryDevice device = data.latest;
            // The new snapshot comes from BeanCopier.copyOf of the latest one, or is blank when
            // none exists; the posted value is not edited.
            DiscoveryDevice next = device != null ? diagnosis.BeanCopier.copyOf(device, DiscoveryDevice.class) : new DiscoveryDevice();
            next.setId(mac);
            next.setProductId(productId);
            next.setProductColorId(colorId);
            // An unchanged snapshot is not posted again.
            if (!next.equals(device)) {
                data.postValue(next);
            }
        }
    }

    /**
     * A new snapshot of mac from the repository's earphone: identity, connection and battery come
     * from the earphone, the popup's own progress from previous.
     */
    public DiscoveryDevice combineDeviceInfo(String mac, EarphoneDTO dto, DiscoveryDevice previous) {
        // With no previous snapshot, the result starts blank, so the popup's own progress is
        // empty.
        DiscoveryDevice device = previous != null ? diagnosis.BeanCopier.copyOf(previous, DiscoveryDevice.class) : new DiscoveryDevice();
        device.setId(mac);
        // A null earphone yields only the id. The discovery state is left as it was, because the
        // connection rules are not applied.
        if (dto == null) {
            return device;
        }
        // Name, product, colour and type are overwritten on every update, even with null values
        // from the earphone.
        device.setName(dto.getName());
        device.setProductId(dto.getProductId());
        device.setProductColorId(dto.getColorId());
        device.setProductType(dto.getProductType());
        return applyZalleDor(mac, dto, device);
    }

    /** Copies the earphone's connection, battery and firmware state into device (a fresh copy). */
    public DiscoveryDevice applyZalleDor(String mac, EarphoneDTO dto, DiscoveryDevice device) {
        if (dto == null || device == null) {
            return device;
        }
        // Connection, pairing and battery fields are refreshed on every update, and isBonded
        // queries Bluetooth each time.
        int connectState = dto.getConnectionState();
        device.setConnectState(connectState);
        device.setPairingState(isBonded(mac) ? 1 : 0);
        device.setObveToSwitchStatus(dto.getObveToSwitchStatus());
        // Only the value 1 turns auto OTA on; any other value turns it off.
        device.setAutoOtaOn(dto.getAutoOTASwitch() == 1);
        device.setOtaEnabled(EarCapabilityUtils.isSpp(dto));
        device.setSoftwareVersion(EarCapabilityUtils.getFirmwareVersion(dto));
        device.setLeftBattery(dto.getLeftBattery());
        device.setRightBattery(dto.getRightBattery());
        device.setBoxBattery(dto.getBoxBattery());
        // A connected earphone has reached the connected state of the popup (after a failed try too);
        // a connect that failed (5) while pairing or connecting offers the retry; any other earphone
        // is ready to connect.
        int discoveryState = device.getDiscoveryState();
        // The branches are checked in order. Connect state 2 moves any other state to CONNECTED.
        // Connect state 5 while CONNECTING gives FAILED, which is how a retry is offered after
        // unbind(). Connect state 5 in any state other than PAIRING or CONNECTING falls through to
        // the last rule.
        if (connectState == 2 && discoveryState != DiscoveryDialogActivity.STATE_CONNECTED) {
            device.setDiscoveryState(DiscoveryDialogActivity.STATE_CONNECTED);
        } else if (connectState == 5 && (discoveryState == DiscoveryDialogActivity.STATE_PAIRING || discoveryState == DiscoveryDialogActivity.STATE_CONNECTING)) {
            device.setDiscoveryState(DiscoveryDialogActivity.STATE_FAILED);
        } else if (discoveryState < DiscoveryDialogActivity.STATE_READY) {
            device.setDiscoveryState(DiscoveryDialogActivity.STATE_READY);
        }
        return device;
    }

    /** Whether the phone is paired with mac (bond state BOND_BONDED). */
    public static boolean isBonded(String mac) {
        // An address the helper cannot resolve counts as not bonded.
        android.bluetooth.BluetoothDevice device = app.livedata.BluetoothHelper.instance.getRemoteDevice(mac);
        return device != null && app.livedata.BluetoothHelper.instance.getBondState(device) == android.bluetooth.BluetoothDevice.BOND_BONDED;
    }

    /** Name of the product in the whitelist, used while the earphone has no name of its own. */
    public String getDefaultDeviceName(String productId) {
        // An unknown product gives a null name.
        ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(productId, null);
        return config != null ? config.getName() : null;
    }

    /** The earphone of mac in the repository (null when unknown). */
    public EarphoneDTO queryDeviceState(String mac) {
        return EarphoneRepository.getInstance().getEarphoneByAddress(mac);
    }

    /**
     * Same lookup as queryDeviceState.
     */
    public EarphoneDTO getDeviceState(String mac) {
        return queryDeviceState(mac);
    }

    /**
     * Starts connecting mac (the popup's Connect and Retry buttons): the snapshot moves to the
     * connecting state and the repository connects the earphone.
     */
    public void unbind(String mac) {
        Logger2.debug(TAG, "connect " + Logger2.maskAddress(mac));
        // The snapshot moves to CONNECTING before the reconnect is requested, so a failure the
        // repository reports during the attempt becomes STATE_FAILED in applyZalleDor. Without a
        // snapshot the state change is dropped, but the reconnect still runs.
        fetchEarphone(mac).map(new DiscoveryResultFunction(DiscoveryDialogActivity.STATE_CONNECTING, mac, 1));
        EarphoneRepository.getInstance().reconnect(mac);
    }

    public void setDiscoveryState(String mac, int state) {
        // Same path as unbind() without the reconnect, and likewise dropped while mac has no
        // snapshot.
        fetchEarphone(mac).map(new DiscoveryResultFunction(state, mac, 1));
    }

    public void setAccountBindingState(String mac, int state) {
        // Goes through map(), so nothing happens while mac has no snapshot.
        fetchEarphone(mac).map(new AccountBindingFunction(state, mac));
    }

    public void setAccountBindingResultCode(String mac, int code) {
        // Uses DiscoveryResultFunction with the last argument 0, where setDiscoveryState and
        // unbind pass 1.
        fetchEarphone(mac).map(new DiscoveryResultFunction(code, mac, 0));
    }

    /** A future that never fails: a failure completes it with null (logged). */
    public <T> CompletableFuture<T> safeFuture(CompletableFuture<T> future) {
        // exceptionally returns a new future; the one passed in still fails on its own. Callers of
        // the result must handle null.
        return future.exceptionally(e -> {
            Logger2.log(5, TAG, "safeFuture", e);
            return null;
        });
    }

    /** The popup config of the earphone at mac: its applied pop-up theme's, else the product colour's default. */
    public CompletableFuture<DiscoveryConfig> loadDiscoveryDetails(String productId, int colorId, String mac) {
        // The result of apply is cast, so AttireZipConfigFunction must return a CompletableFuture
        // here, or the cast throws ClassCastException.
        return (CompletableFuture<DiscoveryConfig>) new AttireZipConfigFunction(this, productId, colorId, mac, 0).apply(null);
    }

    /** Reads the config of an unpacked zip directory (null for a missing or unreadable one). */
    public CompletableFuture<DiscoveryConfig> parseZipConfig(CompletableFuture<File> dirFuture) {
        // The exceptionally step covers both a failed directory future and an unchecked exception
        // thrown while parsing. Either way the result is null, logged at level 5.
        return dirFuture.thenApply(DiscoveryDialogViewModel::readConfig).exceptionally(e -> {
            Logger2.log(5, TAG, "parseZipConfig", e);
            return null;
        });
    }

    /**
     * Checks run in order: a real directory, then a regular config.json inside it, then parsing.
     * Any failed check returns null without reading.
     */
    static DiscoveryConfig readConfig(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        File file = new File(dir, CONFIG_FILE_NAME);
        if (!file.isFile()) {
            return null;
        }
        try {
            // The whole file is read into memory before parsing. A null parse result is returned
            // as it is.
            DiscoveryConfig config = JsonUtils.parse(Files.readAllBytes(file.toPath()), DiscoveryConfig.class);
            if (config != null) {
                // The config records the absolute path of the directory it came from.
                config.setRootPath(dir.getAbsolutePath());
            }
            return config;
        } catch (java.io.IOException e) {
            Logger2.log(6, TAG, "readConfig " + file, e);
            return null;
        }
    }

    /** Account binding is offered only for earphones that report support for it. */
    public static boolean isBindingEnabled(EarphoneDTO productInfo) {
        return productInfo != null && productInfo.getSupportBindAccount();
    }

    /** An earphone carrying an account key supports the key-based (second) binding. */
    public static boolean isEarphoneSupported(EarphoneDTO productInfo) {
        // A null or empty account key counts as no support.
        return productInfo != null && !TextUtils.isEmpty(productInfo.getAccountKey());
    }

    public static boolean isDeviceConnected(String address) {
        // An empty or null address is reported as not connected without asking the repository.
        return !TextUtils.isEmpty(address) && EarphoneRepository.getInstance().isDeviceConnected(address);
    }

    public static boolean supportsAccountBind(EarphoneDTO productInfo) {
        return isBindingEnabled(productInfo);
    }

    public static boolean supportsAccountBindV2(EarphoneDTO productInfo) {
        return isEarphoneSupported(productInfo);
    }

    /** Whether it can be told that the earphone is bound to another account. */
    public static boolean supportsBoundCheck(EarphoneDTO productInfo) {
        // Example: supportBindAccount false with a non-empty account key gives true. Support false
        // with an empty key gives false.
        return supportsAccountBind(productInfo) || supportsAccountBindV2(productInfo);
    }

    @Override
    protected void onCleared() {
        // Dropping the map makes any later getDeviceLiveData call build a fresh snapshot with a
        // new repository source.
        this.devices.clear();
        super.onCleared();
    }
}
