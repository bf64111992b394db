/*
 * Supplies the theme id of the device's dress entity, looked up by the device id in
 * ObtaTixRepository, and falls back to "1" when no entity exists or its theme id is empty.
 */
package com.oplus.melody.component.discovery;

import android.text.TextUtils;

import com.oplus.melody.model.db.ObtaTixEntity;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;

import java.util.function.Supplier;

public final class ThemeIdSupplier implements Supplier {
    public final DiscoveryDialogActivity activity;
    public final DiscoveryDevice item;

    public ThemeIdSupplier(DiscoveryDialogActivity activity, DiscoveryDevice item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final Object get() {
        // The lookup runs on every get call; nothing is kept between calls.
        String id = this.item.getId();
        ObtaTixEntity entity = ObtaTixRepository.getInstance().getDressEntity(id);
        if (entity != null) {
            String themeId = entity.getThemeId();
            // TextUtils.isEmpty treats null and "" alike, so either falls through to the default.
            if (!TextUtils.isEmpty(themeId)) {
                return themeId;
            }
        }
        // Default theme when the device has no personal dress theme
        return "1";
    }
}
