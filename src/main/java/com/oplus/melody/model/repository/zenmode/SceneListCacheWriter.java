/*
 * Stores a freshly fetched scene list in the melody-model-zen2 preferences and passes the list on
 * unchanged. Each scene is saved as JSON under its own key, the ordered ids under the list key,
 * and the current time under the time key that SceneFetchFunction checks for expiry.
 */
package com.oplus.melody.model.repository.zenmode;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import app.helper.MelodyPreferences;
import scene.SceneInfo;
import util.JsonUtils;
import util.Logger2;

public final class SceneListCacheWriter implements Function {

    public final String keyPart;
    public final int keyNumber;
    public final String keySuffix;
    public final String listKey;
    public final String timeKey;
    public final List cachedList;

    public SceneListCacheWriter(
            String keyPart, int keyNumber, String keySuffix, String listKey, String timeKey, List cachedList) {
        this.keyPart = keyPart;
        this.keyNumber = keyNumber;
        this.keySuffix = keySuffix;
        this.listKey = listKey;
        this.timeKey = timeKey;
        this.cachedList = cachedList;
    }

    @Override // java.util.function.Function
    public final Object apply(Object input) {
        String keyPart = this.keyPart;
        int keyNumber = this.keyNumber;
        String keySuffix = this.keySuffix;
        String listKey = this.listKey;
        String timeKey = this.timeKey;
        List cachedList = this.cachedList;
        List list = (List) input;
        SharedPreferences.Editor edit =
                MelodyPreferences.getNamedPreferences("melody-model-zen2").edit();
        // Ids keep the input's order, so readers of the list key get scenes in the fetched order.
        ArrayList arrayList = new ArrayList(list.size());
        Iterator it = list.iterator();
        while (it.hasNext()) {
            SceneInfo sceneInfo = (SceneInfo) it.next();
            String resId = sceneInfo.getResId();
            arrayList.add(resId);
            // Each scene key combines the scene prefix, the resource id and the three key parts,
            // so the same id under other key parts is stored separately.
            edit.putString(
                    ZenModeRepository2.buildKey(
                            "scene", resId, keyPart, keyNumber, keySuffix),
                    JsonUtils.toJson(sceneInfo));
        }
        edit.putString(listKey, JsonUtils.toJson(arrayList));
        // The time is put in the same edit as the data, so the timestamp is saved together with
        // the list it describes.
        edit.putLong(timeKey, System.currentTimeMillis());
        // apply writes to disk asynchronously, while the in-memory preferences see the new values
        // at once.
        edit.apply();
        Logger2.i(
                "ZenModeRepository",
                "getSceneListV2 REMOTE END " + listKey + " size=" + cachedList.size());
        // The fetched list, not the cached one, becomes the next stage's value.
        return list;
    }
}
