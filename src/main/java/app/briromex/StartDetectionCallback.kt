/*
 * Handles the reply to the start-detection command for EarScanFragment, and both branches make the
 * fragment clickable again. A status of 0 stores the detection id and ear scan result in the
 * activity's intent, then opens the detecting page. Any other status is logged as an error.
 * Statuses 8 and 9, 15 and 16 each show their own tip dialog, and other failures show nothing.
 */
package app.briromex

import com.coloros.oppopods.R
import com.oplus.melody.model.repository.earphone.SetCommandDTO
import function.OneArgFunction
import util.Logger2

class StartDetectionCallback(private val receiver: Any?) : OneArgFunction<Any?, Unit> {
    override fun invoke(obj: Any?) {
        val p0 = obj as SetCommandDTO
        val scanFragment = receiver as EarScanFragment
        if (p0.setCommandStatus == 0) {
            Logger2.d("EarScanFragment", "startHearingEnhancementDetection send success...")
            scanFragment.clickable = true
            val intent = scanFragment.activity?.intent
            // Skipped when the fragment has no activity, and showDetectingPage below is then
            // skipped as well.
            intent?.run {
                putExtra("detection_id", scanFragment.detectionId)
                putExtra("ear_scan_data", scanFragment.earScanResult)
            }
            scanFragment.activity?.showDetectingPage()
        } else {
            Logger2.log(6, "EarScanFragment", "startHearingEnhancementDetection send fail, setCommandState:$p0")
            scanFragment.clickable = true
            when (p0.setCommandStatus) {
                9, 8 -> scanFragment.showTipDialog(scanFragment.getString(R.string.melody_ui_hearing_enhancement_audio_output_interrupt_tips))
                15 -> scanFragment.showTipDialog(scanFragment.getString(R.string.melody_ui_voice_enhancing_multi_device_interrupt_tips))
                // The new-ear tip is formatted with the literal argument "20".
                16 -> scanFragment.showTipDialog(scanFragment.getString(R.string.melody_ui_notify_new_ear, "20"))
            }
        }
    }
}
