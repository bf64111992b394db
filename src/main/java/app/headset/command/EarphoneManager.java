/*
 * Runs a zen-mode file transfer per address and fans its events out to listeners. transfer
 * registers a PendingTransfer with putIfAbsent, describes the file as a single-section
 * UpgradeFileInfo and submits the processor's execute to a single-thread executor. While the entry
 * exists, onPacketReceived routes incoming packets to that processor. The entry is removed by the
 * dispatcher's onStateChanged, by a failed execute or by cancelTransfer. pendingTransfers is the
 * shared state that links these paths, and listeners are always read through a copy taken under
 * lock.
 */
package app.headset.command;

import android.text.TextUtils;

import app.upgrade.HeadSetUpgradeProcessor;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.btsdk.protocol.commands.zenmode.ZenModeFileVertifyInformation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ota.device.OtaEventListener;
import ota.device.UpgradeFileInfo;
import protocol.packet.Packet;

/**
 * Zen-mode file transfer: sends one scene audio file to an earphone with the OTA transfer of
 * HeadSetUpgradeProcessor (one section, the whole file) and reports its progress to the
 * registered OtaEventListeners (e.g. ZenModeUpgradeListener, which broadcasts it to the scene page).
 * One transfer per address at a time.
 */
public final class EarphoneManager {
    private static final String TAG = "ZenModeTransferManager";
    /** Firmware type of resource files: UpgradeStateMachine sizes and HeadSetUpgradeProcessor retries it apart. */
    public static final int ZEN_FILE_TYPE = 3;
    /** Width of the zero-padded section name. */
    private static final int NAME_LENGTH = 32;

    public final HeadsetCoreService service;
    /** Guards listeners. */
    public final Object lock = new Object();
    /**
     * Any code that changes this list must hold lock, because the dispatcher iterates over copies
     * made under it.
     */
    public final List<OtaEventListener> listeners = new ArrayList<>();
    /**
     * At most one entry per address; an entry exists from a successful putIfAbsent in transfer
     * until the transfer reaches a final state or is cancelled.
     */
    public final ConcurrentHashMap<String, PendingTransfer> pendingTransfers = new ConcurrentHashMap<>();
    /**
     * A single thread, so the start jobs of all addresses run one after another in submission
     * order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** A running transfer: its start job and the processor that writes the file. */
    public static final class PendingTransfer {
        public final HeadSetUpgradeProcessor processor;
        /**
         * Volatile because it is assigned on the thread that calls transfer and read by
         * cancelTransfer on another thread; the field is null until submit returns.
         */
        public volatile Future<?> task;

        PendingTransfer(HeadSetUpgradeProcessor processor) {
            this.processor = processor;
        }
    }

    public EarphoneManager(HeadsetCoreService service) {
        this.service = service;
    }

    /** Starts sending file to the earphone at address; ignored while one is running there. */
    public void transfer(String address, File file, ZenModeFileVertifyInformation information) {
        if (TextUtils.isEmpty(address) || file == null || !file.exists() || information == null) {
            BtsdkUtils.logErrorMessage(TAG, "transfer: address, file or info is empty");
            return;
        }
        PendingTransfer pending = new PendingTransfer(new HeadSetUpgradeProcessor(address, service));
        // putIfAbsent checks and registers in one step, so two concurrent calls for the same
        // address cannot both start a transfer.
        if (pendingTransfers.putIfAbsent(address, pending) != null) {
            BtsdkUtils.logErrorWithAddress(TAG, "transfer: a transfer is already running for ", address);
            return;
        }
        int size = (int) file.length();
        // The file is sent as one section from offset 0, and both size fields hold the file
        // length. For example, a 40960-byte file gives (id, 0, 40960, 40960, name, …).
        UpgradeFileInfo.Section section = new UpgradeFileInfo.Section(information.getId(), 0, size, size,
                nameBytes(information.getName()), new byte[0], new byte[0], new byte[0], new byte[0]);
        UpgradeFileInfo fileInfo = new UpgradeFileInfo(file, ZEN_FILE_TYPE, 0, new UpgradeFileInfo.Header(0, 0, 0),
                Collections.singletonList(section), 0);
        List<UpgradeFileInfo> files = new ArrayList<>();
        files.add(fileInfo);
        BtsdkUtils.logDebugMessage(TAG, "transfer " + fileInfo);
        pending.task = executor.submit(() -> {
            if (!pending.processor.execute(files, dispatcher)) {
                // The two-argument remove drops this transfer's entry only if it is still the one
                // registered for the address.
                pendingTransfers.remove(address, pending);
                dispatcher.onStateChanged(address, 1);
            }
        });
    }

    /**
     * Stops the transfer of address: the start job is cancelled, a running write is told to
     * abort, and the listeners get state.
     */
    public void cancelTransfer(int state, int progress, int reason, String address) {
        // The entry is removed first, so later packets are no longer routed to this processor and
        // a new transfer for the address can start.
        PendingTransfer pending = pendingTransfers.remove(address);
        if (pending == null) {
            BtsdkUtils.logWarnWithAddress(TAG, "cancelTransfer: nothing running, reason " + reason, address);
            return;
        }
        if (pending.task != null) {
            // cancel(true) also interrupts the start job if it is already running on the executor.
            pending.task.cancel(true);
        }
        pending.processor.isAvailable();
        // A negative progress skips the progress report, so listeners receive only the final
        // state.
        if (progress >= 0) {
            dispatcher.onConnected(address, progress);
        }
        // Goes through the dispatcher, whose remove is a no-op here because the entry is already
        // gone.
        dispatcher.onStateChanged(address, state);
    }

    /** A confirm or indication of the transfer (0x03xx) from the earphone at address goes to its processor. */
    public void onPacketReceived(String address, Packet packet) {
        // Packets for an address with no running transfer are dropped.
        PendingTransfer pending = pendingTransfers.get(address);
        if (pending != null) {
            pending.processor.sendPacket(address, packet);
        }
    }

    /**
     * Always returns 32 bytes. At most 31 name bytes are copied, so the last byte is always 0, and
     * a null name gives all zeros. For example, "rain" fills 4 bytes followed by 28 zeros.
     */
    private static byte[] nameBytes(String name) {
        byte[] bytes = new byte[NAME_LENGTH];
        if (name != null) {
            byte[] raw = name.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(raw, 0, bytes, 0, Math.min(raw.length, NAME_LENGTH - 1));
        }
        return bytes;
    }

    private List<OtaEventListener> snapshot() {
        // The copy is taken under lock, so listeners run without holding it, and a change to the
        // list during dispatch cannot disturb the loop.
        synchronized (lock) {
            return new ArrayList<>(listeners);
        }
    }

    /** Forwards the processor's events to the listeners; the final state ends the transfer. */
    private final OtaEventListener dispatcher = new OtaEventListener() {
        @Override
        public void onConnected(String address, int progress) {
            for (OtaEventListener listener : snapshot()) {
                listener.onConnected(address, progress);
            }
        }

        @Override
        public void onDisconnected(String address) {
            for (OtaEventListener listener : snapshot()) {
                listener.onDisconnected(address);
            }
        }

        @Override
        public void onStateChanged(String address, int status) {
            // The entry is removed before listeners run, so a listener that reacts to the final
            // state can start a new transfer for the same address.
            pendingTransfers.remove(address);
            for (OtaEventListener listener : snapshot()) {
                listener.onStateChanged(address, status);
            }
        }
    };
}
