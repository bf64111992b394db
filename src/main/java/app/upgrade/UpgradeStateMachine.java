/*
 * Runs a device firmware upgrade as a hierarchical state machine. DefaultState starts, cancels and
 * switches the upgrade. InitialState syncs parameters and announces each section, TransferState
 * streams section bytes with optional CRC32 block checks, ValidationState polls until the device
 * has validated a section, and UpdateState commits. The upgrade begins when the machine receives
 * CMD_START_UPGRADE, or a switch confirm while idle; device packets arrive as messages whose obj
 * is a Packet. Each outgoing request goes into pendingPackets and is guarded by a 5 second timeout
 * message that its confirm cancels. Results go out by queuing CMD_UPGRADE_FINISH with a status and
 * moving to completeState, which notifies the listener and returns to defaultState.
 */
package app.upgrade;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;


import btsdk.util.BtsdkUtils;

import app.util.ByteArrays;

import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;

import codec.HexUtils;



import logging.LogBuilder;

import ota.device.UpgradeFileInfo;


import protocol.packet.Packet;
import protocol.packet.PacketFactory;


import statemachine.StateMachine;

import app.command.CommandSender;
import transport.PacketTimeoutProcessor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import util.Logger2;

public class UpgradeStateMachine extends StateMachine {
    /**
     * Internal commands use the values 0x1000001 to 0x100000A, and timeout messages have bit
     * 0x2000000 set, which is the bit sendCommandToDevice tests before scheduling one.
     */
    private static final int CMD_BLOCK_VERIFY_REQUEST = 16777222;
    private static final int CMD_BLOCK_VERIFY_REQUEST_TIMEOUT = 33554438;
    private static final int CMD_CANCEL_UPGRADE = 16777218;
    private static final int CMD_CANCEL_UPGRADE_TIMEOUT = 33554434;
    private static final int CMD_DATA_REQUEST = 16777221;
    private static final int CMD_DATA_REQUEST_TIMEOUT = 33554437;
    private static final int CMD_PREPARE_TRANSFER = 16777220;
    private static final int CMD_PREPARE_TRANSFER_TIMEOUT = 33554436;
    private static final int CMD_START_REQUEST = 16777219;
    private static final int CMD_START_REQUEST_TIMEOUT = 33554435;
    private static final int CMD_START_UPGRADE = 16777217;
    private static final int CMD_START_UPGRADE_TIMEOUT = 33554433;
    /**
     * Device opcodes: each request, indication or error code below 0x8000 has its confirm or
     * response at the same value plus 0x8000, e.g. 768 (0x300) and 33536 (0x8300). Incoming
     * packets are dispatched with message.what equal to their opcode.
     */
    private static final int CMD_UPGRADE_ABORT_CFM = 33543;
    private static final int CMD_UPGRADE_ABORT_REQ = 775;
    private static final int CMD_UPGRADE_BLOCK_VERIFY_CFM = 33539;
    private static final int CMD_UPGRADE_BLOCK_VERIFY_REQ = 771;
    private static final int CMD_UPGRADE_COMMIT_CFM = 33542;
    private static final int CMD_UPGRADE_COMMIT_REQ = 774;
    private static final int CMD_UPGRADE_DATA_CFM = 33538;
    private static final int CMD_UPGRADE_DATA_REQ = 770;
    private static final int CMD_UPGRADE_ERROR_IND = 776;
    private static final int CMD_UPGRADE_ERROR_RSP = 33544;
    private static final int CMD_UPGRADE_FINISH = 16777225;
    private static final int CMD_UPGRADE_IS_VALIDATION_DONE_CFM = 33540;
    private static final int CMD_UPGRADE_IS_VALIDATION_DONE_REQ = 772;
    private static final int CMD_UPGRADE_REQUEST = 16777224;
    private static final int CMD_UPGRADE_REQUEST_TIMEOUT = 33554440;
    private static final int CMD_UPGRADE_START_CFM = 33537;
    private static final int CMD_UPGRADE_START_REQ = 769;
    private static final int CMD_UPGRADE_SWITCH = 16777226;
    private static final int CMD_UPGRADE_SWITCH_CFM = 33546;
    private static final int CMD_UPGRADE_SWITCH_REQ = 778;
    private static final int CMD_UPGRADE_SYNC_CFM = 33536;
    private static final int CMD_UPGRADE_SYNC_REQ = 768;
    private static final int CMD_UPGRADE_TRANSFER_COMPLETE_IND = 773;
    private static final int CMD_UPGRADE_TRANSFER_COMPLETE_RSP = 33541;
    private static final int CMD_VALIDATION_DONE_REQUEST = 16777223;
    private static final int CMD_VALIDATION_DONE_REQUEST_TIMEOUT = 33554439;
    /**
     * Starting value of mtu. It is only read to derive sizeByMtu for firmware whose type is not 3,
     * e.g. 6000 - 5 - 6 - 4 = 5985.
     */
    private static final int DEFAULT_MTU_VALUE = 6000;
    private static final String TAG = "UpgradeStateMachine";
    /**
     * Must be a HeadsetCoreService at runtime, because every send and the finish cleanup cast it;
     * any other CommandSender would throw ClassCastException.
     */
    public final CommandSender coreService;
    public final String deviceAddress;
    /**
     * Held weakly, so the listener can be collected while an upgrade runs; every callback site
     * reads it and either skips the call or logs when it is gone.
     */
    public final WeakReference<HeadSetUpgradeProcessor.UpgradeListener> listenerRef;
    public final PacketFactory packetBuilder;
    /**
     * One instance per state, registered in the constructor; a handler requests a transition by
     * assigning one of these to smHandler.destState.
     */
    public final UpgradeState defaultState = new DefaultState("DefaultState");
    public final UpgradeState initialState = new InitialState("InitialState");
    public final UpgradeState transferState = new TransferState("TransferState");
    public final UpgradeState validationState = new ValidationState("ValidationState");
    public final UpgradeState updateState = new UpdateState("UpdateState");
    public final UpgradeState completeState = new CompleteState("CompleteState");
    /**
     * Requests sent but not yet confirmed, keyed by Packet.getKey(); a second send with the same
     * key replaces the entry. CompleteState walks it to cancel the core service's own timeout
     * tasks, then clears it.
     */
    public final SparseArray<Packet> pendingPackets;
    /**
     * Must be assigned before CMD_START_UPGRADE arrives: that handler, InitialState and
     * TransferState dereference it with no null check.
     */
    public UpgradeFileInfo firmware;
    /**
     * Set when the sync request goes out and cleared on finish. A cancel or abort confirm is
     * ignored while it is false, and a switch confirm starts an upgrade only while it is false.
     */
    public boolean started = false;
    /**
     * Taken from sync confirm byte 3, where 1 enables it. When true, data goes out in blocks of
     * blockSize bytes and each block is checked by a CRC32 verify request.
     */
    public boolean blockCheckEnabled = false;
    /**
     * Stays -1 until a sync confirm with resume point 0 supplies it from payload bytes 4 to 7.
     */
    public int blockSize = -1;
    /**
     * Largest data chunk per request, read from sync confirm bytes 8 and 9 and then passed through
     * limitSize against blockSize and sizeByMtu; the sync handler finishes with status 2 unless
     * the result is positive.
     */
    public int transferSize = -1;
    /**
     * Index of the firmware section being sent. Validation success, a transfer complete indication
     * or a POST_UPGRADE resume advance it, and reportProgress sums the sections before it.
     */
    public int fileIndex = 0;
    /**
     * Sent as the only byte of the switch request; in UpdateState the value 1 finishes with status
     * 0 without sending the commit request.
     */
    public int upgradeMode;
    public int mtu = DEFAULT_MTU_VALUE;

    /**
     * Shared zero-length body for requests that carry no data: abort, validation poll and commit.
     */
    public static final byte[] emptyData = new byte[0];
    /**
     * Maps every named command constant to its name for messageToString; filled once by the static
     * block.
     */
    public static final SparseArray<String> commandNames = new SparseArray<>();

    static {
        commandNames.put(CMD_UPGRADE_SYNC_REQ, "CMD_UPGRADE_SYNC_REQ");
        commandNames.put(CMD_UPGRADE_SYNC_CFM, "CMD_UPGRADE_SYNC_CFM");
        commandNames.put(CMD_UPGRADE_START_REQ, "CMD_UPGRADE_START_REQ");
        commandNames.put(CMD_UPGRADE_START_CFM, "CMD_UPGRADE_START_CFM");
        commandNames.put(CMD_UPGRADE_DATA_REQ, "CMD_UPGRADE_DATA_REQ");
        commandNames.put(CMD_UPGRADE_DATA_CFM, "CMD_UPGRADE_DATA_CFM");
        commandNames.put(CMD_UPGRADE_BLOCK_VERIFY_REQ, "CMD_UPGRADE_BLOCK_VERIFY_REQ");
        commandNames.put(CMD_UPGRADE_BLOCK_VERIFY_CFM, "CMD_UPGRADE_BLOCK_VERIFY_CFM");
        commandNames.put(CMD_UPGRADE_IS_VALIDATION_DONE_REQ, "CMD_UPGRADE_IS_VALIDATION_DONE_REQ");
        commandNames.put(CMD_UPGRADE_IS_VALIDATION_DONE_CFM, "CMD_UPGRADE_IS_VALIDATION_DONE_CFM");
        commandNames.put(CMD_UPGRADE_TRANSFER_COMPLETE_IND, "CMD_UPGRADE_TRANSFER_COMPLETE_IND");
        commandNames.put(CMD_UPGRADE_TRANSFER_COMPLETE_RSP, "CMD_UPGRADE_TRANSFER_COMPLETE_RSP");
        commandNames.put(CMD_UPGRADE_COMMIT_REQ, "CMD_UPGRADE_COMMIT_REQ");
        commandNames.put(CMD_UPGRADE_COMMIT_CFM, "CMD_UPGRADE_COMMIT_CFM");
        commandNames.put(CMD_UPGRADE_ABORT_REQ, "CMD_UPGRADE_ABORT_REQ");
        commandNames.put(CMD_UPGRADE_ABORT_CFM, "CMD_UPGRADE_ABORT_CFM");
        commandNames.put(CMD_UPGRADE_ERROR_IND, "CMD_UPGRADE_ERROR_IND");
        commandNames.put(CMD_UPGRADE_ERROR_RSP, "CMD_UPGRADE_ERROR_RSP");
        commandNames.put(CMD_UPGRADE_SWITCH_REQ, "CMD_UPGRADE_SWITCH_REQ");
        commandNames.put(CMD_UPGRADE_SWITCH_CFM, "CMD_UPGRADE_SWITCH_CFM");
        commandNames.put(CMD_START_UPGRADE, "CMD_START_UPGRADE");
        commandNames.put(CMD_CANCEL_UPGRADE, "CMD_CANCEL_UPGRADE");
        commandNames.put(CMD_START_REQUEST, "CMD_START_REQUEST");
        commandNames.put(CMD_PREPARE_TRANSFER, "CMD_PREPARE_TRANSFER");
        commandNames.put(CMD_DATA_REQUEST, "CMD_DATA_REQUEST");
        commandNames.put(CMD_BLOCK_VERIFY_REQUEST, "CMD_BLOCK_VERIFY_REQUEST");
        commandNames.put(CMD_VALIDATION_DONE_REQUEST, "CMD_VALIDATION_DONE_REQUEST");
        commandNames.put(CMD_UPGRADE_REQUEST, "CMD_UPGRADE_REQUEST");
        commandNames.put(CMD_UPGRADE_FINISH, "CMD_UPGRADE_FINISH");
        commandNames.put(CMD_UPGRADE_SWITCH, "CMD_UPGRADE_SWITCH");
        commandNames.put(CMD_START_UPGRADE_TIMEOUT, "CMD_START_UPGRADE_TIMEOUT");
        commandNames.put(CMD_CANCEL_UPGRADE_TIMEOUT, "CMD_CANCEL_UPGRADE_TIMEOUT");
        commandNames.put(CMD_START_REQUEST_TIMEOUT, "CMD_START_REQUEST_TIMEOUT");
        commandNames.put(CMD_PREPARE_TRANSFER_TIMEOUT, "CMD_PREPARE_TRANSFER_TIMEOUT");
        commandNames.put(CMD_DATA_REQUEST_TIMEOUT, "CMD_DATA_REQUEST_TIMEOUT");
        commandNames.put(CMD_BLOCK_VERIFY_REQUEST_TIMEOUT, "CMD_BLOCK_VERIFY_REQUEST_TIMEOUT");
        commandNames.put(CMD_VALIDATION_DONE_REQUEST_TIMEOUT, "CMD_VALIDATION_DONE_REQUEST_TIMEOUT");
        commandNames.put(CMD_UPGRADE_REQUEST_TIMEOUT, "CMD_UPGRADE_REQUEST_TIMEOUT");
    }

    /**
     * Builds a two-level tree with defaultState as root and the five other states as its children,
     * makes defaultState initial and starts the machine. Children return false for messages they
     * do not handle, which lets DefaultState cover start, cancel, switch, error indications and
     * stray messages for all of them.
     */
    public UpgradeStateMachine(Looper looper, String deviceAddress, CommandSender coreService, HeadSetUpgradeProcessor.UpgradeListener listener) {
        super("UpgradeStateMachine", looper);
        this.packetBuilder = PacketFactory.getInstance();
        this.deviceAddress = deviceAddress;
        this.coreService = coreService;
        this.listenerRef = new WeakReference<>(listener);
        this.pendingPackets = new SparseArray<>();
        // Every state other than the root names defaultState as parent; there is no deeper
        // nesting.
        this.smHandler.addState(this.defaultState, null);
        this.smHandler.addState(this.initialState, this.defaultState);
        this.smHandler.addState(this.transferState, this.defaultState);
        this.smHandler.addState(this.validationState, this.defaultState);
        this.smHandler.addState(this.updateState, this.defaultState);
        this.smHandler.addState(this.completeState, this.defaultState);
        this.smHandler.initialState = this.defaultState;
        // start() runs inside the constructor, so firmware, upgradeMode and mtu must be set before
        // the first message that reads them rather than before construction.
        start();
    }

    @Override
    public String messageToString(Message msg) {
        StringBuilder sb = LogBuilder.of("msg = ");
        String msgStr = commandNames.get(msg.what);
        if (TextUtils.isEmpty(msgStr)) {
            sb.append("0x");
            sb.append(Integer.toHexString(msg.what));
        } else {
            sb.append(msgStr);
        }
        if (msg.obj != null) {
            sb.append(", obj = ");
            sb.append(msg.obj);
        }
        sb.append(", arg1 = ").append(msg.arg1);
        sb.append(", arg2 = ").append(msg.arg2);
        return sb.toString();
    }

    /**
     * Turns a byte offset within the current section into an offset within the whole package by
     * adding the compressed sizes of every section before fileIndex; null sections add nothing.
     * Example: fileIndex 2, earlier sections of 1000 and 2000 bytes and 300 bytes sent gives
     * onProgress 3300. Does nothing once the listener is collected.
     */
    public static void reportProgress(UpgradeStateMachine stateMachine, int transferedSize) {
        HeadSetUpgradeProcessor.UpgradeListener listener = stateMachine.listenerRef.get();
        if (listener != null) {
            int totalSize = transferedSize;
            for (int i = 0; i < stateMachine.fileIndex; i++) {
                UpgradeFileInfo.Section section = stateMachine.firmware.getSection(i);
                if (section != null) {
                    totalSize += section.getSizeCompress();
                }
            }
            listener.onProgress(stateMachine.deviceAddress, stateMachine.firmware, totalSize);
        }
    }

    /**
     * Bookkeeping for any confirm: removes the timeout message scheduled when the request went out
     * and drops the request from pendingPackets. The caller passes the timeout value it scheduled;
     * a different value would leave the real timeout to fire 5 seconds later and finish with
     * status 5.
     */
    public static void onCfmReceivedFromDevice(UpgradeStateMachine stateMachine, Packet packet, int timeoutCommand) {
        BtsdkUtils.logDebugRaw(TAG, "onCfmReceivedFromDevice 0x" + Integer.toHexString(packet.getKey()));
        if (stateMachine.smHandler != null) {
            stateMachine.smHandler.removeMessages(timeoutCommand);
        }
        // Removal uses the confirm's key, so the pending entry goes away only when that key equals
        // the key of the request.
        stateMachine.pendingPackets.remove(packet.getKey());
    }

    /**
     * Acknowledges a device indication at once by sending the response built from it with a
     * one-byte payload 0; the caller then reads the indication itself. No timeout is scheduled and
     * nothing is added to pendingPackets.
     */
    public static void onIndReceivedFromDevice(UpgradeStateMachine stateMachine, Packet packet) {
        BtsdkUtils.logDebugRaw(TAG, "onIndReceivedFromDevice 0x" + Integer.toHexString(packet.getKey()));
        Packet response = stateMachine.packetBuilder.toResponse(packet, new byte[]{0});
        ((HeadsetCoreService) stateMachine.coreService).sendPacket(stateMachine.deviceAddress, response);
    }

    /**
     * Builds a packet for the command and data, sends it, records it in pendingPackets and, when
     * timeoutCommand has the timeout bit, posts that timeout to this machine after 5000 ms. The
     * matching confirm handler must pass the same timeoutCommand to onCfmReceivedFromDevice, or
     * the timeout is later handled as a failure with status 5 in whatever state is current.
     */
    public static void sendCommandToDevice(UpgradeStateMachine stateMachine, int command, byte[] data, int timeoutCommand) {
        Packet packet = stateMachine.packetBuilder.create(stateMachine.deviceAddress, command, data);
        ((HeadsetCoreService) stateMachine.coreService).sendPacket(stateMachine.deviceAddress, packet);
        BtsdkUtils.logDebugRaw(TAG, "sendCommandToDevice 0x" + Integer.toHexString(packet.getKey()));
        stateMachine.pendingPackets.put(packet.getKey(), packet);
        // Timeout commands carry the 0x2000000 flag
        if ((timeoutCommand & 0x2000000) != 0 && stateMachine.smHandler != null) {
            // The timeout carries only a what, leaving arg1 at 0 and obj null, which no timeout
            // handler reads. Sending twice with the same timeout queues two copies; the confirm's
            // removeMessages clears every queued copy.
            stateMachine.smHandler.sendMessageDelayed(Message.obtain(stateMachine.smHandler, timeoutCommand), 5000L);
        }
    }

    /**
     * Shared per-message log line; the cast holds because every state registered by the
     * constructor is an UpgradeState.
     */
    public static void logMessage(UpgradeStateMachine stateMachine, Message message, statemachine.ByteArrays state) {
        BtsdkUtils.logDebugMessage(TAG, " " + ((UpgradeState) state).stateName + " " + stateMachine.messageToString(message));
    }

    /**
     * Root state: active while idle and the fallback for messages a child returns false for. It
     * starts, cancels and switches the upgrade, turns error indications, timeouts and the abort
     * confirm into a finish, and consumes listed device codes and internal commands that reach it
     * outside their own state so they are not reported as unhandled.
     */
    public class DefaultState extends UpgradeState {
        public DefaultState(String stateName) {
            super(stateName);
        }

        @Override
        public void enter() {
        }

        @Override
        public void exit() {
        }

        @Override
        public boolean processMessage(Message message) {
            UpgradeStateMachine.logMessage(UpgradeStateMachine.this, message, this);
            // Starts true; only the default branch clears it, so every listed code counts as
            // handled even when its branch does nothing.
            boolean handled = true;
            switch (message.what) {
                // Builds the sync request body. Without extras it is 5 bytes: the last four bytes
                // of the version (fewer if the version is shorter), then the firmware type; a
                // 6-byte version contributes its bytes 2 to 5, while a 2-byte version fills bytes
                // 0 and 1 and leaves 2 and 3 zero. With extras it is 6 bytes whose last two are
                // the type and file count, the first four left zero.
                case UpgradeStateMachine.CMD_START_UPGRADE /* 16777217 */:
                    byte[] data;
                    if (UpgradeStateMachine.this.firmware.getExtraCount() < 1) {
                        data = new byte[5];
                        byte[] firmwareVersion = UpgradeStateMachine.this.firmware.version.getValue();
                        int length = Math.min(firmwareVersion.length, 4);
                        System.arraycopy(firmwareVersion, firmwareVersion.length - length, data, 0, length);
                        data[data.length - 1] = (byte) UpgradeStateMachine.this.firmware.type;
                    } else {
                        data = new byte[6];
                        data[data.length - 2] = (byte) UpgradeStateMachine.this.firmware.type;
                        data[data.length - 1] = (byte) UpgradeStateMachine.this.firmware.getFileCount();
                    }
                    // Sends the sync request (768) with the start timeout; its confirm is handled
                    // by InitialState, which is entered next and calls listener.onStart.
                    UpgradeStateMachine.sendCommandToDevice(UpgradeStateMachine.this, 768, data, 33554433);
                    // From here on a cancel sends an abort request and an abort confirm finishes
                    // with status 260.
                    UpgradeStateMachine.this.started = true;
                    UpgradeStateMachine upgradeStateMachine2 = UpgradeStateMachine.this;
                    upgradeStateMachine2.smHandler.destState = upgradeStateMachine2.initialState;
                    break;
                // Cancel only sends the abort request (775) and arms its timeout; the finish
                // happens when the abort confirm arrives or that timeout fires. Before a start it
                // is logged and dropped.
                case UpgradeStateMachine.CMD_CANCEL_UPGRADE /* 16777218 */:
                    if (!UpgradeStateMachine.this.started) {
                        BtsdkUtils.logVerbose(UpgradeStateMachine.TAG, "Not started, will ignore cancel command.");
                        break;
                    } else {
                        UpgradeStateMachine.sendCommandToDevice(UpgradeStateMachine.this, 775, UpgradeStateMachine.emptyData, 33554434);
                        break;
                    }
                // The device reported an error: the indication is acknowledged first, then its
                // first byte becomes the finish status; an empty payload finishes with status 1
                // instead.
                case UpgradeStateMachine.CMD_UPGRADE_ERROR_IND /* 776 */:
                    Packet packet = (Packet) message.obj;
                    UpgradeStateMachine.onIndReceivedFromDevice(UpgradeStateMachine.this, packet);
                    byte[] payload = packet.payload;
                    if (payload.length < 1) {
                        BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, "The error indication data length is not valid");
                        // Queued finish plus a move to completeState is the pattern on every
                        // failure path: the queued message is processed after this handler
                        // returns, and only CompleteState acts on CMD_UPGRADE_FINISH while
                        // DefaultState consumes it without effect.
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 1);
                        UpgradeStateMachine upgradeStateMachine3 = UpgradeStateMachine.this;
                        upgradeStateMachine3.smHandler.destState = upgradeStateMachine3.completeState;
                        break;
                    } else {
                        byte statusCode = payload[0];
                        Logger2.log(6, UpgradeStateMachine.TAG, "The error indication code is " + statusCode);
                        // payload[0] is a signed byte, so device codes of 0x80 and above arrive in
                        // arg1 as negative numbers, e.g. 0xFF becomes -1.
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, statusCode);
                        UpgradeStateMachine upgradeStateMachine4 = UpgradeStateMachine.this;
                        upgradeStateMachine4.smHandler.destState = upgradeStateMachine4.completeState;
                        break;
                    }
                // A request timeout reaching this state finishes with status 5; the child states
                // repeat the same handling for these eight values.
                case UpgradeStateMachine.CMD_START_UPGRADE_TIMEOUT /* 33554433 */:
                case UpgradeStateMachine.CMD_CANCEL_UPGRADE_TIMEOUT /* 33554434 */:
                case UpgradeStateMachine.CMD_START_REQUEST_TIMEOUT /* 33554435 */:
                case UpgradeStateMachine.CMD_PREPARE_TRANSFER_TIMEOUT /* 33554436 */:
                case UpgradeStateMachine.CMD_DATA_REQUEST_TIMEOUT /* 33554437 */:
                case UpgradeStateMachine.CMD_BLOCK_VERIFY_REQUEST_TIMEOUT /* 33554438 */:
                case UpgradeStateMachine.CMD_VALIDATION_DONE_REQUEST_TIMEOUT /* 33554439 */:
                case UpgradeStateMachine.CMD_UPGRADE_REQUEST_TIMEOUT /* 33554440 */:
                    UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 5);
                    UpgradeStateMachine upgradeStateMachine5 = UpgradeStateMachine.this;
                    upgradeStateMachine5.smHandler.destState = upgradeStateMachine5.completeState;
                    break;
                // Clears the switch timeout 33554441, the value used when the switch request was
                // sent, and when no upgrade is running posts CMD_START_UPGRADE so the upgrade
                // begins right after the switch is confirmed. The confirm's payload is not read.
                case UpgradeStateMachine.CMD_UPGRADE_SWITCH_CFM /* 33546 */:
                    Packet packet2 = (Packet) message.obj;
                    UpgradeStateMachine.onCfmReceivedFromDevice(UpgradeStateMachine.this, packet2, 33554441);
                    if (!UpgradeStateMachine.this.started) {
                        UpgradeStateMachine upgradeStateMachine6 = UpgradeStateMachine.this;
                        upgradeStateMachine6.sendMessage(UpgradeStateMachine.CMD_START_UPGRADE);
                        break;
                    }
                    break;
                // Switch request timeout, which has no named constant and appears in no child's
                // timeout list, so it lands here and finishes with status 5 like the others.
                case 33554441:
                    UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 5);
                    UpgradeStateMachine upgradeStateMachine7 = UpgradeStateMachine.this;
                    upgradeStateMachine7.smHandler.destState = upgradeStateMachine7.completeState;
                    break;
                // Clears the cancel timeout, then finishes with status 260 if the upgrade is
                // running; before a start the confirm is only logged.
                case UpgradeStateMachine.CMD_UPGRADE_ABORT_CFM /* 33543 */:
                    BtsdkUtils.logVerbose(UpgradeStateMachine.TAG, "Receive abort confirm");
                    Packet packet3 = (Packet) message.obj;
                    UpgradeStateMachine.onCfmReceivedFromDevice(UpgradeStateMachine.this, packet3, 33554434);
                    if (!UpgradeStateMachine.this.started) {
                        BtsdkUtils.logVerbose(UpgradeStateMachine.TAG, "Not started, will ignore cancel command.");
                        break;
                    } else {
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 260);
                        UpgradeStateMachine upgradeStateMachine8 = UpgradeStateMachine.this;
                        upgradeStateMachine8.smHandler.destState = upgradeStateMachine8.completeState;
                        break;
                    }
                // Sends the switch request (778) whose only byte is upgradeMode cast to a byte,
                // with timeout 33554441; the state does not change, so the confirm is handled here
                // too.
                case UpgradeStateMachine.CMD_UPGRADE_SWITCH /* 16777226 */:
                    byte[] data2 = new byte[1];
                    data2[0] = (byte) UpgradeStateMachine.this.upgradeMode;
                    UpgradeStateMachine.sendCommandToDevice(UpgradeStateMachine.this, 778, data2, 33554441);
                    break;
                // Confirms that reach this state outside their own step are consumed without
                // effect; their timeouts and pendingPackets entries are left as they were.
                case UpgradeStateMachine.CMD_UPGRADE_SYNC_CFM /* 33536 */:
                case UpgradeStateMachine.CMD_UPGRADE_START_CFM /* 33537 */:
                case UpgradeStateMachine.CMD_UPGRADE_DATA_CFM /* 33538 */:
                case UpgradeStateMachine.CMD_UPGRADE_BLOCK_VERIFY_CFM /* 33539 */:
                case UpgradeStateMachine.CMD_UPGRADE_IS_VALIDATION_DONE_CFM /* 33540 */:
                case UpgradeStateMachine.CMD_UPGRADE_TRANSFER_COMPLETE_RSP /* 33541 */:
                case UpgradeStateMachine.CMD_UPGRADE_COMMIT_CFM /* 33542 */:
                case UpgradeStateMachine.CMD_UPGRADE_ERROR_RSP /* 33544 */:
                    break;
                // Device requests and indications other than the error indication are consumed the
                // same way, without the response that onIndReceivedFromDevice would send.
                case UpgradeStateMachine.CMD_UPGRADE_SYNC_REQ /* 768 */:
                case UpgradeStateMachine.CMD_UPGRADE_START_REQ /* 769 */:
                case UpgradeStateMachine.CMD_UPGRADE_DATA_REQ /* 770 */:
                case UpgradeStateMachine.CMD_UPGRADE_BLOCK_VERIFY_REQ /* 771 */:
                case UpgradeStateMachine.CMD_UPGRADE_IS_VALIDATION_DONE_REQ /* 772 */:
                case UpgradeStateMachine.CMD_UPGRADE_TRANSFER_COMPLETE_IND /* 773 */:
                case UpgradeStateMachine.CMD_UPGRADE_COMMIT_REQ /* 774 */:
                case UpgradeStateMachine.CMD_UPGRADE_ABORT_REQ /* 775 */:
                    break;
                // Internal step commands that were queued before a transition and arrive outside
                // their state are dropped here, including CMD_UPGRADE_FINISH outside
                // completeState.
                case UpgradeStateMachine.CMD_START_REQUEST /* 16777219 */:
                case UpgradeStateMachine.CMD_PREPARE_TRANSFER /* 16777220 */:
                case UpgradeStateMachine.CMD_DATA_REQUEST /* 16777221 */:
                case UpgradeStateMachine.CMD_BLOCK_VERIFY_REQUEST /* 16777222 */:
                case UpgradeStateMachine.CMD_VALIDATION_DONE_REQUEST /* 16777223 */:
                case UpgradeStateMachine.CMD_UPGRADE_REQUEST /* 16777224 */:
                case UpgradeStateMachine.CMD_UPGRADE_FINISH /* 16777225 */:
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    }

    /**
     * Waits for the device to validate the section just sent. It polls with the validation request
     * and then re-polls after a device-given delay, moves on to the next section in initialState,
     * or goes to updateState after the last section; a transfer complete indication leads to the
     * same outcomes.
     */
    public class ValidationState extends UpgradeState {
        public ValidationState(String stateName) {
            super(stateName);
        }

        @Override
        public void enter() {
        }

        @Override
        public void exit() {
            // Drops a poll still queued by the processing branch, so a delayed poll cannot arrive
            // after this state has been left.
            if (UpgradeStateMachine.this.smHandler != null) {
                UpgradeStateMachine.this.smHandler.removeMessages(UpgradeStateMachine.CMD_VALIDATION_DONE_REQUEST);
            }
        }

        @Override
        public boolean processMessage(Message message) {
            UpgradeStateMachine.logMessage(UpgradeStateMachine.this, message, this);
            switch (message.what) {
                case UpgradeStateMachine.CMD_VALIDATION_DONE_REQUEST /* 16777223 */:
                    // Polls the device (772) with an empty body and the validation timeout; each
                    // poll re-arms that timeout.
                    UpgradeStateMachine.sendCommandToDevice(UpgradeStateMachine.this, 772, UpgradeStateMachine.emptyData, 33554439);
                    break;
                // Indication path: acknowledged first, then status byte 0 counts as success for
                // the current section and the same next-file or upgrade decision as the validation
                // confirm follows; an empty payload or any other status finishes with status 2.
                case UpgradeStateMachine.CMD_UPGRADE_TRANSFER_COMPLETE_IND /* 773 */:
                    Packet packet = (Packet) message.obj;
                    UpgradeStateMachine.onIndReceivedFromDevice(UpgradeStateMachine.this, packet);
                    byte[] payload = packet.payload;
                    if (payload.length > 0 && payload[0] == 0) {
                        // Advances to the next section; e.g. with three files, fileIndex 0 becomes
                        // 1 and, being below 3, restarts at initialState, while fileIndex 2
                        // becomes 3 and goes to the upgrade step.
                        UpgradeStateMachine.this.fileIndex++;
                        if (UpgradeStateMachine.this.fileIndex < UpgradeStateMachine.this.firmware.getFileCount()) {
                            BtsdkUtils.logDebugRaw(UpgradeStateMachine.TAG, LogBuilder.of("The transfer complete ind is received, send next file ").append(UpgradeStateMachine.this.fileIndex).toString());
                            UpgradeStateMachine upgradeStateMachine = UpgradeStateMachine.this;
                            // arg1 0 becomes the resume byte of the start request for the new
                            // section.
                            upgradeStateMachine.sendMessage(UpgradeStateMachine.CMD_START_REQUEST, 0);
                            UpgradeStateMachine upgradeStateMachine2 = UpgradeStateMachine.this;
                            upgradeStateMachine2.smHandler.destState = upgradeStateMachine2.initialState;
                            break;
                        } else {
                            BtsdkUtils.logDebugRaw(UpgradeStateMachine.TAG, "The transfer complete ind is received, goto upgrade.");
                            UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_REQUEST);
                            UpgradeStateMachine upgradeStateMachine3 = UpgradeStateMachine.this;
                            upgradeStateMachine3.smHandler.destState = upgradeStateMachine3.updateState;
                            break;
                        }
                    } else {
                        StringBuilder sb = LogBuilder.of("The data of transfer complete ind is not valid ");
                        sb.append(HexUtils.toHex(payload));
                        BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, sb.toString());
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                        UpgradeStateMachine upgradeStateMachine4 = UpgradeStateMachine.this;
                        upgradeStateMachine4.smHandler.destState = upgradeStateMachine4.completeState;
                        break;
                    }
                case UpgradeStateMachine.CMD_START_UPGRADE_TIMEOUT /* 33554433 */:
                case UpgradeStateMachine.CMD_CANCEL_UPGRADE_TIMEOUT /* 33554434 */:
                case UpgradeStateMachine.CMD_START_REQUEST_TIMEOUT /* 33554435 */:
                case UpgradeStateMachine.CMD_PREPARE_TRANSFER_TIMEOUT /* 33554436 */:
                case UpgradeStateMachine.CMD_DATA_REQUEST_TIMEOUT /* 33554437 */:
                case UpgradeStateMachine.CMD_BLOCK_VERIFY_REQUEST_TIMEOUT /* 33554438 */:
                case UpgradeStateMachine.CMD_VALIDATION_DONE_REQUEST_TIMEOUT /* 33554439 */:
                case UpgradeStateMachine.CMD_UPGRADE_REQUEST_TIMEOUT /* 33554440 */:
                    UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 5);
                    UpgradeStateMachine upgradeStateMachine5 = UpgradeStateMachine.this;
                    upgradeStateMachine5.smHandler.destState = upgradeStateMachine5.completeState;
                    break;
                // Confirm layout: byte 0 status, bytes 1 and 2 a delay read with readInt; shorter
                // payloads finish with status 2. Status 0 advances fileIndex, 2 asks to poll again
                // later, and 1 or any other value finishes with status 1.
                case UpgradeStateMachine.CMD_UPGRADE_IS_VALIDATION_DONE_CFM /* 33540 */:
                    Packet packet2 = (Packet) message.obj;
                    UpgradeStateMachine.onCfmReceivedFromDevice(UpgradeStateMachine.this, packet2, 33554439);
                    byte[] payload2 = packet2.payload;
                    if (payload2.length < 3) {
                        LogBuilder.appendAndLog(LogBuilder.of("Valadation done cfm data length is "), payload2.length, UpgradeStateMachine.TAG);
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                        UpgradeStateMachine upgradeStateMachine6 = UpgradeStateMachine.this;
                        upgradeStateMachine6.smHandler.destState = upgradeStateMachine6.completeState;
                        break;
                    } else {
                        switch (payload2[0]) {
                            case 0:
                                UpgradeStateMachine.this.fileIndex++;
                                if (UpgradeStateMachine.this.fileIndex < UpgradeStateMachine.this.firmware.getFileCount()) {
                                    BtsdkUtils.logDebugRaw(UpgradeStateMachine.TAG, LogBuilder.of("Validation is success, send the next file ").append(UpgradeStateMachine.this.fileIndex).toString());
                                    UpgradeStateMachine upgradeStateMachine7 = UpgradeStateMachine.this;
                                    upgradeStateMachine7.sendMessage(UpgradeStateMachine.CMD_START_REQUEST, 0);
                                    UpgradeStateMachine upgradeStateMachine8 = UpgradeStateMachine.this;
                                    upgradeStateMachine8.smHandler.destState = upgradeStateMachine8.initialState;
                                    break;
                                } else {
                                    BtsdkUtils.logDebugRaw(UpgradeStateMachine.TAG, "Validation is success, goto upgrade");
                                    UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_REQUEST);
                                    UpgradeStateMachine upgradeStateMachine9 = UpgradeStateMachine.this;
                                    upgradeStateMachine9.smHandler.destState = upgradeStateMachine9.updateState;
                                    break;
                                }
                            // case 1 shares the default branch; both finish with status 1 while
                            // the log keeps the device's value.
                            case 1:
                            default:
                                Logger2.log(6, UpgradeStateMachine.TAG, "Validation failed validationDoneCfmStatus=" + payload2[0]);
                                UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 1);
                                UpgradeStateMachine upgradeStateMachine10 = UpgradeStateMachine.this;
                                upgradeStateMachine10.smHandler.destState = upgradeStateMachine10.completeState;
                                break;
                            case 2:
                                // Status 2 re-queues the poll after the device-given delay without
                                // changing state; the timeout was already cleared above and is
                                // re-armed by the next poll.
                                int delay = ByteArrays.readInt(payload2, 1, 2, true);
                                BtsdkUtils.logWarn(UpgradeStateMachine.TAG, "Validation is processing, delay time = " + delay);
                                UpgradeStateMachine.this.sendMessageDelayed(UpgradeStateMachine.CMD_VALIDATION_DONE_REQUEST, delay);
                                break;
                        }
                        break;
                    }
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Base for all six states: holds the name returned by getName and printed by logMessage. It is
     * static and holds no reference to the machine; the nested states are inner classes and reach
     * the machine through UpgradeStateMachine.this.
     */
    public static class UpgradeState extends statemachine.ByteArrays {
        public String stateName = null;

        public UpgradeState(String sname) {
            this.stateName = sname;
        }

        @Override
        public String getName() {
            return this.stateName;
        }
    }

    /**
     * Handles the sync confirm, which sets the transfer parameters, then announces each section
     * with a start request before handing over to transferState. It is entered again for every
     * later section, so enter calls listener.onStart once per section rather than once per
     * upgrade.
     */
    public class InitialState extends UpgradeState {
        public InitialState(String stateName) {
            super(stateName);
        }

        @Override
        public void enter() {
            HeadSetUpgradeProcessor.UpgradeListener listener = UpgradeStateMachine.this.listenerRef.get();
            if (listener != null) {
                listener.onStart(UpgradeStateMachine.this.deviceAddress, UpgradeStateMachine.this.firmware);
            }
        }

        @Override
        public void exit() {
        }

        @Override
        public boolean processMessage(Message message) {
            UpgradeStateMachine.logMessage(UpgradeStateMachine.this, message, this);
            // Start request body size: 6 bytes, raised to 142 when firmware.getExtraCount() is at
            // least 1.
            int bufferSize = 6;
            switch (message.what) {
                // Sync confirm checks, in order: an empty payload finishes with 2, a nonzero
                // status in byte 0 finishes with that status, fewer than 14 bytes finishes with 2,
                // and byte 1 must equal firmware.type or it finishes with 2. Byte 2 is the resume
                // point; only resume point 0 reads byte 3 (block check), bytes 4 to 7 (block size)
                // and bytes 8 and 9 (transfer size).
                case UpgradeStateMachine.CMD_UPGRADE_SYNC_CFM /* 33536 */: {
                    Packet packet = (Packet) message.obj;
                    UpgradeStateMachine.onCfmReceivedFromDevice(UpgradeStateMachine.this, packet, 33554433);
                    byte[] payload = packet.payload;
                    if (payload.length == 0) {
                        BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, "The length of sync confirm data 0.");
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    byte syncCfmStatus = payload[0];
                    if (syncCfmStatus != 0) {
                        BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, LogBuilder.of("Sync confirm is not success. status=0x").append(Integer.toHexString(syncCfmStatus)).toString());
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, syncCfmStatus);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    if (payload.length < 14) {
                        BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, "The length of sync confirm data is not valide.");
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    // Masked with 0xff so a type byte above 127 compares as 128 to 255 rather than
                    // as a negative value.
                    int remoteType = payload[1] & 0xff;
                    int localType = UpgradeStateMachine.this.firmware.type;
                    if (remoteType != localType) {
                        BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, "Current " + localType + " type is not same with the remote :" + remoteType);
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    byte resumePoint = payload[2];
                    // A nonzero resume point skips the parameter reads and goes straight to the
                    // start request with the resume point in arg1; blockCheckEnabled, blockSize
                    // and transferSize keep their current values.
                    if (resumePoint != 0) {
                        BtsdkUtils.logVerbose(UpgradeStateMachine.TAG, "Resume point is not start, no need check the params.");
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_START_REQUEST, resumePoint);
                        break;
                    }
                    UpgradeStateMachine.this.blockCheckEnabled = payload[3] == 1;
                    UpgradeStateMachine.this.blockSize = ByteArrays.readInt(payload, 4, 4, true);
                    UpgradeStateMachine.this.transferSize = ByteArrays.readInt(payload, 8, 2, true);
                    int sizeByMtu;
                    // Type 3 uses a fixed 12373; other types subtract 5, 6 and 4 from mtu, e.g.
                    // 6000 gives 5985.
                    if (localType == 3) {
                        sizeByMtu = 12373;
                    } else {
                        sizeByMtu = UpgradeStateMachine.this.mtu - 5 - 6 - 4;
                    }
                    // transferSize goes through limitSize twice, first against blockSize and then
                    // against sizeByMtu, and the log below shows all three inputs with the result.
                    UpgradeStateMachine.this.transferSize = ByteArrays.limitSize(UpgradeStateMachine.this.transferSize, UpgradeStateMachine.this.blockSize);
                    UpgradeStateMachine.this.transferSize = ByteArrays.limitSize(UpgradeStateMachine.this.transferSize, sizeByMtu);
                    StringBuilder builder = LogBuilder.of("Need block check ");
                    builder.append(UpgradeStateMachine.this.blockCheckEnabled);
                    builder.append(", block size = ");
                    builder.append(UpgradeStateMachine.this.blockSize);
                    builder.append(", transfer size = ");
                    LogBuilder.appendPair(builder, UpgradeStateMachine.this.transferSize, ", size by mtu = ", sizeByMtu, ", MTU = ");
                    Logger2.debug(UpgradeStateMachine.TAG, builder.append(UpgradeStateMachine.this.mtu).toString());
                    // Only a positive transferSize lets the start request go out; otherwise the
                    // upgrade finishes with status 2.
                    if (UpgradeStateMachine.this.transferSize <= 0) {
                        BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, "The transfer size is not valid with value ");
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                    } else {
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_START_REQUEST, resumePoint);
                    }
                    break;
                }
                // Announces section fileIndex to the device. It needs a header, a section at that
                // index and a header product id equal to firmware.productId; otherwise it finishes
                // with status 4.
                case UpgradeStateMachine.CMD_START_REQUEST /* 16777219 */: {
                    UpgradeFileInfo firmware = UpgradeStateMachine.this.firmware;
                    UpgradeFileInfo.Header header = firmware.header;
                    UpgradeFileInfo.Section section = firmware.getSection(UpgradeStateMachine.this.fileIndex);
                    if (header != null && section != null && header.getProductId() == firmware.productId) {
                        StringBuilder builder = LogBuilder.of("CMD_START_REQUEST ");
                        byte[] name = section.getName();
                        Charset charset = StandardCharsets.UTF_8;
                        // The section name is zero terminated
                        int nameLength;
                        // Stops at the first zero byte, or at the array end when there is none, so
                        // the bytes A, B, C, 0 log as ABC.
                        for (nameLength = 0; nameLength < name.length && name[nameLength] != 0; nameLength++) {
                        }
                        BtsdkUtils.logDebugRaw(UpgradeStateMachine.TAG, builder.append(new String(name, 0, nameLength, charset)).append(" at ").append(UpgradeStateMachine.this.fileIndex).toString());
                        // Progress at the start of a section equals the summed sizes of the
                        // sections already sent.
                        UpgradeStateMachine.reportProgress(UpgradeStateMachine.this, 0);
                        // Same extras test that chose the 6-byte sync request body in
                        // DefaultState.
                        if (firmware.getExtraCount() >= 1) {
                            bufferSize = 142;
                        }
                        // Little-endian body: type (1 byte), resume point from arg1 (1) and
                        // compressed section size (4) make the 6-byte form. The 142-byte form adds
                        // package type (1), raw size (4), section id (4) and hash id (4) to reach
                        // 19 bytes, and the five byte arrays must fill the remaining 123: more
                        // throws BufferOverflowException, fewer leave zero bytes at the end.
                        ByteBuffer buffer = ByteBuffer.allocate(bufferSize).order(ByteOrder.LITTLE_ENDIAN);
                        buffer.put((byte) firmware.type);
                        buffer.put((byte) message.arg1);
                        buffer.putInt(section.getSizeCompress());
                        // Position is 6 here, so this holds only for the 142-byte buffer.
                        if (bufferSize > buffer.position()) {
                            buffer.put((byte) header.getPkgType());
                            buffer.putInt(section.getSizeRaw());
                            buffer.putInt(section.getId());
                            buffer.putInt(header.getHashId());
                            buffer.put(section.getHash());
                            buffer.put(section.getSoftVersion());
                            buffer.put(section.getBuildTime());
                            buffer.put(section.getName());
                            buffer.put(section.getHashCompress());
                        }
                        // Sends the start request (769) and moves to transferState, which handles
                        // its confirm; buffer.array() returns the whole backing array, so all
                        // bufferSize bytes go out.
                        UpgradeStateMachine.sendCommandToDevice(UpgradeStateMachine.this, 769, buffer.array(), 33554435);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.transferState;
                    } else {
                        LogBuilder.appendAndLog(new StringBuilder().append("Unable to getTransferSectionInfo=").append(section)
                                .append(" at ").append(UpgradeStateMachine.this.fileIndex).append(" header=").append(header).append(" productId="),
                                firmware.productId, UpgradeStateMachine.TAG);
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 4);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                    }
                    break;
                }
                // Sync or start request timeouts, and any other timeout still queued, finish with
                // status 5.
                case UpgradeStateMachine.CMD_START_UPGRADE_TIMEOUT /* 33554433 */:
                case UpgradeStateMachine.CMD_CANCEL_UPGRADE_TIMEOUT /* 33554434 */:
                case UpgradeStateMachine.CMD_START_REQUEST_TIMEOUT /* 33554435 */:
                case UpgradeStateMachine.CMD_PREPARE_TRANSFER_TIMEOUT /* 33554436 */:
                case UpgradeStateMachine.CMD_DATA_REQUEST_TIMEOUT /* 33554437 */:
                case UpgradeStateMachine.CMD_BLOCK_VERIFY_REQUEST_TIMEOUT /* 33554438 */:
                case UpgradeStateMachine.CMD_VALIDATION_DONE_REQUEST_TIMEOUT /* 33554439 */:
                case UpgradeStateMachine.CMD_UPGRADE_REQUEST_TIMEOUT /* 33554440 */:
                    UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 5);
                    UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Streams the current section from firmware.file. The start confirm gives the resume point and
     * offset, PREPARE_TRANSFER opens the file there, and each CMD_DATA_REQUEST sends one chunk
     * whose data confirm advances fileOffset and picks the next step: another chunk after the
     * device's delay, a block verify when block checking is on and a block or the section is
     * complete, or validationState at section end. These fields persist across sections and are
     * reset only where noted.
     */
    public class TransferState extends UpgradeState {
        /**
         * Resend limit per block; retryCount is post-incremented in the check, so counts 0, 1 and
         * 2 retry and the fourth resend status fails.
         */
        static final int MAX_RETRY_TIMES = 3;
        /**
         * Running CRC32 of the file bytes sent in the current block; created by PREPARE_TRANSFER
         * only when block checking is on, and reset after each verified block or retry.
         */
        public CRC32 crc;
        /**
         * Open from PREPARE_TRANSFER until exit closes it; reads continue from the file pointer,
         * so its position must stay in step with sectionOffset + fileOffset.
         */
        public RandomAccessFile inputFile = null;
        /**
         * Offset within the section of the next byte to send. Set from the start confirm, advanced
         * by each data confirm and rewound by a block retry; it is the value written into the
         * first four bytes of each data request.
         */
        public int fileOffset = 0;
        /**
         * Bytes carried by the data request awaiting confirmation; the data confirm adds it to
         * fileOffset and then zeroes it.
         */
        public int lastBlockSize = 0;
        /**
         * Position of the section inside the firmware file, added to fileOffset whenever the file
         * is positioned.
         */
        public int sectionOffset = 0;
        /**
         * Compressed size of the section; the section is done when fileOffset reaches it. Left
         * unchanged when getSection returns null.
         */
        public int totalSize = 0;
        /**
         * Section offset where the block being checksummed began; sent in the block verify request
         * and moved forward by currentBlockSize once a block verifies.
         */
        public int blockStartOffset = 0;
        /**
         * Bytes sent so far in the current block; data request sizes are limited by blockSize
         * minus this value, and a block verify is requested when it equals blockSize.
         */
        public int currentBlockSize = 0;
        /**
         * Resend attempts for the current block; zeroed only after a block verifies.
         */
        public int retryCount = 0;

        public TransferState(String stateName) {
            super(stateName);
        }

        @Override
        public void enter() {
        }

        /**
         * Removes a delayed data request or queued block verify so neither runs after the state is
         * left, then closes the file; a failed close is ignored and the reference is cleared so
         * the next PREPARE_TRANSFER opens the file afresh.
         */
        @Override
        public void exit() {
            if (UpgradeStateMachine.this.smHandler != null) {
                UpgradeStateMachine.this.smHandler.removeMessages(UpgradeStateMachine.CMD_DATA_REQUEST);
            }
            if (UpgradeStateMachine.this.smHandler != null) {
                UpgradeStateMachine.this.smHandler.removeMessages(UpgradeStateMachine.CMD_BLOCK_VERIFY_REQUEST);
            }
            RandomAccessFile randomAccessFile = this.inputFile;
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
            this.inputFile = null;
        }

        @Override
        public boolean processMessage(Message message) {
            UpgradeStateMachine.logMessage(UpgradeStateMachine.this, message, this);
            switch (message.what) {
                // Start confirm layout: byte 0 status, byte 2 resume point and, for resume point
                // 0, bytes 3 to 6 the offset; at least 7 bytes are required once the status is 0.
                // An empty payload finishes with 2 and a nonzero status with 1. Resume points 1, 2
                // and 3 skip the transfer and go to validation, commit or the next section.
                case UpgradeStateMachine.CMD_UPGRADE_START_CFM /* 33537 */: {
                    Packet packet = (Packet) message.obj;
                    byte[] payload = packet.payload;
                    UpgradeStateMachine.onCfmReceivedFromDevice(UpgradeStateMachine.this, packet, 33554435);
                    if (payload.length == 0) {
                        BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, "The length of start confirm data 0.");
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    byte startCfmStatus = payload[0];
                    if (startCfmStatus != 0) {
                        Logger2.log(6, UpgradeStateMachine.TAG, "The status code of start confirm is failure, code=" + startCfmStatus);
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 1);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    if (payload.length < 7) {
                        BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, "The data length of start confirm is not valid");
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    byte resumePoint = payload[2];
                    if (resumePoint == 1) {
                        BtsdkUtils.logVerbose(UpgradeStateMachine.TAG, "Resume point PRE_VALIDATE indicate the device need to be validated");
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_VALIDATION_DONE_REQUEST);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.validationState;
                        break;
                    }
                    if (resumePoint == 2) {
                        BtsdkUtils.logVerbose(UpgradeStateMachine.TAG, "Resume point PRE_UPGRADE indicate the device need to be upgraded.");
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_REQUEST);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.updateState;
                        break;
                    }
                    if (resumePoint == 3) {
                        // Pre-incremented, so the section the device reports as already upgraded
                        // is skipped. When it was the last one, firmware with extras still goes
                        // through the commit step, while other firmware finishes with status 0 at
                        // once.
                        if (++UpgradeStateMachine.this.fileIndex < UpgradeStateMachine.this.firmware.getFileCount()) {
                            BtsdkUtils.logWarn(UpgradeStateMachine.TAG, LogBuilder.of("Resume point POST_UPGRADE indicate sending next file ").append(UpgradeStateMachine.this.fileIndex).toString());
                            UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_START_REQUEST, 0);
                            UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.initialState;
                            break;
                        }
                        if (UpgradeStateMachine.this.firmware.getExtraCount() >= 1) {
                            BtsdkUtils.logVerbose(UpgradeStateMachine.TAG, "Resume point POST_UPGRADE indicate that the device need to be upgraded.");
                            UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_REQUEST);
                            UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.updateState;
                            break;
                        }
                        BtsdkUtils.logVerbose(UpgradeStateMachine.TAG, "Resume point POST_UPGRADE indicate that the device has been upgraded.");
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 0);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    if (resumePoint == 0) {
                        // Offset the device already holds for this section, from which
                        // PREPARE_TRANSFER resumes. A value that reads as negative finishes with
                        // status 2, and one above the section size is rejected in
                        // PREPARE_TRANSFER.
                        this.fileOffset = ByteArrays.readInt(payload, 3, 4, true);
                        BtsdkUtils.logWarn(UpgradeStateMachine.TAG, LogBuilder.of("Resume point START indicate that the file offset is ").append(this.fileOffset).toString());
                        if (this.fileOffset < 0) {
                            UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                            UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                            break;
                        }
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_PREPARE_TRANSFER);
                        break;
                    }
                    Logger2.log(6, UpgradeStateMachine.TAG, "Could not recognize the resume point value. " + resumePoint);
                    UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                    UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                    break;
                }
                // Data confirm must be exactly 3 bytes: status 0, then a 2-byte delay. Only after
                // these checks does fileOffset move past the confirmed chunk; e.g. fileOffset 5985
                // plus lastBlockSize 5985 gives 11970, and progress is reported at that offset.
                case UpgradeStateMachine.CMD_UPGRADE_DATA_CFM /* 33538 */: {
                    Packet packet = (Packet) message.obj;
                    UpgradeStateMachine.onCfmReceivedFromDevice(UpgradeStateMachine.this, packet, 33554437);
                    byte[] payload = packet.payload;
                    if (payload.length == 0) {
                        LogBuilder.appendAndLog(LogBuilder.of("The data length of data confirm is 0, offset = ").append(this.fileOffset)
                                .append(", last size = ").append(this.lastBlockSize).append(", total = "), this.totalSize, UpgradeStateMachine.TAG);
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    byte dataCfmStatus = payload[0];
                    if (dataCfmStatus != 0) {
                        LogBuilder.appendAndLog(new StringBuilder().append("Error occured when receiving data confirm. dataCfmStatus=").append(dataCfmStatus).append(", offset = ").append(this.fileOffset).append(", last size = ").append(this.lastBlockSize).append(", total = "),
                                this.totalSize, UpgradeStateMachine.TAG);
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, dataCfmStatus);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    if (payload.length != 3) {
                        LogBuilder.appendAndLog(LogBuilder.of("The data length of data confirm is not valid, offset = ").append(this.fileOffset)
                                .append(", last size = ").append(this.lastBlockSize).append(", total = "), this.totalSize, UpgradeStateMachine.TAG);
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    // The delay is used only when the next data request is scheduled below.
                    int delay = ByteArrays.readInt(payload, 1, 2, true);
                    BtsdkUtils.logVerbose(UpgradeStateMachine.TAG, "Send message delay " + delay);
                    this.fileOffset += this.lastBlockSize;
                    this.lastBlockSize = 0;
                    UpgradeStateMachine.reportProgress(UpgradeStateMachine.this, this.fileOffset);
                    // lastBlockSize is already 0 here, so fileEnd is true exactly when fileOffset
                    // equals totalSize.
                    boolean fileEnd = this.fileOffset + this.lastBlockSize == this.totalSize;
                    if (fileEnd && this.lastBlockSize == UpgradeStateMachine.this.transferSize) {
                        BtsdkUtils.logDebugMessage(UpgradeStateMachine.TAG, "Success receive the data, need send empty request.");
                        UpgradeStateMachine.this.sendMessageDelayed(UpgradeStateMachine.CMD_DATA_REQUEST, delay);
                        break;
                    }
                    // With block checking on, a verify is requested when the block has reached
                    // blockSize or the section is done, so a shorter last block is verified too;
                    // validation then starts from the block verify confirm.
                    if (UpgradeStateMachine.this.blockCheckEnabled && (this.currentBlockSize == UpgradeStateMachine.this.blockSize || fileEnd)) {
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_BLOCK_VERIFY_REQUEST);
                        break;
                    }
                    if (fileEnd) {
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_VALIDATION_DONE_REQUEST);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.validationState;
                        break;
                    }
                    // Otherwise the next chunk is requested after the device-supplied delay, which
                    // paces the transfer.
                    UpgradeStateMachine.this.sendMessageDelayed(UpgradeStateMachine.CMD_DATA_REQUEST, delay);
                    break;
                }
                // Handles the device's verdict on the block starting at blockStartOffset. Status 0
                // accepts it, and 19 or 17 rewind and resend while retries remain. Anything else
                // finishes with that status, and so does a resend status whose offset is missing
                // or out of range, whose seek throws, or that comes after the retries are used up.
                case UpgradeStateMachine.CMD_UPGRADE_BLOCK_VERIFY_CFM /* 33539 */: {
                    Packet packet = (Packet) message.obj;
                    UpgradeStateMachine.onCfmReceivedFromDevice(UpgradeStateMachine.this, packet, 33554438);
                    byte[] payload = packet.payload;
                    if (payload.length == 0) {
                        BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, "The length of block verify confirm is 0");
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    byte verifyStatus = payload[0];
                    StringBuilder builder = LogBuilder.of("processMessage: 0x");
                    LogBuilder.appendHex(verifyStatus, builder, " retryTimes=");
                    BtsdkUtils.logDebugRaw(UpgradeStateMachine.TAG, builder.append(this.retryCount).toString());
                    // Statuses 19 and 17 ask for the data to be sent again
                    if ((verifyStatus == 19 || verifyStatus == 17) && this.retryCount++ < MAX_RETRY_TIMES) {
                        int resendOffset = -1;
                        if (verifyStatus == 19) {
                            // Status 19 carries the resend offset in bytes 1 to 4; with fewer than
                            // 5 bytes it stays -1 and no resend happens.
                            if (5 <= payload.length) {
                                resendOffset = ByteArrays.readInt(payload, 1, 4, true);
                            }
                        } else {
                            // Status 17 resends the whole current block: e.g. fileOffset 12000
                            // with currentBlockSize 4000 restarts at 8000.
                            resendOffset = this.fileOffset - this.currentBlockSize;
                        }
                        BtsdkUtils.logDebugRaw(UpgradeStateMachine.TAG, LogBuilder.of("processMessage: 0x").append(Integer.toHexString(verifyStatus))
                                .append(" resend offset=").append(resendOffset).append(" total=").append(this.totalSize).toString());
                        // The rewind moves the file pointer, fileOffset, the block count and the
                        // CRC together so the resent bytes are counted from a clean block;
                        // blockStartOffset is kept.
                        if (resendOffset >= 0 && resendOffset < this.totalSize) {
                            try {
                                this.inputFile.seek(this.sectionOffset + resendOffset);
                                this.fileOffset = resendOffset;
                                this.currentBlockSize = 0;
                                this.crc.reset();
                                // Sent without delay, so the resend starts at once instead of
                                // after the delay from the last data confirm.
                                UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_DATA_REQUEST);
                                break;
                            } catch (Exception e) {
                                LogBuilder.logException("transfer msg error ", e, UpgradeStateMachine.TAG);
                            }
                        }
                    }
                    if (verifyStatus != 0) {
                        BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, LogBuilder.of("Block verify check failed. offset ").append(this.blockStartOffset)
                                .append(", status 0x").append(Integer.toHexString(verifyStatus)).toString());
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, verifyStatus);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    // Accepted block: the next block starts where this one ended, with its
                    // counters and CRC cleared.
                    this.blockStartOffset += this.currentBlockSize;
                    this.currentBlockSize = 0;
                    this.retryCount = 0;
                    this.crc.reset();
                    // lastBlockSize is 0 after the data confirm, so this tests whether fileOffset
                    // has reached totalSize.
                    if (this.fileOffset + this.lastBlockSize == this.totalSize) {
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_VALIDATION_DONE_REQUEST);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.validationState;
                        break;
                    }
                    UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_DATA_REQUEST);
                    break;
                }
                // Reads the section bounds for fileIndex, rejects a resume offset beyond the
                // section size with status 2, then opens the firmware file and skips to
                // sectionOffset + fileOffset. An IOException while opening or skipping finishes
                // with status 1.
                case UpgradeStateMachine.CMD_PREPARE_TRANSFER /* 16777220 */:
                    try {
                        UpgradeFileInfo firmware = UpgradeStateMachine.this.firmware;
                        File file = firmware.file;
                        UpgradeFileInfo.Section section = firmware.getSection(UpgradeStateMachine.this.fileIndex);
                        if (section != null) {
                            this.sectionOffset = section.getOffset();
                            this.totalSize = section.getSizeCompress();
                        }
                        // An offset equal to totalSize passes this check, and the first data
                        // request then sees fileLeft as 0.
                        if (this.fileOffset > this.totalSize) {
                            BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, "The offset is " + this.fileOffset + " greater than that of the file " + this.totalSize);
                            UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                            UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                            break;
                        }
                        this.inputFile = new RandomAccessFile(file, "r");
                        this.inputFile.skipBytes(this.sectionOffset + this.fileOffset);
                        // The first block starts at the resume offset with a fresh CRC, so a
                        // resumed section is verified in blocks counted from there.
                        if (UpgradeStateMachine.this.blockCheckEnabled) {
                            this.crc = new CRC32();
                            this.blockStartOffset = this.fileOffset;
                            this.currentBlockSize = 0;
                        }
                    } catch (IOException e) {
                        BtsdkUtils.logVerbose(UpgradeStateMachine.TAG, "Exception when open input stream." + e);
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 1);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_DATA_REQUEST);
                    break;
                // Sizes the next chunk from transferSize, the bytes left in the section and, with
                // block checking, the bytes left in the block, combined through limitSize; a
                // negative result finishes with status 2. Example inputs: totalSize 10000 and
                // fileOffset 9000 give fileLeft 1000, and blockSize 4096 with currentBlockSize
                // 4000 gives blockLeft 96.
                case UpgradeStateMachine.CMD_DATA_REQUEST /* 16777221 */: {
                    int transferSize = UpgradeStateMachine.this.transferSize;
                    int fileLeft = this.totalSize - this.fileOffset;
                    int readSize = ByteArrays.limitSize(transferSize, fileLeft);
                    if (UpgradeStateMachine.this.blockCheckEnabled) {
                        int blockLeft = UpgradeStateMachine.this.blockSize - this.currentBlockSize;
                        readSize = ByteArrays.limitSize(readSize, blockLeft);
                        if (readSize < 0) {
                            Logger2.log(6, UpgradeStateMachine.TAG, "block left " + blockLeft);
                        }
                    }
                    if (readSize < 0) {
                        BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, "Read size is not valid. transferSize = " + transferSize + ", file left = " + fileLeft);
                    }
                    if (readSize < 0) {
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    // The first four bytes carry the file offset
                    byte[] data = new byte[readSize + 4];
                    ByteArrays.writeInt(this.fileOffset, data, 0, 4, true);
                    int position = 4;
                    int left = readSize;
                    // RandomAccessFile.read may return fewer bytes than asked, so the loop keeps
                    // reading until the chunk is full; -1 at end of file logs and breaks out with
                    // left still above zero.
                    while (left > 0) {
                        try {
                            int read = this.inputFile.read(data, position, left);
                            if (read >= 0) {
                                left -= read;
                                position += read;
                                continue;
                            }
                            BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, "Read failed. offset = " + (this.fileOffset + position) + ", left = " + left + ", readSize = " + readSize);
                        } catch (IOException e) {
                            BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, "Exception when read data from stream");
                            UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 1);
                            UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                            return true;
                        }
                        break;
                    }
                    // The file ended before the chunk was filled, so the upgrade finishes with
                    // status 1 and nothing is sent.
                    if (left > 0) {
                        BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, "Read operation has been interrupted.");
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 1);
                        UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                        break;
                    }
                    // Sends the data request (770) with the data timeout. lastBlockSize records
                    // the chunk so its confirm can advance fileOffset, and only the file bytes
                    // after the 4-byte offset prefix feed the CRC.
                    UpgradeStateMachine.sendCommandToDevice(UpgradeStateMachine.this, 770, data, 33554437);
                    this.lastBlockSize = readSize;
                    if (UpgradeStateMachine.this.blockCheckEnabled) {
                        this.crc.update(data, 4, readSize);
                        this.currentBlockSize += readSize;
                    }
                    BtsdkUtils.logDebugRaw(UpgradeStateMachine.TAG, LogBuilder.of("mCurrentBlockSize ").append(this.currentBlockSize).append(" mFileSendOffset = ").append(this.fileOffset).toString());
                    break;
                }
                // Block verify request (771) body is 8 bytes: blockStartOffset, then the CRC32
                // value cast to int, which keeps all 32 bits; the device answers with a block
                // verify confirm.
                case UpgradeStateMachine.CMD_BLOCK_VERIFY_REQUEST /* 16777222 */: {
                    byte[] data = new byte[8];
                    ByteArrays.writeInt(this.blockStartOffset, data, 0, 4, true);
                    ByteArrays.writeInt((int) this.crc.getValue(), data, 4, 4, true);
                    UpgradeStateMachine.sendCommandToDevice(UpgradeStateMachine.this, 771, data, 33554438);
                    break;
                }
                // Start, data or block verify timeouts, or any stale one, finish with status 5;
                // leaving the state then closes the file.
                case UpgradeStateMachine.CMD_START_UPGRADE_TIMEOUT /* 33554433 */:
                case UpgradeStateMachine.CMD_CANCEL_UPGRADE_TIMEOUT /* 33554434 */:
                case UpgradeStateMachine.CMD_START_REQUEST_TIMEOUT /* 33554435 */:
                case UpgradeStateMachine.CMD_PREPARE_TRANSFER_TIMEOUT /* 33554436 */:
                case UpgradeStateMachine.CMD_DATA_REQUEST_TIMEOUT /* 33554437 */:
                case UpgradeStateMachine.CMD_BLOCK_VERIFY_REQUEST_TIMEOUT /* 33554438 */:
                case UpgradeStateMachine.CMD_VALIDATION_DONE_REQUEST_TIMEOUT /* 33554439 */:
                case UpgradeStateMachine.CMD_UPGRADE_REQUEST_TIMEOUT /* 33554440 */:
                    UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 5);
                    UpgradeStateMachine.this.smHandler.destState = UpgradeStateMachine.this.completeState;
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Final step after the sections: either finishes at once for upgradeMode 1, or sends the
     * commit request and reports whatever status the commit confirm carries.
     */
    public class UpdateState extends UpgradeState {
        public UpdateState(String stateName) {
            super(stateName);
        }

        @Override
        public void enter() {
        }

        @Override
        public void exit() {
        }

        @Override
        public boolean processMessage(Message message) {
            UpgradeStateMachine.logMessage(UpgradeStateMachine.this, message, this);
            switch (message.what) {
                case UpgradeStateMachine.CMD_UPGRADE_REQUEST /* 16777224 */:
                    if (UpgradeStateMachine.this.upgradeMode == 1) {
                        BtsdkUtils.logVerbose(UpgradeStateMachine.TAG, "Background upgrade, just finish upgrading.");
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 0);
                        UpgradeStateMachine upgradeStateMachine = UpgradeStateMachine.this;
                        upgradeStateMachine.smHandler.destState = upgradeStateMachine.completeState;
                        break;
                    } else {
                        // Commit request (774) has no body and uses the upgrade request timeout.
                        UpgradeStateMachine.sendCommandToDevice(UpgradeStateMachine.this, 774, UpgradeStateMachine.emptyData, 33554440);
                        break;
                    }
                case UpgradeStateMachine.CMD_START_UPGRADE_TIMEOUT /* 33554433 */:
                case UpgradeStateMachine.CMD_CANCEL_UPGRADE_TIMEOUT /* 33554434 */:
                case UpgradeStateMachine.CMD_START_REQUEST_TIMEOUT /* 33554435 */:
                case UpgradeStateMachine.CMD_PREPARE_TRANSFER_TIMEOUT /* 33554436 */:
                case UpgradeStateMachine.CMD_DATA_REQUEST_TIMEOUT /* 33554437 */:
                case UpgradeStateMachine.CMD_BLOCK_VERIFY_REQUEST_TIMEOUT /* 33554438 */:
                case UpgradeStateMachine.CMD_VALIDATION_DONE_REQUEST_TIMEOUT /* 33554439 */:
                case UpgradeStateMachine.CMD_UPGRADE_REQUEST_TIMEOUT /* 33554440 */:
                    UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 5);
                    UpgradeStateMachine upgradeStateMachine2 = UpgradeStateMachine.this;
                    upgradeStateMachine2.smHandler.destState = upgradeStateMachine2.completeState;
                    break;
                // Commit confirm must be exactly one byte; that byte, sign-extended, becomes the
                // finish status, and any other length finishes with status 2.
                case UpgradeStateMachine.CMD_UPGRADE_COMMIT_CFM /* 33542 */:
                    Packet packet = (Packet) message.obj;
                    UpgradeStateMachine.onCfmReceivedFromDevice(UpgradeStateMachine.this, packet, 33554440);
                    byte[] payload = packet.payload;
                    if (payload.length != 1) {
                        BtsdkUtils.logErrorMessage(UpgradeStateMachine.TAG, "The length of commit cfm data is not valid");
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 2);
                        UpgradeStateMachine upgradeStateMachine3 = UpgradeStateMachine.this;
                        upgradeStateMachine3.smHandler.destState = upgradeStateMachine3.completeState;
                        break;
                    } else {
                        byte commitCfmStatus = payload[0];
                        BtsdkUtils.logVerbose(UpgradeStateMachine.TAG, "The status of commit confirm is " + ((int) commitCfmStatus));
                        UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, commitCfmStatus);
                        UpgradeStateMachine upgradeStateMachine4 = UpgradeStateMachine.this;
                        upgradeStateMachine4.smHandler.destState = upgradeStateMachine4.completeState;
                        break;
                    }
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Terminal state that turns CMD_UPGRADE_FINISH into the listener's onFinished call, cancels
     * outstanding timeouts on both this machine and the core service, and resets to defaultState.
     */
    public class CompleteState extends UpgradeState {
        public CompleteState(String stateName) {
            super(stateName);
        }

        @Override
        public void enter() {
        }

        @Override
        public boolean processMessage(Message message) {
            UpgradeStateMachine.logMessage(UpgradeStateMachine.this, message, this);
            switch (message.what) {
                case UpgradeStateMachine.CMD_START_UPGRADE_TIMEOUT /* 33554433 */:
                case UpgradeStateMachine.CMD_CANCEL_UPGRADE_TIMEOUT /* 33554434 */:
                case UpgradeStateMachine.CMD_START_REQUEST_TIMEOUT /* 33554435 */:
                case UpgradeStateMachine.CMD_PREPARE_TRANSFER_TIMEOUT /* 33554436 */:
                case UpgradeStateMachine.CMD_DATA_REQUEST_TIMEOUT /* 33554437 */:
                case UpgradeStateMachine.CMD_BLOCK_VERIFY_REQUEST_TIMEOUT /* 33554438 */:
                case UpgradeStateMachine.CMD_VALIDATION_DONE_REQUEST_TIMEOUT /* 33554439 */:
                case UpgradeStateMachine.CMD_UPGRADE_REQUEST_TIMEOUT /* 33554440 */:
                    // A timeout handled here queues another finish with status 5 without a
                    // transition; the first finish then resets the machine, and the extra one
                    // reaches defaultState, which consumes it.
                    UpgradeStateMachine.this.sendMessage(UpgradeStateMachine.CMD_UPGRADE_FINISH, 5);
                    break;
                case UpgradeStateMachine.CMD_UPGRADE_FINISH /* 16777225 */:
                    // Cleared first, so a later cancel is ignored and a switch confirm can start a
                    // new upgrade.
                    UpgradeStateMachine.this.started = false;
                    // arg1 given when the finish was queued, e.g. 5 for a timeout or 260 for an
                    // abort confirm.
                    int status = message.arg1;
                    HeadSetUpgradeProcessor.UpgradeListener listener = UpgradeStateMachine.this.listenerRef.get();
                    if (listener != null) {
                        listener.onFinished(UpgradeStateMachine.this.deviceAddress, UpgradeStateMachine.this.firmware, status);
                    } else {
                        BtsdkUtils.logVerbose(UpgradeStateMachine.TAG, "listener is null when finish.");
                    }
                    // Removes the eight named request timeouts so none fires after the result has
                    // been reported.
                    if (UpgradeStateMachine.this.smHandler != null) {
                        UpgradeStateMachine.this.smHandler.removeMessages(UpgradeStateMachine.CMD_START_UPGRADE_TIMEOUT);
                    }
                    if (UpgradeStateMachine.this.smHandler != null) {
                        UpgradeStateMachine.this.smHandler.removeMessages(UpgradeStateMachine.CMD_CANCEL_UPGRADE_TIMEOUT);
                    }
                    if (UpgradeStateMachine.this.smHandler != null) {
                        UpgradeStateMachine.this.smHandler.removeMessages(UpgradeStateMachine.CMD_START_REQUEST_TIMEOUT);
                    }
                    if (UpgradeStateMachine.this.smHandler != null) {
                        UpgradeStateMachine.this.smHandler.removeMessages(UpgradeStateMachine.CMD_DATA_REQUEST_TIMEOUT);
                    }
                    if (UpgradeStateMachine.this.smHandler != null) {
                        UpgradeStateMachine.this.smHandler.removeMessages(UpgradeStateMachine.CMD_PREPARE_TRANSFER_TIMEOUT);
                    }
                    if (UpgradeStateMachine.this.smHandler != null) {
                        UpgradeStateMachine.this.smHandler.removeMessages(UpgradeStateMachine.CMD_BLOCK_VERIFY_REQUEST_TIMEOUT);
                    }
                    if (UpgradeStateMachine.this.smHandler != null) {
                        UpgradeStateMachine.this.smHandler.removeMessages(UpgradeStateMachine.CMD_VALIDATION_DONE_REQUEST_TIMEOUT);
                    }
                    if (UpgradeStateMachine.this.smHandler != null) {
                        UpgradeStateMachine.this.smHandler.removeMessages(UpgradeStateMachine.CMD_UPGRADE_REQUEST_TIMEOUT);
                    }
                    // For each request still awaiting a confirm, removes its task from the core
                    // service's PacketTimeoutProcessor for this address and cancels the task's
                    // handler callback, so the service's own per-packet timeout does not fire
                    // after the upgrade ended. The address map is read under the addressTasks lock
                    // and the per-address map is changed under its own lock; a missing address map
                    // skips to the next packet and a missing key is only logged.
                    int pendingSize = UpgradeStateMachine.this.pendingPackets.size();
                    for (int i = 0; i < pendingSize; i++) {
                        String address = UpgradeStateMachine.this.deviceAddress;
                        Packet pending = UpgradeStateMachine.this.pendingPackets.valueAt(i);
                        HeadsetCoreService service = (HeadsetCoreService) UpgradeStateMachine.this.coreService;
                        if (pending != null) {
                            BtsdkUtils.logWithAddress("HeadsetCoreService", "remove timeout listener, " + pending, address);
                            PacketTimeoutProcessor processor = service.timeoutProcessor;
                            BtsdkUtils.logWithAddress("PacketTimeoutProcessor", "Received request to removeTimeoutListener", address);
                            SparseArray<PacketTimeoutProcessor.TimeoutTask> tasks;
                            synchronized (processor.addressTasks) {
                                tasks = processor.addressTasks.get(address);
                                if (tasks == null) {
                                    BtsdkUtils.logWithAddress("PacketTimeoutProcessor",
                                            "Can't find the map for address when call removeTimeoutListener ", address);
                                    continue;
                                }
                            }
                            synchronized (tasks) {
                                int index = tasks.indexOfKey(pending.getKey());
                                if (index < 0) {
                                    BtsdkUtils.logErrorMessage("PacketTimeoutProcessor", "The packet is not exist " + pending);
                                } else {
                                    PacketTimeoutProcessor.TimeoutTask task = tasks.valueAt(index);
                                    tasks.removeAt(index);
                                    processor.handler.removeCallbacks(task);
                                }
                            }
                        }
                    }
                    // Emptied after the loop so the next upgrade starts with no pending requests.
                    UpgradeStateMachine.this.pendingPackets.clear();
                    UpgradeStateMachine upgradeStateMachine = UpgradeStateMachine.this;
                    // Back at the root the machine accepts CMD_START_UPGRADE again; fileIndex and
                    // the TransferState fields keep their values.
                    upgradeStateMachine.smHandler.destState = upgradeStateMachine.defaultState;
                    break;
                default:
                    return false;
            }
            return true;
        }
    }
}
