/*
 * Hosts the gold hearing detection flow: it plays a background video in animView while step
 * fragments are swapped into a child container. onViewCreated binds the views and the
 * activity-scoped HearingEnhancementViewModel, schedules a TaskRunnable and starts at
 * BriroMexPrepareDetectV2Fragment. switchFragment records the shown step in currentFragment. After
 * a stop, onStart reads that step to reload the video and seek to the matching position. onStop
 * sets isStopped, which keeps postVideoEndDelayed from posting, and each call to
 * postVideoEndDelayed replaces any end runnable it posted earlier.
 */
package app.briromex

import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.wellevel.TaskRunnable
import app.helper.FileJsonReader
import app.livedata.MelodyException
import app.livedata.MelodyThreads
import com.coloros.oppopods.R
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity
import com.oplus.melody.ui.widget.MelodyVideoAnimationView
import download.DownloadRepository
import app.util.ByteArrays
import ui.base.BaseBluetoothFragment
import util.LayoutUtils
import util.Logger2
import util.WindowColorUtils
import java.io.File
import java.util.concurrent.CompletableFuture

class GoldHearingDetectFragment : BaseBluetoothFragment() {

    /**
     * Set in onViewCreated from the host activity; switchFragment uses its class loader and its
     * intent extras.
     */
    lateinit var hearingActivity: HearingEnhancementActivity
    lateinit var viewModel: HearingEnhancementViewModel
    /**
     * Bound in onViewCreated, so onStart and postVideoEndDelayed both require the view to have
     * been created first.
     */
    lateinit var animView: MelodyVideoAnimationView

    var prepareImage: AppCompatImageView? = null

    var videoContainer: FrameLayout? = null

    /**
     * Last VideoEndRunnable built by postVideoEndDelayed, kept so that the next call can cancel
     * it.
     */
    var videoEndRunnable: Runnable? = null

    @JvmField
    var currentFragment: Fragment? = null

    /**
     * True from onStop until the end of the next onStart; it blocks posting in postVideoEndDelayed
     * and triggers the video restore in onStart.
     */
    var isStopped: Boolean = false

    @JvmField
    var hasPendingVideoEnd: Boolean = false

    val handler: Handler = Handler(Looper.getMainLooper())

    fun getCurrentChildFragment(): Fragment? {
        Logger2.d("GoldHearingDetectFragmentV2", "getCurrentChildFragment, mCurrentFragment = $currentFragment")
        return currentFragment
    }

    /**
     * Posts the end runnable after the time left until endPosition; for example, if the current
     * position is 14066 and endPosition is 16066, the delay is 2000. Once playback is already past
     * endPosition the delay is negative, and Handler treats it as zero.
     */
    fun postVideoEndDelayed(startPosition: Long, endPosition: Long, loop: Boolean) {
        val runnable = videoEndRunnable
        // Removes the previous end runnable so at most one runnable posted here is pending.
        if (runnable != null) {
            handler.removeCallbacks(runnable)
        }
        val endRunnable = VideoEndRunnable(this, endPosition, loop, startPosition)
        videoEndRunnable = endRunnable
        Logger2.d(
            "GoldHearingDetectFragmentV2",
            "onVideoEndDelayed postDelayed, = ${endPosition - animView.currentPosition}, isStopped: $isStopped"
        )
        // The runnable is stored even while stopped but is not posted, so a stopped fragment
        // schedules nothing.
        if (!isStopped) {
            handler.postDelayed(endRunnable, endPosition - animView.currentPosition)
        }
    }

    /**
     * Fetches the resource directory for scanId and stage with type 2, reads its JSON into
     * HearingResources and gives the resolved bgMp4 file to animView. The compose step runs
     * asynchronously, off the caller's thread.
     */
    fun playBackgroundVideo(): CompletableFuture<Uri> {
        return DownloadRepository.getInstance()
            .fetchResource(viewModel.scanId, viewModel.stage, 2)
            .thenComposeAsync { file: File? ->
                if (file == null || !file.isDirectory) {
                    // A null or non-directory result makes the returned future complete
                    // exceptionally.
                    throw MelodyException.create("Unknown file $file")
                }
                val hearingResources = FileJsonReader.readJson(file, HearingResources::class.java)
                val videoFile = ByteArrays.resolveFile(context, hearingResources.bgMp4, hearingResources.rootPath)
                if (videoFile != null) {
                    animView.setVideoFile(videoFile)
                } else {
                    null
                }
            }
    }

    /**
     * Builds the step through the child FragmentManager's factory with the activity's class
     * loader, passes it the activity's intent extras and replaces the container's contents; every
     * step uses the same tag.
     */
    fun switchFragment(className: String) {
        val fragment = childFragmentManager.fragmentFactory.instantiate(hearingActivity.classLoader, className)
        fragment.arguments = hearingActivity.intent.extras
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.melody_gold_hearing_fragment_container, fragment, "GoldHearingDetectFragmentV2")
        transaction.commit()
        currentFragment = fragment
    }

    /**
     * Gives videoContainer the common start margin on both sides on ordinary phones and zero on
     * large or fold screens; nothing changes if its params are not RelativeLayout params.
     */
    fun updateMargins() {
        val layoutParams = videoContainer?.layoutParams
        val params = layoutParams as? RelativeLayout.LayoutParams
        if (params != null) {
            val margin = if (!LayoutUtils.isLargeScreen(requireContext()) && !LayoutUtils.isFoldScreen(requireContext())) {
                resources.getDimension(R.dimen.melody_common_all_margin_start).toInt()
            } else {
                0
            }
            params.leftMargin = margin
            params.rightMargin = margin
            params.marginStart = margin
            params.marginEnd = margin
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        Logger2.d("GoldHearingDetectFragmentV2", "onCreateView")
        return inflater.inflate(R.layout.melody_ui_fragment_hearing_gold_hearing_v2, container, false)
    }

    override fun onStart() {
        super.onStart()
        Logger2.d(
            "GoldHearingDetectFragmentV2",
            "onStart, isPlaying = ${animView.isPlaying()}, isStopped = $isStopped, currentFragment = $currentFragment"
        )
        // Only runs after a real stop; on the first start, the method only clears the flag.
        if (isStopped) {
            // Resume the background video at the position that matches the visible step
            playBackgroundVideo().whenComplete { _, _ ->
                if (currentFragment is BriroMexPrepareDetectV2Fragment) {
                    animView.seekTo(0)
                }
                if (currentFragment is ControlConstants) {
                    animView.seekTo(12150)
                }
                // Traced per device type: type 1 seeks to 14066 and loops with an end at 16066,
                // and type 2 seeks to 17733 and loops with an end at 19733. Any other type,
                // including -1 for a null task, only seeks to 24534, without playback or an end
                // marker.
                val detectingFragment = currentFragment as? HearingEnhancementDetectingFragment2
                if (detectingFragment != null) {
                    val stage = detectingFragment.currentTask
                    val stageType = if (stage != null) stage.deviceType else -1
                    if (stageType != 1) {
                        if (stageType != 2) {
                            animView.seekTo(24534)
                            return@whenComplete
                        }
                        animView.seekTo(17733)
                        if (!animView.isPlaying()) {
                            animView.startPlayback()
                        }
                        hasPendingVideoEnd = true
                        postVideoEndDelayed(17733L, 19733L, true)
                        return@whenComplete
                    }
                    animView.seekTo(14066)
                    if (!animView.isPlaying()) {
                        animView.startPlayback()
                    }
                    hasPendingVideoEnd = true
                    postVideoEndDelayed(14066L, 16066L, true)
                }
            }
        }
        // The reload completes on another thread, so this reset is what lets its
        // postVideoEndDelayed calls post.
        isStopped = false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the margins because the large-screen or fold-screen check can give a different
        // result after a configuration change.
        updateMargins()
    }

    override fun onStop() {
        super.onStop()
        Logger2.d("GoldHearingDetectFragmentV2", "onStop, mCurrentFragment = $currentFragment")
        isStopped = true
        // Clears the pending flag, but a runnable that was already posted stays on the handler.
        hasPendingVideoEnd = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Logger2.d("GoldHearingDetectFragmentV2", "onViewCreated")
        // The cast throws if the fragment is hosted by any other activity.
        hearingActivity = activity as HearingEnhancementActivity
        WindowColorUtils.setStatusBarColor(hearingActivity, hearingActivity.getColor(R.color.melody_ui_hearing_enhancement_bg))
        WindowColorUtils.setNavigationBarColor(hearingActivity, hearingActivity.getColor(R.color.melody_ui_hearing_enhancement_bg))
        // Scoped to the activity, so it outlives this fragment's view and is shared with anything
        // else that fetches it from the same activity.
        viewModel = ViewModelProvider(requireActivity()).get(HearingEnhancementViewModel::class.java)
        videoContainer = view.findViewById<FrameLayout>(R.id.video_container)
        // The !! turns a missing anim_view into an immediate NullPointerException.
        animView = view.findViewById<MelodyVideoAnimationView>(R.id.anim_view)!!
        prepareImage = view.findViewById<AppCompatImageView>(R.id.prepare_img)
        val context = context
        // A true status-white resource flag selects the night background for the prepare image.
        if (context != null && context.resources.getBoolean(R.bool.melody_common_is_status_white)) {
            prepareImage?.setBackgroundResource(R.drawable.melody_ui_gold_hearing_prepare_bg_night)
        } else {
            prepareImage?.setBackgroundResource(R.drawable.melody_ui_gold_hearing_prepare_bg)
        }
        // Runs 50 ms later on the main handler, after the first fragment switch below has been
        // requested.
        MelodyThreads.SerialExecutors.mainHandler.postDelayed(TaskRunnable(this, 11), 50L)
        // Logged before the switch, so it shows the previous value, which is null on first
        // creation.
        Logger2.d("GoldHearingDetectFragmentV2", "switchToPrepareFragment, mCurrentFragment = $currentFragment")
        switchFragment(BriroMexPrepareDetectV2Fragment::class.java.name)
        updateMargins()
    }
}
