/*
 * Decides whether a scanned earphone is hidden by asking a fixed list of filters in order and
 * stopping at the first one that says yes.
 */
package ble.rssi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bluetooth.filter.InPairingFilter;
import bluetooth.filter.PairingStateFilter;
import diagnosis.ProductConfig;

/**
 * The chain a scanned earphone goes through before the RSSI detector reports it: the first filter
 * that asks for it hides the result. The default chain hides devices already in the pairing list
 * (InPairingFilter) and devices whose advertised pairing state does not fit their product type
 * (PairingStateFilter).
 */
public final class ScanResultFilter {
    /** One rule of the chain; true hides the scan result. */
    public interface Filter {
        boolean shouldFilter(EarphoneDevice earphoneDevice, ProductConfig productConfig);
    }

    private final List<Filter> filters;

    public ScanResultFilter(List<Filter> filters) {
        // The list is copied, so later changes to the caller's list do not change the chain; a
        // null list throws here.
        this.filters = new ArrayList<>(filters);
    }

    public static ScanResultFilter createDefault() {
        // The result is a plain OR, so any order gives the same answer; order only decides which
        // filter short-circuits the rest.
        return new ScanResultFilter(Arrays.asList(new InPairingFilter(), new PairingStateFilter()));
    }

    /** True when any filter of the chain hides the device (the later filters are then not asked). */
    public boolean shouldFilter(EarphoneDevice earphoneDevice, ProductConfig productConfig) {
        // An empty chain hides nothing.
        for (Filter filter : filters) {
            if (filter.shouldFilter(earphoneDevice, productConfig)) {
                return true;
            }
        }
        return false;
    }
}
