/*
 * Packs two client-side conversions into one Function, with kind choosing between them. Kind 0
 * turns a device address into a MessengerClientLiveData for request 3037 that carries the address
 * under "macAddress". It also hands over a callback that removes that address from the client's
 * earphoneDataMap. Every other kind parses a JSON string into a List using the client's listType.
 */
package com.oplus.melody.model.repository.earphone;

import android.os.Bundle;

import app.dispatch4.ValueConverter;
import app.livedata.MessengerClientLiveData;
import util.JsonUtils;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public final class EarphoneRequestFunction implements Function {
    public final int kind;
    public final EarphoneRepositoryClientImpl repository;

    public EarphoneRequestFunction(EarphoneRepositoryClientImpl earphoneRepositoryClientImpl, int kind) {
        this.kind = kind;
        this.repository = earphoneRepositoryClientImpl;
    }

    @Override
    public final Object apply(Object value) {
        // Only 0 is special; 1 and any other value take the default branch.
        switch (this.kind) {
            case 0:
                EarphoneRepositoryClientImpl earphoneRepositoryClientImpl = this.repository;
                String address = (String) value;
                // Fails fast with a NullPointerException before any request is built if no client
                // was supplied.
                Objects.requireNonNull(earphoneRepositoryClientImpl);
                Bundle bundle = new Bundle();
                bundle.putString("macAddress", address);
                // The lambda captures both the address and the client, so each LiveData clears
                // only its own map entry.
                return new MessengerClientLiveData<>(3037, bundle, ValueConverter.EARPHONE_DTO_CAST, null, () -> earphoneRepositoryClientImpl.earphoneDataMap.remove(address));
            default:
                // The input must be a JSON string here; it is decoded with the client's listType.
                return (List) JsonUtils.fromJson((String) value, this.repository.listType);
        }
    }
}
