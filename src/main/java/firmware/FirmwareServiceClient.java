/*
 * Client-side FirmwareUpgradeManager that does no firmware work itself. Each call packs the
 * address and its arguments into a Bundle or string map under keys "arg1" to "arg5" and forwards
 * it through MessengerClient with a numeric request code. Commands use sendRequest without waiting
 * for the result. Queries go through queryValue with a parser and fall back to a default when no
 * value comes back, and observable data comes from MessengerClientLiveData. The three
 * upgrade-state callbacks have empty bodies.
 */
package firmware;

import android.os.Bundle;
import android.util.ArrayMap;

import app.dispatch4.ValueConverter;
import app.livedata.MessengerClient;
import app.livedata.MessengerClientLiveData;
import app.ui.PreferenceUtils;
import com.oplus.melody.btsdk.spp.common.parcel.UpgradeStateInfo;
import com.oplus.melody.model.repository.earphone.ConversionFunction;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneValueMapper;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;
import livedata.EarphoneLiveData;
import util.AppContext;
import util.JsonUtils;

import java.util.concurrent.CompletableFuture;

public final class FirmwareServiceClient extends FirmwareUpgradeManager {
    public static final int RESULT_SUCCESS = 0;

    @Override
    public void cancelUpgrade(String macAddress) {
        Bundle data = PreferenceUtils.createBundle("arg1", macAddress);
        // The returned future is not kept, so the caller gets no confirmation or error for the
        // cancel.
        MessengerClient.INSTANCE.sendRequest(16015, data);
    }

    @Override
    public EarphoneLiveData<FirmwareDTO> queryFirmware(String macAddress) {
        Bundle data = PreferenceUtils.createBundle("arg1", macAddress);
        // The live data carries the request code, its arguments and the class used to decode each
        // reply into a FirmwareDTO.
        return new MessengerClientLiveData(16001, data, FirmwareDTO.class);
    }

    @Override
    public androidx.lifecycle.LiveData<FirmwareStatus> queryUpgradeInfo(String macAddress) {
        Bundle data = PreferenceUtils.createBundle("arg1", macAddress);
        return new MessengerClientLiveData(16002, data, FirmwareStatus.class);
    }

    @Override
    public int getUpgradeProgress(String macAddress) {
        ArrayMap<String, String> args = new ArrayMap<>();
        args.put("arg1", macAddress);
        // A null answer is reported as progress 0.
        Integer result = (Integer) MessengerClient.INSTANCE.queryValue(AppContext.context, 16008, args, EarphoneValueMapper.INT_PARSER);
        if (result != null) {
            return result.intValue();
        }
        return 0;
    }

    @Override
    public int getUpgradeState(String macAddress) {
        ArrayMap<String, String> args = new ArrayMap<>();
        args.put("arg1", macAddress);
        // A null answer yields 255 rather than 0, so it cannot be mistaken for state 0.
        Integer result = (Integer) MessengerClient.INSTANCE.queryValue(AppContext.context, 16011, args, ConversionFunction.STRING_TO_INTEGER);
        if (result != null) {
            return result.intValue();
        }
        return 255;
    }

    @Override
    public boolean isUpgrading(String macAddress) {
        ArrayMap<String, String> args = new ArrayMap<>();
        args.put("arg1", macAddress);
        Boolean result = (Boolean) MessengerClient.INSTANCE.queryValue(AppContext.context, 16017, args, ValueConverter.PARSE_BOOL_DEFAULT);
        // A null answer counts as false, so a failed query reads as not upgrading; the
        // availability query below follows the same rule.
        return result != null && result.booleanValue();
    }

    @Override
    public boolean isUpgradeAvailable(String macAddress) {
        ArrayMap<String, String> args = new ArrayMap<>();
        args.put("arg1", macAddress);
        Boolean result = (Boolean) MessengerClient.INSTANCE.queryValue(AppContext.context, 16007, args, EarphoneValueMapper.BOOLEAN_PARSER);
        return result != null && result.booleanValue();
    }

    @Override
    public CompletableFuture<FirmwareDTO> requestFirmwareInfo(String productId, String hardwareVersion, String softwareVersion, String vendorCode, String roomId) {
        // The receiving side must read the same keys: arg1 product id, arg2 hardware version, arg3
        // software version, arg4 vendor code, arg5 roomId.
        Bundle data = PreferenceUtils.createBundleWithPair("arg1", productId, "arg2", hardwareVersion);
        data.putString("arg3", softwareVersion);
        data.putString("arg4", vendorCode);
        data.putString("arg5", roomId);
        // The raw reply passes through CallbackHandler with mode 0 before it reaches the caller's
        // future.
        return MessengerClient.INSTANCE.sendRequest(16003, data).thenApply(new CallbackHandler(this, 0));
    }

    /**
     * No upgrade state is kept in this client; this callback and the two below do nothing.
     */
    @Override
    public void onUpgradeStateChanged(UpgradeStateInfo upgradeState) {
    }

    @Override
    public void notifyUpgradeState(UpgradeStateInfo upgradeState) {
    }

    @Override
    public void onUpgradeStart(UpgradeStateInfo upgradeState) {
    }

    @Override
    public void startUpgrade(String macAddress) {
        Bundle data = PreferenceUtils.createBundle("arg1", macAddress);
        MessengerClient.INSTANCE.sendRequest(16006, data);
    }

    @Override
    public void setUpgradeEnabled(String macAddress, boolean enabled) {
        Bundle data = new Bundle();
        data.putString("arg1", macAddress);
        data.putBoolean("arg2", enabled);
        MessengerClient.INSTANCE.sendRequest(16018, data);
    }

    @Override
    public void updateZalleDor(String macAddress, EarphoneDTO zalleDor) {
        Bundle data = new Bundle();
        data.putString("arg1", macAddress);
        // The earphone is sent as JSON text in arg2 rather than as a parcelable object.
        data.putString("arg2", JsonUtils.toJson(zalleDor));
        MessengerClient.INSTANCE.sendRequest(16012, data);
    }

    @Override
    public CompletableFuture<Void> upgradeFirmware(String macAddress, FirmwareDTO firmware, String filePath, ZenModeListener zenModeHelper) {
        Bundle data = new Bundle();
        data.putString("arg1", macAddress);
        // putParcelable requires FirmwareDTO to be Parcelable for it to cross the messenger.
        data.putParcelable("arg2", firmware);
        data.putString("arg3", filePath);
        // Progress reaches the listener through a handler callback built from it, and bundleToNull
        // maps the final reply Bundle to null, so the future completes with Void.
        return MessengerClient.INSTANCE.sendRequestWithCallback(16016, data, ZenModeListener.toHandlerCallback(zenModeHelper)).thenApply(ResultMapper.bundleToNull);
    }
}
