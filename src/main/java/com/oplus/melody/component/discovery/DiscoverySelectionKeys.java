/*
 * Two reusable functions selected by kind. Kind 0 maps a recycler item to its MAC address. Any
 * other kind maps a failure to DiscoveryConfig.EMPTY, so a chain can go on with an empty config
 * instead of an error.
 */
package com.oplus.melody.component.discovery;

import java.util.function.Function;

public final class DiscoverySelectionKeys implements Function {
    public static final DiscoverySelectionKeys MAC_ADDRESS_EXTRACTOR = new DiscoverySelectionKeys(0);
    public static final DiscoverySelectionKeys EMPTY_RESULT            = new DiscoverySelectionKeys(1);
    
    public final int kind;

    public DiscoverySelectionKeys(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 0:
                return ((DiscoveryRecycleItemVO) obj).getMacAddress();
            default:
                Throwable throwable = (Throwable) obj;
                return DiscoveryConfig.EMPTY;
        }
    }
}
