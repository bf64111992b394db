/*
 * Plays the same role as the sibling source, but it reads the spatial-sound status from the
 * earphone stream. It switches the device with an on/off mode toggle instead of a mode value.
 * Repository updates pass through a main-thread mapping into spatialTypeState, and clicks write
 * optimistic values into that same LiveData. observeSpatialType replaces the stored LiveData, so
 * it must come before any click.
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

class HeadsetZendeDexSource : ZendeDexSource() {
    /**
     * Mode 2 maps to the header resource, 1 to fixed and 0 to closed; any other value returns
     * null.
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
        // The distinct filters on both sides stop repeated earphone updates with an unchanged
        // status from re-triggering the observer.
        spatialTypeState = EarphoneRepository.getInstance().observeEarphone(address).distinctUntilChanged()
            .mapOnMainThread(EarphoneDisplayMapper.SPATIAL_SOUND_STATUS as androidx.arch.core.util.Function<EarphoneDTO, Int>)
            .distinctUntilChanged() as MutableLiveData<Int>
        return spatialTypeState
    }

    override fun onItemClick(position: Int, address: String) {
        Logger2.debug(TAG, "onItemClick $position");
        val oldType = spatialTypeState.value;
        // Only positions 0 and 1 are handled. A click on 2, for example, posts nothing and sends
        // nothing, so the shown mode stays as it was.
        when (position) {
            1 -> {
                postValueSafely(
                    spatialTypeState,
                    1
                );
                // Position 1 turns mode 27 on for mAddress. On failure, the value read before the
                // click is posted back.
                EarphoneRepository.getInstance()
                    .setDeviceModeAsync(mAddress, 27, true)?.whenComplete { dto, throwable ->
                        if (throwable != null) {
                            Logger2.log(Log.ERROR, TAG, "set SPATIAL_TYPE_FIXED error");
                            postValueSafely(spatialTypeState, oldType);
                        }
                    }
            }
            0 -> {
                postValueSafely(
                    spatialTypeState,
                    0
                );
                // Position 0 turns the same mode off, with the same rollback on failure.
                EarphoneRepository.getInstance()
                    .setDeviceModeAsync(mAddress, 27, false)?.whenComplete { dto, throwable ->
                        if (throwable != null) {
                            Logger2.log(Log.ERROR, TAG, "set SPATIAL_TYPE_CLOSED error");
                            postValueSafely(spatialTypeState, oldType);
                        }
                    }
            }
        }
    }

    override fun releaseZendeDex() {
        Logger2.debug(TAG, "releaseZendeDex: ")
    }
    companion object {
        private val TAG = "HeadSetZendeDexVM"
    }
}
