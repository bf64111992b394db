/*
 * Predicate with two modes chosen by kind. Kind 0 tests a SceneInfo against the resources cached
 * in a ZenModeRepository2 and passes scenes whose resource id is not cached. Any other kind tests
 * a stored ZenModeResource against one SceneInfo. It passes the resource when it has the same
 * resource id but a different update time, or when either name is missing.
 */
package com.oplus.melody.model.repository.zenmode;

import android.text.TextUtils;

import com.oplus.melody.model.db.ZenModeResource;

import scene.SceneInfo;

import java.util.function.Predicate;

public final class ZenModeFilterPredicate implements Predicate {
    public final int kind;
    public final Object target;

    public ZenModeFilterPredicate(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object value) {
        int kind = this.kind;
        boolean result = true;
        // The type of target depends on kind, so a target that does not match the kind fails with
        // ClassCastException on the first test.
        if (kind != 0) {
            SceneInfo sceneInfo = (SceneInfo) this.target;
            ZenModeResource zenModeResource = (ZenModeResource) value;
            // Matches a stored entry with the same resource id that is outdated or lacks a name
            if (TextUtils.equals(sceneInfo.getResId(), zenModeResource.getResId()) && (!TextUtils.equals(String.valueOf(sceneInfo.getUpdateTime()), zenModeResource.getUpdateTime()) || zenModeResource.getNameCN() == null || zenModeResource.getNameEN() == null)) {
                result = false;
            }
            // For example, a scene with update time 5 and a stored entry with the same id, time
            // "5" and both names fails the test. The same entry with time "4" passes, because
            // times are compared as strings.
            return !result;
        }
        ZenModeRepository2 zenModeRepository2 = (ZenModeRepository2) this.target;
        SceneInfo sceneInfo2 = (SceneInfo) value;
        // Resource ids are compared with TextUtils.equals, so two null ids count as equal.
        return !zenModeRepository2.cachedResources.stream().anyMatch(resource -> TextUtils.equals(sceneInfo2.getResId(), resource.getResId()));
    }
}
