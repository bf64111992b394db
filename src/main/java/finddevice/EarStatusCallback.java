/*
 * Single-method callback through which an EarStatusDTO is handed to its implementer.
 */
package finddevice;

import com.oplus.melody.model.repository.earphone.EarStatusDTO;

public interface EarStatusCallback {
    void onEarStatus(EarStatusDTO earStatusDTO);
}
