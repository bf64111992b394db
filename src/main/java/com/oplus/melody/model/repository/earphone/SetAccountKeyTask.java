/*
 * Sends an account-key request for one device when get() runs. It builds a service intent with
 * code 4166, attaches the address, account action and account key as extras, sends it, and returns
 * a FutureWrapper constructed with a five-second limit. Nothing is sent at construction, and each
 * call to get() sends again.
 */
package com.oplus.melody.model.repository.earphone;

import android.content.Context;
import android.content.Intent;


import btsdk.util.BtsdkUtils;
import app.livedata.FutureWrapper;
import util.AppContext;

import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public final class SetAccountKeyTask implements Supplier<Object> {
    public final String address;
    public final int accountAction;
    public final String accountKey;

    public SetAccountKeyTask(String address, int accountAction, String accountKey) {
        this.address = address;
        this.accountAction = accountAction;
        this.accountKey = accountKey;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        String address = this.address;
        int accountAction = this.accountAction;
        String accountKey = this.accountKey;
        Context context = AppContext.context;
        Intent newServiceIntent = BtsdkUtils.newServiceIntent(context, 4166).putExtra("param_address", address).putExtra("param_set_account_action", accountAction);
        // The key is added to the intent the chain returned, before sending, so it goes out in the
        // same request.
        newServiceIntent.putExtra("param_account_key", accountKey);
        BtsdkUtils.sendServiceIntent(context, newServiceIntent);
        return new FutureWrapper(5L, TimeUnit.SECONDS);
    }
}
