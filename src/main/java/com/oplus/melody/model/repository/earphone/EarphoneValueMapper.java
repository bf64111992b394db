/*
 * One Function class serves as many small converters, with kind choosing the branch in apply().
 * The branches parse text values, read JSON into DTOs and entities, turn SDK objects into app or
 * device-SDK types, or log a Throwable. The public static fields are shared stateless instances,
 * each bound to one kind. A kind with no case of its own falls to the last branch, which logs a
 * deleteDress error and returns false.
 */
package com.oplus.melody.model.repository.earphone;

import android.os.Bundle;

import btsdk.util.BtsdkUtils;
import com.oplus.melody.btsdk.ota.BatteryInfo;
import com.oplus.melody.btsdk.protocol.commands.CompactnessDetectionInfo;
import com.oplus.melody.btsdk.protocol.commands.EqInfo;
import com.oplus.melody.btsdk.protocol.commands.tone.EarTone;
import com.oplus.melody.model.db.ObtaTixEntity;
import com.oplus.melody.model.db.ZenModeResource;
import com.oplus.melody.model.repository.briromex.HearingEnhancementRepositoryClientImpl;
import com.oplus.melody.model.repository.zenmode.RemoteZenModeRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;
import com.oplus.mydevices.sdk.device.BatteryType;
import app.melody.eq.EqData;
import firmware.FirmwareServiceClient;
import gamesound.RemoteGameSoundRepository;
import scene.SceneInfo;
import util.JsonUtils;
import util.Logger2;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public final class EarphoneValueMapper implements Function {
    public static final EarphoneValueMapper batteryInfoMapper;
    public static final EarphoneValueMapper booleanCastMapper;
    public static final EarphoneValueMapper BOOLEAN_PARSER;
    public static final EarphoneValueMapper compactnessInfoMapper;
    public static final EarphoneValueMapper dressBudsErrorLogger;
    public static final EarphoneValueMapper dressDeleteErrorLogger;
    public static final EarphoneValueMapper dressJsonMapper;
    public static final EarphoneValueMapper deviceJsonMapper;
    public static final EarphoneValueMapper earToneMapper;
    public static final EarphoneValueMapper eqInfoMapper;
    public static final EarphoneValueMapper eqJsonMapper;
    public static final EarphoneValueMapper ZEN_RESOURCE_MAPPER;
    /**
     * Selects the branch of apply(); it is fixed at construction, so each instance always does the
     * same conversion.
     */
    public final int kind;
    public static final EarphoneValueMapper autoVolumeErrorLogger = new EarphoneValueMapper(27);
    public static final EarphoneValueMapper INT_PARSER = new EarphoneValueMapper(4);
    public static final EarphoneValueMapper hearingFlagParser = new EarphoneValueMapper(7);
    public static final EarphoneValueMapper hearingJsonMapper = new EarphoneValueMapper(8);
    public static final EarphoneValueMapper zenJsonMapper = new EarphoneValueMapper(9);
    public static final EarphoneValueMapper zenModeJsonMapper = new EarphoneValueMapper(13);
    public static final EarphoneValueMapper zenListMapper = new EarphoneValueMapper(14);
    public static final EarphoneValueMapper zenBeanMapper = new EarphoneValueMapper(15);
    public static final EarphoneValueMapper triangleBooleanParser = new EarphoneValueMapper(20);
    public static final EarphoneValueMapper triangleIntParser = new EarphoneValueMapper(22);
    public static final EarphoneValueMapper triangleBooleanParser2 = new EarphoneValueMapper(23);
    public static final EarphoneValueMapper triangleBooleanParser3 = new EarphoneValueMapper(24);
    public static final EarphoneValueMapper syncRelatedDeviceErrorLogger = new EarphoneValueMapper(25);
    public static final EarphoneValueMapper syncHostScreenErrorLogger = new EarphoneValueMapper(26);

    public EarphoneValueMapper(int kind) {
        this.kind = kind;
    }

    /**
     * The DTO form of one tone the earphone reported.
     */
    public static EarToneDTO toEarToneDTO(EarTone earTone) {
        // Copies id, name, crc, valid flag and selected flag one for one; kind 2 uses this, and a
        // null tone throws a NullPointerException.
        EarToneDTO dto = new EarToneDTO();
        dto.setId(earTone.getId());
        dto.setName(earTone.getName());
        dto.setCrc(earTone.getCrc());
        dto.setIsValid(earTone.getIsValid());
        dto.setIsSelect(earTone.getIsSelect());
        return dto;
    }

    /**
     * Casts obj to the type its kind expects, so a mismatched input throws a ClassCastException;
     * text branches differ in how they treat null, as noted per case.
     */
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        Object result;
        int kind = this.kind;
        boolean parsedFlag = true;
        switch (kind) {
            case 0:
                // Pairs the reported device type with its fit status in one list item.
                result = new EarphoneListItem(((CompactnessDetectionInfo) obj).getDeviceType(), ((CompactnessDetectionInfo) obj).getConpactStatus());
                break;
            case 2:
                return toEarToneDTO((EarTone) obj);
            case 3:
                return new EqData((EqInfo) obj);
            case 4:
                int successCode = FirmwareServiceClient.RESULT_SUCCESS;
                String intText = (String) obj;
                // Null text maps to null rather than failing, but non-numeric text such as "abc"
                // throws a NumberFormatException from Integer.parseInt.
                result = intText != null ? Integer.valueOf(Integer.parseInt(intText)) : null;
                break;
            case 5:
                int successCode2 = FirmwareServiceClient.RESULT_SUCCESS;
                String boolText = (String) obj;
                // Only text equal to "true", ignoring case, yields true; null, "yes" or "1" all
                // give false.
                if (boolText == null || !Boolean.parseBoolean(boolText)) {
                    parsedFlag = false;
                }
                result = Boolean.valueOf(parsedFlag);
                break;
            case 6:
                int gameSoundMode = RemoteGameSoundRepository.MODE_DEFAULT;
                // Kinds 6, 8, 9 and 10 all read the same SetCommandDTO JSON shape.
                result = JsonUtils.fromJson((String) obj, SetCommandDTO.class);
                break;
            case 7:
                int hearingValue = HearingEnhancementRepositoryClientImpl.DEFAULT_VALUE;
                String flagText = (String) obj;
                // Null maps to false; otherwise Boolean.valueOf applies, so "TRUE" gives true and
                // anything else false.
                return flagText != null ? Boolean.valueOf(flagText) : Boolean.FALSE;
            case 8:
                int hearingValue2 = HearingEnhancementRepositoryClientImpl.DEFAULT_VALUE;
                result = JsonUtils.fromJson((String) obj, SetCommandDTO.class);
                break;
            case 9:
                int hearingValue3 = HearingEnhancementRepositoryClientImpl.DEFAULT_VALUE;
                result = JsonUtils.fromJson((String) obj, SetCommandDTO.class);
                break;
            case 10:
                int hearingValue4 = HearingEnhancementRepositoryClientImpl.DEFAULT_VALUE;
                result = JsonUtils.fromJson((String) obj, SetCommandDTO.class);
                break;
            case 11:
                // Null text goes to requireNonNullArg here instead of mapping to a default value
                // as in kinds 4, 5 and 7.
                BtsdkUtils.requireNonNullArg((String) obj, "it");
                result = JsonUtils.fromJson((String) obj, ObtaTixEntity.class);
                break;
            case 12:
                // Any non-Boolean input, null included, maps to null instead of throwing.
                result = obj instanceof Boolean ? (Boolean) obj : null;
                break;
            case 13:
                int zenFlag = RemoteZenModeRepository.DEFAULT_FLAG;
                result = JsonUtils.fromJson((String) obj, ZenModeResource.class);
                break;
            case 14:
                int zenFlag2 = RemoteZenModeRepository.DEFAULT_FLAG;
                // The list JSON sits under the "value" key of a Bundle;
                // ZenModeRepository.LIST_TYPE fixes the element type.
                result = (List) JsonUtils.fromJsonType(((Bundle) obj).getString("value"), ZenModeRepository.LIST_TYPE);
                break;
            case 15:
                int zenFlag3 = RemoteZenModeRepository.DEFAULT_FLAG;
                result = JsonUtils.fromJson((String) obj, SceneInfo.class);
                break;
            case 17: {
                // A server scene as a not yet downloaded zen-mode resource row (times as text).
                SceneInfo sceneInfo = (SceneInfo) obj;
                // The color id also becomes decimal text through String.valueOf, so a color id of
                // 7 is stored as "7".
                return new ZenModeResource(null, sceneInfo.getResId(), sceneInfo.getName(), sceneInfo.getNameEn(), sceneInfo.getImgUrl(),
                        sceneInfo.getAudioUrl(), sceneInfo.getAudioUrl(), sceneInfo.getAudioSha256(), String.valueOf(sceneInfo.getCreateTime()),
                        String.valueOf(sceneInfo.getUpdateTime()), 0, sceneInfo.getProductId(), String.valueOf(sceneInfo.getColorId()));
            }
            case 20:
                String cardText = (String) obj;
                BtsdkUtils.requireNonNullArg(cardText, "it");
                // Kinds 20, 23 and 24 share this logic: the text goes through requireNonNullArg,
                // then yields true only for "true" in any case.
                return Boolean.valueOf(cardText);
            case 21:
                BatteryInfo batteryInfo = (BatteryInfo) obj;
                com.oplus.mydevices.sdk.device.BatteryInfo deviceBatteryInfo = new com.oplus.mydevices.sdk.device.BatteryInfo();
                int deviceType = batteryInfo.mDeviceType;
                // Device type 1 maps to LEFT, 2 to RIGHT and 3 to BOX; any other type leaves the
                // battery type unset while level and charge are still copied. For example type 2,
                // level 80, charging 1 gives a RIGHT entry of 80 that is charging.
                if (deviceType == 1) {
                    deviceBatteryInfo.setBatteryType(BatteryType.LEFT);
                } else if (deviceType == 2) {
                    deviceBatteryInfo.setBatteryType(BatteryType.RIGHT);
                } else if (deviceType == 3) {
                    deviceBatteryInfo.setBatteryType(BatteryType.BOX);
                }
                deviceBatteryInfo.setValue(batteryInfo.mLevel);
                // Only a charging value of exactly 1 counts as charging.
                deviceBatteryInfo.setCharge(batteryInfo.mCharging == 1);
                return deviceBatteryInfo;
            case 22:
                String triangleText = (String) obj;
                BtsdkUtils.requireNonNullArg(triangleText, "it");
                // Same null handling as kind 20, but numeric; non-numeric text throws a
                // NumberFormatException.
                return Integer.valueOf(Integer.parseInt(triangleText));
            case 23:
                String triangleText2 = (String) obj;
                BtsdkUtils.requireNonNullArg(triangleText2, "it");
                return Boolean.valueOf(triangleText2);
            case 24:
                String triangleText3 = (String) obj;
                BtsdkUtils.requireNonNullArg(triangleText3, "it");
                return Boolean.valueOf(triangleText3);
            case 25:
                // Kinds 25 to 28 log the Throwable at level 6 under a fixed tag and message, then
                // return null.
                Logger2.printLog(6, "SyncExecutor", "syncRelatedDeviceInfo", (Throwable) obj);
                return null;
            case 26:
                Logger2.printLog(6, "SyncExecutor", "syncHostScreenOnInfo", (Throwable) obj);
                return null;
            case 27:
                Logger2.printLog(6, "AutoVolumeActivity", "set auto volume mode", (Throwable) obj);
                return null;
            case 28:
                Logger2.printLog(6, "CustomDressViewModel", "getBoxBudsRes", (Throwable) obj);
                return null;
            default:
                // Reached by kind 29 and by any kind without its own case, such as 1 or 16; it
                // returns false rather than null.
                Logger2.printLog(6, "CustomDressViewModel", "deleteDress", (Throwable) obj);
                return Boolean.FALSE;
        }
        return result;
    }

    static {
        // Instances built here and in the field initializers do not depend on each other, so their
        // order does not matter.
        earToneMapper = new EarphoneValueMapper(2);
        compactnessInfoMapper = new EarphoneValueMapper(0);
        eqInfoMapper = new EarphoneValueMapper(3);
        deviceJsonMapper = new EarphoneValueMapper(6);
        dressJsonMapper = new EarphoneValueMapper(11);
        booleanCastMapper = new EarphoneValueMapper(12);
        BOOLEAN_PARSER = new EarphoneValueMapper(5);
        ZEN_RESOURCE_MAPPER = new EarphoneValueMapper(17);
        eqJsonMapper = new EarphoneValueMapper(10);
        batteryInfoMapper = new EarphoneValueMapper(21);
        dressBudsErrorLogger = new EarphoneValueMapper(28);
        dressDeleteErrorLogger = new EarphoneValueMapper(29);
    }
}
