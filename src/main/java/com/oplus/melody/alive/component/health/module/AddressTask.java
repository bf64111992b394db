/*
 * A Runnable that carries one string and does one of three things with it, chosen by kind: request
 * history data for it as an address, show it once as a toast, or send it to a service as the
 * param_address extra.
 */
package com.oplus.melody.alive.component.health.module;

import android.content.Context;
import android.content.Intent;

import btsdk.util.BtsdkUtils;

import androidx.collection.ArraySet;

import util.AppContext;
import util.Logger2;

public final class AddressTask implements Runnable {
    public final int kind;
    public final String address;

    public AddressTask(String address, int type) {
        this.kind = type;
        this.address = address;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                HealthHistoryDataModule.requestHistoryData(this.address);
                return;
            }
            case 1: {
                String text = this.address;
                // Created on first use and shared by all kind-1 tasks; ArraySet.add returns false
                // for a text it already holds, which ends the run before any toast.
                if (Logger2.shownTexts == null) {
                    Logger2.shownTexts = new ArraySet<>(0);
                }
                // each text is shown only once
                if (!Logger2.shownTexts.add(text)) return;
                Context context = AppContext.context;
                BtsdkUtils.showToastText(context, text);
                return;
            }
        }
        String address = this.address;
        Context context = AppContext.context;
        Intent intent = BtsdkUtils.newServiceIntent(context, 4169);
        intent.putExtra("param_address", address);
        BtsdkUtils.sendServiceIntent(context, intent);
    }
}
