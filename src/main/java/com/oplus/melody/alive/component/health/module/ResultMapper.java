/*
 * Maps one input value to one result, using a single Function class whose behaviour is picked by
 * the integer type fixed at construction. The apply method switches on that type. Thirty shared
 * instances, b through E, are built once with types 0 to 29, so a caller can pass a ready mapper
 * instead of creating one. The branches turn a Throwable into a result through
 * HealthSettingsModule.onError, parse Strings as booleans or as JSON model objects, read a "value"
 * entry out of a Bundle, or copy a KeyFunctionInfoDTO into a KeyFunctionInfo. Beyond its type, an
 * instance keeps no state, and nothing is carried from one call to the next.
 */
package com.oplus.melody.alive.component.health.module;

import android.os.Bundle;
import android.view.View;

import autoswitch.AccountDevice;
import com.oplus.melody.btsdk.protocol.commands.KeyFunctionInfo;
import com.oplus.melody.component.discovery.DiscoveryDialogActivity;
import com.oplus.melody.model.db.EquipmentEntity;
import com.oplus.melody.model.repository.accountinfo.AutoSwitchLinkRepositoryClientImpl;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryClientImpl;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.KeyFunctionInfoDTO;
import com.oplus.melody.model.repository.earphone.NoiseReductionDTO;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import app.detail2.DetailSourceDTO;
import app.model.card.StateImageRes;
import download.RemoteDownloadRepository;
import app.livedata.MessengerClientLiveData;
import btsdk.util.BtsdkUtils;
import util.JsonUtils;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

public final class ResultMapper implements Function {
    /**
     * The constants b to E are created with types 0 to 29 in declaration order. So b runs case 0,
     * and E, with type 29, falls to the default branch that builds a KeyFunctionInfo.
     */
    public static final ResultMapper b = new ResultMapper(0);
    public static final ResultMapper c = new ResultMapper(1);
    public static final ResultMapper d = new ResultMapper(2);
    public static final ResultMapper e = new ResultMapper(3);
    public static final ResultMapper f = new ResultMapper(4);
    public static final ResultMapper g = new ResultMapper(5);
    public static final ResultMapper h = new ResultMapper(6);
    public static final ResultMapper i = new ResultMapper(7);
    public static final ResultMapper j = new ResultMapper(8);
    public static final ResultMapper k = new ResultMapper(9);
    public static final ResultMapper l = new ResultMapper(10);
    public static final ResultMapper m = new ResultMapper(11);
    public static final ResultMapper n = new ResultMapper(12);
    public static final ResultMapper o = new ResultMapper(13);
    public static final ResultMapper p = new ResultMapper(14);
    public static final ResultMapper q = new ResultMapper(15);
    public static final ResultMapper r = new ResultMapper(16);
    public static final ResultMapper s = new ResultMapper(17);
    public static final ResultMapper t = new ResultMapper(18);
    public static final ResultMapper u = new ResultMapper(19);
    public static final ResultMapper v = new ResultMapper(20);
    public static final ResultMapper w = new ResultMapper(21);
    public static final ResultMapper x = new ResultMapper(22);
    public static final ResultMapper y = new ResultMapper(23);
    public static final ResultMapper z = new ResultMapper(24);
    public static final ResultMapper A = new ResultMapper(25);
    public static final ResultMapper B = new ResultMapper(26);
    public static final ResultMapper C = new ResultMapper(27);
    public static final ResultMapper D = new ResultMapper(28);
    public static final ResultMapper E = new ResultMapper(29);
    /**
     * Final and read only by the switch in apply, so an instance always maps the same way. Any
     * value other than 0 to 28 takes the default branch.
     */
    public final int type;

    /**
     * The type is not checked, so new ResultMapper(-1) behaves exactly like E, because -1 matches
     * no case and reaches the default branch.
     */
    public ResultMapper(int type) {
        this.type = type;
    }

    /**
     * Each branch casts obj to the type it expects, so input of another class throws
     * ClassCastException. A null input passes any cast and meets whatever the branch does next.
     */
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        // Reads of unused static fields below only make sure the owning class is initialized.
        switch (this.type) {
            case 0:
                // The result here is whatever HealthSettingsModule.onError returns for the
                // throwable.
                return HealthSettingsModule.onError((Throwable) obj);
            case 1: {
                // Identity mapping: the conditional yields null for null and obj otherwise, so the
                // input always comes back unchanged.
                return obj == null ? null : obj;
            }
            case 2: {
                // Only the state's loop time is returned. A null input throws NullPointerException
                // at the getter call.
                StateImageRes discoveryState = (StateImageRes) obj;
                View[] viewArr = DiscoveryDialogActivity.VIEWS;
                return discoveryState.getLoopTime();
            }
            case 3:
                // Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" maps
                // to true while "yes", "1" and null map to false. Branches 3 to 6 all use this
                // same mapping.
                return Boolean.parseBoolean((String) obj);
            case 4:
                return Boolean.parseBoolean((String) obj);
            case 5:
                return Boolean.parseBoolean((String) obj);
            case 6:
                return Boolean.parseBoolean((String) obj);
            case 7: {
                // Bundle.getString gives null when the bundle has no "value" key, so a missing
                // entry becomes a null result rather than an error.
                Bundle bundle = (Bundle) obj;
                return bundle.getString("value");
            }
            case 8: {
                String value = (String) obj;
                int ignored = AutoSwitchLinkRepositoryClientImpl.INIT_MARKER;
                // The value goes to BtsdkUtils.requireNonNullArg under the name "it" before
                // parsing, as in branches 9, 10, 14 and 15. The parse then follows the same rule:
                // "true" in any case.
                BtsdkUtils.requireNonNullArg(value, "it");
                return Boolean.parseBoolean(value);
            }
            case 9: {
                String value = (String) obj;
                int ignored = AutoSwitchLinkRepositoryClientImpl.INIT_MARKER;
                BtsdkUtils.requireNonNullArg(value, "it");
                return Boolean.parseBoolean(value);
            }
            case 10: {
                String value = (String) obj;
                int ignored = AutoSwitchLinkRepositoryClientImpl.INIT_MARKER;
                BtsdkUtils.requireNonNullArg(value, "it");
                return Boolean.parseBoolean(value);
            }
            // This branch runs the same argument check as branches 8 to 10, but returns the String
            // as is, without parsing it.
            case 11: {
                String value = (String) obj;
                int ignored = AutoSwitchLinkRepositoryClientImpl.INIT_MARKER;
                BtsdkUtils.requireNonNullArg(value, "it");
                return value;
            }
            case 12: {
                int ignored = AutoSwitchLinkRepositoryClientImpl.INIT_MARKER;
                // Unlike the other parsing branches, this one never fails the cast. Any input that
                // is not a String, null included, reaches JsonUtils.fromJson as null.
                return JsonUtils.fromJson(obj instanceof String ? (String) obj : null, AccountDevice.class);
            }
            case 13: {
                // Cast only: a non-String input throws ClassCastException, and null comes back as
                // null.
                return (String) obj;
            }
            // The String is checked under the name "it" and then decoded from JSON into a
            // DetailSourceDTO through JsonUtils.
            case 14: {
                String value = (String) obj;
                BtsdkUtils.requireNonNullArg(value, "it");
                return JsonUtils.fromJson(value, DetailSourceDTO.class);
            }
            case 15: {
                String value = (String) obj;
                BtsdkUtils.requireNonNullArg(value, "it");
                return Boolean.parseBoolean(value);
            }
            case 16: {
                int ignored = RemoteDownloadRepository.DEFAULT_MODE;
                // The Serializable stored under "value" is cast to File. A missing key gives null,
                // while a stored object of another class throws ClassCastException. Branch 17 is
                // identical.
                return (File) ((Bundle) obj).getSerializable("value");
            }
            case 17: {
                int ignored = RemoteDownloadRepository.DEFAULT_MODE;
                return (File) ((Bundle) obj).getSerializable("value");
            }
            case 18: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                // Branches 18 to 28 all require a String or null input. Each differs only in the
                // class passed to JsonUtils.fromJson.
                return JsonUtils.fromJson((String) obj, EquipmentEntity.class);
            }
            case 19: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                // Branches 19 and 20 both decode an EarphoneDTO. Branches 21 and 23 to 28 all
                // decode a SetCommandDTO, so within each group the choice of type does not change
                // the result.
                return JsonUtils.fromJson((String) obj, EarphoneDTO.class);
            }
            case 20: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                return JsonUtils.fromJson((String) obj, EarphoneDTO.class);
            }
            case 21: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                return JsonUtils.fromJson((String) obj, SetCommandDTO.class);
            }
            case 22: {
                int ignored = EarphoneRepositoryClientImpl.INIT_MARKER;
                // Branch 22 is the only one here that decodes into NoiseReductionDTO.
                return JsonUtils.fromJson((String) obj, NoiseReductionDTO.class);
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
                // Reached by type 29 and by any type not listed above. Device type, button, button
                // action and function are copied into a new KeyFunctionInfo in that argument
                // order. A null DTO throws NullPointerException at the first getter.
                KeyFunctionInfoDTO keyFunctionInfoDTO = (KeyFunctionInfoDTO) obj;
                AtomicInteger atomicInteger = EarphoneRepositoryServerImpl.ACTIVE_SEQUENCE;
                return new KeyFunctionInfo(keyFunctionInfoDTO.getDeviceType(), keyFunctionInfoDTO.getDeviceButton(), keyFunctionInfoDTO.getButtonAction(), keyFunctionInfoDTO.getFunction());
            }
        }
    }
}
