/*
 * Connects the app to the health companion app over an RPC channel and fans incoming messages out
 * to six health modules. The constructor fills the modules map by name. init then creates the
 * shared RpcRuntime connection if none exists yet, registers a listener that picks a module from
 * the message cid, and finally hands every module to EarphoneUpdateConsumer.INIT_HEALTH_MODULE.
 * The listener looks modules up by the same string keys the constructor uses, so a key renamed in
 * only one place makes ArrayMap.get return null for that route.
 */
package com.oplus.melody.alive.component.health;

import android.content.Context;
import android.content.Intent;
import android.util.ArrayMap;

import btsdk.util.BtsdkUtils;

import java.nio.charset.StandardCharsets;

import logging.LogConfig;

import com.heytap.health.rpc.RpcMsg;
import com.oplus.melody.alive.component.health.module.BaseHealthModule;
import com.oplus.melody.alive.component.health.module.HealthActivityDetectModule;
import com.oplus.melody.alive.component.health.module.HealthCalibrationModule;
import com.oplus.melody.alive.component.health.module.HealthHistoryDataModule;
import com.oplus.melody.alive.component.health.module.HealthNotificationModule;
import com.oplus.melody.alive.component.health.module.HealthSettingsModule;
import com.oplus.melody.alive.component.health.module.MelodyInfoModule;

import app.startup.AppConfig;

import feature.AbstractFeatureManager;

import app.earphone.update.EarphoneUpdateConsumer;

import java.util.List;

import logging.LogBuilder;

import app.rpc.MessageListener;
import app.rpc.RpcConnection;

import app.calnolin.RpcRuntime;

import util.Logger2;

public class HealthManager extends AbstractFeatureManager {
    /**
     * Keyed by module class name; the listener in init reads these exact keys, and each entry
     * serves one or more cids.
     */
    public final ArrayMap<String, BaseHealthModule> modules = new ArrayMap<>();

    public HealthManager() {
        modules.put("HealthActivityDetectModule", new HealthActivityDetectModule());
        modules.put("HealthCalibrationModule", new HealthCalibrationModule());
        modules.put("HealthHistoryDataModule", new HealthHistoryDataModule());
        modules.put("HealthSettingsModule", new HealthSettingsModule());
        modules.put("HealthNotificationModule", new HealthNotificationModule());
        modules.put("MelodyInfoModule", new MelodyInfoModule());
    }

    @Override
    public void init(Context context) throws Exception {
        Logger2.info("HealthManager", "init: ");
        RpcRuntime runtime = RpcRuntime.INSTANCE;
        boolean exportRegion = AppConfig.getInstance().isExportRegion();
        BtsdkUtils.checkNotNullParameter(context, "appContext");
        LogConfig.debug = false;
        // The connection is a static field on RpcRuntime, so only the first init in the process
        // creates it; later calls reuse it, whatever region or context it was built with.
        if (RpcRuntime.connection == null) {
            // the health app has a separate package outside the home region
            String packageName = exportRegion ? "com.heytap.health.international" : "com.heytap.health";
            Intent intent = new Intent("com.heytap.health.rpc.host.action.RPC_MSG_SERVICE");
            intent.setPackage(packageName);
            RpcRuntime.connection = new RpcConnection(context, intent, 0, 4);
        }
        // Routes by cid: 1 and 2 go to settings, 3 to activity detection, 4 to history data, 5 and
        // 6 to MelodyInfoModule, 7 to calibration and 8 to notifications; for example a message
        // with cid 6 reaches MelodyInfoModule.handleHealthEvent.
        MessageListener listener = new MessageListener() {
            @Override
            public void onMessage(RpcMsg msg) {
                Logger2.info("HealthManager",
                        LogBuilder.of("onMsgReceived: sid=").append(msg.getSid()).append(" cid=").append(msg.getCid())
                        .append(" msgId=").append(msg.getMsgId()).toString());
                // The payload is decoded as UTF-8 only for this log line and only when it is
                // non-empty; the modules still receive the raw message.
                if (msg.getData() != null && msg.getData().length > 0) {
                    Logger2.info("HealthManager",
                            LogBuilder.of("onMsgReceived data = ").append(new String(msg.getData(), StandardCharsets.UTF_8)).toString());
                }
                switch (msg.getCid()) {
                    case 1:
                    case 2:
                        modules.get("HealthSettingsModule").handleHealthEvent(msg);
                        return;
                    case 3:
                        modules.get("HealthActivityDetectModule").handleHealthEvent(msg);
                        return;
                    case 4:
                        modules.get("HealthHistoryDataModule").handleHealthEvent(msg);
                        return;
                    case 5:
                    case 6:
                        modules.get("MelodyInfoModule").handleHealthEvent(msg);
                        return;
                    case 7:
                        modules.get("HealthCalibrationModule").handleHealthEvent(msg);
                        return;
                    case 8:
                        modules.get("HealthNotificationModule").handleHealthEvent(msg);
                        return;
                    // Unknown cids are logged at level 6 and dropped, so no module sees them.
                    default:
                        Logger2.println(6, "HealthManager", LogBuilder.of("Unexpected value: ").append(msg.getCid()).toString());
                        return;
                }
            }
        };
        // Guards the registration below, so the listener list is only filled once a connection
        // exists.
        if (RpcRuntime.connection == null) {
            throw new Exception("Call init method first");
        }
        // The shared list is locked while checking and adding, so concurrent init calls can't
        // interleave the contains and the add.
        List<MessageListener> listeners = RpcRuntime.pendingRequests;
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        // Runs only after the listener is registered, passing each name and module pair of the map
        // to the shared init action.
        modules.forEach(EarphoneUpdateConsumer.INIT_HEALTH_MODULE);
    }
}
