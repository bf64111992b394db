/*
 * Two shared predicates for filtering. ACTIVE_FILTER keeps DiscoveryRecycleItemVO entries whose
 * isActive is true. NON_NULL_FILTER keeps StateImageRes values that are not null.
 */
package com.oplus.melody.component.discovery;

import app.model.card.StateImageRes;

import java.util.Objects;
import java.util.function.Predicate;

public final class DiscoveryItemFilter implements Predicate {
    public static final DiscoveryItemFilter ACTIVE_FILTER = new DiscoveryItemFilter(0);
    public static final DiscoveryItemFilter NON_NULL_FILTER = new DiscoveryItemFilter(1);
    public final int type;

    public DiscoveryItemFilter(int type) {
        this.type = type;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        switch (this.type) {
            case 0:
                return ((DiscoveryRecycleItemVO) obj).isActive();
            default:
                // Every type other than 0 uses this null check. The cast itself lets null through.
                return Objects.nonNull((StateImageRes) obj);
        }
    }
}
