/*
 * Scan result filter that keeps only pairing states valid for the product type. TWS results pass
 * in states 0 and 1, and neckband results pass only in state 1. One named neckband device also
 * passes in states 0 and 2. Other product types are never filtered, and filtered results are
 * logged with a masked address.
 */
package bluetooth.filter;


import ble.rssi.EarphoneDevice;
import ble.rssi.ScanResultFilter;
import diagnosis.ProductConfig;

import util.EarphoneUtils;
import util.Logger2;

public class PairingStateFilter implements ScanResultFilter.Filter {
    @Override // ble.rssi.ScanResultFilter.Filter
    public boolean shouldFilter(EarphoneDevice earphoneDevice, ProductConfig productConfig) {
        int pairingState = earphoneDevice.getPairingState();
        if (EarphoneUtils.isTws(productConfig)) {
            if (pairingState != 0 && pairingState != 1) {
                StringBuilder message = new StringBuilder().append("filter TWS scan result, current state = ").append(pairingState).append(" addr=");
                message.append(Logger2.maskAddress(earphoneDevice.getAddress()));
                Logger2.info("PairingStateFilter", message.toString());
                return true;
            }
        } else if (EarphoneUtils.isNeckband(productConfig)) {
            // This exception is checked before the state-1 rule, so the named device passes in
            // states 0, 1 and 2.
            if ("Example Buds One".equals(earphoneDevice.getName()) && (pairingState == 2 || pairingState == 0)) {
                return false;
            }
            if (pairingState != 1) {
                StringBuilder message = new StringBuilder().append("filter NECK scan result, current state = ").append(pairingState).append(" addr=");
                message.append(Logger2.maskAddress(earphoneDevice.getAddress()));
                Logger2.info("PairingStateFilter", message.toString());
                return true;
            }
        }
        return false;
    }
}
