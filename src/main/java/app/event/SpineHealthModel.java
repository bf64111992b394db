/*
 * Exposes the active earphone as LiveData and derives from it whether spine health can be used.
 * getActivityEarphoneMac and getSpineHealthStatus both go through getActivityEarphoneDto, which
 * returns the current value only when its Bluetooth state is STATE_CONNECTED, so a known but
 * disconnected earphone is treated as absent. The status code combines the whitelist product
 * config with the earphone's reported capabilities.
 */
package app.event;

import android.bluetooth.BluetoothProfile;


import app.livedata.LiveDataExtensionsKt;

import app.zaldario.WhitelistRepository;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import diagnosis.ProductConfig;

import util.Logger2;

import androidx.lifecycle.LiveData;

public class SpineHealthModel {
    /**
     * Active earphone stream passed through the NON_NULL_DTO filter; read synchronously via
     * getValue.
     */
    public final LiveData<EarphoneDTO> earphoneState;

    public SpineHealthModel() {
        earphoneState = LiveDataExtensionsKt.filter(EarphoneRepository.getInstance().observeActiveEarphone(),
                EarphoneFilter.NON_NULL_DTO);
    }

    public String getActivityEarphoneMac(){
        EarphoneDTO mEarphoneDTO = getActivityEarphoneDto();
        if (mEarphoneDTO == null){
            return null;
        }
        String address = mEarphoneDTO.getMacAddress();
        return address;
    }

    public EarphoneDTO getActivityEarphoneDto () {
        // getValue can be null before any earphone value has reached this LiveData.
        EarphoneDTO mEarphoneDTO = earphoneState.getValue();

        if (mEarphoneDTO != null) {
            // Only a connected earphone is returned; the disconnected path merely logs a masked
            // address and falls through to null.
            if(mEarphoneDTO.getConnectionState()== BluetoothProfile.STATE_CONNECTED){
                boolean debugEnabled = Logger2.isDebug;
                if (debugEnabled) {
                    Logger2.debug("SpineHealthModel", "getActivityEarphoneDto CONNECTED " +
                            Logger2.maskAddress(mEarphoneDTO.getMacAddress()));
                }
                return mEarphoneDTO;
            }else   {
                boolean debugEnabled = Logger2.isDebug;
                if (debugEnabled) {
                    Logger2.debug("SpineHealthModel", "getActivityEarphoneDto DISCONNECTED " +
                            Logger2.maskAddress(mEarphoneDTO.getMacAddress()));
                }
            }

        } else {
            Logger2.log(6, "SpineHealthModel", "getActivityEarphoneDto NULL");
        }

        return null;
    }

    /**
     * Returns 2 with no connected earphone, 1 when the product config enables spine health and the
     * earphone has capability 294, 4 when only the config enables it, and 3 otherwise.
     */
    public int getSpineHealthStatus(){
        EarphoneDTO mEarphoneDTO = getActivityEarphoneDto();
        if (mEarphoneDTO == null){
            // no connected earphone
            return 2;
        }
        // Whitelist lookup uses both product id and name; a missing config or function block means
        // unsupported.
        ProductConfig config = WhitelistRepository.getInstance().
                getWhitelistByKey(mEarphoneDTO.getProductId(),mEarphoneDTO.getName());
        boolean isSpineHealthSupport = config != null && config.getFunction() != null
                && config.getFunction().getSpineHealth() == 1;
        if (isSpineHealthSupport && EarCapabilityUtils.hasCapability(mEarphoneDTO.getEarCapability(),
                294)) {
            return 1;
        }
        if (isSpineHealthSupport){
            // enabled in the product config, but the earphone does not report the capability
            return 4;
        }
        return 3;
    }

    /**
     * Holder class: INSTANCE is created on first access, with thread safety given by Java class
     * initialisation.
     */
    public static final class InstanceHolder {
        public static final SpineHealthModel INSTANCE = new SpineHealthModel();
    }
}
