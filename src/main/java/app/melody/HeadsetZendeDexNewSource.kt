/*
 * Supplies a headset's spatial-audio mode to the screen and applies the user's pick by sending the
 * chosen mode value to the device. observeSpatialType has to run first. It replaces
 * spatialTypeState with the LiveData that onItemClick later writes into, so the screen's observer
 * sees optimistic changes. A click posts the new mode at once and posts the earlier one back if
 * the send fails. Audio resources come from mZipConfig, so setup must have supplied a resource
 * set.
 */
package app.melody

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.distinctUntilChanged
import app.event.EarphoneDisplayMapper
import com.oplus.melody.model.repository.earphone.EarphoneDTO
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import com.oplus.melody.model.zipdata.MelodyResourceDO
import app.util.ByteArrays
import java.io.File
import app.livedata.mapOnMainThread
import app.livedata.postValueSafely
import util.AppContext
import util.Logger2

class HeadsetZendeDexNewSource : ZendeDexSource() {

    /**
     * Maps modes 2, 1 and 0 to their m4a resource and resolves it under rootPath. Any other mode,
     * such as 3, yields null without touching the file system.
     */
    override fun getResourceFile(spatialType: Int): File? {
        val melodyResourceDO: MelodyResourceDO? = when (spatialType) {
            2 -> mZipConfig.m4aHeaderV2
            1 -> mZipConfig.m4aFixedV2
            0 -> mZipConfig.m4aClosed
            else -> null
        }
        return melodyResourceDO?.let {
            ByteArrays.resolveFile(AppContext.context, melodyResourceDO, mZipConfig.rootPath)
        }
    }

    override fun observeSpatialType(address: String): LiveData<Int> {
        // This class reads HEADSET_SPATIAL_TYPE, while HeadsetZendeDexSource reads
        // SPATIAL_SOUND_STATUS.
        spatialTypeState = EarphoneRepository.getInstance().observeEarphone(address).distinctUntilChanged()
            .mapOnMainThread(EarphoneDisplayMapper.HEADSET_SPATIAL_TYPE as androidx.arch.core.util.Function<EarphoneDTO, Int>)
            .distinctUntilChanged() as MutableLiveData<Int>
        return spatialTypeState
    }

    override fun onItemClick(position: Int, address: String) {
        Logger2.debug(TAG, "onItemClick $position");
        val oldType = spatialTypeState.value;
        postValueSafely(spatialTypeState, position);
        // Sends the mode to mAddress from setup. If the call returns null, no completion is
        // attached, so the optimistic value stays in place.
        EarphoneRepository.getInstance().setDeviceStatusAsync(mAddress, position)?.whenComplete { dto, throwable ->
            if (throwable != null) {
                Logger2.log(Log.ERROR, TAG, "set type $position error");
                postValueSafely(spatialTypeState, oldType);
            }
        }
    }

    override fun releaseZendeDex() {
        Logger2.debug(TAG, "releaseZendeDex: ")
    }

    companion object {
        private val TAG = "HeadSetZendeDexNewVM"
    }
}
