/*
 * Maps one input value to one result, using a single Function class whose branch is picked by the
 * integer type given at construction. Thirty shared instances, b through E, carry types 0 to 29.
 * The branches read a field from a DTO, parse Strings into booleans, ints or JSON model objects,
 * log or drop a Throwable, unpack a File from a Bundle, or load a DiscoveryConfig from a file and
 * fill in its state titles. Beyond its type, an instance keeps no state, and no call depends on an
 * earlier one.
 */
package com.oplus.melody.alive.component.health.module;

import android.os.Bundle;

import com.oplus.melody.component.discovery.DiscoveryConfig;
import com.oplus.melody.component.discovery.DiscoveryRecycleViewHolder;
import com.oplus.melody.model.repository.accountinfo.AutoSwitchLinkRepositoryClientImpl;
import com.oplus.melody.model.repository.earphone.BoxCoverActionDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryClientImpl;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.ScannedDeviceDTO;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.headsettip.HeadsetTipCleanDTO;
import ota.device.DeviceInfo2;
import app.model.card.StateImageRes;
import app.model.card.DiscoveryStates;
import download.RemoteDownloadRepository;
import app.helper.FileJsonReader;
import renmezo.repository.RenmeZoRepositoryImpl;
import observer.SentinelLiveData;
import btsdk.util.BtsdkUtils;
import util.JsonUtils;
import util.Logger2;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public final class StateMapper implements Function {
    /**
     * The constants b to E are built with types 0 to 29 in order. So b runs case 0, and E, with
     * type 29, reaches the default branch.
     */
    public static final StateMapper b = new StateMapper(0);
    public static final StateMapper c = new StateMapper(1);
    public static final StateMapper d = new StateMapper(2);
    public static final StateMapper e = new StateMapper(3);
    public static final StateMapper f = new StateMapper(4);
    public static final StateMapper g = new StateMapper(5);
    public static final StateMapper h = new StateMapper(6);
    public static final StateMapper i = new StateMapper(7);
    public static final StateMapper j = new StateMapper(8);
    public static final StateMapper k = new StateMapper(9);
    public static final StateMapper l = new StateMapper(10);
    public static final StateMapper m = new StateMapper(11);
    public static final StateMapper n = new StateMapper(12);
    public static final StateMapper o = new StateMapper(13);
    public static final StateMapper p = new StateMapper(14);
    public static final StateMapper q = new StateMapper(15);
    public static final StateMapper r = new StateMapper(16);
    public static final StateMapper s = new StateMapper(17);
    public static final StateMapper t = new StateMapper(18);
    public static final StateMapper u = new StateMapper(19);
    public static final StateMapper v = new StateMapper(20);
    public static final StateMapper w = new StateMapper(21);
    public static final StateMapper x = new StateMapper(22);
    public static final StateMapper y = new StateMapper(23);
    public static final StateMapper z = new StateMapper(24);
    public static final StateMapper A = new StateMapper(25);
    public static final StateMapper B = new StateMapper(26);
    public static final StateMapper C = new StateMapper(27);
    public static final StateMapper D = new StateMapper(28);
    public static final StateMapper E = new StateMapper(29);
    /**
     * Set once in the constructor and read only by the switch in apply. Any value other than 0 to
     * 28, negatives included, takes the default branch.
     */
    public final int type;

    public StateMapper(int type) {
        this.type = type;
    }

    /**
     * Each branch casts obj to the class it needs, so input of another class throws
     * ClassCastException. A null input passes the cast, and the next step decides what happens.
     */
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // Reads of unused static fields below only make sure the owning class is initialized.
        switch (this.type) {
            case 0:
                return HealthSettingsModule.onError((Throwable) obj);
            case 1:
                // The supportOta field is read directly, so a null DeviceInfo2 throws
                // NullPointerException.
                return ((DeviceInfo2) obj).supportOta;
            case 2:
                return Boolean.parseBoolean((String) obj);
            case 3:
                return ((HeadsetTipCleanDTO) obj).getAddress();
            case 4:
                // The throwable is logged at level 6 under the DiscoveryDialogActivity tag and
                // mapped to null, so the error stops here as a null result.
                Logger2.log(6, "DiscoveryDialogActivity", "onBindEarphone showBatteryViews", (Throwable) obj);
                return null;
            case 5: {
                // The variable map is built from the config as read, before any title is
                // rewritten. So every replacement is looked up in the original values.
                DiscoveryConfig discoveryConfig = FileJsonReader.readJson((File) obj, DiscoveryConfig.class);
                Map<String, String> replacements = FileJsonReader.buildVariableMap(discoveryConfig);
                DiscoveryStates discoveryStates = discoveryConfig.getDiscoveryStates();
                // Arrays.asList keeps null entries, which is why each of the seven states is
                // checked before its title is resolved. The states are changed in place, and the
                // same config object is returned.
                for (StateImageRes discoveryState : Arrays.asList(discoveryStates.getInitState(), discoveryStates.getReadyState(), discoveryStates.getPairingState(), discoveryStates.getConnectingState(), discoveryStates.getConnectedState(), discoveryStates.getBackConnectedState(), discoveryStates.getErrorState())) {
                    if (discoveryState != null) {
                        discoveryState.setTitle(FileJsonReader.resolveText(discoveryState.getTitle(), replacements));
                    }
                }
                return discoveryConfig;
            }
            case 6:
                return ((EarphoneDTO) obj).getMacAddress();
            case 7: {
                Throwable th = (Throwable) obj;
                // The throwable is dropped without logging, unlike branches 4 and 8, and the
                // result is null.
                return null;
            }
            case 8: {
                Throwable th = (Throwable) obj;
                int ignored = DiscoveryRecycleViewHolder.viewType;
                // The cause of the throwable is logged, not the throwable itself, so a throwable
                // with no cause hands null to the logger.
                Logger2.log(6, "DiscoveryRecycleViewHolder", "bindView", th.getCause());
                return null;
            }
            case 9: {
                int ignored = RenmeZoRepositoryImpl.FLAG_NONE;
                // Cast only: null returns null, and a non-String throws ClassCastException.
                return (String) obj;
            }
            case 10:
                return Boolean.parseBoolean((String) obj);
            case 11:
                // Integer.parseInt accepts an optional sign and decimal digits, so "42" gives 42
                // and "-7" gives -7. Null, "4.2" or "12a" throw NumberFormatException.
                return Integer.parseInt((String) obj);
            // Branches 12 to 15 pass the value to BtsdkUtils.requireNonNullArg under the name
            // "it", then parse it. The result is true only for "true" in any letter case.
            case 12: {
                String value = (String) obj;
                int ignored = AutoSwitchLinkRepositoryClientImpl.INIT_MARKER;
                BtsdkUtils.requireNonNullArg(value, "it");
                return Boolean.parseBoolean(value);
            }
            case 13: {
                String value = (String) obj;
                int ignored = AutoSwitchLinkRepositoryClientImpl.INIT_MARKER;
                BtsdkUtils.requireNonNullArg(value, "it");
                return Boolean.parseBoolean(value);
            }
            case 14: {
                String value = (String) obj;
                int ignored = AutoSwitchLinkRepositoryClientImpl.INIT_MARKER;
                BtsdkUtils.requireNonNullArg(value, "it");
                return Boolean.parseBoolean(value);
            }
            case 15: {
                String value = (String) obj;
                int ignored = AutoSwitchLinkRepositoryClientImpl.INIT_MARKER;
                BtsdkUtils.requireNonNullArg(value, "it");
                return Boolean.parseBoolean(value);
            }
            case 16: {
                // There is no argument check here, so a null input simply parses to false.
                return Boolean.parseBoolean((String) obj);
            }
            case 17: {
                int ignored = RemoteDownloadRepository.DEFAULT_MODE;
                // The Serializable under "value" is cast to File. A missing key gives null, and a
                // stored object of another class throws ClassCastException.
                return (File) ((Bundle) obj).getSerializable("value");
            }
            case 18: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                // Only branch 18 decodes BoxCoverActionDTO and only branch 21 decodes
                // ScannedDeviceDTO. Branches 19 and 22 to 28 all decode SetCommandDTO.
                return JsonUtils.fromJson((String) obj, BoxCoverActionDTO.class);
            }
            case 19: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                return JsonUtils.fromJson((String) obj, SetCommandDTO.class);
            }
            case 20:
                return Boolean.parseBoolean((String) obj);
            case 21: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                return JsonUtils.fromJson((String) obj, ScannedDeviceDTO.class);
            }
            case 22: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                return JsonUtils.fromJson((String) obj, SetCommandDTO.class);
            }
            case 23: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                return JsonUtils.fromJson((String) obj, SetCommandDTO.class);
            }
            case 24: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                return JsonUtils.fromJson((String) obj, SetCommandDTO.class);
            }
            case 25: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                return JsonUtils.fromJson((String) obj, SetCommandDTO.class);
            }
            case 26: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                return JsonUtils.fromJson((String) obj, SetCommandDTO.class);
            }
            case 27: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                return JsonUtils.fromJson((String) obj, SetCommandDTO.class);
            }
            case 28: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                return JsonUtils.fromJson((String) obj, SetCommandDTO.class);
            }
            default: {
                // Reached by type 29 or any unlisted type. The input must be a String or null, or
                // the cast throws. Every call returns a new SentinelLiveData, whatever string was
                // passed.
                String value = (String) obj;
                AtomicInteger atomicInteger = EarphoneRepositoryServerImpl.ACTIVE_SEQUENCE;
                return new SentinelLiveData<>();
            }
        }
    }
}
