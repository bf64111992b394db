/*
 * Rebuilds the cached scene list from the melody-model-zen2 preferences: it reads the id list
 * stored under the list key, turns each id into an entry with PopupResourceFunction, and drops ids
 * that map to null.
 */
package com.oplus.melody.model.repository.zenmode;

import android.content.SharedPreferences;

import com.oplus.melody.component.discovery.PopupResourceFunction;
import com.oplus.melody.model.db.MelodyTypeConverters;

import app.helper.MelodyPreferences;
import btsdk.util.BtsdkUtils;

import java.util.function.Supplier;
import java.util.stream.Collectors;

public final class SceneListLoader implements Supplier {
    public final String listKey;
    public final String keyPart;
    public final int keyNumber;
    public final String keySuffix;

    public SceneListLoader(String listKey, String keyPart, int keyNumber, String keySuffix) {
        this.listKey = listKey;
        this.keyPart = keyPart;
        this.keyNumber = keyNumber;
        this.keySuffix = keySuffix;
    }

    @Override // java.util.function.Supplier
    public final Object get() {
        String listKey = this.listKey;
        String keyPart = this.keyPart;
        int keyNumber = this.keyNumber;
        String keySuffix = this.keySuffix;
        SharedPreferences preferences = MelodyPreferences.getNamedPreferences("melody-model-zen2");
        // A missing key gives null, which emptyIfNull turns into an empty list, so the result is
        // never null, and the stored id order is kept.
        return BtsdkUtils.emptyIfNull(MelodyTypeConverters.toStringList(preferences.getString(listKey, null)))
                .stream()
                .map(new PopupResourceFunction(keyPart, keyNumber, keySuffix, preferences))
                .filter(java.util.Objects::nonNull)
                .collect(Collectors.toList());
    }
}
