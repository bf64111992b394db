/*
 * Gathers many small, stateless conversions and error handlers into one Function class, so a
 * single type can be handed to any caller that expects a Function. Each shared constant is built
 * with a fixed integer, and apply switches on that integer to pick a cast-and-convert step. The
 * steps cover mapping protocol objects to DTOs, parsing JSON strings, parsing booleans or
 * integers, reading a Bundle value, and logging a Throwable then returning a fallback. Instances
 * keep no mutable state of their own beyond the final index. The input type a case casts to must
 * match what the caller passes, or apply throws ClassCastException.
 */
package com.oplus.melody.model.repository.earphone;

import app.device.control.DeviceGroup;
import app.zaldario.WhitelistConstants;
import app.helper.FileJsonReader;
import app.livedata.MelodyException;
import app.melody.eq.EqData;
import btsdk.util.BtsdkUtils;
import firmware.FirmwareStatusHolder;
import observer.SentinelLiveData;
import util.JsonUtils;
import util.Logger2;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.oplus.melody.btsdk.protocol.commands.EqInfo;
import com.oplus.melody.btsdk.protocol.commands.KeyFunctionInfo;
import com.oplus.melody.btsdk.protocol.commands.multiconnect.MultiConnectInformationElement;
import com.oplus.melody.btsdk.protocol.commands.tone.EarTone;
import com.oplus.melody.model.repository.eq.EqRepositoryClientImpl;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;
import com.oplus.melody.model.repository.briromex.HearingEnhancementRepositoryClientImpl;
import com.oplus.melody.model.repository.zenmode.ZenModeFileInfo;
import com.oplus.melody.model.repository.zenmode.ZenModeState;
import com.oplus.melody.model.repository.zenmode.ZenZipConfigDO;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Shared {@link Function} instances; the index selects which conversion {@link #apply} performs.
 */
public final class ConversionFunction implements Function {
    /**
     * The constructor argument of each constant is the case label it runs in apply. The constants
     * are not listed in index order, so trace a constant by its number, not by its position here.
     */
    public static final ConversionFunction bluetoothAddress = new ConversionFunction(1);
    public static final ConversionFunction bundleToInt = new ConversionFunction(12);
    public static final ConversionFunction emptyListOnError = new ConversionFunction(25);
    public static final ConversionFunction eqInfoToDto = new ConversionFunction(5);
    public static final ConversionFunction earToneToDto = new ConversionFunction(0);
    public static final ConversionFunction jsonToEqDto = new ConversionFunction(4);
    public static final ConversionFunction keyFunctionToDto = new ConversionFunction(3);
    public static final ConversionFunction logCustomEqError = new ConversionFunction(27);
    public static final ConversionFunction logDressError = new ConversionFunction(26);
    public static final ConversionFunction logGuideError = new ConversionFunction(24);
    public static final ConversionFunction logHighAudioError = new ConversionFunction(28);
    public static final ConversionFunction logSyncError = new ConversionFunction(23);
    public static final ConversionFunction logWhitelistError = new ConversionFunction(16);
    public static final ConversionFunction mapEntryKey = new ConversionFunction(2);
    public static final ConversionFunction obveToToInfo = new ConversionFunction(13);
    public static final ConversionFunction objectToBoolean = new ConversionFunction(15);
    public static final ConversionFunction stringToBoolean = new ConversionFunction(9);
    public static final ConversionFunction stringToHearingConfig = new ConversionFunction(11);
    public static final ConversionFunction stringToHearingDto = new ConversionFunction(10);
    public static final ConversionFunction STRING_TO_INTEGER = new ConversionFunction(6);
    public static final ConversionFunction stringToParsedBoolean = new ConversionFunction(14);
    public static final ConversionFunction stringToRecord = new ConversionFunction(8);
    public static final ConversionFunction stringToTriangleFlagA = new ConversionFunction(20);
    public static final ConversionFunction stringToTriangleFlagB = new ConversionFunction(21);
    public static final ConversionFunction stringToTriangleFlagC = new ConversionFunction(22);
    public static final ConversionFunction HOLDER_FACTORY = new ConversionFunction(7);
    public static final ConversionFunction stringToZenFileInfo = new ConversionFunction(19);
    public static final ConversionFunction stringToZenModeDto = new ConversionFunction(18);
    /**
     * Index 29 has no explicit case and is handled by the default branch, which treats the input
     * as a Throwable.
     */
    public static final ConversionFunction throwableToPersonalNoise = new ConversionFunction(29);
    public static final ConversionFunction zenConfigFromFile = new ConversionFunction(17);
    /**
     * Set once at construction; apply copies it to a local before switching.
     */
    public final int index;

    /**
     * Public, so callers can build further instances; any index other than 0 to 28 behaves like
     * 29.
     */
    public ConversionFunction(int index) {
        this.index = index;
    }

    @Override
    public final Object apply(Object object) {
        int index = this.index;
        // Never reassigned, so it serves as the null return for cases 6 and 15.
        Object result = null;
        // Every case returns directly, so no label falls through into the next.
        switch (index) {
            case 0:
                return EarphoneValueMapper.toEarToneDTO((EarTone) object);
            case 1:
                // A null device throws NullPointerException here rather than yielding null.
                return ((BluetoothDevice) object).getAddress();
            case 2:
                // The key is cast to String, so an entry with a non-String key fails with
                // ClassCastException.
                return (String) ((Map.Entry) object).getKey();
            case 3:
                {
                    // Copies the four button fields one-to-one into a fresh DTO, so the result
                    // does not refer to the protocol object.
                    KeyFunctionInfo info = (KeyFunctionInfo) object;
                    KeyFunctionInfoDTO dto = new KeyFunctionInfoDTO();
                    dto.setDeviceType(info.getDeviceType());
                    dto.setDeviceButton(info.getDeviceButton());
                    dto.setButtonAction(info.getButtonAction());
                    dto.setFunction(info.getFunction());
                    return dto;
                }
            case 4:
                {
                    String s = (String) object;
                    int flag = EqRepositoryClientImpl.FLAG;
                    BtsdkUtils.checkNotNullParameter(s, "it");
                    return JsonUtils.fromJson(s, EqData.class);
                }
            case 5:
                // Builds EqData straight from the protocol EqInfo, whereas case 4 parses EqData
                // from a JSON string.
                return new EqData((EqInfo) object);
            case 6:
                {
                    String s = (String) object;
                    // A null string yields null, "42" yields Integer 42, and a non-numeric string
                    // such as "12a" throws NumberFormatException from parseInt.
                    return s != null ? Integer.valueOf(Integer.parseInt(s)) : result;
                }
            case 7:
                return new FirmwareStatusHolder((String) object);
            case 8:
                {
                    String s = (String) object;
                    return new SentinelLiveData<>();
                }
            case 9:
                {
                    String s = (String) object;
                    int flag = HearingEnhancementRepositoryClientImpl.FLAG;
                    // Boolean.valueOf is true only for "true" in any letter case, so "TRUE" gives
                    // true, "yes" gives false, and null takes the explicit FALSE branch.
                    return s != null ? Boolean.valueOf(s) : Boolean.FALSE;
                }
            case 10:
                {
                    String s = (String) object;
                    int flag = HearingEnhancementRepositoryClientImpl.FLAG;
                    return JsonUtils.fromJson(s, BriroMexDataDTO.class);
                }
            case 11:
                {
                    String s = (String) object;
                    int flag = HearingEnhancementRepositoryClientImpl.FLAG;
                    return JsonUtils.fromJson(s, BriroMexDataDTO.class);
                }
            case 12:
                {
                    Bundle bundle = (Bundle) object;
                    int flag = HearingEnhancementRepositoryClientImpl.FLAG;
                    // Reads the "value" key with a default of 0, so a Bundle without that key
                    // returns 0; a null Bundle throws NullPointerException.
                    return bundle.getInt("value", 0);
                }
            case 13:
                {
                    MultiConnectInformationElement element = (MultiConnectInformationElement) object;
                    DeviceGroup.DeviceEntry deviceInfo = new DeviceGroup.DeviceEntry();
                    deviceInfo.setAddress(element.getAddress());
                    deviceInfo.setConnectionState(element.getConnectionState());
                    deviceInfo.setDeviceName(element.getDeviceName());
                    deviceInfo.setFlag(element.getFlag());
                    // The entry stores length as text, so an int length of 3 becomes the string
                    // "3".
                    deviceInfo.setLength(String.valueOf(element.getLength()));
                    return deviceInfo;
                }
            case 14:
                {
                    String s = (String) object;
                    BtsdkUtils.checkNotNullParameter(s, "it");
                    // parseBoolean gives true only for "true" ignoring case; every other string,
                    // including "1" or "yes", gives false.
                    return Boolean.parseBoolean(s);
                }
            case 15:
                {
                    // Any input that is not a Boolean, including null or the string "true", maps
                    // to null rather than to false.
                    return object instanceof Boolean ? (Boolean) object : result;
                }
            case 16:
                {
                    Throwable e = (Throwable) object;
                    int flag = WhitelistConstants.FLAG;
                    // Logs at level 5 with the Throwable's cause, which is null when the exception
                    // wraps nothing, then returns null as the fallback value.
                    Logger2.log(5, "WhitelistRepository", "refreshWhitelist", e.getCause());
                    return null;
                }
            case 17:
                {
                    File file = (File) object;
                    // The null check must come first, because calling isDirectory on null would
                    // throw; a plain file such as an archive also fails, as does a missing path.
                    if (file == null || !file.isDirectory()) {
                        throw MelodyException.create("Unknown file " + file);
                    }
                    // Only a confirmed directory reaches FileJsonReader, which builds the
                    // ZenZipConfigDO from it.
                    return FileJsonReader.readJson(file, ZenZipConfigDO.class);
                }
            case 18:
                {
                    return JsonUtils.fromJson((String) object, ZenModeState.class);
                }
            case 19:
                {
                    return JsonUtils.fromJson((String) object, ZenModeFileInfo.class);
                }
            case 20:
                {
                    // Same parse as case 14: "True" gives true and "on" gives false. Cases 21 and
                    // 22 repeat it.
                    String s = (String) object;
                    BtsdkUtils.checkNotNullParameter(s, "it");
                    return Boolean.parseBoolean(s);
                }
            case 21:
                {
                    String s = (String) object;
                    BtsdkUtils.checkNotNullParameter(s, "it");
                    return Boolean.parseBoolean(s);
                }
            case 22:
                {
                    String s = (String) object;
                    BtsdkUtils.checkNotNullParameter(s, "it");
                    return Boolean.parseBoolean(s);
                }
            case 23:
                // Logs at level 6 and returns null, so the error ends here and is not rethrown to
                // the caller.
                Logger2.log(6, "SyncExecutor", "syncHostIsAutoSwitchLinkOpened", (Throwable) object);
                return null;
            case 24:
                {
                    Throwable e = (Throwable) object;
                    int flag = com.oplus.melody.ui.component.control.guide.GuideConstants.Holder.FLAG;
                    Logger2.log(6, "GuideEntranceFragment", "setObveToSwitchStatus", e);
                    return null;
                }
            case 25:
                {
                    Throwable e = (Throwable) object;
                    // Ignores the error and returns the immutable empty list; a caller that tries
                    // to add to it gets UnsupportedOperationException.
                    return Collections.emptyList();
                }
            case 26:
                Logger2.log(6, "CustomDressViewModel", "createDress", (Throwable) object);
                // Unlike the other logging cases, this one returns a non-null FALSE, so the caller
                // receives a boolean result instead of null.
                return Boolean.FALSE;
            case 27:
                {
                    Throwable e = (Throwable) object;
                    Logger2.log(6, "CustomEqFragment", "setBassEngineValue", e);
                    return null;
                }
            case 28:
                {
                    Throwable e = (Throwable) object;
                    Logger2.log(6, "HighAudioDetailFragment", "set codec type", e);
                    return null;
                }
            default:
                // Reached for index 29 and for any unmatched index; the input must be a Throwable,
                // or the cast fails before PersonalNoiseItem is called.
                return PersonalNoiseItem.handleError((Throwable) object);
        }
    }
}
