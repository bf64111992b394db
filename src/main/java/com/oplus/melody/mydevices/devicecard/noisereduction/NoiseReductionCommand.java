/*
 * Applies a noise-reduction mode to an earphone when a broadcast carries a JSON extra with its
 * type, MAC address, product name and product id. applyNoiseReduction checks the inputs and maps
 * the requested mode type to a protocol index through the product's whitelist config. When the
 * calling package is com.oplus.melody, it may also open the notification-permission screen. It
 * blocks with a toast when the reported ear status shows the earphones are not worn. The command
 * goes through EarphoneRepository, and the static noiseModeFuture chains requests so that each one
 * starts after the one before it completes.
 */
package com.oplus.melody.mydevices.devicecard.noisereduction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import btsdk.util.BtsdkUtils;

import com.coloros.oppopods.R;
import com.oplus.melody.model.db.CallbackConsumer;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.zenmode.SceneFetchFunction;

import diagnosis.ProductConfig;

import app.dispatch4.ResultConsumer;

import app.zaldario.WhitelistRepository;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import logging.LogBuilder;

import org.json.JSONObject;

import util.DeviceCheck;
import util.Logger2;
import util.PermissionUtils;
import util.ReceiverRegistrar;

public class NoiseReductionCommand extends BroadcastReceiver {
    /**
     * Tail of the request chain shared by all calls; null or completed means no request is
     * pending.
     */
    public static CompletableFuture<Void> noiseModeFuture;

    /**
     * On success the result goes to CallbackConsumer. ResultConsumer runs on completion whether it
     * succeeded or failed, and the returned future is the one stored as the chain tail.
     */
    public static CompletableFuture<Void> setDeviceTwoValues(Context context, String type, String address, int pro) {
        return EarphoneRepository.getInstance().setDeviceTwoValues(address, Integer.parseInt(type), pro)
                .thenAccept(new CallbackConsumer(context, address, 2))
                .whenComplete(new ResultConsumer(context, 3));
    }

    public static void applyNoiseReduction(Context context, String type, String address, String id, String name) {
        // All four strings must be non-empty; otherwise nothing is sent.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(address)
                || TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
            Logger2.log(6, "NoiseReductionCommand", "parameter error, contain null content");
            return;
        }
        // A non-numeric type throws NumberFormatException here, before any prompt or command;
        // onReceive catches it.
        int typeFinally = Integer.parseInt(type);
        WhitelistRepository repository = WhitelistRepository.getInstance();

        ProductConfig config = repository.createWhitelist(repository.getWhitelistList(), id, name);
        List<ProductConfig.NoiseReductionMode> noiseReductionMode = null;
        // Any null along config, function or mode list leaves the protocol index at -1.
        if (config != null) {
            ProductConfig.FunctionConfig function = config.getFunction();
            if (function != null) {
                noiseReductionMode = function.getNoiseReductionMode();
            }
        }

        // Protocol index of the first mode matching the requested type, -1 if none
        int proFinally = -1;
        if (noiseReductionMode != null) {
            // For example, modes [(type 1, index 3), (type 2, index 5)] with type "2" give
            // proFinally 5; duplicates resolve to the first match.
            for (ProductConfig.NoiseReductionMode mode : noiseReductionMode) {
                if (mode.getModeType() == typeFinally) {
                    proFinally = mode.getProtocolIndex();
                    break;
                }
            }
        }

        // An unknown type or product stops here, before the permission prompt or any command.
        if (proFinally == -1) {
            Logger2.log(6, "NoiseReductionCommand", "type is invalid");
            return;
        }
        List<String> deviceList = DeviceCheck.deviceList;
        // The permission screen is opened without waiting, and the command below is still sent.
        if ("com.oplus.melody".equals(context.getPackageName()) && !PermissionUtils.hasNotificationPermission()) {
            Intent gotoPermission = new Intent();
            gotoPermission.setPackage(context.getPackageName());
            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
            gotoPermission.setFlags(335544320);
            gotoPermission.putExtra("route_value", "type_notifications");
            gotoPermission.setClassName(context.getPackageName(), "com.oplus.melody.component.statement.PermissionRqActivity");
            ReceiverRegistrar.startActivity(context, gotoPermission);
        }
        var repositoryCurrent = EarphoneRepository.getInstance();
        EarphoneDTO currentEarphoneDTO = repositoryCurrent.getEarphoneByAddress(address);
        // An address with no known earphone skips the wear checks and the command is still sent.
        if (currentEarphoneDTO != null) {
            EarStatusDTO earStatusDTO = currentEarphoneDTO.getEarStatus();
            List<Integer> capability = currentEarphoneDTO.getEarCapability();
            boolean headphoneApp = false;
            // Wear checks apply only when the capability list is non-empty and reports ear-status
            // support.
            if (!BtsdkUtils.isEmptyOrNull(capability)) {
                headphoneApp = EarCapabilityUtils.supportsEarStatus(capability);
            }

            if (headphoneApp && earStatusDTO != null) {
                // For the product id matched here, both earbuds must be in the ear; other products
                // are rejected only when neither is worn.
                if (BtsdkUtils.matchesHash(396308, id)) {
                    // 在耳检测
                    if (!earStatusDTO.bothInEar()) {
                        Toast.makeText(context, R.string.melody_mydevices_fit_detection_no_device, 0).show();
                        return;
                    }
                }
                if (earStatusDTO.bothNotInEar()) {
                    Toast.makeText(context, R.string.melody_mydevices_detail_main_need_wear_earphone, 0).show();
                    return;
                }
            }
        }

        // When a request is pending, thenCompose runs SceneFetchFunction only after it completes.
        // If the pending one fails, the chained step is skipped, and the tail completes
        // exceptionally and reports done, so the next call starts fresh.
        if (noiseModeFuture == null || noiseModeFuture.isDone()) {
            noiseModeFuture = NoiseReductionCommand.setDeviceTwoValues(context, type, address, proFinally);
        } else {
            noiseModeFuture = noiseModeFuture.thenCompose(new SceneFetchFunction(context, type, address, proFinally));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug("NoiseReductionCommand", LogBuilder.of("m_event_start.onReceive ").append(intent.getAction()).toString());

        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Logger2.warn("NoiseReductionCommand", "extra data is null");
            return;
        }
        // The extra must be a JSON string with the keys type, mac, product_name and product_id. A
        // missing key makes getString throw, and the catch below logs it.
        String jsonString = bundle.getString("extra");
        if (jsonString == null) {
            Logger2.log(6, "NoiseReductionCommand", "deviceInfo is null");
            return;
        }
        // The verbose message is built only when verbose logging is on, which avoids concatenating
        // the JSON otherwise.
        if (Logger2.verboseEnabled) {
            Logger2.verbose("NoiseReductionCommand", "onReceive: " + jsonString, null);
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            String type = jsonObject.getString("type");
            String mac = jsonObject.getString("mac");
            String productName = jsonObject.getString("product_name");
            String productId = jsonObject.getString("product_id");
            applyNoiseReduction(context, type, mac, productId, productName);
        } catch (Exception ex) {
            Logger2.log(6, "NoiseReductionCommand", "onReceive failed", ex);
        }
    }
}
