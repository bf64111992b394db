/*
 * Converts single values for callers that take a java.util.function.Function, with one class
 * covering many conversions selected by an int mode. The static constants give each mode from 0
 * through 29 exactly one named shared instance. apply switches on the mode, casts its argument to
 * the expected input type and returns the converted value. The conversions are JSON parsing into
 * SetCommandDTO, EarphoneDTO or a list of account devices, parsing of boolean and int strings,
 * reading a File from a Bundle, unwrapping a ParcelUuid, plain casts, and creating new holder
 * objects. Several modes do identical work, for example 4, 18, 19 and 21 to 24 all parse
 * SetCommandDTO JSON.
 */
package app.dispatch4;

import android.os.Bundle;
import android.os.ParcelUuid;

import com.oplus.melody.BaseApplication;
import com.oplus.melody.alive.component.health.module.HealthActivityDetectModule;
import com.oplus.melody.alive.component.health.module.HealthSettingsModule;
import com.oplus.melody.model.net.DownloadClient;
import com.oplus.melody.model.repository.accountinfo.AutoSwitchLinkRepositoryClientImpl;
import com.oplus.melody.model.repository.devicelist.DeviceListRepository;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryClientImpl;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.eq.EqRepositoryClientImpl;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import btsdk.util.BtsdkUtils;
import util.JsonUtils;
import download.RemoteDownloadRepository;
import renmezo.repository.RenmeZoRepositoryImpl;
import app.melody.eq.EqRepositoryLocalImpl;
import firmware.FirmwareServiceClient;
import observer.SentinelLiveData;

/**
 * An argument of the wrong type fails with ClassCastException inside apply, so callers must pair
 * each constant with the input type its branch casts to.
 */
public final class ValueConverter implements Function {
    /**
     * The instance holds only its final mode, so one shared constant serves every caller. Mode 29
     * has no case of its own and is handled by the default branch.
     */
    public static final ValueConverter EARPHONE_DTO_CAST = new ValueConverter(20);
    public static final ValueConverter EARPHONE_DTO_FROM_JSON_A = new ValueConverter(15);
    public static final ValueConverter EARPHONE_DTO_FROM_JSON_B = new ValueConverter(17);
    public static final ValueConverter ECHO_SERVER_DEVICE = new ValueConverter(26);
    public static final ValueConverter FILE_FROM_BUNDLE_A = new ValueConverter(7);
    public static final ValueConverter FILE_FROM_BUNDLE_B = new ValueConverter(14);
    public static final ValueConverter FROM_STRING_APP = new ValueConverter(0);
    public static final ValueConverter HEALTH_DETECT_ERROR = new ValueConverter(1);
    public static final ValueConverter HEALTH_SETTINGS_ERROR = new ValueConverter(2);
    public static final ValueConverter SET_COMMAND_FROM_JSON_B = new ValueConverter(18);
    public static final ValueConverter SET_COMMAND_FROM_JSON_C = new ValueConverter(19);
    public static final ValueConverter SET_COMMAND_FROM_JSON_D = new ValueConverter(21);
    public static final ValueConverter SET_COMMAND_FROM_JSON_E = new ValueConverter(22);
    public static final ValueConverter SET_COMMAND_FROM_JSON_F = new ValueConverter(23);
    public static final ValueConverter SET_COMMAND_FROM_JSON_G = new ValueConverter(24);
    public static final ValueConverter LIST_FROM_JSON = new ValueConverter(11);
    public static final ValueConverter NEW_CALLBACK_HOLDER_A = new ValueConverter(25);
    public static final ValueConverter NEW_CALLBACK_HOLDER_B = new ValueConverter(28);
    public static final ValueConverter PARCEL_UUID = new ValueConverter(3);
    public static final ValueConverter PARSE_BOOL_A = new ValueConverter(5);
    public static final ValueConverter PARSE_BOOL_AUTO_A = new ValueConverter(8);
    public static final ValueConverter PARSE_BOOL_AUTO_B = new ValueConverter(9);
    public static final ValueConverter PARSE_BOOL_B = new ValueConverter(6);
    public static final ValueConverter PARSE_BOOL_C = new ValueConverter(16);
    public static final ValueConverter PARSE_BOOL_DEFAULT = new ValueConverter(29);
    public static final ValueConverter PARSE_INT_AUTO = new ValueConverter(10);
    public static final ValueConverter PARSE_INT_DEVICE_LIST = new ValueConverter(13);
    public static final ValueConverter PARSE_INT_EQ = new ValueConverter(27);
    public static final ValueConverter SET_COMMAND_FROM_JSON_A = new ValueConverter(4);
    public static final ValueConverter PASSTHROUGH_STRING = new ValueConverter(12);
    public final int mode;

    public ValueConverter(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object arg) {
        switch (this.mode) {
            case 0:
                return BaseApplication.convertValue((String) arg);
            case 1:
                return HealthActivityDetectModule.onError((Throwable) arg);
            case 2:
                return HealthSettingsModule.onError((Throwable) arg);
            case 3:
                // Unwraps the UUID held by the ParcelUuid.
                return ((ParcelUuid) arg).getUuid();
            case 4: {
                String json = (String) arg;
                int flags = RenmeZoRepositoryImpl.FLAG_NONE;
                // Parses the JSON text into a SetCommandDTO; modes 18, 19 and 21 to 24 produce the
                // same result.
                return JsonUtils.fromJson(json, SetCommandDTO.class);
            }
            case 5:
                // Boolean.parseBoolean returns true only for "true" in any letter case and false
                // for everything else, null included. For example, "TRUE" gives true, while "yes"
                // or "1" gives false. Modes 6 and 16 behave the same way.
                return Boolean.parseBoolean((String) arg);
            case 6:
                return Boolean.parseBoolean((String) arg);
            case 7: {
                int initMarker = DownloadClient.INIT_MARKER;
                // Reads the Serializable stored under the key "value" and casts it to File. A
                // missing key yields null, and a value of another type throws ClassCastException.
                // Mode 14 does the same.
                return (File) ((Bundle) arg).getSerializable("value");
            }
            case 8: {
                int initMarker = AutoSwitchLinkRepositoryClientImpl.INIT_MARKER;
                String it = (String) arg;
                // Unlike modes 5, 6 and 16, the string goes through BtsdkUtils.requireNonNullArg
                // under the name "it" before parsing; modes 9, 10, 13 and 27 do this too.
                BtsdkUtils.requireNonNullArg(it, "it");
                return Boolean.parseBoolean(it);
            }
            case 9: {
                int initMarker = AutoSwitchLinkRepositoryClientImpl.INIT_MARKER;
                String it = (String) arg;
                BtsdkUtils.requireNonNullArg(it, "it");
                return Boolean.parseBoolean(it);
            }
            case 10: {
                int initMarker = AutoSwitchLinkRepositoryClientImpl.INIT_MARKER;
                String it = (String) arg;
                BtsdkUtils.requireNonNullArg(it, "it");
                // Integer.parseInt accepts an optional sign followed by decimal digits. For
                // example, "-42" gives -42, while "", "4.2" or a number outside the int range
                // throws NumberFormatException.
                return Integer.parseInt(it);
            }
            case 11: {
                int initMarker = AutoSwitchLinkRepositoryClientImpl.INIT_MARKER;
                // Only a String argument is parsed; any other object is replaced by null first.
                // The anonymous TypeToken subclass keeps the generic element type, so the JSON
                // array is read as AccountDevice items.
                List list = (List) JsonUtils.fromJsonType(arg instanceof String ? (String) arg : null, new com.google.gson.reflect.TypeToken<List<autoswitch.AccountDevice>>() {}.getType());
                // A null parse result is replaced with an immutable empty list, so callers of this
                // mode get a list instead of null.
                if (list == null) {
                    List emptyList = Collections.emptyList();
                    BtsdkUtils.requireNonNullParam(emptyList, "emptyList(...)");
                    return emptyList;
                }
                return list;
            }
            case 12: {
                // Returns the argument unchanged once the cast confirms it is a String.
                return (String) arg;
            }
            case 13: {
                String it = (String) arg;
                BtsdkUtils.requireNonNullArg(it, "it");
                return Integer.parseInt(it);
            }
            case 14: {
                int downloadMode = RemoteDownloadRepository.DEFAULT_MODE;
                return (File) ((Bundle) arg).getSerializable("value");
            }
            case 15: {
                int initMarker = EarphoneRepositoryClientImpl.INIT_MARKER;
                // Parses the JSON text into an EarphoneDTO; mode 17 does the same.
                return JsonUtils.fromJson((String) arg, EarphoneDTO.class);
            }
            case 16:
                return Boolean.parseBoolean((String) arg);
            case 17: {
                int initMarker = EarphoneRepositoryClientImpl.INIT_MARKER;
                return JsonUtils.fromJson((String) arg, EarphoneDTO.class);
            }
            case 18: {
                int initMarker = EarphoneRepositoryClientImpl.INIT_MARKER;
                String json = (String) arg;
                return JsonUtils.fromJson(json, SetCommandDTO.class);
            }
            case 19: {
                int initMarker = EarphoneRepositoryClientImpl.INIT_MARKER;
                String json = (String) arg;
                return JsonUtils.fromJson(json, SetCommandDTO.class);
            }
            case 20: {
                int initMarker = EarphoneRepositoryClientImpl.INIT_MARKER;
                // Returns the argument as an EarphoneDTO without converting it; any other type
                // throws ClassCastException.
                return (EarphoneDTO) arg;
            }
            case 21: {
                int initMarker = EarphoneRepositoryClientImpl.INIT_MARKER;
                String json = (String) arg;
                return JsonUtils.fromJson(json, SetCommandDTO.class);
            }
            case 22: {
                int initMarker = EarphoneRepositoryClientImpl.INIT_MARKER;
                String json = (String) arg;
                return JsonUtils.fromJson(json, SetCommandDTO.class);
            }
            case 23: {
                int initMarker = EarphoneRepositoryClientImpl.INIT_MARKER;
                String json = (String) arg;
                return JsonUtils.fromJson(json, SetCommandDTO.class);
            }
            case 24: {
                int initMarker = EarphoneRepositoryClientImpl.INIT_MARKER;
                String json = (String) arg;
                return JsonUtils.fromJson(json, SetCommandDTO.class);
            }
            case 25: {
                // Creates a new SentinelLiveData on every call, so no two callers share an
                // instance; mode 28 does the same.
                return new SentinelLiveData<>();
            }
            // Wraps the address in a new EarphoneStatus on each call (the server's status map entry).
            case 26:
                return new com.oplus.melody.model.repository.earphone.EarphoneStatus((String) arg);
            case 27: {
                int initMarker = EqRepositoryClientImpl.INIT_MARKER;
                String it = (String) arg;
                BtsdkUtils.requireNonNullArg(it, "it");
                return Integer.parseInt(it);
            }
            case 28: {
                return new SentinelLiveData<>();
            }
            default: {
                String value = (String) arg;
                // The null check makes null give false; any other string follows the parseBoolean
                // rule, true only for "true" in any case.
                return value != null && Boolean.parseBoolean(value);
            }
        }
    }
}
