/*
 * Reacts to each spatial-mode value by updating the fragment's mode list, looping video, audio
 * preview and stored mode. It then writes the mode to the device and sends a tracking event. When
 * Hi-Res is on, a positive mode is shown as 0 unless a switch is in progress or the spatial state
 * is locked.
 */
package app.melody

import android.net.Uri
import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.Observer
import com.oplus.melody.model.repository.earphone.EarphoneRepository
import com.oplus.melody.model.zipdata.MelodyResourceDO
import app.util.ByteArrays
import java.util.concurrent.ForkJoinPool
import app.track.ZendeDexEvent
import app.event.TrackEvent
import app.tracking.TrackUtils
import util.AppContext
import util.Logger2

class SpatialTypeObserver(fragment: ZendeDexFragment) : Observer<Int> {
    val fragment = fragment

    override fun onChanged(value: Int) {
        var spatialType = value
        val hiResOpen: Boolean = ConfirmDialogHelper.isHiResOpen(fragment.earbudsAddr)
        // Example: a value of 2 with Hi-Res on, no switch running and no lock becomes 0. The
        // closed video then plays and 0 is written to the device.
        if (!fragment.spatialSwitching && !ConfirmDialogHelper.isSpatialLocked() &&
            hiResOpen && spatialType > 0) {
            spatialType = 0
        }

        Logger2.debug(
            "ZendeDexContentFragment", "onChanged, value: $value, conState: "
                    + fragment.spatialType + ", spatialType: " + spatialType
                    + ", hiResOpen: " + hiResOpen + ", spatialSwitching: "
                    + fragment.spatialSwitching
        )

        // A fragment spatialType of 3 stops here, after the log, and leaves the views and the
        // device untouched.
        if (fragment.spatialType == 3) {
            return
        }
        // 更新ControlView(VideoView)
        fragment.mControlView.modeList.forEachIndexed { index, modeItem ->
            modeItem.selected = index == spatialType
        }
        val resourceSet = fragment.getSource().mZipConfig
        // Modes outside 0 to 2 load no video, but they still reach the preview, selection and
        // device write below.
        val melodyResourceDO: MelodyResourceDO? = when (spatialType) {
            1 -> resourceSet.mp4Fixed
            0 -> resourceSet.mp4Closed
            2 -> resourceSet.mp4Header
            else -> null
        }
        melodyResourceDO?.let {
            val mp4File =
                ByteArrays.resolveFile(AppContext.context, it, resourceSet.rootPath)
            fragment.mActiveVideoView.loadVideo(Uri.fromFile(mp4File), 0)
            fragment.mActiveVideoView.setLooping(true)
            fragment.mActiveVideoView.startPlayback()
        }
        // 更新AudioPreviewLayout(AudioView)
        if (fragment.mAudioPreviewLayout.isSelected) {
            fragment.updatePreview(spatialType)
        }
        fragment.currentSpatialType = spatialType

        //更新选中态
        fragment.mControlView.updateModeList(fragment.mControlView.modeList.toMutableList())
        // Throws if earbudsAddr is null.
        EarphoneRepository.getInstance().setDeviceIntProperty(fragment.earbudsAddr!!, spatialType)
        val earbudsId = fragment.earbudsId
        val address = fragment.earbudsAddr
        if (!TextUtils.isEmpty(earbudsId) && TrackUtils.isValidEarphoneAddress(earbudsId, address)) {
            val event = ZendeDexEvent(spatialType, earbudsId, address)
            val trackEvent = TrackEvent("melody_spatial_audio", "10610001")
            // The tracking call runs on the common pool, off the main thread.
            ForkJoinPool.commonPool().execute { event.invoke(trackEvent) }
        } else {
            Logger2.log(
                Log.WARN,
                "AppTrackHelper", "trackWelleVel, someone is null, earbudsId: " + earbudsId
            )
        }
    }
}
