/*
 * One observer class serves TelraLorFragment, with eventType choosing the handler. Type 0 takes an
 * Integer connection state and stores it; it exits unless the state is 1 or 2, and otherwise
 * redraws the detect view. Every other type takes an EarphoneDTO, looks up the color resource for
 * its product and color ids, refreshes resources and redraws. Both paths redraw from the
 * fragment's detectState, productResource and detectResult.
 */
package telralor;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import util.Logger2;
import observer.ValueObserver;

public final class TelraLorObserver implements ValueObserver {
    public final int eventType;
    public final TelraLorFragment fragment;

    @Override
    public final void onChanged(Object obj) {
        int i = this.eventType;
        TelraLorFragment telraLorFragment = this.fragment;
        // 0: connection state updates, otherwise earphone updates
        switch (i) {
            case 0:
                // obj must be an Integer here; any other type throws ClassCastException.
                int intValue = ((Integer) obj).intValue();
                telraLorFragment.connectState = intValue;
                Logger2.debug("TelraLorFragment", "onConnectionStateChanged, connectState: " + intValue);
                // Example: state 1 or 2 keeps the page and redraws it, while 0 or 3 exits it.
                if (intValue != 1 && intValue != 2) {
                    telraLorFragment.exitTelraLor();
                } else {
                    // The page was drawn before the state came: it shows the state it now has.
                    telraLorFragment.updateDetectView(telraLorFragment.detectState, telraLorFragment.productResource, telraLorFragment.detectResult);
                }
                return;
            default:
                EarphoneDTO dTO = (EarphoneDTO) obj;
                int i2 = TelraLorFragment.DEFAULT_INT;
                // productResource is set first so that updateDetectView below is given the new
                // value.
                telraLorFragment.productResource = telraLorFragment.findColorResource(dTO.getProductId(), dTO.getColorId());
                telraLorFragment.refreshResource();
                telraLorFragment.updateDetectView(telraLorFragment.detectState, telraLorFragment.productResource, telraLorFragment.detectResult);
                return;
        }
    }

    public TelraLorObserver(TelraLorFragment telraLorFragment, int eventType) {
        this.eventType = eventType;
        this.fragment = telraLorFragment;
    }
}
