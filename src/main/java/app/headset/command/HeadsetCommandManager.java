/*
 * Builds the byte payloads of the earphone's set, read and debug commands and sends them through
 * the shared HeadsetCoreService; it also drives device scanning, firmware upgrades and zen file
 * transfers for an address. Most senders follow one path: they ask a capability cache whether the
 * address supports the command id, log and stop if it does not, encode the arguments, wrap them in
 * a packet and send it through the core service. Firmware upgrades and zen transfers share the
 * 0x03xx packets, so firmwareUpgrades, transfersAfterUpgrade and the transfer manager's
 * pendingTransfers decide where incoming packets go and when a queued zen file starts. Cached
 * battery and version values are read from preferences and published as events through the core
 * service. The manager itself is a singleton reached through InstanceHolder.
 */
package app.headset.command;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;


import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.btsdk.ota.BatteryInfo;
import com.oplus.melody.btsdk.ota.VersionInfo;
import com.oplus.melody.btsdk.protocol.commands.EarRestoreDataInfo;
import com.oplus.melody.btsdk.protocol.commands.EqInfo;
import com.oplus.melody.btsdk.protocol.commands.KeyFunctionInfo;
import com.oplus.melody.btsdk.protocol.commands.debug.DebugFeatureInfo;
import com.oplus.melody.btsdk.protocol.commands.debug.DebugModuleInfo;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.HearingDetectingInfo;
import com.oplus.melody.btsdk.protocol.commands.tone.ToneFileVertifyInformation;
import com.oplus.melody.btsdk.protocol.commands.triangle.RelatedDevice;
import com.oplus.melody.btsdk.protocol.commands.triangle.RelatedDeviceInfo;
import com.oplus.melody.btsdk.protocol.commands.zenmode.ZenModeFileVertifyInformation;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;

import codec.HexUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;





import btsdk.util.BtsdkUtils;

import app.scan.DeviceScanner;
import app.scan.ScanConfig;

import app.ui.PreferenceUtils;
import app.preference.UnsupportedModifyListener;
import app.poll.PollCommandManager;
import app.poll.CommandCallback;
import app.session.SessionHolder;
import app.headset.helper.HeadsetBatteryPrefs;
import app.headset.helper.HeadsetVersionPrefs;
import protocol.packet.Packet;
import protocol.packet.PacketFactory;
import ota.device.OtaEventListener;
import ota.device.UpgradeFileInfo;
import app.upgrade.HeadSetUpgradeProcessor;
import com.oplus.melody.btsdk.spp.common.parcel.UpgradeStateInfo;
import firmware.FirmwareRepository;
import logging.LogBuilder;
import app.util.ByteArrays;
import util.Logger2;
import com.oplus.melody.btsdk.manager.notify.BluetoothReceiveData;

public final class HeadsetCommandManager {
    /**
     * The core service singleton. Set commands go through its sessionHolder and read commands
     * through its pollCommandManager; its handler takes the Bluetooth and SPP connect messages,
     * and sendData publishes events to the app.
     */
    public final HeadsetCoreService headsetService = HeadsetCoreService.Holder.INSTANCE;
    /**
     * Runs zen file transfers on the same core service. Its pendingTransfers map is what the
     * upgrade code checks to see whether a transfer is under way, and its listeners list is
     * guarded by its lock.
     */
    public final EarphoneManager zenModeTransferManager = new EarphoneManager(headsetService);

    public HeadsetCommandManager() {
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on first use of InstanceHolder, and class
     * initialisation makes it visible to all threads.
     */
    public static class InstanceHolder {
        public static final HeadsetCommandManager INSTANCE = new HeadsetCommandManager();
    }

    /**
     * Sends command 1039 with one byte, the low 8 bits of status; for example, status 257 goes out
     * as 1.
     */
    public void sendSystemCameraStatus(String address, int status) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        // Support is looked up per address and command id, so each earphone's own command list
        // decides. An unsupported command is logged and dropped, with no exception and no return
        // value to tell the caller.
        if (!setCommandManager.sessionCache.isSupported(address, 1039)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "Command is not be supported. Command " + 1039);
            return;
        }
        // The session holder's dataStore wraps the payload for this address and command id, and
        // the holder's store, cast to the core service, sends it.
        Packet packet = setCommandManager.dataStore.create(address, 1039, new byte[]{(byte) status});
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logDebugMessage("SetCommandManager", "sendSystemCameraStatus  complete, status = " + status);
    }

    /**
     * Sends command 3843, whose payload is the JSON text as UTF-8 bytes. The text is only checked
     * for the substring "cmd": and is not parsed.
     */
    public void sendDiagnosticCommand(String address, String jsonCmd) {
        SessionHolder holder = this.headsetService.sessionHolder;
        if (!holder.sessionCache.isSupported(address, 3843)) {
            BtsdkUtils.logErrorFormattedAddress("DebugCommandManager", "sendDiagnosticCommand, Command is not be supported. Command 3843", address);
            return;
        }
        // Empty, null or cmd-less text is logged at debug level and dropped, and no packet is
        // sent.
        if (TextUtils.isEmpty(jsonCmd) || !jsonCmd.contains("\"cmd\":")) {
            Logger2.debug("DebugCommandManager", "sendDiagnosticCommand\uff0c jsonData is empty or wrong, jsonCmd: " + jsonCmd);
        } else {
            byte[] data = jsonCmd.getBytes(StandardCharsets.UTF_8);
            BtsdkUtils.logDebugMessage("DebugCommandManager", "sendDiagnosticCommand, jsonCmd: " + jsonCmd);
            ((HeadsetCoreService) holder.store).sendPacket(address, holder.dataStore.create(address, 3843, data));
        }
    }

    /**
     * Sends command 1045. For actions 1 and 3 the payload carries the scan data, its length and
     * the scene. Any other action sends a single action byte and ignores the data, although a null
     * array is still refused before the branch.
     */
    public void sendProcessEarScanData(String address, int action, int scene, byte[] data) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1045)) {
            BtsdkUtils.logErrorFormattedAddress("SetCommandManager", "sendProcessEarScanData Command is not be supported. Command " + 1045, address);
            return;
        }
        if (data == null) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "sendProcessEarScanData earScanData is null");
            return;
        }
        ByteBuffer byteBuffer;
        // Layout for actions 1 and 3: action, a 2-byte length with the least significant byte
        // first, the data, then the scene as 4 bytes with the most significant byte first. For 10
        // data bytes the buffer holds 1 + 2 + 10 + 4 = 17 bytes, which matches data.length + 7.
        if (action == 1 || action == 3) {
            byteBuffer = ByteBuffer.allocate(data.length + 7);
            byteBuffer.put((byte) action);

            // Only the length is little-endian, and it keeps just its low 16 bits. The order is
            // switched back to big-endian, the ByteBuffer default, before the scene int is
            // written.
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort((short) data.length);
            byteBuffer.order(ByteOrder.BIG_ENDIAN);

            // An empty array writes nothing here, so the length 0 is followed directly by the
            // scene.
            if (data.length > 0) {
                byteBuffer.put(data);
            }
            byteBuffer.putInt(scene);
        } else {
            byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.put((byte) action);
        }
        Packet packet = setCommandManager.dataStore.create(address, 1045, byteBuffer.array());
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
    }

    /**
     * Sends command 1038. Actions 1 and 3 send the action, the node count, each node's bytes, the
     * mark and the optional JSON. Any other action sends just the action byte and ignores the list
     * and the JSON.
     */
    public void sendProcessHearingDetectionData(String address, int action, int mark, String hearingTriDataJson, List<HearingDetectingInfo> infos) {
        int length;
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1038)) {
            BtsdkUtils.logErrorFormattedAddress("SetCommandManager", "CMD_PROCESS_HEARING_DETECTION Command is not be supported. Command " + 1038, address);
            return;
        }
        if (infos == null) {
            length = 0;
        } else {
            length = infos.size();
        }
        int size = length;
        ByteBuffer byteBuffer;
        if (action != 1 && action != 3) {
            byteBuffer = ByteBuffer.allocate(1);
            byteBuffer.put((byte) action);
        } else {
            // For actions 1 and 3 a null list stops the call here without a packet, so size is
            // only used below together with a real list.
            if (infos == null) {
                BtsdkUtils.logErrorFormattedAddress("SetCommandManager", "sendProcessHearingDetectionData called fail, infos is empty", address);
                return;
            }
            byte[] jsonBytes;
            if (TextUtils.isEmpty(hearingTriDataJson)) {
                jsonBytes = new byte[0];
            } else {
                // The JSON uses the platform default charset rather than the fixed UTF-8 of
                // sendDiagnosticCommand; on Android that default is UTF-8.
                jsonBytes = hearingTriDataJson.getBytes(Charset.defaultCharset());
            }
            // The capacity allows 3 bytes per node. Two nodes and the 2-byte text "ab" give 6 + 2
            // + 4 + 2 = 14 bytes: action, count 2, six node bytes, the 4-byte big-endian mark,
            // then the text. The count byte keeps only the low 8 bits of the list size.
            ByteBuffer buffer = ByteBuffer.allocate((size * 3) + 2 + 4 + jsonBytes.length);
            buffer.put((byte) action);
            buffer.put((byte) size);
            Iterator it = infos.iterator();
            while (it.hasNext()) {
                buffer.put(((HearingDetectingInfo) it.next()).getData());
            }
            buffer.putInt(mark);
            if (jsonBytes.length > 0) {
                buffer.put(jsonBytes);
            }
            byteBuffer = buffer;
        }
        Packet packet = setCommandManager.dataStore.create(address, 1038, byteBuffer.array());
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
    }

    /**
     * Sends command 1052 without a support check. Operator 0 only logs. Operator 1 needs a
     * non-empty hex key and sends the operator, a 1, the key length and the key bytes. Operator 2
     * sends the operator byte alone. Any other operator builds no data and stops at the null
     * check.
     */
    public void setAccountKey(String address, int operator, String accountKey) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        byte[] data = null;
        if (operator == 0) {
            BtsdkUtils.logDebugMessage("SetCommandManager", "setAccountKey, action is none!");
        } else if (operator != 1 || !TextUtils.isEmpty(accountKey)) {
            if (operator == 1) {
                // If hexToBytes turns the key into 2 bytes, data is 5 bytes long: 1, 1, 2 and then
                // the two key bytes. The length byte keeps only the low 8 bits of the key length.
                byte[] keyByte = HexUtils.hexToBytes(accountKey);
                data = new byte[(keyByte.length + 3)];
                data[0] = (byte) operator;
                data[1] = 1;
                data[2] = (byte) keyByte.length;
                System.arraycopy(keyByte, 0, data, 3, keyByte.length);
            } else if (operator == 2) {
                data = new byte[]{(byte) operator};
            }
            if (data == null) {
                BtsdkUtils.logErrorMessage("SetCommandManager", "setAccountKey data is null!");
                return;
            }
            Packet packet = setCommandManager.dataStore.create(address, 1052, data);
            ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        } else {
            BtsdkUtils.logErrorMessage("SetCommandManager", "setAccountKey accountKey is empty!");
        }
    }

    /**
     * Sends command 1051 with type, value and subValue, one byte each and each cut to its low 8
     * bits. Support is looked up with EarCapabilityUtils.CAPABILITY_BASS_ENGINE.
     */
    public void setBassEngineValue(String address, int type, int value, int subValue) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, EarCapabilityUtils.CAPABILITY_BASS_ENGINE)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "setBassEngineValue not be supported. Command " + 1051);
            return;
        }
        byte[] payloads = {(byte) type, (byte) value, (byte) subValue};
        Logger2.debug("SetCommandManager", PreferenceUtils.buildStringBuilder("setBassEngineValue = ", type, " ", value, " ").append(subValue).toString());
        Packet packet = setCommandManager.dataStore.create(address, 1051, payloads);
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
    }

    /**
     * Does not touch the adapter here. It posts message 74 to the core service's handler with arg1
     * set to 1 to enable or 0 to disable and arg2 set to -1, so the work runs later on that
     * handler's thread.
     */
    public void setBluetoothEnabled(boolean enable) {
        HeadsetCoreService headsetCoreService = this.headsetService;
        BtsdkUtils.logDebugMessage("HeadsetCoreService", "setBluetoothEnabled " + enable);
        headsetCoreService.handler.obtainMessage(74, enable ? 1 : 0, -1).sendToTarget();
    }

    /**
     * Sends command 3844 to the address stored inside the info. The payload is the type, the
     * module count and a module byte and a level byte per module, each cut to its low 8 bits. A
     * null info, a null or empty module list, or missing support for the address sends nothing.
     */
    public void setDebugFeatureInfo(DebugFeatureInfo debugFeatureInfo) {
        SessionHolder holder = this.headsetService.sessionHolder;
        if (debugFeatureInfo == null || debugFeatureInfo.getDebugModuleList() == null || debugFeatureInfo.getDebugModuleList().isEmpty()) {
            BtsdkUtils.logErrorMessage("DebugCommandManager", "setDebugFeatureInfo, info is null. " + debugFeatureInfo);
        } else if (!holder.sessionCache.isSupported(debugFeatureInfo.getAddress(), 3844)) {
            BtsdkUtils.logErrorFormattedAddress("DebugCommandManager", "setDebugFeatureInfo, Command is not be supported. Command 3844", debugFeatureInfo.getAddress());
        } else {
            // Two header bytes plus two bytes per module. Three modules give 8 bytes: type, 3,
            // then module and level three times.
            int lengthData = (debugFeatureInfo.getDebugModuleList().size() * 2) + 2;
            boolean hasError = false;
            byte[] data = new byte[lengthData];
            // loc and loc2 are write positions: bytes 0 and 1 hold the type and count, and loc2
            // then points at byte 2, where the first module pair goes. loc3 is the index into the
            // module list.
            int loc = 0 + 1;
            data[0] = (byte) (debugFeatureInfo.getType() & 255);
            int loc2 = loc + 1;
            data[loc] = (byte) (debugFeatureInfo.getDebugModuleList().size() & 255);
            int loc3 = 0;
            while (true) {
                if (loc3 >= debugFeatureInfo.getDebugModuleList().size()) {
                    break;
                }
                DebugModuleInfo debugModuleInfo = debugFeatureInfo.getDebugModuleList().get(loc3);
                // A single null module abandons the whole command even after earlier modules were
                // written, because hasError blocks the send below.
                if (debugModuleInfo == null) {
                    BtsdkUtils.logErrorMessage("DebugCommandManager", "setDebugFeatureInfo Failed when set modules. info: " + debugFeatureInfo);
                    hasError = true;
                    break;
                }
                int loc4 = loc2 + 1;
                data[loc2] = (byte) (debugModuleInfo.getModule() & 255);
                loc2 = loc4 + 1;
                data[loc4] = (byte) (debugModuleInfo.getLevel() & 255);
                loc3++;
            }
            if (!hasError) {
                StringBuilder sb = new StringBuilder();
                sb.append("setDebugFeatureInfo");
                sb.append(" cmd:");
                sb.append(" 0x");
                sb.append(Integer.toHexString(3844));
                sb.append(",");
                sb.append(" data:");
                sb.append(" ");
                sb.append(HexUtils.bytesToHex(data));
                sb.append(",");
                sb.append(" info:");
                sb.append(" ");
                sb.append(debugFeatureInfo);
                BtsdkUtils.logVerbose("DebugCommandManager", sb.toString());
                ((HeadsetCoreService) holder.store).sendPacket(debugFeatureInfo.getAddress(), holder.dataStore.create(debugFeatureInfo.getAddress(), 3844, data));
            }
        }
    }

    /**
     * Sends command 1041 with a count byte followed by each entry's bytes in list order. A null or
     * empty list is logged and nothing is sent.
     */
    public void setEarRestoreDataInfos(String address, List<EarRestoreDataInfo> restoreDataInfos) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1041)) {
            BtsdkUtils.logErrorFormattedAddress("SetCommandManager", "Command is not be supported. Command " + 1041, address);
        } else if (restoreDataInfos != null && restoreDataInfos.size() != 0) {
            Iterator<EarRestoreDataInfo> it = restoreDataInfos.iterator();
            int totalLength = 0;
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                // The first pass sizes the buffer from getDataByteLength and the second copies
                // getDataBytes. Entries of 4 and 6 bytes give an 11-byte payload. An entry whose
                // getDataBytes is null writes nothing, so its share of the allocated buffer stays
                // zero.
                totalLength += it.next().getDataByteLength();
            }
            ByteBuffer buffer = ByteBuffer.allocate(totalLength + 1);
            buffer.put((byte) restoreDataInfos.size());
            Iterator<EarRestoreDataInfo> it2 = restoreDataInfos.iterator();
            while (it2.hasNext()) {
                byte[] bytes = it2.next().getDataBytes();
                if (bytes != null) {
                    buffer.put(bytes);
                }
            }
            Packet packet = setCommandManager.dataStore.create(address, 1041, buffer.array());
            ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        } else {
            BtsdkUtils.logErrorFormattedAddress("SetCommandManager", "restoreDataInfos is null or 0. Command " + 1041, address);
        }
    }

    /**
     * Sends command 1044 with the time byte exactly as given. An empty address, or an address
     * without support, sends nothing.
     */
    public void setBrivoLioRecoveryTime(String address, byte time, CommandCallback commandCallback) {
        if (TextUtils.isEmpty(address)) {
            BtsdkUtils.logDebugMessage("SetManager", "setBrivoLioRecoveryTime: address is empty...");
            return;
        }
        BtsdkUtils.logDebugMessage("SetManager", "setBrivoLioRecoveryTime: type:");
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1044)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "not be supported" + 1044);
            return;
        }
        Packet packet = setCommandManager.dataStore.create(address, 1044, new byte[]{time});
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
    }

    /**
     * Sends command 1059 with the type byte and then 1 or 0 for enable. Support is looked up with
     * EarCapabilityUtils.CAPABILITY_GAME_SOUND.
     */
    public void setGameSoundTypeEnable(String address, int type, boolean enable) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, EarCapabilityUtils.CAPABILITY_GAME_SOUND)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "Command is not be supported. Command " + 1059);
            return;
        }
        Packet packet = setCommandManager.dataStore.create(address, 1059, new byte[]{(byte) type, (byte) (enable ? 1 : 0)});
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logDebugMessage("SetCommandManager", "setGameSoundTypeEnable  complete, type = " + type + " enable:" + enable);
    }

    /**
     * Key functions, set 1025: the count, then per function the device type, button, action and
     * function (KeyFunctionInfo.toBytes), as the key function read 264 reports them (answer
     * 0x8108); CommandTable.FEATURES pairs 1025 with 264.
     */
    public void setKeyFunctions(String address, List<KeyFunctionInfo> keyFunctions) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1025)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "Command is not be supported. Command " + 1025);
            return;
        }
        // One count byte plus 4 bytes per function, the size each toBytes result fills. Two
        // functions make a 9-byte payload.
        ByteBuffer buffer = ByteBuffer.allocate(1 + keyFunctions.size() * 4);
        buffer.put((byte) keyFunctions.size());
        for (KeyFunctionInfo keyFunction : keyFunctions) {
            buffer.put(keyFunction.toBytes());
        }
        Packet packet = setCommandManager.dataStore.create(address, 1025, buffer.array());
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logDebugMessage("SetCommandManager", "setKeyFunctions complete, " + keyFunctions);
    }

    /**
     * Noise reduction switch state, set 1028: type, action, level and the bit mask of the modes,
     * as the noise reduction read 268 reports them (NoiseReductionInfo); CommandTable.FEATURES
     * pairs 1028 with 268, and a successful 1028 is read back with 268 (MelodyEventObserver).
     */
    public void setNoiseReductionInfo(String address, int type, int action, int level, int supportModes) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1028)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "Command is not be supported. Command " + 1028);
            return;
        }
        // Each value is cut to its low 8 bits, so supportModes can carry at most eight mode bits.
        Packet packet = setCommandManager.dataStore.create(address, 1028, new byte[]{(byte) type, (byte) action, (byte) level, (byte) supportModes});
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logDebugMessage("SetCommandManager", "setNoiseReductionInfo complete, modes = " + supportModes);
    }

    /**
     * Custom equalizer, set 1048: the action (1 add, 2 change, 3 delete; EqRepository.setEqInfo's
     * callers) and the equalizer in the layout of one entry of the all-EQ answer 0x8122, which
     * CommandTable.FEATURES pairs with 1048 ({290, 1048}): id, selected, min, max, name length,
     * UTF-8 name, band count, then per band frequency (2 bytes, least significant first) and gain.
     * The list is read again after it (HeadsetCommandService), so the screens show what the earphone keeps.
     */
    public void setCustomEqualizer(String address, int action, EqInfo info) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1048)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "setCustomEqualizer not be supported. Command " + 1048);
            return;
        }
        // A null name, frequency array or gain array becomes an empty array. An EqInfo with none
        // of them still sends its header, with a name length of 0 and a band count of 0.
        byte[] name = info.getName() == null ? new byte[0] : info.getName().getBytes(StandardCharsets.UTF_8);
        int[] frequency = info.getFrequency() == null ? new int[0] : info.getFrequency();
        int[] dbValue = info.getDbValue() == null ? new int[0] : info.getDbValue();
        // Bands beyond the shorter array are dropped: 5 frequencies with 3 gains send 3 bands.
        int bands = Math.min(frequency.length, dbValue.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ByteArrayOutputStream.write(int) keeps only the low 8 bits. A name longer than 255 bytes
        // therefore wraps in its length byte, and a gain of -6 is written as 0xFA.
        out.write(action);
        out.write(info.getEqId());
        out.write(info.getIsSelected());
        out.write(info.getMinValue());
        out.write(info.getMaxValue());
        out.write(name.length);
        out.write(name, 0, name.length);
        // For a 4-byte name and 2 bands the payload is 6 + 4 + 1 + 6 = 17 bytes: six header bytes
        // including the name length, the name, the band count and three bytes per band.
        out.write(bands);
        for (int band = 0; band < bands; band++) {
            // Frequency 1000 (0x03E8) goes out as 0xE8 and then 0x03; any bits above the low 16
            // are lost.
            out.write(frequency[band]);
            out.write(frequency[band] >> 8);
            out.write(dbValue[band]);
        }
        Packet packet = setCommandManager.dataStore.create(address, 1048, out.toByteArray());
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logDebugMessage("SetCommandManager", "setCustomEqualizer complete, action = " + action + ", id = " + info.getEqId());
    }

    /**
     * Feature switch (code 4116), set 1024: the set of CommandTable.FEATURES row 5, which no other
     * code sends. The sender's values (BtsdkUtils.sendFeatureStatus) one byte each in their order:
     * the feature id (as the switch read 269 names it), on (1) or off (0), silent (1) or not (0).
     * After a successful answer the switches are read again (HeadsetCommandService).
     */
    public void setFeatureSwitch(String address, int feature, boolean enable, boolean silent) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1024)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "setFeatureSwitch not be supported. Command " + 1024);
            return;
        }
        // The feature id is cut to its low 8 bits, so an id above 255 is sent as a smaller one.
        Packet packet = setCommandManager.dataStore.create(address, 1024, new byte[]{(byte) feature, (byte) (enable ? 1 : 0), (byte) (silent ? 1 : 0)});
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logDebugMessage("SetCommandManager", "setFeatureSwitch complete, feature = " + feature + " enable:" + enable);
    }

    /**
     * Sends command 1056 with the type byte and then the status byte. Support is looked up with
     * EarCapabilityUtils.CAPABILITY_GAME_SET.
     */
    public void setGameStatus(String address, int type, int status) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, EarCapabilityUtils.CAPABILITY_GAME_SET)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "Command is not be supported. Command " + 1056);
            return;
        }
        Packet packet = setCommandManager.dataStore.create(address, 1056, new byte[]{(byte) type, (byte) status});
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logDebugMessage("SetCommandManager", "setGameStatus  complete, type = " + type + " status:" + status);
    }

    /**
     * Sends command 1058 with one byte, the low 8 bits of type.
     */
    public void setHeadsetSpatialType(String address, int type, CommandCallback commandCallback) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1058)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "setHeadsetSpatialType not be supported. Command " + 1058);
            return;
        }
        byte[] payloads = {(byte) type};
        Logger2.debug("SetCommandManager", "setHeadsetSpatialType = " + type);
        Packet packet = setCommandManager.dataStore.create(address, 1058, payloads);
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
    }

    /**
     * Sends command 1050 with the codec type, the status and the lossless bit depth, one byte each
     * in that order.
     */
    public void setHighAudioCodecType(String address, int highAudioType, int status, int lossLessBitsDepth, CommandCallback commandCallback) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1050)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "Command is not be supported. Command " + 1050);
            return;
        }
        byte[] data = {(byte) highAudioType, (byte) status, (byte) lossLessBitsDepth};
        BtsdkUtils.logDebugRaw("SetCommandManager", "setHighAudioCodecType: " + data[0] + "  " + data[1] + " " + data[2]);
        Packet packet = setCommandManager.dataStore.create(address, 1050, data);
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
    }

    /**
     * Sends command 1043, built from whichever of five Bundle keys are present. A null Bundle
     * returns without a log line, and a Bundle holding none of the keys sends nothing.
     */
    public void setHostTriangleInfo(String address, Bundle params, CommandCallback commandCallback) {
        if (TextUtils.isEmpty(address)) {
            BtsdkUtils.logErrorMessage("SetManager", "setHostTriangleInfo: address is empty...");
            return;
        }
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (params == null) {
            return;
        }
        if (!setCommandManager.sessionCache.isSupported(address, 1043)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "Command is not be supported. Command " + 1043 + ", address = " + Logger2.formatAddress(address));
            return;
        }

        // length counts the flag byte, byte 1 and one byte per present key; the version key's
        // starting value of 3 already includes its own byte. It stays at 2 only when no key is
        // present.
        int length;
        if (params.containsKey("param_host_triangle_version")) {
            length = 3;
        } else {
            length = 2;
        }
        if (params.containsKey("param_host_triangle_is_screen_on")) {
            length++;
        }
        if (params.containsKey("param_host_triangle_is_occupy_manual")) {
            length++;
        }
        if (params.containsKey("param_host_triangle_is_auto_switch_link_opened")) {
            length++;
        }
        if (params.containsKey("param_host_triangle_is_music_active")) {
            length++;
        }
        if (length == 2) {
            return;
        }
        // Byte 0 flags which optional fields follow; the values start at byte 2.
        byte[] payloads = new byte[length];
        // loc is the next free value position. Values follow in fixed bit order (version, screen,
        // occupy, auto switch, music), so each value can be matched to its flag. With version 2
        // and music 1, length is 4, the flags are 1 | 16 = 17, and the payload is 17, 0, 2, 1.
        int loc = 2;
        if (params.containsKey("param_host_triangle_version")) {
            payloads[0] |= 1;
            payloads[2] = (byte) params.getInt("param_host_triangle_version");
            Logger2.debug("SetCommandManager", LogBuilder.of("setHostTriangleInfo PARAM_HOST_TRIANGLE_VERSION:").append(payloads[2]).toString());
            loc = 3;
        }
        if (params.containsKey("param_host_triangle_is_screen_on")) {
            payloads[0] |= 2;
            payloads[loc] = (byte) params.getInt("param_host_triangle_is_screen_on");
            BtsdkUtils.logDebugMessage("SetCommandManager", LogBuilder.of("setHostTriangleInfo PARAM_HOST_TRIANGLE_IS_SCREEN_ON:").append(payloads[loc]).toString());
            loc++;
        }
        if (params.containsKey("param_host_triangle_is_occupy_manual")) {
            payloads[0] |= 4;
            payloads[loc] = (byte) params.getInt("param_host_triangle_is_occupy_manual");
            BtsdkUtils.logDebugMessage("SetCommandManager", LogBuilder.of("setHostTriangleInfo PARAM_HOST_TRIANGLE_IS_OCCUPY_MANUAL:").append(payloads[loc]).toString());
            loc++;
        }
        if (params.containsKey("param_host_triangle_is_auto_switch_link_opened")) {
            payloads[0] |= 8;
            payloads[loc] = (byte) params.getInt("param_host_triangle_is_auto_switch_link_opened");
            BtsdkUtils.logDebugMessage("SetCommandManager", LogBuilder.of("setHostTriangleInfo PARAM_HOST_TRIANGLE_IS_AUTO_SWITCH_LINK_OPENED:").append(payloads[loc]).toString());
            loc++;
        }
        // Music is the last field, so loc is not advanced after it.
        if (params.containsKey("param_host_triangle_is_music_active")) {
            payloads[0] |= 16;
            payloads[loc] = (byte) params.getInt("param_host_triangle_is_music_active");
            Logger2.debug("SetCommandManager", LogBuilder.of("setHostTriangleInfo PARAM_HOST_TRIANGLE_IS_MUSIC_ACTIVE:").append(payloads[loc]).toString());
        }
        payloads[1] = 0;
        Packet packet = setCommandManager.dataStore.create(address, 1043, payloads);
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
    }

    /**
     * Sends command 1060 with the action byte and then the value byte. It logs once before the
     * support check and once after the send.
     */
    public void setRenmeZoAction(String address, int action, int value) {
        HeadsetCoreService coreService = this.headsetService;
        BtsdkUtils.logDebugError("HeadsetCoreService", "m_spp_le.setRenmeZoAction address\uff1a" + address + ", type\uff1a " + action + ", value\uff1a " + value, null);
        SessionHolder setCommandManager = coreService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1060)) {
            BtsdkUtils.logErrorFormattedAddress("SetCommandManager", "setRenmeZoAction Command is not be supported. Command " + 1060, address);
            return;
        }
        Packet packet = setCommandManager.dataStore.create(address, 1060, new byte[]{(byte) action, (byte) value});
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logErrorWithAddress("SetCommandManager", "setRenmeZoAction ok, type: " + action + ", value: " + value, address);
    }

    /**
     * Sends command 1042 with the low 8 bits of mode.
     */
    public void setModeByte(String address, int mode, CommandCallback commandCallback) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1042)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "Command is not be supported. Command " + 1042);
            return;
        }
        Packet packet = setCommandManager.dataStore.create(address, 1042, new byte[]{(byte) mode});
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
    }

    /**
     * Sends command 1032, describing the host device and up to six related devices. An empty
     * address, a null info, missing support, an empty host address, more than six devices, or an
     * address that addressToBytes cannot convert sends nothing.
     */
    public void setRelatedDeviceInfo(String address, RelatedDeviceInfo info, CommandCallback commandCallback) {
        if (TextUtils.isEmpty(address)) {
            BtsdkUtils.logErrorMessage("SetManager", "setRelatedDeviceInfo: address is empty...");
            return;
        } else if (info == null) {
            BtsdkUtils.logErrorMessage("SetManager", "setRelatedDeviceInfo: relatedDeviceInfo is null...");
            return;
        } else {
            SessionHolder setCommandManager = this.headsetService.sessionHolder;
            if (!setCommandManager.sessionCache.isSupported(address, 1032)) {
                BtsdkUtils.logErrorMessage("SetCommandManager", "CMD_SET_RELATED_INFO Command is not be supported. Command " + 1032);
                return;
            }
            String mainAddress = info.getHostAddress();
            if (TextUtils.isEmpty(mainAddress)) {
                BtsdkUtils.logErrorMessage("SetCommandManager", "setRelatedDeviceInfo return, hostAddress is empty");
                return;
            }
            int mainDeivceType = info.getHostType();
            List<RelatedDevice> mateDevices = info.getRelatedDevices();
            if (mateDevices.size() > 6) {
                BtsdkUtils.logErrorMessage("SetCommandManager", "setRelatedDeviceInfo return,related devices overload size:" + mateDevices.size());
                return;
            }
            // 8 header bytes (host type, 6 address bytes, count) plus 8 bytes per device (type, 6
            // address bytes, state). Two devices give 24 bytes, and the six-device limit gives 56.
            byte[] data = new byte[(mateDevices.size() * 8) + 8];
            int loc = 0 + 1;
            data[0] = (byte) mainDeivceType;
            // Each address is copied as 6 bytes from addressToBytes. A null result for the host,
            // or for any related device, ends the method with no packet, even after earlier
            // devices were already written into data.
            byte[] bytes = ByteArrays.addressToBytes(mainAddress);
            if (bytes != null) {
                System.arraycopy(bytes, 0, data, 1, 6);
                int loc2 = loc + 6;
                data[loc2] = (byte) mateDevices.size();
                int loc3 = loc2 + 1;
                for (RelatedDevice mateDevice : mateDevices) {
                    data[loc3] = (byte) mateDevice.getType();
                    int loc4 = loc3 + 1;
                    byte[] mateAddressBytes = ByteArrays.addressToBytes(mateDevice.getAddress());
                    if (mateAddressBytes == null) {
                        BtsdkUtils.logErrorMessage("SetCommandManager", "setRelatedDeviceInfo address error return");
                        return;
                    }
                    System.arraycopy(mateAddressBytes, 0, data, loc4, 6);
                    int loc5 = loc4 + 6;
                    data[loc5] = (byte) mateDevice.getState();
                    loc3 = loc5 + 1;
                }
                Packet packet = setCommandManager.dataStore.create(address, 1032, data);
                ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
                return;
            }
            BtsdkUtils.logErrorMessage("SetCommandManager", "setRelatedDeviceInfo hostAddress error return");
        }
    }

    /**
     * Sends command 1053 with one byte and, like setAccountKey, without asking the session cache
     * whether the address supports it.
     */
    public void setOptionByte(String address, int optionByte) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        byte[] data = {(byte) optionByte};
        Packet packet = setCommandManager.dataStore.create(address, 1053, data);
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
    }

    /**
     * Sends command 1054 with the low 8 bits of type. Support is looked up with
     * EarCapabilityUtils.CAPABILITY_ZENDE_DEX.
     */
    public void setZendeDexType(String address, int type) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        boolean isBoolean = setCommandManager.sessionCache.isSupported(address, EarCapabilityUtils.CAPABILITY_ZENDE_DEX);
        if (!isBoolean) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "setZendeDexType Command is not be supported. Command " + 1054);
            return;
        }
        Packet packet = setCommandManager.dataStore.create(address, 1054, new byte[]{(byte) type});
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logDebugMessage("SetCommandManager", "setZendeDexType  complete, status = " + type);
    }

    /**
     * Sends command 1057 with status and then action, one byte each; the log line calls the action
     * the step.
     */
    public void setSpineRangeDetection(String address, int status, int action) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        boolean isBoolean = setCommandManager.sessionCache.isSupported(address, 1057);
        if (!isBoolean) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "Command is not be supported. Command " + 1057);
            return;
        }
        Packet packet = setCommandManager.dataStore.create(address, 1057, new byte[]{(byte) status, (byte) action});
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logDebugMessage("SetCommandManager", "setSpineRangeDetection  complete, status = " + status + " step = " + action);
    }

    /**
     * Sends command 1047 whose payload is the information's own getData bytes, unchanged. An empty
     * address, null information, missing support or an empty payload sends nothing. Only the name
     * is logged, not the bytes.
     */
    public void setToneCheckInformation(String address, ToneFileVertifyInformation information) {
        if (TextUtils.isEmpty(address) || information == null) {
            BtsdkUtils.logErrorMessage("SetManager", "setToneCheckInformation: address or info is empty...");
            return;
        }
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1047)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "setTone not be supported. Command " + 1047 + ", address = " + Logger2.formatAddress(address));
            return;
        }
        byte[] data = information.getData();
        BtsdkUtils.logDebugMessage("SetCommandManager", LogBuilder.of("setTone information = ").append(information.getName()).toString());
        if (data.length == 0) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "Set tone check information is invalidate.");
            return;
        }
        Packet packet = setCommandManager.dataStore.create(address, 1047, data);
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
    }

    /**
     * Sends command 1040 with the information's getData bytes. Unlike the tone variant, an
     * unsupported address returns without any log line.
     */
    public void setZenModeCheckInformation(String address, ZenModeFileVertifyInformation information) {
        if (TextUtils.isEmpty(address) || information == null) {
            BtsdkUtils.logErrorMessage("SetManager", "setZenModeCheckInformation: address or info is empty...");
            return;
        }
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1040)) {
            return;
        }
        byte[] data = information.getData();
        if (data.length == 0) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "Set zen check information is invalidate.");
            return;
        }
        Packet packet = setCommandManager.dataStore.create(address, 1040, data);
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
    }

    /**
     * Starts a BLE scan, classic discovery or both, chosen by the bits of type, through the shared
     * DeviceScanner, which is also the BLE callback. The type is stored first, so a call that
     * returns early because a scan is running or no adapter exists still replaces config.scanType.
     */
    public void startScan(int type) {
        BtsdkUtils.logDebugMessage("ScanManager", "startScan");
        DeviceScanner scanner = DeviceScanner.Holder.INSTANCE;
        scanner.config.scanType = type;
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null || scanner.isScanning) {
            return;
        }
        // Bit 0 selects a BLE scan, bit 1 a classic discovery.
        if ((scanner.config.scanType & 1) != 0) {
            BtsdkUtils.logDebugMessage("Scanner", "startScan startBleScan");
            BtsdkUtils.logDebugMessage("Scanner", "startBleScan");
            // The BLE path fetches the adapter again and logs its own failures. An exception from
            // startScan is caught, so classic discovery can still start below.
            BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bleAdapter == null) {
                BtsdkUtils.logErrorMessage("Scanner", "startBleScan, bluetoothAdapter is null");
            } else {
                BluetoothLeScanner leScanner = bleAdapter.getBluetoothLeScanner();
                if (leScanner == null) {
                    BtsdkUtils.logErrorMessage("Scanner", "startBleScan, leScanner is null");
                } else {
                    try {
                        ScanConfig config = scanner.config;
                        leScanner.startScan(config.scanFilters, config.scanSettings, scanner);
                    } catch (Exception e) {
                        BtsdkUtils.logException("Scanner", "startBleScan, error: ", e);
                    }
                }
            }
        }
        // Type 3 runs both the BLE branch and this classic branch.
        if ((scanner.config.scanType & 2) != 0) {
            BtsdkUtils.logDebugMessage("Scanner", "startScan startDiscovery");
            defaultAdapter.startDiscovery();
        }
        // Set once both branches have run, whatever their outcome. A second startScan then returns
        // early until stopScan clears the flag.
        scanner.isScanning = true;
    }

    /** Firmware upgrades under way, by address, and the zen files that wait for the end of the upgrade they cancelled. */
    public final ConcurrentHashMap<String, HeadSetUpgradeProcessor> firmwareUpgrades = new ConcurrentHashMap<>();
    /**
     * Entries are written by transferZenModeFile and taken out and run by the upgrade listener's
     * onStateChanged. At most one transfer waits per address, and a later file replaces an earlier
     * one.
     */
    public final ConcurrentHashMap<String, Runnable> transfersAfterUpgrade = new ConcurrentHashMap<>();

    /** An upgrade and a zen file transfer share the 0x03xx commands: a running upgrade is cancelled and the file goes when it has ended. */
    public void transferZenModeFile(String address, File file, ZenModeFileVertifyInformation information) {
        // The runnable is stored before the processor is asked, so it is already there for
        // onStateChanged to take when the upgrade ends. If isAvailable returns false, the entry is
        // removed and the file is sent at once instead.
        HeadSetUpgradeProcessor upgrade = this.firmwareUpgrades.get(address);
        if (upgrade != null) {
            this.transfersAfterUpgrade.put(address, () -> this.zenModeTransferManager.transfer(address, file, information));
            if (upgrade.isAvailable()) {
                return;
            }
            this.transfersAfterUpgrade.remove(address);
        }
        // With no upgrade for the address, the transfer starts directly.
        this.zenModeTransferManager.transfer(address, file, information);
    }

    /**
     * Firmware upgrade (4107): the downloaded file goes to the earphone as one section (type 0; 3 is the zen files').
     * The header names the product and the version is the cloud's, both from the file name the cloud gave
     * (FirmwareRepository.filePattern: product, hardware, version); the upgrade type is the engine's mode (1 = in the
     * background, without the commit). Refused while a zen file transfers.
     */
    public void startFirmwareUpgrade(String address, int type, File file) {
        // The result of createDeviceInfo is cast to the processor type. A null result, or a zen
        // transfer pending for the address, ends the call through the listener: status 18 for the
        // zen case and 1 otherwise.
        HeadSetUpgradeProcessor processor = (HeadSetUpgradeProcessor) ByteArrays.createDeviceInfo(address, this.headsetService);
        boolean zenTransfer = this.zenModeTransferManager.pendingTransfers.containsKey(address);
        if (processor == null || zenTransfer) {
            BtsdkUtils.logErrorWithAddress("HeadsetCommandManager", "startFirmwareUpgrade refused, zen transfer " + zenTransfer + " for ", address);
            this.firmwareUpgradeListener.onStateChanged(address, zenTransfer ? 18 : 1);
            return;
        }
        // putIfAbsent checks and claims the address in one atomic step, so two concurrent calls
        // cannot both start; the second returns without a listener report. Only the listener's
        // onStateChanged removes the entry.
        if (this.firmwareUpgrades.putIfAbsent(address, processor) != null) {
            BtsdkUtils.logErrorWithAddress("HeadsetCommandManager", "startFirmwareUpgrade: an upgrade is running for ", address);
            return;
        }
        // find() looks for the pattern anywhere in the file name. Without a match, both the
        // version and the header's first value are 0.
        java.util.regex.Matcher name = FirmwareRepository.filePattern.matcher(file.getName());
        boolean named = name.find();
        // file.length() is cast to int, so the section sizes are right only for files below 2 GiB.
        int size = (int) file.length();
        // The version group is parsed as a decimal long, cut to int, and written least significant
        // byte first: 258 becomes 02 01 00 00.
        byte[] version = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(named ? (int) Long.parseLong(name.group(3)) : 0).array();
        UpgradeFileInfo.Section section = new UpgradeFileInfo.Section(0, 0, size, size, new byte[0], new byte[0], version, new byte[0], new byte[0]);
        // The product id from DeviceInfoManager goes into the file info next to the header. The
        // header's first value is group 1 read as hex, so "00FF" becomes 255.
        UpgradeFileInfo fileInfo = new UpgradeFileInfo(file, 0, DeviceInfoManager.getInstance().getDeviceInfo(address).getProductId(),
                new UpgradeFileInfo.Header(named ? Integer.parseInt(name.group(1), 16) : 0, 0, 0), Collections.singletonList(section), 0);
        // The upgrade type is set before execute. setFirmwareUpgradeType can change it later, as
        // long as the entry exists.
        processor.setPriority(type);
        // When execute refuses, reporting status 1 through the listener also removes the entry
        // claimed above, so a retry is not blocked.
        if (!processor.execute(Collections.singletonList(fileInfo), this.firmwareUpgradeListener)) {
            this.firmwareUpgradeListener.onStateChanged(address, 1);
        }
    }

    /** Cancel (4105) and the mode of the running upgrade (4106, the upgrade type: 0 the page's, 1 automatic). */
    public void cancelFirmwareUpgrade(String address) {
        // The boolean that isAvailable returns is ignored here; transferZenModeFile relies on the
        // same call's result. With no running upgrade for the address nothing happens.
        HeadSetUpgradeProcessor processor = this.firmwareUpgrades.get(address);
        if (processor != null) {
            processor.isAvailable();
        }
    }

    /**
     * Ignored when no upgrade runs for the address; otherwise the new type replaces the one set at
     * start.
     */
    public void setFirmwareUpgradeType(String address, int type) {
        HeadSetUpgradeProcessor processor = this.firmwareUpgrades.get(address);
        if (processor != null) {
            processor.setPriority(type);
        }
    }

    /** A 0x03xx packet goes to the zen file transfer while one runs for the address, else to its firmware upgrade. */
    public void onTransferPacketReceived(String address, Packet packet) {
        HeadSetUpgradeProcessor upgrade = this.firmwareUpgrades.get(address);
        // A pending zen transfer takes precedence, so while both exist the upgrade gets no
        // packets. When neither exists, the packet still goes to the zen manager.
        if (upgrade != null && !this.zenModeTransferManager.pendingTransfers.containsKey(address)) {
            upgrade.sendPacket(address, packet);
        } else {
            this.zenModeTransferManager.onPacketReceived(address, packet);
        }
    }

    /**
     * The engine's report of an upgrade, as the app reads it (UpgradeStateInfo): the start as event 1048584, the
     * percent as 1048582 and the end as 1048583 with state 1048584 (finished) and the status (0 done, 16 battery too
     * low, 8, 9 or 18 busy). After a good end the versions are read again.
     */
    private final OtaEventListener firmwareUpgradeListener = new OtaEventListener() {
        @Override
        public void onDisconnected(String address) {
            // Publishes the start report with progress 0. Its state field is 1048582, the same
            // state the progress reports use.
            headsetService.sendData(new BluetoothReceiveData<>(1048584, new UpgradeStateInfo(address, 1048582, 0, 0)));
        }

        @Override
        public void onConnected(String address, int progress) {
            // Each call publishes 1048582 with the current percent; nothing is kept in this class.
            headsetService.sendData(new BluetoothReceiveData<>(1048582, new UpgradeStateInfo(address, 1048582, progress, 0)));
        }

        @Override
        public void onStateChanged(String address, int status) {
            // The entry is dropped before anything is published. A listener, or the queued zen
            // transfer started below, then sees no running upgrade, and a new startFirmwareUpgrade
            // is not refused.
            firmwareUpgrades.remove(address);
            // The end always reports 100, whatever the status. Only status 0 triggers the
            // follow-up read through requestPollData.
            headsetService.sendData(new BluetoothReceiveData<>(1048583, new UpgradeStateInfo(address, 1048584, 100, status)));
            if (status == 0) {
                requestPollData(address);
            }
            // A zen transfer queued by transferZenModeFile runs after the end whether the status
            // was good or not, on the thread that delivered this callback.
            Runnable transfer = transfersAfterUpgrade.remove(address);
            if (transfer != null) {
                transfer.run();
            }
        }
    };

    /**
     * Stops the scans named by the bits of type, which also replace the stored scan type, so
     * callers pass the bits of the scans they want stopped. A call while no scan is marked as
     * running only stores the type.
     */
    public void stopScan(int type) {
        BtsdkUtils.logDebugMessage("ScanManager", "stopScan");
        DeviceScanner scanner = DeviceScanner.Holder.INSTANCE;
        scanner.config.scanType = type;
        if (!scanner.isScanning) {
            BtsdkUtils.logDebugMessage("Scanner", "stopScan: !mIsScanning return...");
            return;
        }
        // The scanner's pending scanRunnable is removed from its handler first, so it cannot run
        // after the stop, even when no adapter is found below.
        scanner.handler.removeCallbacks(scanner.scanRunnable);
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            BtsdkUtils.logDebugMessage("Scanner", "stopScan: bluetoothAdapter == null return...");
            return;
        }
        if ((scanner.config.scanType & 1) != 0) {
            BtsdkUtils.logDebugMessage("Scanner", "stopBleScan...");
            BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bleAdapter == null) {
                BtsdkUtils.logErrorMessage("Scanner", "stopBleScan, bluetoothAdapter is null");
            } else {
                BluetoothLeScanner leScanner = bleAdapter.getBluetoothLeScanner();
                if (leScanner == null) {
                    BtsdkUtils.logErrorMessage("Scanner", "stopBleScan: leScanner is null");
                } else {
                    try {
                        // The Android stopScan needs the same callback object that startScan
                        // registered, which is the scanner itself.
                        leScanner.stopScan(scanner);
                    } catch (Exception e) {
                        BtsdkUtils.logException("Scanner", "stopBleScan, error: ", e);
                    }
                }
            }
        }
        if ((scanner.config.scanType & 2) != 0) {
            defaultAdapter.cancelDiscovery();
        }
        // Cleared even if the BLE stop failed, so the next startScan goes ahead.
        scanner.isScanning = false;
    }

    /**
     * The listener is added under the transfer manager's lock, the same lock
     * removeZenModeTransferListener takes, so the two never change the list at the same time.
     */
    public void addZenModeTransferListener(OtaEventListener listener) {
        EarphoneManager earphoneManager = this.zenModeTransferManager;
        BtsdkUtils.logDebugMessage("ZenModeTransferManager", "add ZenMode transfer listener");
        EarphoneManager zenModeSceneFragment = earphoneManager;
        synchronized (zenModeSceneFragment.lock) {
            zenModeSceneFragment.listeners.add(listener);
        }
    }

    /**
     * Sends command 3840 with control, imuid and sample, one byte each. The session holder's
     * pendingCount and attemptCount are reset to 0 only after a packet was sent; an unsupported
     * address leaves them as they are.
     */
    public void switchDebugStatus(String address, int control, int imuid, int sample) {
        SessionHolder holder = this.headsetService.sessionHolder;
        if (!holder.sessionCache.isSupported(address, 3840)) {
            BtsdkUtils.logErrorFormattedAddress("DebugCommandManager", "switchDebugStatus, Command is not be supported. Command 3840", address);
            return;
        }
        Packet packet = holder.dataStore.create(address, 3840, new byte[]{(byte) control, (byte) imuid, (byte) sample});
        ((HeadsetCoreService) holder.store).sendPacket(address, packet);
        holder.pendingCount = 0;
        holder.attemptCount = 0;
    }

    /**
     * Passes the address to the transfer manager's cancelTransfer. An empty address is logged and
     * ignored.
     */
    public void cancelZenModeTransfer(String address) {
        EarphoneManager earphoneManager = this.zenModeTransferManager;
        if (TextUtils.isEmpty(address)) {
            BtsdkUtils.logErrorMessage("ZenModeTransferManager", "cancle ZenMode transfer address is empty");
            return;
        }
        BtsdkUtils.logDebugMessage("ZenModeTransferManager", "cancle ZenMode transfer");
        earphoneManager.cancelTransfer(2, -1, -1, address);
    }

    /**
     * Posts message 73 to the core service's handler, with arg1 set to 1 to connect or 0 to
     * disconnect and the address as obj. With no handler the request is logged and dropped.
     */
    public void directConnectSpp(String address, boolean connect) {
        HeadsetCoreService coreService = this.headsetService;
        if (coreService.handler == null) {
            BtsdkUtils.logErrorFormattedAddress("HeadsetCoreService", "m_spp_le.directConnectSpp: work handler is null, connect\uff1a " + connect, address);
            return;
        }
        BtsdkUtils.logWarnWithAddress("HeadsetCoreService", "m_spp_le.directConnectSpp: MSG_DIRECT_CONNECT_TO_SPP, connect\uff1a " + connect, address);
        coreService.handler.obtainMessage(73, connect ? 1 : 0, -1, address).sendToTarget();
    }

    /**
     * Delegates to the poll manager's requestStatus and adds nothing.
     */
    public void requestPollStatus(String address) {
        this.headsetService.pollCommandManager.requestStatus(address);
    }

    /**
     * Read command 292 with an empty payload. Read commands check support in the poll manager's
     * capabilityCache and build packets with its packetFactory, while set commands use the session
     * holder's sessionCache and dataStore.
     */
    public void requestPollData292(String address) {
        PollCommandManager pollCommandManager = this.headsetService.pollCommandManager;
        if (!pollCommandManager.capabilityCache.isSupported(address, 292)) {
            UnsupportedModifyListener.appendHexAndLog(292, LogBuilder.of("Command is not be support Command "), "PollCommandManager", address);
            return;
        }
        Packet packet = pollCommandManager.packetFactory.create(address, 292, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) pollCommandManager.service).sendPacket(address, packet);
    }

    /**
     * Returns the poll manager's requestRemoteInfo result unchanged.
     */
    public boolean requestPollInfo(String address) {
        return this.headsetService.pollCommandManager.requestRemoteInfo(address);
    }

    /**
     * Read command 281 with an empty payload. An empty address, or missing support, sends nothing.
     */
    public void getEarBudsZenModeInformation(String address) {
        if (TextUtils.isEmpty(address)) {
            BtsdkUtils.logErrorMessage("SetManager", "getEarBudsZenModeInformation: address or info is empty...");
            return;
        }
        PollCommandManager pollCommandManager = this.headsetService.pollCommandManager;
        if (!pollCommandManager.capabilityCache.isSupported(address, 281)) {
            UnsupportedModifyListener.appendHexAndLog(281, LogBuilder.of("Command is not be supporte Command "), "PollCommandManager", address);
            return;
        }
        Packet packet = pollCommandManager.packetFactory.create(address, 281, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) pollCommandManager.service).sendPacket(address, packet);
    }

    /**
     * Read command 286. True means the packet was handed to the core service, not that an answer
     * came; false means only that the address lacks support.
     */
    public boolean getEarScanData(String address) {
        PollCommandManager pollCommandManager = this.headsetService.pollCommandManager;
        if (!pollCommandManager.capabilityCache.isSupported(address, 286)) {
            UnsupportedModifyListener.appendHexAndLog(286, LogBuilder.of("getEarScanData, Command is not be support. cmd: "), "PollCommandManager", address);
            return false;
        }
        Packet packet = pollCommandManager.packetFactory.create(address, 286, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) pollCommandManager.service).sendPacket(address, packet);
        return true;
    }

    /**
     * Read command 287 carrying scan data: a 2-byte length with the least significant byte first,
     * the data, then action as 4 bytes with the most significant byte first. 5 data bytes give 2 +
     * 5 + 4 = 11 bytes. Unlike sendProcessEarScanData, there is no leading action byte.
     */
    public boolean getEarScanFilterData(String address, int action, byte[] earScanData) {
        PollCommandManager pollCommandManager = this.headsetService.pollCommandManager;
        boolean result = pollCommandManager.capabilityCache.isSupported(address, 287);
        if (!result) {
            UnsupportedModifyListener.appendHexAndLog(287, LogBuilder.of("getEarScanFilterData, Command is not be support. cmd: "), "PollCommandManager", address);
        } else if (earScanData == null || earScanData.length == 0) {
            BtsdkUtils.logDebugMessage("PollCommandManager", "getEarScanFilterData, earScanData is null ");
        } else {
            ByteBuffer byteBuffer = ByteBuffer.allocate(earScanData.length + 6);
            // Little-endian order is set only for the length; the data bytes do not depend on
            // order, and big-endian is restored before the int.
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putShort((short) earScanData.length);
            byteBuffer.put(earScanData);
            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            byteBuffer.putInt(action);
            byte[] data = byteBuffer.array();
            Packet packet = pollCommandManager.packetFactory.create(address, 287, data);
            ((HeadsetCoreService) pollCommandManager.service).sendPacket(address, packet);
            return true;
        }
        // False covers both missing support and null or empty data.
        return false;
    }

    /**
     * Returns whatever the poll manager's requestEarToneData returns, with no other work here.
     */
    public boolean isPollCommandActive(String address) {
        return this.headsetService.pollCommandManager.requestEarToneData(address);
    }

    /**
     * Calls the poll manager's requestFeatureSwitchStatus for the address and does nothing else.
     */
    public void stopPolling(String address) {
        this.headsetService.pollCommandManager.requestFeatureSwitchStatus(address);
    }

    /**
     * An empty address stops here; otherwise the read is left to the poll manager's
     * requestBrivoLioRecoveryTime.
     */
    public void getBrivoLioRecoveryTime(String address) {
        if (TextUtils.isEmpty(address)) {
            BtsdkUtils.logDebugMessage("SetManager", "getBrivoLioRecoveryTime: address is empty...");
            return;
        }
        BtsdkUtils.logDebugMessage("SetManager", "getBrivoLioRecoveryTime");
        this.headsetService.pollCommandManager.requestBrivoLioRecoveryTime(address);
    }

    /**
     * Read command 299 with an empty payload; an unsupported address is only logged.
     */
    public void requestPollData299(String address) {
        PollCommandManager pollCommandManager = this.headsetService.pollCommandManager;
        if (!pollCommandManager.capabilityCache.isSupported(address, 299)) {
            UnsupportedModifyListener.appendHexAndLog(299, LogBuilder.of("Command is not be support Command "), "PollCommandManager", address);
            return;
        }
        Packet packet = pollCommandManager.packetFactory.create(address, 299, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) pollCommandManager.service).sendPacket(address, packet);
    }

    /**
     * Read command 278 with the node count, 3 bytes per node and the 4-byte big-endian action; two
     * nodes make 1 + 6 + 4 = 11 bytes. The result reflects support alone: a supported address with
     * a null list returns true and sends nothing.
     */
    public boolean getHearingEnhancementFilterData(String address, int action, List<HearingDetectingInfo> infos) {
        int length = 0;
        PollCommandManager pollCommandManager = this.headsetService.pollCommandManager;
        boolean result = true;
        if (!pollCommandManager.capabilityCache.isSupported(address, 278)) {
            UnsupportedModifyListener.appendHexAndLog(278, LogBuilder.of("getHearingEnhancementFilterData, Command is not be support. cmd: "), "PollCommandManager", address);
            result = false;
        } else {
            if (infos != null) {
                length = infos.size();
            }
            if (infos != null) {
                ByteBuffer byteBuffer = ByteBuffer.allocate((length * 3) + 1 + 4);
                byteBuffer.put((byte) length);
                for (HearingDetectingInfo msg : infos) {
                    byteBuffer.put(msg.getData());
                }
                byteBuffer.putInt(action);
                byte[] data = byteBuffer.array();
                Packet packet = pollCommandManager.packetFactory.create(address, 278, data);
                ((HeadsetCoreService) pollCommandManager.service).sendPacket(address, packet);
            }
        }
        return result;
    }

    /**
     * Returns the poll manager's requestEarbudsConfig result for the address.
     */
    public boolean isPollCommandPending(String address) {
        return this.headsetService.pollCommandManager.requestEarbudsConfig(address);
    }

    /**
     * Forwards pollType to the poll manager's requestKeyFunction; nothing is stored here.
     */
    public void setPollValue(String address, int pollType) {
        this.headsetService.pollCommandManager.requestKeyFunction(address, pollType);
    }

    /**
     * Read command 274, with support looked up via EarCapabilityUtils.CAPABILITY_OBVE_TO. Returns
     * true once the packet is handed over and false when the address lacks support.
     */
    public boolean requestPollData274(String address) {
        boolean result = true;
        PollCommandManager pollCommandManager = this.headsetService.pollCommandManager;
        if (!pollCommandManager.capabilityCache.isSupported(address, EarCapabilityUtils.CAPABILITY_OBVE_TO)) {
            UnsupportedModifyListener.appendHexAndLog(274, LogBuilder.of("Command is not be support Command "), "PollCommandManager", address);
            result = false;
        } else {
            Packet packet = pollCommandManager.packetFactory.create(address, 274, PacketFactory.EMPTY_PAYLOAD);
            ((HeadsetCoreService) pollCommandManager.service).sendPacket(address, packet);
        }
        return result;
    }

    /**
     * Read command 282 with an empty payload and no result; an unsupported address is only logged.
     */
    public void requestPollData282(String address) {
        PollCommandManager pollCommandManager = this.headsetService.pollCommandManager;
        if (!pollCommandManager.capabilityCache.isSupported(address, 282)) {
            UnsupportedModifyListener.appendHexAndLog(282, LogBuilder.of("Command is not be support Command "), "PollCommandManager", address);
            return;
        }
        Packet packet = pollCommandManager.packetFactory.create(address, 282, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) pollCommandManager.service).sendPacket(address, packet);
    }

    /**
     * Read command 295 with an empty payload; an unsupported address is only logged.
     */
    public void getScreenOffBroadcastDelayTime(String address) {
        PollCommandManager pollCommandManager = this.headsetService.pollCommandManager;
        if (!pollCommandManager.capabilityCache.isSupported(address, 295)) {
            UnsupportedModifyListener.appendHexAndLog(295, LogBuilder.of("getScreenOffBroadcastDelayTime Command is not be support Command "), "PollCommandManager", address);
            return;
        }
        Packet packet = pollCommandManager.packetFactory.create(address, 295, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) pollCommandManager.service).sendPacket(address, packet);
    }

    /**
     * Read command 294, asking for the range from beginTime to endTime.
     */
    public void getSpineHistoryData(String address, int beginTime, int endTime, CommandCallback callback) {
        PollCommandManager pollCommandManager = this.headsetService.pollCommandManager;
        if (!pollCommandManager.capabilityCache.isSupported(address, 294)) {
            UnsupportedModifyListener.appendHexAndLog(294, LogBuilder.of("Command is not be support Command "), "PollCommandManager", address);
            return;
        }
        BtsdkUtils.logDebugRaw("PollCommandManager", "getSpineHistoryData " + beginTime + " " + endTime);
        byte[] beginTimeByte = HexUtils.intToBytes(beginTime);
        byte[] endTimeByte = HexUtils.intToBytes(endTime);
        // The payload is the two HexUtils.intToBytes arrays back to back, begin first, so its
        // length is the sum of their two lengths.
        byte[] data = new byte[(beginTimeByte.length + endTimeByte.length)];
        System.arraycopy(beginTimeByte, 0, data, 0, beginTimeByte.length);
        System.arraycopy(endTimeByte, 0, data, beginTimeByte.length, endTimeByte.length);
        Packet packet = pollCommandManager.packetFactory.create(address, 294, data);
        ((HeadsetCoreService) pollCommandManager.service).sendPacket(address, packet);
    }

    /**
     * Publishes cached versions of the box and the left and right buds as event 1048600 on the
     * address's DeviceInfo; nothing is sent to the earphone. When the DeviceInfo is missing and
     * protocolVersion is positive, it is created through addDevice first.
     */
    public void getVersionByAt(String address, int protocolVersion) {
        if (TextUtils.isEmpty(address)) {
            BtsdkUtils.logWarn("HeadsetCoreService", "getVersionByAt address is empty!");
            return;
        }
        ConcurrentHashMap<String, DeviceInfo> deviceMap = DeviceInfoManager.getInstance().deviceInfoMap;
        String str = "";
        // The empty check above has already returned for null, so the lookup key here is the
        // address itself.
        DeviceInfo deviceInfo = deviceMap.get(address == null ? str : address);
        if (deviceInfo == null && protocolVersion > 0) {
            BtsdkUtils.logWarn("HeadsetCoreService", "getVersionByAt deviceInfo is null, addDevice!!");
            DeviceInfoManager.getInstance().addDevice(address, protocolVersion);
            ConcurrentHashMap<String, DeviceInfo> deviceConcurrentHashMap = DeviceInfoManager.getInstance().deviceInfoMap;
            if (address != null) {
                str = address;
            }
            DeviceInfo info = deviceConcurrentHashMap.get(str);
            deviceInfo = info;
        }
        if (deviceInfo == null) {
            BtsdkUtils.logWarn("HeadsetCoreService", "getVersionByAt deviceInfo is null!");
            return;
        }
        // The three values are read from HeadsetVersionPrefs under keys made of the address
        // followed by box_battery, left_battery and right_battery. A missing preferences object or
        // key leaves the value null.
        SharedPreferences preferences = HeadsetVersionPrefs.getPreferences();
        String boxVersion = null;
        if (preferences == null) {
            BtsdkUtils.logErrorMessage("BtHeadsetVersionPreferences", "getHeadsetBoxVersion pref is null!");
        } else {
            boxVersion = preferences.getString(address + "box_battery", null);
        }
        SharedPreferences preferences2 = HeadsetVersionPrefs.getPreferences();
        String leftVersion = null;
        if (preferences2 == null) {
            BtsdkUtils.logErrorMessage("BtHeadsetVersionPreferences", "getHeadsetLeftVersion pref is null!");
        } else {
            leftVersion = preferences2.getString(address + "left_battery", null);
        }
        SharedPreferences preferences3 = HeadsetVersionPrefs.getPreferences();
        String rightVersion = null;
        if (preferences3 == null) {
            BtsdkUtils.logErrorMessage("BtHeadsetVersionPreferences", "getHeadsetRightVersion pref is null!");
        } else {
            rightVersion = preferences3.getString(address + "right_battery", null);
        }
        BtsdkUtils.logDebugMessage("HeadsetCoreService", "getVersionByAt boxVersion = " + boxVersion + ", leftVersion = " + leftVersion + ", rightVersion = " + rightVersion);
        // Only non-empty versions enter the list, tagged 3 for the box, 1 for left and 2 for
        // right, in that order. With none of them, nothing is published and the DeviceInfo keeps
        // its earlier versions.
        ArrayList<VersionInfo> infoList = new ArrayList<>();
        if (!TextUtils.isEmpty(boxVersion)) {
            infoList.add(new VersionInfo(3, 2, boxVersion));
        }
        if (!TextUtils.isEmpty(leftVersion)) {
            infoList.add(new VersionInfo(1, 2, leftVersion));
        }
        if (!TextUtils.isEmpty(rightVersion)) {
            infoList.add(new VersionInfo(2, 2, rightVersion));
        }
        if (infoList.size() == 0) {
            BtsdkUtils.logWarn("HeadsetCoreService", "getVersionByAt infoList.size() is 0!");
        } else {
            deviceInfo.setVersionInfo(infoList);
            HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048600, deviceInfo));
        }
    }

    /**
     * Only reads state. Returns the pending transfer's task.isCancelled(), or false for an empty
     * address or when no transfer is pending.
     */
    public boolean isZenModeTransferCancelled(String address) {
        EarphoneManager earphoneManager = this.zenModeTransferManager;
        if (TextUtils.isEmpty(address)) {
            BtsdkUtils.logErrorMessage("ZenModeTransferManager", "cancle ZenMode transfer address is empty");
            return false;
        }
        BtsdkUtils.logDebugMessage("ZenModeTransferManager", "cancle ZenMode transfer");
        EarphoneManager zenModeSceneFragment = earphoneManager;
        EarphoneManager.PendingTransfer pendingTransfer = zenModeSceneFragment.pendingTransfers.get(address);
        if (pendingTransfer != null) {
            return pendingTransfer.task.isCancelled();
        }
        return false;
    }

    /**
     * Sends command 1037, with a payload layout chosen by category.
     */
    public void processHearingEnhancementDetection(String address, int category, int first, int second, int third) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        BtsdkUtils.logDebugRaw("SetCommandManager", "processHearingEnhancementDetection: " + category + "  " + first + " " + second + " " + third);
        boolean isCheckHerarings = setCommandManager.sessionCache.isSupported(address, 1037);
        if (!isCheckHerarings) {
            BtsdkUtils.logErrorFormattedAddress("SetCommandManager", "Command is not be supported. Command 1037", address);
            return;
        }
        byte[] data = null;
        // Category 3 sends category, first and third, leaving second out: category 3, first 5,
        // second 9 and third 7 give 03 05 07.
        if (category == 3) {
            data = new byte[]{(byte) category, (byte) first, (byte) third};
        } else if (category == 4) {
            ByteBuffer buffer = ByteBuffer.allocate(6);
            buffer.put((byte) category);
            buffer.put((byte) first);
            buffer.putInt(second);
            data = buffer.array();
        } else {
            // Any other category sends just category and first.
            data = new byte[]{(byte) category, (byte) first};
        }
        Packet packet = setCommandManager.dataStore.create(address, 1037, data);
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
    }

    /**
     * A null listener is logged and ignored. Removal takes the same lock as
     * addZenModeTransferListener.
     */
    public void removeZenModeTransferListener(OtaEventListener listener) {
        EarphoneManager earphoneManager = this.zenModeTransferManager;
        if (listener == null) {
            BtsdkUtils.logErrorMessage("ZenModeTransferManager", "ZenMode transfer listener is null");
            return;
        }
        BtsdkUtils.logDebugMessage("ZenModeTransferManager", "remove ZenMode transfer listener");
        EarphoneManager zenModeSceneFragment = earphoneManager;
        synchronized (zenModeSceneFragment.lock) {
            zenModeSceneFragment.listeners.remove(listener);
        }
    }

    /**
     * Calls the poll manager's requestMtu. The upgrade listener calls this after an upgrade that
     * ends with status 0.
     */
    public void requestPollData(String address) {
        this.headsetService.pollCommandManager.requestMtu(address);
    }

    /**
     * Publishes cached battery levels as event 1048589 on the address's DeviceInfo; nothing is
     * sent to the earphone. When the DeviceInfo is missing and protocolVersion is positive, it is
     * created through addDevice first.
     */
    public void requestHeadsetBatteryInfo(String address, int protocolVersion) {
        if (TextUtils.isEmpty(address)) {
            BtsdkUtils.logWarn("HeadsetCoreService", "requestHeadsetBatteryInfo address is empty!");
            return;
        }
        ConcurrentHashMap<String, DeviceInfo> deviceMap = DeviceInfoManager.getInstance().deviceInfoMap;
        String str = "";
        DeviceInfo deviceInfo = deviceMap.get(address == null ? str : address);
        if (deviceInfo == null && protocolVersion > 0) {
            BtsdkUtils.logWarn("HeadsetCoreService", "requestHeadsetBatteryInfo deviceInfo is null, addDevice!!");
            DeviceInfoManager.getInstance().addDevice(address, protocolVersion);
            ConcurrentHashMap<String, DeviceInfo> deviceConcurrentHashMap = DeviceInfoManager.getInstance().deviceInfoMap;
            if (address != null) {
                str = address;
            }
            DeviceInfo info = deviceConcurrentHashMap.get(str);
            deviceInfo = info;
        }
        if (deviceInfo == null) {
            BtsdkUtils.logWarn("HeadsetCoreService", "requestHeadsetBatteryInfo deviceInfo is null!");
            return;
        }
        // Levels come from HeadsetBatteryPrefs under keys made of the address followed by
        // box_battery, left_battery and right_battery. A missing preferences object or key gives
        // 0.
        SharedPreferences preferences = HeadsetBatteryPrefs.getPreferences();
        int boxBattery = 0;
        if (preferences == null) {
            BtsdkUtils.logErrorMessage("BtHeadsetBatteryInfoPreferences", "getBoxBattery pref is null!");
        } else {
            boxBattery = preferences.getInt(address + "box_battery", 0);
        }
        SharedPreferences preferences2 = HeadsetBatteryPrefs.getPreferences();
        int leftBattery = 0;
        if (preferences2 == null) {
            BtsdkUtils.logErrorMessage("BtHeadsetBatteryInfoPreferences", "getLeftBattery pref is null!");
        } else {
            leftBattery = preferences2.getInt(address + "left_battery", 0);
        }
        SharedPreferences preferences3 = HeadsetBatteryPrefs.getPreferences();
        int rightBattery = 0;
        if (preferences3 == null) {
            BtsdkUtils.logErrorMessage("BtHeadsetBatteryInfoPreferences", "getRightBattery pref is null!");
        } else {
            rightBattery = preferences3.getInt(address + "right_battery", 0);
        }
        Logger2.debug("HeadsetCoreService", PreferenceUtils.buildStringBuilder("m_bt_bat.requestHeadsetBatteryInfo, get from cache, boxBattery = ", boxBattery, ", leftBattery = ", leftBattery, ", rightBattery = ").append(rightBattery).toString());
        // Left or right must be above 0; a box level alone is not published. The list always holds
        // three entries, left (1), right (2) and box (3): left 80, right 0 and box 50 publish 80,
        // 0 and 50.
        if (leftBattery > 0 || rightBattery > 0) {
            ArrayList<BatteryInfo> infoList = new ArrayList<>();
            BatteryInfo info1 = new BatteryInfo(1, leftBattery);
            BatteryInfo info2 = new BatteryInfo(2, rightBattery);
            BatteryInfo info3 = new BatteryInfo(3, boxBattery);
            infoList.add(info1);
            infoList.add(info2);
            infoList.add(info3);
            deviceInfo.setBatteryInfo(infoList);
            HeadsetCoreService.Holder.INSTANCE.sendData(new BluetoothReceiveData<>(1048589, deviceInfo));
            return;
        }
        BtsdkUtils.logWarn("HeadsetCoreService", "requestHeadsetBatteryInfo battery is 0!");
    }

    /**
     * Find mode (the find-my-earphone tone, intent 4109), set 1026 with one byte: 1 enter (the
     * earphone plays the tone), 0 leave. The id: one of the 0x04xx sets CommandTable.FEATURES
     * lists (bit 6) that no other code sends.
     */
    public void setFindMode(String address, boolean enable) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1026)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "setFindMode not be supported. Command " + 1026);
            return;
        }
        Packet packet = setCommandManager.dataStore.create(address, 1026, new byte[]{(byte) (enable ? 1 : 0)});
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logDebugMessage("SetCommandManager", "setFindMode complete, enable = " + enable);
    }

    /**
     * Fit detection start (intent 4115), set 1027 with an empty payload (the sender gives only the
     * address); the earphone reports the result as event 4. The id: CommandTable.FEATURES bit 7.
     */
    public void startFitDetection(String address) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1027)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "startFitDetection not be supported. Command " + 1027);
            return;
        }
        // PacketFactory.EMPTY_PAYLOAD is passed, so the packet carries the command id with no data
        // bytes.
        Packet packet = setCommandManager.dataStore.create(address, 1027, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logDebugMessage("SetCommandManager", "startFitDetection complete");
    }

    /**
     * One hearing-test node (the tone to play, intent 4124), set 1029 with the node's 3-byte form:
     * ear (device type), frequency index, dB. The id: CommandTable.FEATURES bit 9.
     */
    public void setHearingDetectingInfo(String address, HearingDetectingInfo info) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1029)) {
            BtsdkUtils.logErrorFormattedAddress("SetCommandManager", "setHearingDetectingInfo Command is not be supported. Command " + 1029, address);
            return;
        }
        // The bytes from getData go out as they are, without a length check here.
        Packet packet = setCommandManager.dataStore.create(address, 1029, info.getData());
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
    }

    /**
     * Spine reminder time (intent 4120), set 1031 with two bytes, type and value, each as its low
     * 8 bits (the protocol's other times, 1044 and the 0x8127 read, are one byte). The id:
     * CommandTable.FEATURES bit 11.
     */
    public void setSpineRelatedTime(String address, int type, int value) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1031)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "setSpineRelatedTime not be supported. Command " + 1031);
            return;
        }
        Packet packet = setCommandManager.dataStore.create(address, 1031, new byte[]{(byte) type, (byte) value});
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logDebugMessage("SetCommandManager", "setSpineRelatedTime complete, type = " + type + ", value = " + value);
    }

    /**
     * Noise action (intent 4130), set 1033 with one byte, the action as its low 8 bits. The id:
     * CommandTable.FEATURES bit 14.
     */
    public void setNoiseAction(String address, int action) {
        SessionHolder setCommandManager = this.headsetService.sessionHolder;
        if (!setCommandManager.sessionCache.isSupported(address, 1033)) {
            BtsdkUtils.logErrorMessage("SetCommandManager", "setNoiseAction not be supported. Command " + 1033);
            return;
        }
        Packet packet = setCommandManager.dataStore.create(address, 1033, new byte[]{(byte) action});
        ((HeadsetCoreService) setCommandManager.store).sendPacket(address, packet);
        BtsdkUtils.logDebugMessage("SetCommandManager", "setNoiseAction complete, action = " + action);
    }
}
