/*
 * Decodes notification events pushed by a headset and forwards each one to a Handler as a message
 * whose integer code identifies the event kind, usually with a Pair of the device address and the
 * parsed data as its object. handleReceiveNotificationEvent reads one event-code byte, picks a
 * parser for that code and posts the result; when parsing fails, most branches return without
 * posting. Two codes, -12 and -14, also send an acknowledgment through sendCommandResponse, which
 * turns the incoming packet into a response and sends it back to the same address.
 * getNotificationCapabilities is the outgoing request side and records when it was last sent.
 */
package com.oplus.melody.btsdk.protocol.commands;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;


import app.util.ByteArrays;

import codec.HexUtils;

import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.btsdk.protocol.commands.history.ConnectDevice;
import com.oplus.melody.btsdk.protocol.commands.history.ConnectDevicesInfo;
import com.oplus.melody.btsdk.protocol.commands.multiconnect.MultiConnectInformations;
import com.oplus.melody.btsdk.protocol.commands.triangle.TriangleInfo;

import common.CommonUtils;

import app.command.CapabilityCache;
import app.command.CommandSender;

import freq.FreqDataCache;
import com.oplus.melody.btsdk.ota.BatteryInfo;
import com.oplus.melody.btsdk.protocol.commands.hearingenhance.FreqPacket;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import logging.LogBuilder;

import protocol.packet.Packet;
import protocol.packet.PacketFactory;


import util.JsonUtils;
import util.Logger2;

public class NotificationCommandManager {
    private static final String TAG = "NotificationCommandManager";
    /**
     * Shared factory singleton, used to build outgoing requests and to turn a received packet into
     * its response.
     */
    public final PacketFactory protocolHelper;
    /**
     * Receives every decoded event; the message code (what) alone tells the receiver which kind of
     * object sits in obj.
     */
    public final Handler handler;
    /**
     * Both send paths cast this to HeadsetCoreService, so any other CommandSender implementation
     * fails with ClassCastException when a packet is sent.
     */
    public final CommandSender headsetService;
    /**
     * Wall-clock milliseconds of the most recent capabilities request; stays 0 until the first one
     * is sent.
     */
    public long lastRequestTime = 0L;
    public final CapabilityCache settingsCache;
    public final ConcurrentHashMap<String, HashSet<Integer>> eventCapabilities;

    /**
     * Singletons are fetched once here, so every instance shares the same factory and cache.
     */
    public NotificationCommandManager(CommandSender service, Handler handler) {
        headsetService = service;
        this.handler = handler;
        this.protocolHelper = PacketFactory.getInstance();
        this.settingsCache = CapabilityCache.getInstance();
        this.eventCapabilities = new ConcurrentHashMap<>();
    }

    /**
     * Sends command 512 with an empty payload; the timestamp is taken after sendPacket returns, so
     * it marks the end of the send, not its start.
     */
    public void getNotificationCapabilities(String address) {
        Packet packet = protocolHelper.create(address, 512, PacketFactory.EMPTY_PAYLOAD);
        CommonUtils.logVerboseWithAddress(TAG, "getNotificationCapabilities, address: ", address);
        ((HeadsetCoreService) headsetService).sendPacket(address, packet);
        this.lastRequestTime = System.currentTimeMillis();
    }

    @SuppressLint("SwitchIntDef")
    public final void handleReceiveNotificationEvent(String address, int offset, byte[] payload, Packet packet) {
        // The code is a signed byte, so codes above 127 show up negative: 0xF4 reads as -12, 0xF2
        // as -14 and 0xF1 as -15. An offset at or past the end throws
        // ArrayIndexOutOfBoundsException before any branch runs.
        byte eventCode = payload[offset++];
        byte[] rspData = null;
        CommonUtils.logDebugRaw(TAG, "handleReceiveNotificationEvent: " + eventCode);
        // Status byte sent back in responses; 0 unless a branch sets it to 1.
        int status = 0;

        switch (eventCode) {
            case 1: // battery changed
                {
                    List<BatteryInfo> batteryInfoList = CommonUtils.parseBatteryInfoList(offset, payload);
                    // A null list means the battery data could not be parsed, so nothing is posted
                    // and no later code runs.
                    if (batteryInfoList == null) {
                        CommonUtils.logErrorMessage(TAG, "Error, when receive battery information.");
                        return;
                    }
                    // The check keeps the list's string form from being built when debug logging
                    // is off; the message is logged at error level with the address.
                    if (Logger2.debugEnabled) {
                        CommonUtils.logErrorWithAddress(TAG, "m_bt_bat.Receive Battery " + batteryInfoList, address);
                    }
                    Pair<String, List<BatteryInfo>> macBatteryPair = new Pair<>(address, batteryInfoList);
                    this.handler.obtainMessage(10, macBatteryPair).sendToTarget();
                    break;
                }
            case 2: // ear buds status changed
                {
                    List<StatusInfo> statusInfoList = CommonUtils.parseStatusInfoList(offset, payload);
                    if (statusInfoList == null) {
                        CommonUtils.logErrorMessage(TAG, "Error, when receive ear bud status change notification.");
                        return;
                    }
                    if (Logger2.debugEnabled) {
                        CommonUtils.logVerboseWithAddress(TAG, "Receive EarBudsStatus " + statusInfoList, address);
                    }
                    Pair<String, List<StatusInfo>> macStatusesPair = new Pair<>(address, statusInfoList);
                    Message message = this.handler.obtainMessage(12, macStatusesPair);
                    // The status list is posted with the fixed arg1 value 33282, which the
                    // receiver can read beside the Pair.
                    message.arg1 = 33282;
                    message.sendToTarget();
                    break;
                }
            case 3: // noise reduction mode changed
                try {
                    // The first byte after the event code is a subtype: 2, 1 and 4 each post a
                    // different object, and any other value posts nothing.
                    ByteBuffer buffer = ByteBuffer.wrap(payload);
                    buffer.position(offset);
                    byte objectType = buffer.get();
                    if (objectType == 2) {
                        // This parser gets the offset of the subtype byte itself, while subtypes 1
                        // and 4 are handed offset + 1, the byte after it.
                        NoiseReductionInfo noiseReductionInfo = new NoiseReductionInfo(offset, payload);
                        if (Logger2.debugEnabled) {
                            CommonUtils.logDebugMessage(TAG, "Receive Earbuds noise reduction data = " + noiseReductionInfo);
                        }
                        Pair<String, NoiseReductionInfo> onEarbudsNoiseReductionModeChanged = new Pair<>(address, noiseReductionInfo);
                        this.handler.obtainMessage(20, onEarbudsNoiseReductionModeChanged).sendToTarget();
                    } else if (objectType == 1) {
                        CurrentNoiseModeInfo currentNoiseModeInfo = new CurrentNoiseModeInfo(offset + 1, payload);
                        if (Logger2.debugEnabled) {
                            CommonUtils.logDebugMessage(TAG, "Receive current Earbuds noise reduction data = " + currentNoiseModeInfo);
                        }
                        Pair<String, CurrentNoiseModeInfo> onCurrentEarbudsNoiseReductionModeChanged = new Pair<>(address, currentNoiseModeInfo);
                        this.handler.obtainMessage(23, onCurrentEarbudsNoiseReductionModeChanged).sendToTarget();
                    } else if (objectType == 4) {
                        IntelligentNoiseModeInfo intelligentNoiseModeInfo = new IntelligentNoiseModeInfo(offset + 1, payload);
                        if (Logger2.debugEnabled) {
                            CommonUtils.logDebugMessage(TAG, "Receive Earbuds intelligentNoiseModeInfo reduction data = " + intelligentNoiseModeInfo);
                        }
                        Pair<String, IntelligentNoiseModeInfo> onIntelligentEarbudsNoiseReductionModeChanged = new Pair<>(address, intelligentNoiseModeInfo);
                        this.handler.obtainMessage(44, onIntelligentEarbudsNoiseReductionModeChanged).sendToTarget();
                    }
                    break;
                } catch (Exception e) {
                    LogBuilder.logException("parser action throws exception:", e, TAG);
                    break;
                }
            case 4: // compactness detection changed
                {
                    List<CompactnessDetectionInfo> compactnessDetectionInfoList;
                    // An empty remainder and a remainder shorter than 4 bytes both leave the list
                    // null, so nothing is posted.
                    if (payload.length <= offset) {
                        CommonUtils.logDebugMessage("CommandUtil", "The length of data is not valid when parse Compactness detection info");
                        compactnessDetectionInfoList = null;
                    } else if (payload.length >= offset + 4) {
                        ArrayList<CompactnessDetectionInfo> detectionInfos = new ArrayList<>(2);
                        CompactnessDetectionInfo firstInfo = new CompactnessDetectionInfo(offset, payload);
                        CompactnessDetectionInfo secondInfo = new CompactnessDetectionInfo(offset + 2, payload);
                        detectionInfos.add(firstInfo);
                        detectionInfos.add(secondInfo);
                        compactnessDetectionInfoList = detectionInfos;
                    } else {
                        LogBuilder.appendAndLog(LogBuilder.of("Length is not valid when receive compactness detection event info, length = "),
                                payload.length, "CommandUtil");
                        compactnessDetectionInfoList = null;
                    }
                    if (compactnessDetectionInfoList != null && !compactnessDetectionInfoList.isEmpty()) {
                        Pair<String, List<CompactnessDetectionInfo>> macCompactnessDetectionInfoPair = new Pair<>(address, compactnessDetectionInfoList);
                        this.handler.obtainMessage(21, macCompactnessDetectionInfoPair).sendToTarget();
                    }
                    break;
                }
            case 6: // multi connect status changed
                {
                    // The parser also receives the address; a null result stops processing without
                    // a message.
                    MultiConnectInformations obveToInformations = CommonUtils.parseObveToInformations(address, offset, payload);
                    if (obveToInformations == null) {
                        CommonUtils.logErrorMessage(TAG, "parse earphone multi connect status event info error. status value is -1");
                        return;
                    }
                    this.handler.obtainMessage(34, obveToInformations).sendToTarget();
                    break;
                }
            case 8: // hearing enhance detection status changed
                try {
                    // The remainder holds an info-type byte followed by an event byte; reading
                    // past the end throws, and the catch below logs it.
                    byte infoType = payload[offset++];
                    byte event = payload[offset];
                    // Type 2 posts code 25 only when the event byte is nonzero, type 4 posts code
                    // 45 for any event value, and everything else posts nothing. For example,
                    // bytes 02 00 post nothing, 02 01 post code 25 and 04 00 post code 45.
                    if (infoType != 2 || event == 0) {
                        if (infoType == 4) {
                            Pair<String, Integer> macNoiseDetectionInfoPair = new Pair<>(address, (int) event);
                            // Both hearing branches pass the info type as arg1 and -1 as arg2
                            // beside the Pair.
                            this.handler.obtainMessage(45, infoType, -1, macNoiseDetectionInfoPair).sendToTarget();
                            break;
                        }
                    } else {
                        Pair<String, Integer> macHearingAdaptionInfoPair = new Pair<>(address, (int) event);
                        this.handler.obtainMessage(25, infoType, -1, macHearingAdaptionInfoPair).sendToTarget();
                        break;
                    }
                } catch (Exception e) {
                    LogBuilder.logException("HEARING_ENHANCE_DETECTION_STATUS_CHANGED throws Exception:", e, TAG);
                }
                break;
            case 9: // frequency data changed
                // The cache receives the whole packet and payload rather than the offset; a
                // message goes out only when it returns a non-empty list.
                List<FreqPacket> frequencyDataList = FreqDataCache.getInstance().onReceiveFreqPacket(address, packet, payload);
                if (!frequencyDataList.isEmpty()) {
                    Pair<String, List<FreqPacket>> macFrequencyDataListPair = new Pair<>(address, frequencyDataList);
                    this.handler.obtainMessage(26, macFrequencyDataListPair).sendToTarget();
                    break;
                }
                break;
            case 10: // zen mode switch status changed
                byte status3;
                // -1 marks a too-short payload, but a real status byte of 0xFF also reads as -1
                // and takes the same return with no message.
                if (payload.length <= offset) {
                    CommonUtils.logErrorMessage("CommandUtil", "The length of data is not valid when parse zenmode switch status");
                    status3 = -1;
                } else {
                    status3 = payload[offset];
                }
                if (status3 == -1) {
                    CommonUtils.logErrorMessage(TAG, "parse earphone zenmode status event info error. status value is -1");
                    return;
                } else {
                    Pair<String, Integer> mhacZenModeSwitchStatus = new Pair<>(address, (int) status3);
                    this.handler.obtainMessage(35, mhacZenModeSwitchStatus).sendToTarget();
                    break;
                }
            case 14: // ear scan result
                // On success the address is stored on the result itself as well as in the Pair; a
                // null result posts nothing.
                EarScanResult earScanResult = CommonUtils.parseEarScanResult(offset, payload);
                if (earScanResult != null) {
                    earScanResult.setAddress(address);
                    Pair<String, EarScanResult> infoPair = new Pair<>(address, earScanResult);
                    this.handler.obtainMessage(46, infoPair).sendToTarget();
                    break;
                }
                break;
            case -15: // user interaction changed
                UserInteractionEventInfo userInteractionEventInfo;
                // The user-interaction record needs at least 5 bytes after the code; with offset
                // 4, a payload shorter than 9 bytes is logged and the method returns.
                if (payload.length <= offset) {
                    CommonUtils.logDebugMessage("CommandUtil", "The length of data is not valid when parse user interaction info");
                    userInteractionEventInfo = null;
                } else if (payload.length >= offset + 5) {
                    userInteractionEventInfo = new UserInteractionEventInfo(offset, payload);
                } else {
                    LogBuilder.appendAndLog(LogBuilder.of("Length is not valid when receive user interaction event info, length = "),
                            payload.length, "CommandUtil");
                    userInteractionEventInfo = null;
                }
                if (userInteractionEventInfo == null) {
                    CommonUtils.logErrorMessage(TAG, "parse user interaction event info error. eventInfo is null");
                    return;
                } else {
                    Pair<String, UserInteractionEventInfo> userInteractionInfo = new Pair<>(address, userInteractionEventInfo);
                    this.handler.obtainMessage(19, userInteractionInfo).sendToTarget();
                    break;
                }
            case 11: // personalized noise reduction result
                PersonalizedNoiseReductionResult personalizedNoiseReductionResult;
                // Any remainder of one byte or more is parsed; an empty remainder returns
                // silently, with nothing logged under TAG.
                if (payload.length <= offset) {
                    CommonUtils.logDebugMessage("CommandUtil",
                            "parseNoiseReductionResult: The length of data is not valid when parseNoiseReductionResult");
                    personalizedNoiseReductionResult = null;
                } else if (payload.length >= offset + 1) {
                    personalizedNoiseReductionResult = new PersonalizedNoiseReductionResult(offset, payload);
                } else {
                    Logger2.debug("CommandUtil", LogBuilder.of("parseNoiseReductionResult: Length is not valid when receive PersonalizedNoiseReductionResult, length =").append(payload.length).toString());
                    personalizedNoiseReductionResult = null;
                }
                if (personalizedNoiseReductionResult == null) {
                    return;
                } else {
                    Pair<String, PersonalizedNoiseReductionResult> returnMacNoiseReductionResultPair = new Pair<>(address, personalizedNoiseReductionResult);
                    this.handler.obtainMessage(29, returnMacNoiseReductionResultPair).sendToTarget();
                    break;
                }
            case 5: // game mode changed
                // The mode defaults to 0, and a message with code 51 is posted even when the
                // payload is too short, carrying that 0.
                byte gameMode = 0;
                // Throws NullPointerException before any parsing if the manager instance is null.
                Objects.requireNonNull(DeviceInfoManager.getInstance());
                int deviceId = CommonUtils.getDeviceIdByName(address);
                // For these four device IDs the mode byte sits two bytes after the code byte
                // instead of directly after it.
                boolean shouldOffset2 = (402448 == deviceId
                        || 403472 == deviceId || 406544 == deviceId || 405520 == deviceId);
                if (payload.length <= offset) {
                    CommonUtils.logDebugMessage("CommandUtil", "The length of data is not valid when parse game mode info");
                } else {
                    if (!shouldOffset2) {
                        if (payload.length >= offset + 1) {
                            gameMode = payload[offset];
                        } else {
                            LogBuilder.appendAndLog(LogBuilder.of("Length is not valid when receive game mode  event info, length = "),
                                    payload.length, "CommandUtil");
                        }
                    } else if (payload.length >= offset + 2 + 1) {
                        gameMode = payload[offset + 2];
                    } else {
                        LogBuilder.appendAndLog(LogBuilder.of("shouldOffset2 Length is not valid when receive game mode  event info, length = "),
                                payload.length, "CommandUtil");
                    }
                }
                CommonUtils.logDebugMessage(TAG, "GAME_MODE_CHANGED gameMode = " + gameMode + ", shouldOffset2 = " + shouldOffset2);
                Pair<String, Integer> infoGamePair = new Pair<>(address, (int) gameMode);
                this.handler.obtainMessage(51, infoGamePair).sendToTarget();
                break;
            case -12: // devices buried point event
                // Stays 1 unless the event was handed to the handler
                status = 1;
                try {
                    // Everything after the event code is read as UTF-8 text; an empty remainder
                    // gives an empty string.
                    String jsonData = new String(payload, offset, payload.length - offset, StandardCharsets.UTF_8);
                    JsonDataInfo jsonDataInfo = new JsonDataInfo();
                    jsonDataInfo.setAddress(address);
                    jsonDataInfo.setJsonData(jsonData);
                    // The handler gets the raw text first; status drops to 0 only after this
                    // handoff, so a failure while building the JSON object still answers with
                    // status 0.
                    handler.obtainMessage(49, jsonDataInfo).sendToTarget();
                    status = 0;
                    CommonUtils.logDebugMessage(TAG, "DEVICES_BURIED_POINT_EVENT, len: " + payload.length + ", jsonData: " + jsonData);
                    if (!TextUtils.isEmpty(jsonData)) {
                        // The text is parsed into JsonPayload and serialized again, and that new
                        // string becomes the response data. If either step throws, rspData stays
                        // null and the response carries only the two header bytes.
                        JsonDataInfo.JsonPayload jsonPayload = JsonUtils.fromJson(jsonData, JsonDataInfo.JsonPayload.class);
                        String sJson = JsonUtils.toJson(jsonPayload);
                        if (!TextUtils.isEmpty(sJson)) {
                            rspData = sJson.getBytes(StandardCharsets.UTF_8);
                        }
                    }
                } catch (Exception e) {
                    CommonUtils.logWarn(TAG, "DEVICES_BURIED_POINT_EVENT, error: " + e);
                }
                // Runs on every path of this case, including after a caught exception, so the
                // headset always gets an acknowledgment for this event.
                sendCommandResponse(status, eventCode, rspData, address, packet);
                break;
            case 13: // triangle info changed
                CommonUtils.logDebugMessage(TAG, "TRIANGLE_INFO_CHANGED");
                // No length check or try block here, so an exception from the TriangleInfo
                // constructor reaches the caller.
                TriangleInfo triangleInfo = new TriangleInfo(offset, payload);
                Pair<String, TriangleInfo> macTriangleInfo = new Pair<>(address, triangleInfo);
                handler.obtainMessage(61, macTriangleInfo).sendToTarget();
                break;
            case -14: // connect devices info
                {
                    status = 0;
                    ConnectDevicesInfo connectDevicesInfo = null;
                    try {
                        // The labeled block lets any bounds failure abandon the partial list,
                        // which leaves connectDevicesInfo null and the response status 1.
                        parse:
                        if (payload.length <= offset) {
                            CommonUtils.logDebugMessage("CommandUtil",
                                    "parseConnectDevicesInfo length error data = " + HexUtils.toHex(payload));
                        } else {
                            int position = offset + 1;
                            // The count is read unsigned, so 0xFF means 255 entries; a count of 0
                            // goes to the error branch below.
                            int deviceCount = payload[offset] & 0xff;
                            if (deviceCount > 0) {
                                ArrayList<ConnectDevice> devices = new ArrayList<>(deviceCount);
                                // Each entry: 6-byte address, 2-byte connect times, 1-byte name length, name bytes
                                for (int index = 0; index < deviceCount; index++) {
                                    // Each check uses > rather than >=, because a field that ends
                                    // exactly at payload.length still fits. Example: offset 2,
                                    // count 1, so the address spans 3..8, the connect times 9..10,
                                    // the name length sits at 11 and the name starts at 12; a name
                                    // length of 4 needs a payload of at least 16 bytes.
                                    int timesOffset = position + 6;
                                    if (timesOffset > payload.length) {
                                        CommonUtils.logErrorMessage("CommandUtil",
                                                "parseConnectDevicesInfo addr error i:" + index
                                                + " offset:" + position + " len:" + payload.length + " data:"
                                                + HexUtils.toHex(payload));
                                        break parse;
                                    }
                                    // Reads the 6 address bytes at position; the connect-times
                                    // field follows immediately.
                                    String deviceAddress = ByteArrays.toAddressString(payload, position, 6, true);
                                    int nameLengthOffset = timesOffset + 2;
                                    if (nameLengthOffset > payload.length) {
                                        CommonUtils.logErrorMessage("CommandUtil",
                                                "parseConnectDevicesInfo connect times error i:"
                                                + index + " offset:" + timesOffset + " len:" + payload.length
                                                + " data:" + HexUtils.toHex(payload));
                                        break parse;
                                    }
                                    int connectTimes = ByteArrays.readInt(payload, timesOffset, 2, true);
                                    int nameOffset = nameLengthOffset + 1;
                                    if (nameOffset > payload.length) {
                                        CommonUtils.logErrorMessage("CommandUtil",
                                                "parseConnectDevicesInfo nameLen error i:" + index
                                                + " offset:" + nameLengthOffset + " len:" + payload.length + " data:"
                                                + HexUtils.toHex(payload));
                                        break parse;
                                    }
                                    int nameLength = ByteArrays.readInt(payload, nameLengthOffset, 1, true);
                                    // Position moves past the name, to where the next entry's
                                    // address starts.
                                    position = nameOffset + nameLength;
                                    if (position > payload.length) {
                                        CommonUtils.logErrorMessage("CommandUtil",
                                                "parseConnectDevicesInfo name error i:" + index
                                                + " offset:" + nameOffset + " len:" + payload.length + " data:"
                                                + HexUtils.toHex(payload));
                                        break parse;
                                    }
                                    // The name is copied out so that the ConnectDevice does not
                                    // share the payload array.
                                    byte[] name = new byte[nameLength];
                                    System.arraycopy(payload, nameOffset, name, 0, nameLength);
                                    devices.add(new ConnectDevice(deviceAddress, connectTimes, name, nameLength));
                                }
                                connectDevicesInfo = new ConnectDevicesInfo();
                                connectDevicesInfo.setList(devices);
                                connectDevicesInfo.setAddress(address);
                            } else {
                                LogBuilder.appendAndLog(new StringBuilder().append("parseConnectDevicesInfo error number: ").append(deviceCount).append(", length = "),
                                        payload.length, "CommandUtil");
                            }
                        }
                    } catch (Exception e) {
                        LogBuilder.logException("parseConnectDevicesInfo throws Exception: ", e, "CommandUtil");
                    }
                    // A failed parse still answers the headset, with status 1 and no data; a
                    // successful one posts code 39 and answers with status 0.
                    if (connectDevicesInfo == null) {
                        CommonUtils.logErrorMessage(TAG, "parse earphone connect devices info event error. status value is -1");
                        status = 1;
                    } else {
                        handler.obtainMessage(39, connectDevicesInfo).sendToTarget();
                    }
                    sendCommandResponse(status, eventCode, null, address, packet);
                    break;
                }
            default:
                // Unknown codes are only logged; no message or response is sent.
                Logger2.debug(TAG, "Warning, Unsupported event " + eventCode);
                break;
        }
    }

    /**
     * The response payload is laid out as [status][eventCode][rspData...], two bytes when rspData
     * is null. Both values are cut to their low 8 bits, so eventCode -12 is written as 0xF4.
     */
    public final void sendCommandResponse(int status, int eventCode, byte[] rspData, String address, Packet packet) {
        int capacity = rspData != null ? rspData.length + 2 : 2;
        ByteBuffer buffer = ByteBuffer.allocate(capacity);
        buffer.put((byte) status);
        buffer.put((byte) eventCode);
        if (rspData != null) {
            buffer.put(rspData);
        }
        // For the log, rspData is hex-encoded and decoded back into UTF-8 text, so the JSON reply
        // shows as readable text.
        String hexData = HexUtils.toHex(rspData);
        CommonUtils.logDebugMessage(TAG, "onResponseCommandEvent, status: " + status + ", eventCode: " + eventCode +
                ", rspData: " + (hexData == null ? null : new String(HexUtils.fromHex(hexData), StandardCharsets.UTF_8)));
        // The response is derived from the received packet, which ties it to that notification;
        // reassigning the parameter does not change the caller's packet.
        packet = protocolHelper.toResponse(packet, buffer.array());
        ((HeadsetCoreService) headsetService).sendPacket(address, packet);
    }
}
