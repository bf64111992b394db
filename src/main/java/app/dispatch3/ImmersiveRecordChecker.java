/*
 * Decides, for one address, whether immersive recording is offered. It needs the phone-side flag,
 * a known earphone for the address, and a whitelist entry whose function block reports the feature
 * as supported.
 */
package app.dispatch3;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import app.util.BitUtils;
import app.zaldario.WhitelistRepository;
import diagnosis.ProductConfig;
import util.EarphoneUtils;

/**
 * Whether immersive (spatial) recording can be used with an earphone: the phone must offer the
 * feature and the earphone's product whitelist entry must support it.
 */
public final class ImmersiveRecordChecker {
    private ImmersiveRecordChecker() {
    }

    public static boolean isImmersiveRecordAvailable(String address) {
        // The phone flag is checked first, so nothing is looked up when the phone lacks the
        // feature.
        if (!BitUtils.immersiveRecordSupported || address == null) {
            return false;
        }
        EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(address);
        if (earphone == null) {
            return false;
        }
        ProductConfig config = WhitelistRepository.getInstance().getWhitelistByKey(earphone.getProductId(), earphone.getName());
        // A missing whitelist entry and a missing function block both give false.
        return config != null && config.getFunction() != null
                && EarphoneUtils.isSupported(config.getFunction().getImmersiveRecord());
    }
}
