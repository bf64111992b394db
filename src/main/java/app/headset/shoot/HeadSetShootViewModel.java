/*
 * Holds no state of its own; each call asks the EarphoneRepository singleton again, so the result
 * reflects the repository at the time of the call.
 */
package app.headset.shoot;

import androidx.lifecycle.ViewModel;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

/** View model of the shoot page: the earphone as the repository knows it now. */
public class HeadSetShootViewModel extends ViewModel {
    /** The earphone at this address, or null when the repository does not know it. */
    public EarphoneDTO getEarphone(String address) {
        return EarphoneRepository.getInstance().getEarphoneByAddress(address);
    }
}
