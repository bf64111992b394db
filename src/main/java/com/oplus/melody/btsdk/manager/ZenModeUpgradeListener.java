/*
 * Reports OTA progress to the zen-mode scene UI by turning each OtaEventListener callback into a
 * package-scoped broadcast. Every callback builds a fresh Intent with the same action and an
 * integer "stage" extra, adds stage-specific data, and sends it with the permission from
 * PackageUtils. The address argument is never put into the broadcast.
 */
package com.oplus.melody.btsdk.manager;

import android.content.Context;
import android.content.Intent;

import ota.device.OtaEventListener;

import app.headset.helper.PackageUtils;

import util.ReceiverRegistrar;
import util.AppContext;

public class ZenModeUpgradeListener implements OtaEventListener {
    /**
     * Read once, when the listener is constructed, so AppContext.context must already be set by
     * then.
     */
    public final String packageName = AppContext.context.getPackageName();

    /**
     * Holds only the most recently sent intent, because each callback replaces it rather than
     * reusing it.
     */
    public Intent otaIntent = null;

    @Override
    public void onConnected(String address, int progress) {
        Intent intent = new Intent();
        this.otaIntent = intent;
        intent.setAction("com.oplus.melody.ui.zenmode.scene.OTA_LISTENER");
        // Limiting the broadcast to this app's own package keeps other apps from receiving it.
        this.otaIntent.setPackage(this.packageName);
        // Stage 1 marks a connected event and carries "progress". Stage 0 (disconnected) sends no
        // extra, and stage 2 (state change) carries "status".
        this.otaIntent.putExtra("stage", 1);
        this.otaIntent.putExtra("progress", progress);
        Context context = AppContext.context;
        ReceiverRegistrar.sendBroadcast(context, this.otaIntent, PackageUtils.getComponentSafePermission(context));
    }

    @Override
    public void onDisconnected(String address) {
        Intent intent = new Intent();
        this.otaIntent = intent;
        intent.setAction("com.oplus.melody.ui.zenmode.scene.OTA_LISTENER");
        this.otaIntent.setPackage(this.packageName);
        this.otaIntent.putExtra("stage", 0);
        Context context = AppContext.context;
        ReceiverRegistrar.sendBroadcast(context, this.otaIntent, PackageUtils.getComponentSafePermission(context));
    }

    @Override
    public void onStateChanged(String address, int status) {
        Intent intent = new Intent();
        this.otaIntent = intent;
        intent.setAction("com.oplus.melody.ui.zenmode.scene.OTA_LISTENER");
        this.otaIntent.setPackage(this.packageName);
        this.otaIntent.putExtra("stage", 2);
        this.otaIntent.putExtra("status", status);
        Context context = AppContext.context;
        ReceiverRegistrar.sendBroadcast(context, this.otaIntent, PackageUtils.getComponentSafePermission(context));
    }
}
