/*
 * Predicate that matches list items whose MAC address equals the given earphone's MAC.
 * TextUtils.equals compares by content and treats two null addresses as equal, so an item and an
 * earphone that both lack a MAC match.
 */
package com.oplus.melody.component.discovery;

import android.text.TextUtils;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.function.Predicate;

public final class MacAddressPredicate implements Predicate {
    public final EarphoneDTO earphone;

    public MacAddressPredicate(EarphoneDTO earphoneDTO) {
        this.earphone = earphoneDTO;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        EarphoneDTO earphoneDTO = this.earphone;
        return TextUtils.equals(((DiscoveryRecycleItemVO) obj).getMacAddress(), earphoneDTO.getMacAddress());
    }
}
