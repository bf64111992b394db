/*
 * Decodes response packets from connected earbuds and builds the request packets that ask for
 * them. dispatchReceived switches on the packet key, checks the leading status byte, parses the
 * rest of the payload and posts the result to the shared Handler, usually as a Pair of device
 * address and parsed value. Request methods first check the shared CapabilityCache for the command
 * id, then build a packet through PacketFactory and send it through the CommandSender. The
 * capability response fills that cache and then fires the batch of follow-up requests, so every
 * later request depends on it having arrived first. Multi-packet frequency data is assembled
 * across calls in the FreqDataCache singleton.
 */
package app.poll;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;


import app.util.BitUtils;

import bluetooth.util.BluetoothUtil;

import btsdk.util.BtsdkUtils;
import common.CommonUtils;

import app.util.ByteArrays;

import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.btsdk.protocol.commands.BassEngineInfo;
import com.oplus.melody.btsdk.protocol.commands.CurrentNoiseModeInfo;
import com.oplus.melody.btsdk.protocol.commands.EarRestoreDataInfo;
import com.oplus.melody.btsdk.protocol.commands.EarScanResult;
import com.oplus.melody.btsdk.protocol.commands.EqualizerModeInfo;
import com.oplus.melody.btsdk.protocol.commands.GameSoundInfo;
import com.oplus.melody.btsdk.protocol.commands.IntelligentNoiseModeInfo;
import com.oplus.melody.btsdk.protocol.commands.KeyFunctionInfo;
import com.oplus.melody.btsdk.protocol.commands.NoiseReductionInfo;
import com.oplus.melody.btsdk.protocol.commands.PersonalizedNoiseReductionResultExist;
import com.oplus.melody.btsdk.protocol.commands.StatusInfo;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.FreqPacket;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.HearingDetectingInfo;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.HearingEnhancementInfo;
import com.oplus.melody.btsdk.protocol.commands.multiconnect.MultiConnectInformations;
import com.oplus.melody.btsdk.protocol.commands.tone.EarTone;
import com.oplus.melody.btsdk.protocol.commands.triangle.TriangleInfo;
import com.oplus.melody.btsdk.protocol.commands.zenmode.ZenModeFileInformation;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;

import diagnosis.ProductConfig;

import codec.HexUtils;

import freq.FreqDataCache;

import app.command.CapabilityCache;
import app.command.CommandSender;


import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import logging.LogBuilder;

import ota.device.DeviceInfo2;

import protocol.packet.CommandTable;
import protocol.packet.Packet;
import protocol.packet.PacketFactory;

import app.preference.UnsupportedModifyListener;

import app.support.SupportConfigManager;

import util.AppContext;
import util.DeviceCheck;
import util.EarphoneUtils;
import util.Logger2;

/**
 * Holds no per-device state of its own: device data lives in the CapabilityCache and FreqDataCache
 * singletons, and results leave only as Handler messages.
 */
public final class PollCommandManager {
    /**
     * Receives every decoded result. Message.what tells the receiver which kind of result it is.
     * obj is either a Pair of address and value or the address alone, with an int result in arg1.
     */
    public final Handler handler;
    public final PacketFactory packetFactory;
    /**
     * Declared as a CommandSender, but every send casts it to HeadsetCoreService. Any other
     * CommandSender implementation would throw ClassCastException on the first request.
     */
    public final CommandSender service;
    /**
     * Maps a device address to the set of supported command ids. The capability response writes
     * it, and every request method reads it before sending.
     */
    public final CapabilityCache capabilityCache;

    /**
     * PacketFactory and CapabilityCache come from their singletons, so every instance of this
     * class shares the same capability data.
     */
    public PollCommandManager(CommandSender commandSender, Handler handler) {
        this.service = commandSender;
        this.handler = handler;
        this.packetFactory = PacketFactory.getInstance();
        this.capabilityCache = CapabilityCache.getInstance();
    }

    /**
     * Collects one fragment of frequency data and posts message 48 once all fragments for this
     * address and packet key have arrived. Layout after the status byte: 4-byte uid, 1-byte flag,
     * 2-byte sampling frequency, 2-byte total count, 1-byte index, then 4-byte floats. The fixed
     * header is 11 bytes, so a payload longer than 1 but shorter than 11 underflows the ByteBuffer
     * and ends in the catch block.
     */
    public final void handleEarScanFilterData(String mac, Packet data) {
        byte[] value = data.payload;
        // A non-zero status byte drops the packet and leaves any partial packet in the cache
        // untouched.
        int status = BtsdkUtils.parseByteAt(0, value);
        if (status != 0) {
            Logger2.log(6, "PollCommandManager", "handleRecvEarScanFilterData, Status is failed. status = " + status);
            return;
        }
        if (value.length <= 1) {
            BtsdkUtils.logErrorMessage("PollCommandManager", "handleRecvEarScanFilterData, The length of data is not valid.");
            return;
        }
        FreqDataCache cache = FreqDataCache.getInstance();
        ArrayList<FreqPacket> completedPackets = new ArrayList<>();
        // With an empty address nothing is parsed and completedPackets stays empty, so no message
        // is posted.
        if (!TextUtils.isEmpty(mac)) {
            int key = data.key;
            // Partial packets are keyed by address and packet key together, so fragments from
            // different devices or different commands are kept apart.
            String mapKey = FreqPacket.getMapKey(mac, key);
            FreqPacket freqPacket = cache.earphoneFreqMap.get(mapKey);
            if (freqPacket == null) {
                freqPacket = new FreqPacket();
            }
            freqPacket.setAddress(mac);
            try {
                // ByteBuffer reads big-endian by default, so the uid is the four bytes after the
                // status in big-endian order.
                ByteBuffer buffer = ByteBuffer.wrap(value);
                buffer.position(1);
                int uid = buffer.getInt();
                byte flag = buffer.get();
                byte[] frequencyBytes = new byte[2];
                buffer.get(frequencyBytes);
                int samplingFrequency = ByteArrays.readInt(frequencyBytes, 0, 2, true);
                byte[] totalBytes = new byte[2];
                buffer.get(totalBytes);
                int totalNum = ByteArrays.readInt(totalBytes, 0, 2, true);
                byte index = buffer.get();
                ArrayList<Float> values = new ArrayList<>();
                // Only bytes after the 11-byte header are treated as float samples.
                if (buffer.hasRemaining()) {
                    int remaining = buffer.remaining();
                    byte[] rest = new byte[remaining];
                    buffer.get(rest, 0, remaining);
                    // Remaining payload is a sequence of 4-byte floats
                    for (int i = 0; i <= remaining - 4; i += 4) {
                        byte[] floatBytes = new byte[4];
                        System.arraycopy(rest, i, floatBytes, 0, 4);
                        // Each 4-byte group is passed through FreqDataCache.reverseBytes before
                        // the big-endian getFloat read.
                        values.add(Float.valueOf(ByteBuffer.wrap(FreqDataCache.reverseBytes(floatBytes)).getFloat()));
                    }
                }
                // These header fields are overwritten by every fragment, so the values from the
                // latest fragment are the ones kept.
                freqPacket.setTotalNum(totalNum);
                freqPacket.setSamplingFrequency(samplingFrequency);
                freqPacket.setKey(key);
                freqPacket.setUid(uid);
                freqPacket.addPacket(mac, index, flag, values);
                // A total of exactly 384 marks type 1; any other total marks type 2.
                freqPacket.setType(totalNum == 384 ? 1 : 2);
                // A completed packet moves to finishedFreqMap, keyed by address alone, which
                // replaces any earlier finished packet for that device. It also leaves the partial
                // map, so the next fragment with the same key starts a fresh FreqPacket.
                if (freqPacket.isComplete()) {
                    cache.finishedFreqMap.put(mac, freqPacket);
                    cache.earphoneFreqMap.remove(mapKey);
                    completedPackets.add(freqPacket);
                } else {
                    // An incomplete packet is stored back so the next fragment with the same
                    // address and key continues it.
                    cache.earphoneFreqMap.put(mapKey, freqPacket);
                }
            } catch (Exception e) {
                LogBuilder.logException("onReceiveHearingProtectionFreqPacket throws Exception:", e, "FreqDataCache");
            }
        }
        if (!completedPackets.isEmpty()) {
            this.handler.obtainMessage(48, new Pair(mac, completedPackets)).sendToTarget();
        }
    }

    /**
     * Forwards the byte after the status as message 70. The byte is signed, so 0xFF arrives as
     * Integer -1.
     */
    public final void handleRecvHeadSetSpatialType(String mac, Packet data) {
        byte[] value = data.payload;
        int status = BtsdkUtils.parseByteAt(0, value);
        if (status != 0) {
            Logger2.log(6, "PollCommandManager", "Status is failed when receive remote spine calibrated state command. status = " + status);
        } else if (value.length <= 1) {
            BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive Earbuds colorID.");
        } else {
            byte type = value[1];
            BtsdkUtils.logDebugRaw("PollCommandManager", "handleRecvHeadSetSpatialType type = " + ((int) type));
            this.handler.obtainMessage(70, Pair.create(mac, Integer.valueOf(type))).sendToTarget();
        }
    }

    /**
     * Every case reads the status at payload offset 0 and logs and drops the packet when it is
     * non-zero. Most cases also require more than the status byte. Successful results go out as
     * Handler messages, and no value is returned to the caller.
     */
    public void dispatchReceived(String mac, Packet data) {
        byte[] value = data.payload;
        switch (data.key) {
            // Capability bitmap: each bit of the payload after the status selects one entry of
            // CommandTable.FEATURES, whose ids are added to the device's feature set.
            case 33024:
                // Stays false on an error status or a too-short payload. That routes the flow to a
                // new capability request instead of the follow-up batch.
                boolean needSendVendorId = false;
                int error = BtsdkUtils.parseByteAt(0, value);
                if (error != 0) {
                    Logger2.logError("PollCommandManager", "Get capability error code " + error, null);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive remote capability.");
                } else {
                    HashSet<Integer> featureSet = new HashSet<>();
                    int length = value.length;
                    int commandSize = CommandTable.FEATURES.length;
                    int bitIndex = 0;
                    int offset = 0;
                    // Each bit of the capability bitmap enables the features of one command table entry
                    for (int featureIndex = 0; featureIndex < Math.min((length - 1) * 8, commandSize); featureIndex++) {
                        int bytePos = offset + 1;
                        if ((value[bytePos] & 0xFF & (1 << bitIndex)) != 0) {
                            for (int feature : CommandTable.FEATURES[featureIndex]) {
                                if (Logger2.debug) {
                                    BtsdkUtils.logDebugMessage("PollCommandManager", "handleRecvRemoteCapability support feature: 0x" + Integer.toHexString(feature));
                                }
                                featureSet.add(feature);
                            }
                        }
                        bitIndex++;
                        // After 8 bits, offset advances by one so that bytePos moves to the next
                        // bitmap byte.
                        if (bitIndex == 8) {
                            bitIndex = 0;
                            offset = bytePos;
                        }
                    }
                    // put replaces the device's whole set. Ids missing from the new bitmap are
                    // dropped rather than merged with the previous set.
                    HashSet<Integer> previous = this.capabilityCache.capabilities.put(mac, featureSet);
                    if (Logger2.debug) {
                        if (previous != null) {
                            BtsdkUtils.logDebugWithAddress("PollCommandManager", "handleRecvRemoteCapability Device , Previous " + BtsdkUtils.formatSet(previous), mac);
                        }
                        BtsdkUtils.logDebugWithAddress("PollCommandManager", "handleRecvRemoteCapability Device, New " + BtsdkUtils.formatSet(featureSet), mac);
                    }
                    if (Logger2.debug) {
                        BtsdkUtils.logDebugMessage("PollCommandManager", "handleRecvRemoteCapability notify multi connect device support " + this.capabilityCache.isSupported(mac, EarCapabilityUtils.CAPABILITY_OBVE_TO));
                    }
                    // Each of these five messages carries 1 or 0 in arg1 for one capability id and
                    // the address in obj. They are posted before message 7 and before any
                    // follow-up request.
                    this.handler.obtainMessage(37, this.capabilityCache.isSupported(mac, EarCapabilityUtils.CAPABILITY_OBVE_TO) ? 1 : 0, -1, mac).sendToTarget();
                    this.handler.obtainMessage(40, this.capabilityCache.isSupported(mac, 1032) ? 1 : 0, -1, mac).sendToTarget();
                    this.handler.obtainMessage(55, this.capabilityCache.isSupported(mac, 1048) ? 1 : 0, -1, mac).sendToTarget();
                    this.handler.obtainMessage(58, this.capabilityCache.isSupported(mac, 1052) ? 1 : 0, -1, mac).sendToTarget();
                    this.handler.obtainMessage(60, this.capabilityCache.isSupported(mac, 284) ? 1 : 0, -1, mac).sendToTarget();
                    needSendVendorId = true;
                }
                // On failure, the capability request is sent again. requestCapability itself sends
                // only when the cache already lists id 256 for this address.
                if (!needSendVendorId) {
                    requestCapability(mac);
                    return;
                }
                // Message 7 is posted first, then the requests go out in call order. Each request
                // is checked against the set just stored, so unsupported ones are skipped with a
                // log.
                this.handler.obtainMessage(7, mac).sendToTarget();
                requestStatus(mac);
                requestMtu(mac);
                requestVendorId(mac);
                requestKeyFunction(mac, 264);
                // Remote info is not requested while BluetoothUtil.isRenmeZoOpen reports true for
                // this address.
                if (!BluetoothUtil.isRenmeZoOpen(mac)) {
                    requestRemoteInfo(mac);
                }
                requestFeatureDetail(mac);
                requestFeatureSupport(mac);
                requestAdvancedFeatures(mac);
                requestFeatureStatus(mac);
                requestNoiseModeStatus(mac);
                requestBrivoLioRecoveryTime(mac);
                requestFeatureSwitchStatus(mac);
                requestEarToneData(mac);
                requestEarbudsConfig(mac);
                // Asks for restore data with the single id 1, so the request payload is {1, 1}.
                requestEarRestoreData(mac, new byte[]{1});
                requestAccountKey(mac);
                requestRemoteConfig(mac);
                requestSettings(mac);
                requestDeviceSetting(mac);
                setDeviceBuildModel(mac, Build.MODEL);
                return;
            // Requires exactly 3 bytes: the status plus a 2-byte value. The value goes out in arg1
            // of message 14.
            case 33025:
                int error2 = BtsdkUtils.parseByteAt(0, value);
                if (error2 != 0) {
                    Logger2.log(6, "PollCommandManager", "Get remote MTU failed. error code " + error2);
                } else if (value.length != 3) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length is not valid when receive remote MTU.");
                } else {
                    int mtu = ByteArrays.readInt(value, 1, 2, true);
                    BtsdkUtils.logDebugWithAddress("PollCommandManager", "Received, mtu " + mtu, mac);
                    this.handler.obtainMessage(14, mtu, -1, mac).sendToTarget();
                }
                return;
            // The vendor id is only logged. No message is posted for it.
            case 33026:
                int error3 = BtsdkUtils.parseByteAt(0, value);
                if (error3 != 0) {
                    Logger2.log(6, "PollCommandManager", "Get remote Vendor ID failed. error code " + error3);
                } else if (value.length != 3) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length is not valid when receive remote vendor id.");
                } else {
                    int vendorId = ByteArrays.readInt(value, 1, 2, true);
                    BtsdkUtils.logDebugMessage("PollCommandManager", "Receive vendor id = " + Integer.toHexString(vendorId));
                }
                return;
            // Requires exactly 4 bytes: the status plus a 3-byte product id, which is passed
            // through ProductIdMapper.mapDeviceCode.
            case 33027:
                int error4 = BtsdkUtils.parseByteAt(0, value);
                if (error4 != 0) {
                    Logger2.log(6, "PollCommandManager", "Get remote product ID failed. error code " + error4);
                } else if (value.length != 4) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length is not valid when receive remote product id.");
                } else {
                    int productId = ByteArrays.readInt(value, 1, 3, true);
                    int productId2 = app.scan.ProductIdMapper.mapDeviceCode(productId);
                    // Message 22 always carries the mapped id, not the raw one.
                    this.handler.obtainMessage(22, productId2, -1, mac).sendToTarget();
                    // When mapping changed the id, message 17 is also posted, the same message the
                    // colour-id response uses. Its arg1 is the raw id's low byte plus one; for
                    // example, a raw id ending in 0x02 gives arg1 = 3.
                    if (productId2 != productId) {
                        this.handler.obtainMessage(17, (productId & 0xFF) + 1, -1, mac).sendToTarget();
                    }
                }
                return;
            case 33028:
                int error5 = BtsdkUtils.parseByteAt(0, value);
                if (error5 != 0) {
                    Logger2.log(6, "PollCommandManager", "Get remote protocol version failed. error code " + error5);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive protocol version.");
                } else {
                    new String(value, 1, value.length - 1, Charset.defaultCharset());
                }
                return;
            // The version list is parsed from offset 1. A null parse result logs the whole payload
            // in hex and posts nothing.
            case 33029:
                int error6 = BtsdkUtils.parseByteAt(0, value);
                if (error6 != 0) {
                    Logger2.log(6, "PollCommandManager", "Status is failed when receive remote version command. status = " + error6);
                    return;
                }
                List versionInfoList = CommonUtils.parseVersionInfoList(value, 1);
                if (versionInfoList == null) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "handleRecvRemoteVersion " + HexUtils.toHex(value));
                    return;
                }
                this.handler.obtainMessage(9, Pair.create(mac, versionInfoList)).sendToTarget();
                return;
            // Battery entries are parsed from offset 1. A null parse result drops the packet, and
            // a non-null list goes out as message 10.
            case 33030:
                int error7 = BtsdkUtils.parseByteAt(0, value);
                if (error7 != 0) {
                    Logger2.log(6, "PollCommandManager", "Status is not success when receive battery level." + error7);
                    return;
                }
                List batteryInfoList = CommonUtils.parseBatteryInfoList(1, value);
                if (batteryInfoList == null) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "Error when parse battery information from the packet.");
                    return;
                }
                if (Logger2.debug) {
                    BtsdkUtils.logDebugWithAddress("PollCommandManager", "m_bt_bat.handleRecvBatteryLevel " + batteryInfoList, mac);
                }
                this.handler.obtainMessage(10, Pair.create(mac, batteryInfoList)).sendToTarget();
                return;
            // Upgrade info: a count byte at offset 1 followed by count entries of 2 bytes each,
            // starting at offset 2.
            case 33031:
                int error8 = BtsdkUtils.parseByteAt(0, value);
                if (error8 != 0) {
                    Logger2.log(6, "PollCommandManager", "Status is not success when receive upgrade capability. status " + error8);
                    return;
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length is not valid when receive upgrade capability.");
                    return;
                } else {
                    int upgradeCount = value[1] & 0xFF;
                    // A count of zero, or a payload shorter than 2 + 2×count, is rejected. For
                    // example, a count of 3 needs at least 8 bytes, with entries at offsets 2, 4
                    // and 6.
                    if (upgradeCount == 0 || value.length < (upgradeCount * 2) + 2) {
                        StringBuilder message = new StringBuilder();
                        message.append("Length is not valid when receive upgrade capability. data length = ");
                        message.append(value.length);
                        message.append(", number = ");
                        message.append(upgradeCount);
                        BtsdkUtils.logErrorMessage("PollCommandManager", message.toString());
                        return;
                    }
                    ArrayList upgradeInfoList = new ArrayList(upgradeCount);
                    int infoOffset = 2;
                    // Each DeviceInfo2 is built from the payload at its own offset, which steps by
                    // 2 per entry.
                    for (int i = 0; i < upgradeCount; i++) {
                        upgradeInfoList.add(new DeviceInfo2(infoOffset, value));
                        infoOffset += 2;
                    }
                    BtsdkUtils.logDebugMessage("PollCommandManager", "Receive upgrade information. ");
                    Iterator iterator = upgradeInfoList.iterator();
                    while (iterator.hasNext()) {
                        BtsdkUtils.logDebugMessage("PollCommandManager", "info " + ((DeviceInfo2) iterator.next()));
                    }
                    this.handler.obtainMessage(13, Pair.create(mac, upgradeInfoList)).sendToTarget();
                    return;
                }
            // Key functions: a count byte at offset 1 followed by 4-byte entries starting at
            // offset 2.
            case 33032:
                if (BtsdkUtils.parseByteAt(0, value) != 0) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The status failed when receive function key.");
                    return;
                }
                if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length is not valid when receive function key");
                    return;
                }
                int keyCount = value[1] & 0xFF;
                // For example, a count of 2 needs at least 10 bytes, with entries at offsets 2 and
                // 6. A zero count or a short payload is only logged at debug level and nothing is
                // posted.
                if (value.length >= (keyCount * 4) + 2 && keyCount != 0) {
                    ArrayList keyFunctionList = new ArrayList(keyCount);
                    int keyOffset = 2;
                    for (int i = 0; i < keyCount; i++) {
                        keyFunctionList.add(new KeyFunctionInfo(keyOffset, value));
                        keyOffset += 4;
                    }
                    if (Logger2.debug) {
                        BtsdkUtils.logDebugMessage("PollCommandManager", "Receive key function: " + keyFunctionList);
                    }
                    this.handler.obtainMessage(11, Pair.create(mac, keyFunctionList)).sendToTarget();
                } else {
                    Logger2.debug("PollCommandManager", new StringBuilder().append("Length not valid when receive key function. number = ").append(keyCount).append(", length = ").append(value.length).toString());
                }
                return;
            // Earbud status entries are parsed from offset 1. A null list drops the packet.
            case 33033:
                int error9 = BtsdkUtils.parseByteAt(0, value);
                if (error9 != 0) {
                    Logger2.log(6, "PollCommandManager", "handleRecvEarBudsStatus The status is not success when receive ear in buds command. " + error9);
                    return;
                }
                List<StatusInfo> statusInfoList = CommonUtils.parseStatusInfoList(1, value);
                if (statusInfoList == null) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "handleRecvEarBudsStatus Error, when receive ear buds status.");
                    return;
                }
                if (Logger2.debug) {
                    BtsdkUtils.logDebugWithAddress("PollCommandManager", "handleRecvEarBudsStatus Receive earbuds status: " + statusInfoList, mac);
                }
                // Looks for an entry of device type 3. The search stops at the first match.
                boolean hasStatus = !statusInfoList.isEmpty();
                boolean hasBoxStatus = false;
                if (hasStatus) {
                    Iterator<StatusInfo> iterator = statusInfoList.iterator();
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        } else if (iterator.next().getDeviceType() == 3) {
                            hasBoxStatus = true;
                            break;
                        }
                    }
                }
                // When no type-3 entry is present, a default one with its cover marked not closed
                // is appended. Receivers of message 12 therefore always find a type-3 entry.
                if (!hasBoxStatus) {
                    BtsdkUtils.logDebugMessage("PollCommandManager", "handleRecvEarBudsStatus not contain box status, add def box status.");
                    StatusInfo statusInfo = new StatusInfo();
                    statusInfo.setDeviceType(3);
                    statusInfo.setBoxCoverClosed(false);
                    statusInfoList.add(statusInfo);
                }
                Message obtainMessage = this.handler.obtainMessage(12, Pair.create(mac, statusInfoList));
                // arg1 carries the response key, so the receiver can tell where the status list
                // came from.
                obtainMessage.arg1 = 33033;
                obtainMessage.sendToTarget();
                return;
            case 33035:
                int error10 = BtsdkUtils.parseByteAt(0, value);
                if (error10 != 0) {
                    Logger2.log(6, "PollCommandManager", "handleRecvEarBudsColorID Status is failed when receive Earbuds colorID command. status = " + error10);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "handleRecvEarBudsColorID The length of data is 1, not valid when receive Earbuds colorID.");
                } else {
                    int colorId = ByteArrays.readInt(value, 1, 1, false);
                    BtsdkUtils.logDebugMessage("PollCommandManager", "handleRecvEarBudsColorID Receive color id = " + Integer.toHexString(colorId));
                    this.handler.obtainMessage(17, colorId, -1, mac).sendToTarget();
                }
                return;
            // The byte after the status selects how the rest is parsed and which message carries
            // it. Any value other than 1 to 4 is ignored silently.
            case 33036:
                int error11 = BtsdkUtils.parseByteAt(0, value);
                if (error11 != 0) {
                    Logger2.log(6, "PollCommandManager", "Status is failed when receive remote Earbuds noise reduction mode command. status = " + error11);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive Earbuds noise reduction mode.");
                } else {
                    ByteBuffer wrap = ByteBuffer.wrap(value);
                    wrap.position(1);
                    byte mode = wrap.get();
                    if (mode == 2) {
                        // Modes 2 and 3 both parse NoiseReductionInfo from offset 1, which
                        // includes the mode byte. They differ only in the message posted: 20 for
                        // mode 2, 31 for mode 3.
                        NoiseReductionInfo noiseReductionInfo = new NoiseReductionInfo(1, value);
                        if (Logger2.debug) {
                            BtsdkUtils.logDebugMessage("PollCommandManager", "Receive Earbuds noise reduction data = " + noiseReductionInfo);
                        }
                        this.handler.obtainMessage(20, Pair.create(mac, noiseReductionInfo)).sendToTarget();
                    } else if (mode == 1) {
                        // Modes 1 and 4 parse from offset 2, just past the mode byte.
                        CurrentNoiseModeInfo currentNoiseModeInfo = new CurrentNoiseModeInfo(2, value);
                        if (Logger2.debug) {
                            BtsdkUtils.logDebugMessage("PollCommandManager", "Receive current Earbuds noise reduction data = " + currentNoiseModeInfo);
                        }
                        this.handler.obtainMessage(23, Pair.create(mac, currentNoiseModeInfo)).sendToTarget();
                    } else if (mode == 3) {
                        NoiseReductionInfo noiseReductionInfo2 = new NoiseReductionInfo(1, value);
                        if (Logger2.debug) {
                            BtsdkUtils.logDebugMessage("PollCommandManager", "Receive Earbuds support noise reduction data = " + noiseReductionInfo2);
                        }
                        this.handler.obtainMessage(31, Pair.create(mac, noiseReductionInfo2)).sendToTarget();
                    } else if (mode == 4) {
                        IntelligentNoiseModeInfo intelligentNoiseModeInfo = new IntelligentNoiseModeInfo(2, value);
                        if (Logger2.debug) {
                            BtsdkUtils.logDebugMessage("PollCommandManager", "Receive intelligent Earbuds noise reduction data = " + intelligentNoiseModeInfo);
                        }
                        this.handler.obtainMessage(44, Pair.create(mac, intelligentNoiseModeInfo)).sendToTarget();
                    }
                }
                return;
            case 33037:
                BtsdkUtils.logDebugMessage("PollCommandManager", "handleRecvFeatureSwitchStatus");
                int error12 = BtsdkUtils.parseByteAt(0, value);
                if (error12 != 0) {
                    Logger2.log(6, "PollCommandManager", "Status is failed when receive remote Earbuds feature switch status command. status = " + error12);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive Earbuds feature switch status.");
                } else {
                    // Feature switch entries are parsed from offset 1. A null result is logged and
                    // nothing is posted.
                    List featureSwitchInfoList = CommonUtils.parseFeatureSwitchInfoList(1, value);
                    if (featureSwitchInfoList == null) {
                        BtsdkUtils.logErrorMessage("PollCommandManager", "Error when parse feature switch status information from the packet.");
                    } else {
                        if (Logger2.debug) {
                            BtsdkUtils.logDebugWithAddress("PollCommandManager", "handleRecvFeatureSwitchStatus. featureStatusList = " + featureSwitchInfoList, mac);
                        }
                        this.handler.obtainMessage(18, Pair.create(mac, featureSwitchInfoList)).sendToTarget();
                    }
                }
                return;
            case 33039:
                int error13 = BtsdkUtils.parseByteAt(0, value);
                if (error13 != 0) {
                    Logger2.log(6, "PollCommandManager", "Status is failed when receive equalizer mode command. status = " + error13);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive equalizer mode command.");
                } else {
                    // The equalizer data is parsed from offset 1 and forwarded without further
                    // checks as message 24.
                    EqualizerModeInfo equalizerModeInfo = new EqualizerModeInfo(1, value);
                    this.handler.obtainMessage(24, Pair.create(mac, equalizerModeInfo)).sendToTarget();
                }
                return;
            case 33042:
                int error14 = BtsdkUtils.parseByteAt(0, value);
                if (error14 != 0) {
                    Logger2.log(6, "PollCommandManager", "The status is not success when receive ear in buds commadn. " + error14);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive multiply connection info.");
                } else {
                    // The parser receives the address, and message 34 carries only the parsed
                    // object, not a Pair. Receivers must take the address from inside that object.
                    MultiConnectInformations obveToInformations = CommonUtils.parseObveToInformations(mac, 1, value);
                    if (obveToInformations == null) {
                        BtsdkUtils.logErrorMessage("PollCommandManager", "parse connectState error, value is null");
                        return;
                    }
                    this.handler.obtainMessage(34, obveToInformations).sendToTarget();
                }
                return;
            case 33044:
                int error16 = BtsdkUtils.parseByteAt(0, value);
                if (error16 != 0) {
                    Logger2.log(6, "PollCommandManager", "Status is failed when receive codec type command. status = " + error16);
                } else if (value.length <= 0) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive Earbuds feature switch status.");
                } else {
                    byte codecType;
                    // A payload holding only the status gives codecType -1.
                    if (value.length <= 1) {
                        BtsdkUtils.logErrorMessage("CommandUtil", "The length of data is not valid when parse zenmode switch status");
                        codecType = -1;
                    } else {
                        codecType = value[1];
                    }
                    Logger2.debug("PollCommandManager", "handleReceiveCodecType codecType=" + codecType);
                    // The value -1 is dropped. This covers both a missing byte and a device byte
                    // of 0xFF, since the byte is read signed.
                    if (codecType == -1) {
                        BtsdkUtils.logErrorMessage("PollCommandManager", "Error when parse receive codec type command from the packet.");
                    } else {
                        this.handler.obtainMessage(53, codecType, -1, mac).sendToTarget();
                    }
                }
                return;
            // Hearing enhancement layout: status at 0, one unused byte at 1, a count at 2, count
            // entries of 3 bytes each, a 4-byte big-endian uid, then the remaining bytes as a
            // name.
            case 33045:
                int error20 = BtsdkUtils.parseByteAt(0, value);
                if (error20 != 0) {
                    Logger2.log(6, "PollCommandManager", "handleRecvHearingEnhancementData, status is failed. status = " + error20);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "handleRecvHearingEnhancementData The length of data is 1, invalid.");
                } else {
                    try {
                        HearingEnhancementInfo hearingEnhancementInfo = new HearingEnhancementInfo();
                        ByteBuffer wrap2 = ByteBuffer.wrap(value);
                        wrap2.position(1);
                        // Skips the byte at offset 1 without reading its value.
                        wrap2.get();
                        int detectingCount = wrap2.get() & 0xFF;
                        ArrayList<HearingDetectingInfo> detectingInfoList = new ArrayList<>(detectingCount);
                        for (int i = 0; i < detectingCount; i++) {
                            byte[] detectingBytes = new byte[3];
                            wrap2.get(detectingBytes, 0, 3);
                            detectingInfoList.add(new HearingDetectingInfo(detectingBytes));
                        }
                        hearingEnhancementInfo.setHearingDetectingInfoList(detectingInfoList);
                        // The uid is stored as its decimal string. For example, with a count of 2
                        // the uid occupies offsets 9 to 12 and the name starts at 13.
                        hearingEnhancementInfo.setUid("" + wrap2.getInt());
                        if (wrap2.hasRemaining()) {
                            int remaining = wrap2.remaining();
                            byte[] nameBytes = new byte[remaining];
                            wrap2.get(nameBytes, 0, remaining);
                            // The name is decoded with the platform default charset and is left
                            // unset when no bytes follow the uid.
                            hearingEnhancementInfo.setName(new String(nameBytes, Charset.defaultCharset()));
                        }
                        hearingEnhancementInfo.setAddress(mac);
                        this.handler.obtainMessage(27, Pair.create(mac, hearingEnhancementInfo)).sendToTarget();
                    } catch (Exception e) {
                        LogBuilder.logException("handleRecvHearingEnhancementData throws Exception:", e, "PollCommandManager");
                    }
                }
                return;
            case 33046:
                int filterStatus = BtsdkUtils.parseByteAt(0, value);
                if (filterStatus != 0) {
                    Logger2.log(6, "PollCommandManager", "handleRecvHearingEnhancementFilterData, Status is failed. status = " + filterStatus);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "handleRecvHearingEnhancementFilterData, The length of data is not valid.");
                } else {
                    // Fragment assembly is left to FreqDataCache. Message 26 goes out only when
                    // that call returns completed packets.
                    List freqPackets = FreqDataCache.getInstance().onReceiveFreqPacket(mac, data, value);
                    if (!freqPackets.isEmpty()) {
                        this.handler.obtainMessage(26, new Pair(mac, freqPackets)).sendToTarget();
                    }
                }
                return;
            case 33048:
                int restoreStatus = BtsdkUtils.parseByteAt(0, value);
                if (restoreStatus != 0) {
                    Logger2.log(6, "PollCommandManager", "handleRecvEarRestoreData, Status is failed when receive restore data command. status = " + restoreStatus);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "handleRecvEarRestoreData, The length of data is not valid when receive restore data.");
                } else {
                    // Restore data: a count byte at offset 1, then for each entry a 1-byte id, a
                    // 2-byte length, and that many data bytes.
                    ByteBuffer restoreBuffer = ByteBuffer.wrap(value);
                    restoreBuffer.position(1);
                    int restoreCount = restoreBuffer.get() & 0xFF;
                    ArrayList restoreList = new ArrayList(restoreCount);
                    for (int i = 0; i < restoreCount; i++) {
                        try {
                            byte dataId = restoreBuffer.get();
                            byte[] lengthBytes = new byte[2];
                            restoreBuffer.get(lengthBytes);
                            int dataLength = ByteArrays.readInt(lengthBytes, 0, 2, true);
                            byte[] restoreData = new byte[dataLength];
                            // For example, after count 1, the bytes id 5, length {0, 2} and two
                            // data bytes yield a single entry with 2 data bytes, assuming
                            // readInt's flag selects big-endian order.
                            restoreBuffer.get(restoreData);
                            restoreList.add(new EarRestoreDataInfo(dataId, dataLength, restoreData));
                        } catch (Exception e) {
                            LogBuilder.logException("handleRecvEarRestoreData, throws Exception:", e, "PollCommandManager");
                            break;
                        }
                    }
                    this.handler.obtainMessage(28, Pair.create(mac, restoreList)).sendToTarget();
                }
                return;
            case 33049:
                int error15 = BtsdkUtils.parseByteAt(0, value);
                if (error15 != 0) {
                    Logger2.log(6, "PollCommandManager", "Status is failed when receive earphone zenmode file information . status = " + error15);
                } else {
                    ZenModeFileInformation zenModeFileInformation;
                    // Zen mode file info needs at least 7 bytes: a 4-byte file size at offset 1, a
                    // 1-byte type at offset 5, and at least one data byte from offset 6.
                    if (value != null && value.length > 1) {
                        if (value.length >= 7) {
                            int fileSize = ByteArrays.readInt(value, 1, 4, true);
                            int fileType = ByteArrays.readInt(value, 5, 1, true);
                            int fileDataLength = value.length - 6;
                            byte[] fileData = new byte[fileDataLength];
                            // Everything from offset 6 to the end is copied as file data. For
                            // example, a 10-byte payload gives 4 data bytes.
                            System.arraycopy(value, 6, fileData, 0, fileDataLength);
                            zenModeFileInformation = new ZenModeFileInformation(fileSize, fileType, fileData);
                        } else {
                            BtsdkUtils.logDebugMessage("CommandUtil", "The length of data is not valid when parse remote zenmode file info");
                            zenModeFileInformation = null;
                        }
                    } else {
                        BtsdkUtils.logDebugMessage("CommandUtil", "The length of data is not valid when parse remote zenmode file info");
                        zenModeFileInformation = null;
                    }
                    if (zenModeFileInformation == null) {
                        BtsdkUtils.logErrorMessage("PollCommandManager", "Information is validate when receive earphone zenmode file information .");
                    } else {
                        // Both int args are set to -1, and the address travels inside the Pair.
                        this.handler.obtainMessage(36, -1, -1, Pair.create(mac, zenModeFileInformation)).sendToTarget();
                    }
                }
                return;
            case 33050:
                int error21 = BtsdkUtils.parseByteAt(0, value);
                if (error21 != 0) {
                    Logger2.log(6, "PollCommandManager", "Status is failed when receive PersonalizedNoiseReductionResult command. status = " + error21);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is not valid when receive PersonalizedNoiseReductionResult.");
                } else {
                    // The result flag is parsed from offset 1 and posted as message 30 without a
                    // null check.
                    PersonalizedNoiseReductionResultExist personalizedNoiseReductionResultExist = new PersonalizedNoiseReductionResultExist(1, value);
                    this.handler.obtainMessage(30, Pair.create(mac, personalizedNoiseReductionResultExist)).sendToTarget();
                }
                return;
            case 33052:
                int error18 = BtsdkUtils.parseByteAt(0, value);
                if (error18 != 0) {
                    Logger2.log(6, "PollCommandManager", "Status is failed when receive remote technica status command. status = " + error18);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive triangle info.");
                } else {
                    // Triangle info is parsed from offset 1 and forwarded as message 61.
                    TriangleInfo triangleInfo = new TriangleInfo(1, value);
                    this.handler.obtainMessage(61, Pair.create(mac, triangleInfo)).sendToTarget();
                }
                return;
            case 33053:
                int error19 = BtsdkUtils.parseByteAt(0, value);
                if (error19 != 0) {
                    Logger2.log(6, "PollCommandManager", "The status is not success when receive ear in buds commadn. " + error19);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive multiply connection info.");
                } else {
                    // The recovery time is the signed byte at offset 1, passed in arg1 of message
                    // 38.
                    byte recoveryTime = value[1];
                    BtsdkUtils.logDebugRaw("PollCommandManager", "handleRecvFullDialogRecoveryTime: " + ((int) value[1]));
                    this.handler.obtainMessage(38, recoveryTime, -1, mac).sendToTarget();
                }
                return;
            case 33054:
                int scanStatus = BtsdkUtils.parseByteAt(0, value);
                if (scanStatus != 0) {
                    Logger2.log(6, "PollCommandManager", "handleRecvEarScanData, status is failed. status = " + scanStatus);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "handleRecvEarScanData The length of data is 1, invalid.");
                } else {
                    // A null scan result is dropped without a log. Otherwise the address is stored
                    // on the result before posting.
                    EarScanResult earScanResult = CommonUtils.parseEarScanResult(1, value);
                    if (earScanResult != null) {
                        earScanResult.setAddress(mac);
                        this.handler.obtainMessage(47, Pair.create(mac, earScanResult)).sendToTarget();
                    }
                }
                return;
            case 33055:
                handleEarScanFilterData(mac, data);
                return;
            // Ear tone list: a count byte at offset 1, then per tone a 4-byte id, a 1-byte type, a
            // 4-byte value, a 1-byte state, and optionally a length-prefixed name.
            case 33057:
                int toneStatus = BtsdkUtils.parseByteAt(0, value);
                if (toneStatus != 0) {
                    Logger2.log(6, "PollCommandManager", "handleRecvEarToneData, Status is failed. status = " + toneStatus);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "handleRecvEarToneData, The length of data is not valid.");
                } else {
                    ArrayList toneList;
                    try {
                        int toneCount = ByteArrays.readInt(value, 1, 1, true);
                        toneList = new ArrayList();
                        int toneOffset = 2;
                        // Each tone occupies at least 10 fixed bytes. For example, the first
                        // tone's id is at offsets 2 to 5, type at 6, value at 7 to 10, state at
                        // 11, and name length at 12.
                        for (int i = 0; i < toneCount; i++) {
                            int toneId = ByteArrays.readInt(value, toneOffset, 4, true);
                            toneOffset += 4;
                            int toneType = ByteArrays.readInt(value, toneOffset, 1, true);
                            int valueOffset = toneOffset + 1;
                            int toneValue = ByteArrays.readInt(value, valueOffset, 4, true);
                            int stateOffset = valueOffset + 4;
                            int toneState = ByteArrays.readInt(value, stateOffset, 1, true);
                            toneOffset = stateOffset + 1;
                            ByteBuffer toneBuffer = ByteBuffer.wrap(value);
                            toneBuffer.position(toneOffset);
                            String toneName;
                            // The name is read only when bytes remain after the state, so a tone
                            // at the very end of the payload may have a null name.
                            if (toneBuffer.hasRemaining()) {
                                // Name is a length byte followed by that many bytes
                                int nameLength = value[toneOffset] & 0xFF;
                                byte[] nameBytes = new byte[nameLength];
                                toneBuffer.position(toneOffset + 1);
                                toneBuffer.get(nameBytes, 0, nameLength);
                                toneName = new String(nameBytes, Charset.defaultCharset());
                                toneOffset = toneOffset + 1 + nameLength;
                            } else {
                                toneName = null;
                            }
                            toneList.add(new EarTone(toneId, toneType, toneName, toneValue, toneState));
                        }
                    } catch (Exception e) {
                        LogBuilder.logException("parseEarToneResult throws Exception: ", e, "CommandUtil");
                        // On any parse exception the list becomes null. Message 52 is still
                        // posted, so receivers must handle a null list.
                        toneList = null;
                    }
                    this.handler.obtainMessage(52, Pair.create(mac, toneList)).sendToTarget();
                }
                return;
            case 33058:
                int error22 = BtsdkUtils.parseByteAt(0, value);
                if (error22 != 0) {
                    Logger2.log(6, "PollCommandManager", "Status is failed when receive remote all eq data command. status = " + error22);
                } else if (value.length <= 1) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive all eq info");
                } else {
                    // The whole EQ list is parsed from offset 1. A null result is logged and
                    // nothing is posted.
                    List allEqData = CommonUtils.parseAllEqData(1, value);
                    if (allEqData == null) {
                        BtsdkUtils.logErrorMessage("PollCommandManager", "Error when parse all eq info from the packet. eqInfoList is null!");
                    } else {
                        this.handler.obtainMessage(54, Pair.create(mac, allEqData)).sendToTarget();
                    }
                }
                return;
            case 33059:
                handleRecvCodecList(mac, data);
                return;
            case 33060:
                int error17 = BtsdkUtils.parseByteAt(0, value);
                if (error17 != 0) {
                    Logger2.log(6, "PollCommandManager", "Status is failed when receive bass engine command. status = " + error17);
                } else if (value.length <= 0) {
                    BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive Earbuds feature switch status.");
                } else {
                    // The parsed bass engine info is logged and posted as message 57 with no null
                    // check.
                    BassEngineInfo bassEngineInfo = CommonUtils.parseBassEngineInfo(1, value);
                    BtsdkUtils.logDebugMessage("PollCommandManager", "handleReceiveBassEngineResult value =" + bassEngineInfo);
                    this.handler.obtainMessage(57, Pair.create(mac, bassEngineInfo)).sendToTarget();
                }
                return;
            case 33061:
                handleRecvAccountKey(mac, data);
                return;
            case 33063:
                handleRecvScreenOffDelay(mac, data);
                return;
            case 33065:
                handleRecvCalibratedState(mac, data);
                return;
            case 33066:
                handleRecvHeadSetSpatialType(mac, data);
                return;
            case 33067:
                handleRecvGameSoundInfo(mac, data);
                return;
            // Keys without a case are ignored without a log.
            default:
                return;
        }
    }

    /**
     * Sends the phone model to the device only when the cache lists id 1055. An empty model is
     * rejected before any packet is built.
     */
    public boolean setDeviceBuildModel(String address, String model) {
        if (!this.capabilityCache.isSupported(address, 1055)) {
            BtsdkUtils.logErrorMessage("PollCommandManager", "setDeviceBuildModel Command is not be supported.");
            return false;
        }
        if (TextUtils.isEmpty(model)) {
            BtsdkUtils.logErrorMessage("PollCommandManager", "setDeviceBuildModel return false, model is empty!");
            return false;
        }
        try {
            // Payload: one length byte followed by the UTF-8 bytes. For example, the model "ABC"
            // gives {3, 'A', 'B', 'C'}. Only the low 8 bits of the length fit in the first byte.
            byte[] bytes = model.getBytes(StandardCharsets.UTF_8);
            byte[] payload = new byte[bytes.length + 1];
            payload[0] = (byte) bytes.length;
            System.arraycopy(bytes, 0, payload, 1, bytes.length);
            Packet create = this.packetFactory.create(address, 1055, payload);
            ((HeadsetCoreService) this.service).sendCommand(address, create);
            return true;
        } catch (Exception e) {
            BtsdkUtils.logErrorMessage("PollCommandManager", "setDeviceBuildModel exception : " + e.getMessage());
            return false;
        }
    }

    /**
     * Requests the account key with an empty payload. The reply is decoded by
     * handleRecvAccountKey.
     */
    public boolean requestAccountKey(String mac) {
        if (!this.capabilityCache.isSupported(mac, 293)) {
            UnsupportedModifyListener.appendHexAndLog(293, new StringBuilder("getAccountKey Command is not be support Command "), "PollCommandManager", mac);
            return false;
        }
        Packet create = this.packetFactory.create(mac, 293, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) this.service).sendCommand(mac, create);
        return true;
    }

    /**
     * Requests battery levels with an empty payload. The address is masked before it is logged.
     */
    public boolean requestBatteryLevel(String mac) {
        if (!this.capabilityCache.isSupported(mac, 262)) {
            UnsupportedModifyListener.appendHexAndLog(262, new StringBuilder("m_bt_bat.Command is not be supported. Command "), "PollCommandManager", mac);
            return false;
        }
        Packet create = this.packetFactory.create(mac, 262, PacketFactory.EMPTY_PAYLOAD);
        BtsdkUtils.logDebugMessage("PollCommandManager", new StringBuilder("m_bt_bat.getBatteryLevel, addr = ").append(Logger2.maskAddress(mac)).toString());
        ((HeadsetCoreService) this.service).sendCommand(mac, create);
        return true;
    }

    /**
     * The capability check uses EarCapabilityUtils.CAPABILITY_EAR_STATUS, while the packet and the
     * log both use id 276.
     */
    public boolean requestStatus(String address) {
        if (!this.capabilityCache.isSupported(address, EarCapabilityUtils.CAPABILITY_EAR_STATUS)) {
            UnsupportedModifyListener.appendHexAndLog(276, new StringBuilder("Command is not be support, cmd: "), "PollCommandManager", address);
            return false;
        }
        ((HeadsetCoreService) this.service).sendCommand(address, this.packetFactory.create(address, 276, PacketFactory.EMPTY_PAYLOAD));
        return true;
    }

    public boolean requestNoiseModeStatus(String address) {
        if (!this.capabilityCache.isSupported(address, 271)) {
            UnsupportedModifyListener.appendHexAndLog(271, new StringBuilder("Command is not be support, cmd: "), "PollCommandManager", address);
            return false;
        }
        ((HeadsetCoreService) this.service).sendCommand(address, this.packetFactory.create(address, 271, PacketFactory.EMPTY_PAYLOAD));
        return true;
    }

    /**
     * Command 268 is also sent by requestFeatureStatus, requestFeatureDetail and
     * requestAdvancedFeatures, all with an empty payload. Only this method sends the two-byte
     * payload {1, 1}.
     */
    public boolean requestFeatureSupport(String address) {
        if (!this.capabilityCache.isSupported(address, 268)) {
            UnsupportedModifyListener.appendHexAndLog(268, new StringBuilder("Command is not be support, cmd: "), "PollCommandManager", address);
            return false;
        }
        ((HeadsetCoreService) this.service).sendCommand(address, this.packetFactory.create(address, 268, new byte[]{1, 1}));
        return true;
    }

    public boolean requestRemoteInfo(String address) {
        if (!this.capabilityCache.isSupported(address, 265)) {
            UnsupportedModifyListener.appendHexAndLog(265, new StringBuilder("Command is not be supporte Command "), "PollCommandManager", address);
            return false;
        }
        Packet create = this.packetFactory.create(address, 265, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) this.service).sendCommand(address, create);
        return true;
    }

    /**
     * ids must not be null. An empty array is rejected before anything is sent.
     */
    public boolean requestEarRestoreData(String address, byte[] ids) {
        if (!this.capabilityCache.isSupported(address, 280)) {
            UnsupportedModifyListener.appendHexAndLog(280, new StringBuilder("getEarRestoreData, Command is not be support, Command "), "PollCommandManager", address);
            return false;
        } else if (ids.length == 0) {
            BtsdkUtils.logErrorWithAddress("PollCommandManager", "getEarRestoreData, dataIds is null or 0, Command " + Integer.toHexString(280), address);
            return false;
        } else {
            // Payload: a count byte followed by each id. For example, ids {1} give {1, 1}, and ids
            // {2, 4} give {2, 2, 4}.
            ByteBuffer allocate = ByteBuffer.allocate(ids.length + 1);
            allocate.put((byte) ids.length);
            for (byte id : ids) {
                allocate.put(id);
            }
            ((HeadsetCoreService) this.service).sendCommand(address, this.packetFactory.create(address, 280, allocate.array()));
            return true;
        }
    }

    public boolean requestEarToneData(String mac) {
        if (!this.capabilityCache.isSupported(mac, EarCapabilityUtils.CAPABILITY_EAR_TONE)) {
            UnsupportedModifyListener.appendHexAndLog(289, new StringBuilder("getEarToneData, Command is not be support. cmd: "), "PollCommandManager", mac);
            return false;
        }
        Packet create = this.packetFactory.create(mac, 289, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) this.service).sendCommand(mac, create);
        return true;
    }

    /**
     * Builds the list of switch ids to query from the device's product config, then sends it as
     * command 269.
     */
    public boolean requestFeatureSwitchStatus(String address) {
        // Capacity 32 leaves room for the most ids this method can add: 27, when every branch
        // below puts its ids.
        IntBuffer featureBuffer = IntBuffer.allocate(32);
        // Id 5 is always queried, even when no product config is found for the address.
        featureBuffer.put(5);
        ProductConfig productConfig = SupportConfigManager.SingletonHolder.INSTANCE.findDeviceByAddress(address);
        // Without a product config or function config, only the default id 5 is sent.
        if (productConfig != null) {
            ProductConfig.FunctionConfig functionConfig = productConfig.getFunction();
            if (functionConfig != null) {
                if (EarphoneUtils.isProductEnabled(productConfig)) {
                    featureBuffer.put(4);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getHearingEnhancement()) || EarphoneUtils.isEnabled(functionConfig.getHearingEnhancementNew())) {
                    featureBuffer.put(11);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getPersonalNoise()) || (functionConfig.getPersonalNoiseCompat() != null && EarphoneUtils.isEnabled(functionConfig.getPersonalNoiseCompat().getPersonalNoise()))) {
                    featureBuffer.put(12);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getClickTakePic()) || EarphoneUtils.isEnabled(functionConfig.getClickTakePicNew())) {
                    featureBuffer.put(13);
                }
                if (functionConfig.getZenMode() > 0) {
                    featureBuffer.put(15);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getMultiDevicesConnect())) {
                    featureBuffer.put(17);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getVocalEnhance())) {
                    featureBuffer.put(9);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getHeadSetSoundRecord())) {
                    featureBuffer.put(19);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getHighToneQuality())) {
                    featureBuffer.put(24);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getLongPowerMode())) {
                    featureBuffer.put(23);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getSmartCall())) {
                    featureBuffer.put(21);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getDeviceLostRemind())) {
                    featureBuffer.put(22);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getVoiceWake())) {
                    featureBuffer.put(20);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getVoiceCommand())) {
                    featureBuffer.put(25);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getGameMode()) || functionConfig.getGameModeList() != null) {
                    featureBuffer.put(6);
                }
                if (functionConfig.getspatialTypes() != null) {
                    featureBuffer.put(27);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getBassEngineSupport())) {
                    featureBuffer.put(29);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getControlAutoVolumeSupport())) {
                    featureBuffer.put(28);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getCollectLogs())) {
                    featureBuffer.put(30);
                }
                if (!BtsdkUtils.isEmpty(functionConfig.getGameEqPkgList())) {
                    featureBuffer.put(33);
                }
                if (BitUtils.isRenmeZoSupported()) {
                    featureBuffer.put(31);
                }
                if (EarphoneUtils.isEnabled(functionConfig.getSpineHealth())) {
                    featureBuffer.put(34);
                    featureBuffer.put(35);
                    featureBuffer.put(36);
                }
                // Game sound ids are added when the config lists game sounds or the cache reports
                // CAPABILITY_GAME_SOUND for this address.
                if (!BtsdkUtils.isEmpty(functionConfig.getGameSoundList()) || this.capabilityCache.isSupported(address, EarCapabilityUtils.CAPABILITY_GAME_SOUND)) {
                    featureBuffer.put(39);
                    featureBuffer.put(40);
                }
            }
        }
        // flip sets the limit to the number of ids written. For example, a config that enables
        // nothing leaves [5], which becomes payload {1, 5}.
        featureBuffer.flip();
        int limit = featureBuffer.limit();
        int[] features = new int[limit];
        featureBuffer.get(features);
        BtsdkUtils.logDebugRaw("PollCommandManager", "getFeatureSwitchStatus " + Arrays.toString(features) + " for " + Logger2.maskAddress(address));
        // The capability check runs only after the list is built and logged, so the log line
        // appears even when command 269 is unsupported.
        if (!this.capabilityCache.isSupported(address, 269)) {
            UnsupportedModifyListener.appendHexAndLog(269, new StringBuilder("Command is not be support, cmd: "), "PollCommandManager", address);
            return false;
        } else if (limit == 0) {
            BtsdkUtils.logDebugWithAddress("PollCommandManager", "request feature is null ", address);
            return false;
        } else {
            // Payload: a count byte, then one byte per id. All ids used here are below 256, so the
            // mask keeps them intact.
            ByteBuffer payloadBuffer = ByteBuffer.allocate(limit + 1);
            payloadBuffer.put((byte) (limit & 0xFF));
            for (int feature : features) {
                payloadBuffer.put((byte) (feature & 0xFF));
            }
            ((HeadsetCoreService) this.service).sendCommand(address, this.packetFactory.create(address, 269, payloadBuffer.array()));
            return true;
        }
    }

    /**
     * Requests the recovery time with an empty payload. The reply is decoded in dispatchReceived
     * and posted as message 38.
     */
    public boolean requestBrivoLioRecoveryTime(String address) {
        if (!this.capabilityCache.isSupported(address, 285)) {
            UnsupportedModifyListener.appendHexAndLog(285, new StringBuilder("Command is not be support, cmd: "), "PollCommandManager", address);
            return false;
        }
        BtsdkUtils.logDebugRaw("PollCommandManager", "getBrivoLioRecoveryTime: 285");
        Packet create = this.packetFactory.create(address, 285, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) this.service).sendCommand(address, create);
        return true;
    }

    /**
     * Requests device settings with an empty payload when the cache lists id 298.
     */
    public final boolean requestDeviceSetting(String mac) {
        if (!this.capabilityCache.isSupported(mac, 298)) {
            UnsupportedModifyListener.appendHexAndLog(298, new StringBuilder("Command is not be support Command "), "PollCommandManager", mac);
            return false;
        }
        Packet create = this.packetFactory.create(mac, 298, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) this.service).sendCommand(mac, create);
        return true;
    }

    /**
     * Requests the earbuds configuration with an empty payload when the cache lists id 291.
     */
    public boolean requestEarbudsConfig(String mac) {
        if (!this.capabilityCache.isSupported(mac, 291)) {
            UnsupportedModifyListener.appendHexAndLog(291, new StringBuilder("Command is not be support, cmd: "), "PollCommandManager", mac);
            return false;
        }
        Packet create = this.packetFactory.create(mac, 291, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) this.service).sendCommand(mac, create);
        return true;
    }

    /**
     * Sends command 268 with an empty payload.
     */
    public boolean requestFeatureStatus(String mac) {
        if (!this.capabilityCache.isSupported(mac, 268)) {
            UnsupportedModifyListener.appendHexAndLog(268, new StringBuilder("Command is not be support Command "), "PollCommandManager", mac);
            return false;
        }
        Packet create = this.packetFactory.create(mac, 268, new byte[0]);
        ((HeadsetCoreService) this.service).sendCommand(mac, create);
        return true;
    }

    /**
     * The command id comes from the caller, and the capability check uses that same id;
     * dispatchReceived passes 264.
     */
    public boolean requestKeyFunction(String mac, int commandId) {
        if (!this.capabilityCache.isSupported(mac, commandId)) {
            UnsupportedModifyListener.appendHexAndLog(commandId, new StringBuilder("Command is not be supported. Command "), "PollCommandManager", mac);
            return false;
        }
        ArrayList<Byte> keyTypes = new ArrayList<>();
        // Key type 2 is requested only when DeviceCheck.check returns false for the app context.
        // The payload is then {3, 2, 3, 1}; otherwise it is {2, 3, 1}.
        if (!DeviceCheck.check(AppContext.context)) {
            keyTypes.add(Byte.valueOf((byte) 2));
        }
        keyTypes.add(Byte.valueOf((byte) 3));
        keyTypes.add(Byte.valueOf((byte) 1));
        int size = keyTypes.size();
        int payloadLength = size + 1;
        byte[] payload = new byte[payloadLength];
        // The first byte is the number of key types that follow.
        payload[0] = (byte) (size & 0xFF);
        for (int i = 1; i < payloadLength; i++) {
            payload[i] = keyTypes.get(i - 1);
        }
        StringBuilder message = new StringBuilder("send to get key function, data payload: ");
        StringBuilder payloadText = new StringBuilder(payloadLength * 2);
        for (int i = 0; i < payloadLength; i++) {
            payloadText.append(String.format("", Byte.valueOf(payload[i])));
        }
        BtsdkUtils.logDebugMessage("PollCommandManager", message.append(payloadText.toString()).toString());
        Packet create = this.packetFactory.create(mac, commandId, payload);
        ((HeadsetCoreService) this.service).sendCommand(mac, create);
        return true;
    }

    /**
     * Sends command 268 with an empty payload.
     */
    public boolean requestFeatureDetail(String address) {
        if (!this.capabilityCache.isSupported(address, 268)) {
            UnsupportedModifyListener.appendHexAndLog(268, new StringBuilder("Command is not be supporte Command "), "PollCommandManager", address);
            return false;
        }
        ((HeadsetCoreService) this.service).sendCommand(address, this.packetFactory.create(address, 268, new byte[0]));
        return true;
    }

    /**
     * Returns nothing. When the cache lacks id 256 for the address, it only logs at debug level,
     * so a failed capability response is not retried.
     */
    public void requestCapability(String mac) {
        if (!this.capabilityCache.isSupported(mac, 256)) {
            BtsdkUtils.logDebugWithAddress("PollCommandManager", "Command is not be supported. Command " + 256, mac);
            return;
        }
        Packet create = this.packetFactory.create(mac, 256, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) this.service).sendCommand(mac, create);
    }

    /**
     * Requests the MTU with an empty payload. The reply must be exactly 3 bytes to be accepted in
     * dispatchReceived.
     */
    public boolean requestMtu(String address) {
        if (!this.capabilityCache.isSupported(address, 261)) {
            UnsupportedModifyListener.appendHexAndLog(261, new StringBuilder("Command is not be supported. Command "), "PollCommandManager", address);
            return false;
        }
        Packet create = this.packetFactory.create(address, 261, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) this.service).sendCommand(address, create);
        return true;
    }

    /**
     * Requests settings with an empty payload when the cache lists id 297.
     */
    public final boolean requestSettings(String address) {
        if (!this.capabilityCache.isSupported(address, 297)) {
            UnsupportedModifyListener.appendHexAndLog(297, new StringBuilder("Command is not be support Command "), "PollCommandManager", address);
            return false;
        }
        Packet create = this.packetFactory.create(address, 297, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) this.service).sendCommand(address, create);
        return true;
    }

    /**
     * Sends command 268 with an empty payload.
     */
    public boolean requestAdvancedFeatures(String address) {
        if (!this.capabilityCache.isSupported(address, 268)) {
            UnsupportedModifyListener.appendHexAndLog(268, new StringBuilder("Command is not be support Command "), "PollCommandManager", address);
            return false;
        }
        ((HeadsetCoreService) this.service).sendCommand(address, this.packetFactory.create(address, 268, new byte[0]));
        return true;
    }

    /**
     * Unlike most requests, an unsupported id here is logged directly in hex, without
     * UnsupportedModifyListener.
     */
    public boolean requestRemoteConfig(String address) {
        if (!this.capabilityCache.isSupported(address, 284)) {
            BtsdkUtils.logErrorWithAddress("PollCommandManager", "Command is not be support Command " + Integer.toHexString(284), address);
            return false;
        }
        Packet create = this.packetFactory.create(address, 284, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) this.service).sendCommand(address, create);
        return true;
    }

    /**
     * Requests the vendor id with an empty payload. The reply is only logged in dispatchReceived.
     */
    public boolean requestVendorId(String address) {
        if (!this.capabilityCache.isSupported(address, 263)) {
            UnsupportedModifyListener.appendHexAndLog(263, new StringBuilder("Command is not be supported. Command "), "PollCommandManager", address);
            return false;
        }
        Packet create = this.packetFactory.create(address, 263, PacketFactory.EMPTY_PAYLOAD);
        ((HeadsetCoreService) this.service).sendCommand(address, create);
        return true;
    }

    /**
     * Account key layout: status at 0, a flag byte at 1 that must be non-zero, a length byte at 2,
     * and the key bytes from offset 3. Every decoding failure yields an empty string, and message
     * 59 is still posted.
     */
    public final void handleRecvAccountKey(String mac, Packet data) {
        byte[] value = data.payload;
        int status = BtsdkUtils.parseByteAt(0, value);
        if (status != 0) {
            Logger2.log(6, "PollCommandManager", "Status is failed when receive accountkey. status = " + status);
        } else if (value.length <= 0) {
            BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive accountkey.");
        } else {
            String accountKey;
            if (value.length <= 1) {
                BtsdkUtils.logDebugMessage("CommandUtil", "The length of data is not valid when parse accountkey");
                accountKey = "";
            } else if ((value[1] & 0xFF) > 0) {
                try {
                    int keyLength = ByteArrays.readInt(value, 2, 1, true);
                    // Lengths that run past the payload are rejected here. Any copy failure that
                    // still occurs lands in the catch block and also yields an empty string.
                    if (keyLength + 2 > value.length) {
                        BtsdkUtils.logErrorMessage("CommandUtil", "parseAccountKey accountKey  offset:2 len:" + value.length);
                        accountKey = "";
                    } else if (keyLength > 0) {
                        byte[] keyBytes = new byte[keyLength];
                        System.arraycopy(value, 3, keyBytes, 0, keyLength);
                        accountKey = HexUtils.toHexString(keyBytes);
                    } else {
                        accountKey = "";
                    }
                } catch (Exception e) {
                    BtsdkUtils.logErrorMessage("CommandUtil", "parseAccountKey throws Exception:" + e.getMessage());
                    accountKey = "";
                }
            } else {
                accountKey = "";
            }
            this.handler.obtainMessage(59, Pair.create(mac, accountKey)).sendToTarget();
        }
    }

    /**
     * Decodes a codec bitmask into a list of codec types and posts it as message 56. A payload
     * shorter than 3 bytes still posts an empty list.
     */
    public final void handleRecvCodecList(String mac, Packet data) {
        byte[] value = data.payload;
        int status = BtsdkUtils.parseByteAt(0, value);
        if (status != 0) {
            Logger2.log(6, "PollCommandManager", "Status is failed when receive codec type command. status = " + status);
        } else if (value.length <= 0) {
            BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive Earbuds feature switch status.");
        } else {
            ArrayList<Integer> codecList = new ArrayList<>();
            if (value.length < 3) {
                BtsdkUtils.logErrorMessage("CommandUtil", "The length of data is not valid when parse codecList");
            } else {
                int[] codecTypes = {1, 2, 3, 4, 5, 6, 7, 8};
                // Only the low 8 bits of the mask are examined. Bit i maps to codec type i + 1.
                int codecMask = HexUtils.readInt(value, 1);
                BtsdkUtils.logDebugRaw("CommandUtil", "parseCodecList " + codecMask);
                for (int i = 0; i < 8; i++) {
                    if ((1 << i & codecMask) != 0) {
                        codecList.add(Integer.valueOf(codecTypes[i]));
                    }
                }
                // When types 7 and 8 are both present, 7 is removed. For example, mask 0xC1 sets
                // bits 0, 6 and 7, which gives [1, 7, 8], and the list becomes [1, 8].
                if (codecList.contains(7) && codecList.contains(8)) {
                    BtsdkUtils.logDebugRaw("CommandUtil", "remove LHDC");
                    // Boxing as Integer makes this remove the value 7 rather than the element at
                    // index 7.
                    codecList.remove(Integer.valueOf(7));
                }
            }
            BtsdkUtils.logDebugMessage("PollCommandManager", "handleReceiveCodecList codec list =" + codecList);
            this.handler.obtainMessage(56, Pair.create(mac, codecList)).sendToTarget();
        }
    }

    /**
     * Game sound layout: status at 0, the selected type at 1, a count at 2, then one signed type
     * byte per entry from offset 3.
     */
    public final void handleRecvGameSoundInfo(String mac, Packet data) {
        byte[] value = data.payload;
        int status = BtsdkUtils.parseByteAt(0, value);
        if (status != 0) {
            Logger2.log(6, "PollCommandManager", "handleReceiveGameSoundInfo. status = " + status);
            return;
        }
        if (value.length <= 2) {
            BtsdkUtils.logErrorMessage("PollCommandManager", "handleReceiveGameSoundInfo len error");
            return;
        }
        GameSoundInfo gameSoundInfo = new GameSoundInfo();
        gameSoundInfo.setSelectType(value[1]);
        int typeCount = value[2] & 0xFF;
        int[] supportTypes = new int[typeCount];
        int typeIndex = 0;
        // The loop stops at the payload end or at count entries, whichever comes first.
        for (int position = 3; position < value.length && typeIndex < typeCount; typeIndex++, position++) {
            supportTypes[typeIndex] = value[position];
        }
        // A short payload leaves the unfilled slots at 0 and is only logged. For example, {0, 1,
        // 3, 5, 6} yields types [5, 6, 0], and message 72 is still posted.
        if (typeIndex != typeCount) {
            BtsdkUtils.logErrorMessage("CommandUtil", "parseGameSoundData len error");
        }
        gameSoundInfo.setSupportTypes(supportTypes);
        BtsdkUtils.logDebugMessage("CommandUtil", "parseGameSoundData, gameSoundInfo: " + gameSoundInfo);
        this.handler.obtainMessage(72, Pair.create(mac, gameSoundInfo)).sendToTarget();
    }

    /**
     * Forwards the screen-off delay byte at offset 1 as message 62.
     */
    public final void handleRecvScreenOffDelay(String mac, Packet data) {
        byte[] value = data.payload;
        int status = BtsdkUtils.parseByteAt(0, value);
        if (status != 0) {
            Logger2.log(6, "PollCommandManager", "Status is failed when receive screen off broadcast delay time. status = " + status);
        } else if (value.length <= 0) {
            BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive screen off broadcast delay time.");
        } else {
            byte delayTime;
            // A payload holding only the status sends -1 instead of being dropped.
            if (value.length <= 1) {
                BtsdkUtils.logErrorMessage("CommandUtil", "The length of data is not valid when parseScreenOffBroadcastDelayTime");
                delayTime = -1;
            } else {
                delayTime = value[1];
            }
            this.handler.obtainMessage(62, Pair.create(mac, Integer.valueOf(delayTime))).sendToTarget();
        }
    }

    /**
     * Forwards the signed state byte at offset 1 as message 69, so 0xFF arrives as -1.
     */
    public final void handleRecvCalibratedState(String mac, Packet data) {
        byte[] value = data.payload;
        int status = BtsdkUtils.parseByteAt(0, value);
        if (status != 0) {
            Logger2.log(6, "PollCommandManager", "Status is failed when receive remote spine calibrated state command. status = " + status);
        } else if (value.length <= 1) {
            BtsdkUtils.logErrorMessage("PollCommandManager", "The length of data is 1, not valid when receive Earbuds colorID.");
        } else {
            byte state = value[1];
            BtsdkUtils.logDebugRaw("PollCommandManager", "handleRecvCalibratedState state = " + ((int) state));
            this.handler.obtainMessage(69, Pair.create(mac, Integer.valueOf(state))).sendToTarget();
        }
    }
}
