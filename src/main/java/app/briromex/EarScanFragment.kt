/*
 * Runs the ear-scan step of a hearing-enhancement flow: onViewCreated styles the host's bars and
 * toolbar, binds views, starts a looping animation, subscribes to repository scan-status,
 * ear-status and ear-type LiveData, and starts a 15-second timeout. The continue button sends
 * setEarScanMode(address, 1), startScan sends setEarData(address, 1, detectionId), and cancelScan
 * sends setEarData(address, 0, detectionId). Status codes from the timer and callbacks go through
 * handleScanStatus, which opens or re-enables dialogs, toggles tips or aborts. One pending command
 * is kept in scanFuture and is cancelled before a new one replaces it. onViewCreated must run
 * first, because it assigns the lateinit views and viewModel that later methods use.
 */
package app.briromex

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.wellevel.DialogActionListener
import app.earphone.ui.FragmentErrorMapper
import app.livedata.MelodyThreads
import app.zenmode.StatusChangeListener
import com.coloros.oppopods.R
import com.oplus.anim.EffectiveAnimationView
import com.oplus.melody.alive.component.health.module.CallbackConsumer
import com.oplus.melody.model.repository.earphone.EarStatusDTO
import com.oplus.melody.model.repository.earphone.SetCommandDTO
import com.oplus.melody.model.repository.briromex.EarScanResultDTO
import com.oplus.melody.model.repository.briromex.BriroMexRepository
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity
import com.oplus.melody.ui.widget.MelodyCompatToolbar
import firmware.CallbackHandler
import kotlin.jvm.internal.FunctionAdapter
import com.garberex.appcompat.dialog.app.AlertDialogBuilder
import ui.base.BaseBluetoothFragment
import util.IntentUtils
import util.LayoutUtils
import util.Logger2
import util.WindowColorUtils
import androidx.lifecycle.LiveData
import java.util.concurrent.CompletableFuture

class EarScanFragment : BaseBluetoothFragment(), View.OnClickListener {
    /**
     * Cached host; onViewCreated fills it from getActivity() only if it is still null.
     */
    var activity: HearingEnhancementActivity? = null
    lateinit var animView: EffectiveAnimationView
    lateinit var continueButton: Button
    lateinit var earStatusLiveData: LiveData<EarStatusDTO>
    lateinit var earStatusTips: TextView
    var earScanResult: EarScanResultDTO? = null
    /**
     * Reused by showTipDialog: it is built once and then only shown again.
     */
    var gotItDialog: AlertDialog? = null
    @JvmField
    var audioInterruptButton: Button? = null
    @JvmField
    var wearInterruptButton: Button? = null
    @JvmField
    var audioInterruptDialog: AlertDialog? = null
    @JvmField
    var wearInterruptDialog: AlertDialog? = null
    /**
     * Blocks repeated continue taps; only onResume sets it back to true in this class.
     */
    var clickable = true
    /**
     * Stays -1 until onViewCreated reads the intent extra, which defaults to 0 when absent;
     * startScan replaces any value <= 0 with a random one.
     */
    var detectionId = -1
    /**
     * Only the latest command future is kept; each sender cancels the previous one before
     * replacing it.
     */
    var scanFuture: CompletableFuture<SetCommandDTO>? = null
    /**
     * Interval equals duration, so onTick does no work and onFinish fires once, 15 s after
     * start(), unless cancel() comes first.
     */
    val scanTimer: CountDownTimer = object : CountDownTimer(15000L, 15000L) {
        override fun onFinish() {
            // A detached fragment cannot open dialogs through requireActivity, so a late timeout
            // is dropped.
            if (!isAdded()) {
                return
            }
            Logger2.log("EarScanFragment", "CountDownTimer ear scan overtime, ear scan Fail.")
            // Code 7 makes handleScanStatus abort the scan.
            handleScanStatus(7)
        }

        override fun onTick(j2: Long) {
        }
    }
    lateinit var scanTips: TextView
    lateinit var scanTitle: TextView
    lateinit var tipsView: View
    lateinit var viewModel: HearingEnhancementViewModel
    @Suppress("UNCHECKED_CAST")
    val earStatusObserver: Observer<EarStatusDTO> = StatusChangeListener(this, 8) as Observer<EarStatusDTO>

    /**
     * Clears shared scan data and sends the stop command, so the device does not keep scanning
     * after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.clearEarScanData()
        cancelScan()
    }

    /**
     * Called from onViewCreated and on every configuration change, so the widths and margins
     * follow the current screen.
     */
    fun updateLayoutParams() {
        val buttonLayoutParams = continueButton.layoutParams
        if (buttonLayoutParams is RelativeLayout.LayoutParams) {
            buttonLayoutParams.width =
                getResources().getDimension(R.dimen.melody_common_button_single_width).toInt()
        }
        val viewLayoutParams = tipsView.layoutParams
        if (viewLayoutParams is RelativeLayout.LayoutParams) {
            var marginValue =
                getResources().getDimension(R.dimen.melody_common_all_margin_start).toInt()
            val hostActivity: Context = requireContext()
            // If the default start margin resolves to 0, or the screen is large or foldable, the
            // tips-padding dimension is used instead.
            if (LayoutUtils.isLargeScreen(hostActivity) || LayoutUtils.isFoldScreen(hostActivity) || marginValue == 0) {
                marginValue =
                    getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_tips_padding_start)
                        .toInt()
            }
            // Relative and absolute margins get the same value, so both RTL and LTR layouts use
            // it.
            viewLayoutParams.setMarginStart(marginValue)
            viewLayoutParams.setMarginEnd(marginValue)
            viewLayoutParams.leftMargin = marginValue
            viewLayoutParams.rightMargin = marginValue
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?
    ): View {
        val inflate: View = inflater.inflate(
            R.layout.melody_ui_fragment_hearing_enhancement_ear_scan, viewGroup, false
        )
        Logger2.log("EarScanFragment", "onCreateView")
        return inflate
    }

    override fun onResume() {
        super.onResume()
        clickable = true
    }

    override fun onClick(view: View?) {
        if (view?.id == R.id.button_continue) {
            Logger2.log(
                "EarScanFragment",
                "onClick.startHearingEnhancementDetection, mClickable: $clickable"
            )
            if (!clickable) {
                return
            }
            clickable = false
            // A tap drops any pending command, so only the newest result reaches its callback.
            scanFuture?.cancel(true)
            scanFuture =
                viewModel.setEarScanMode(viewModel.address, 1)
            // The result is handled on the main executor because the callback touches views;
            // failures go to CallbackHandler instead.
            scanFuture!!.thenAcceptAsync(
                CallbackConsumer(
                    StartDetectionCallback(this),
                    13
                ),
                MelodyThreads.SerialExecutors.mainExecutor
            ).exceptionally { error -> CallbackHandler(this, 12).apply(error); null }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateLayoutParams()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The host must be a HearingEnhancementActivity; the cast throws otherwise.
        if (this.activity == null) {
            this.activity = this.getActivity() as HearingEnhancementActivity
        }
        val hostActivity = this.activity
        WindowColorUtils.setStatusBarColor(
            hostActivity,
            hostActivity!!.getColor(R.color.melody_ui_hearing_enhancement_bg)
        )
        WindowColorUtils.setNavigationBarColor(
            hostActivity,
            hostActivity.getColor(R.color.melody_ui_hearing_enhancement_bg)
        )
        val toolbar: MelodyCompatToolbar = view.findViewById<MelodyCompatToolbar>(R.id.toolbar)!!
        toolbar.setTitle((this.activity as HearingEnhancementActivity).getToolbarTitle())
        toolbar.setBackgroundColor(
            hostActivity.getColor(R.color.melody_ui_hearing_enhancement_bg)
        )
        (this.activity as AppCompatActivity).setSupportActionBar(toolbar)
        val actionBar =
            (this.activity as AppCompatActivity).getSupportActionBar()
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeButtonEnabled(true)
        this.continueButton = view.findViewById<Button>(R.id.button_continue)!!
        this.continueButton.setOnClickListener(this)
        this.scanTitle = view.findViewById<TextView>(R.id.scan_title)!!
        this.scanTips = view.findViewById<TextView>(R.id.scan_tips)!!
        this.tipsView = view.findViewById<View>(R.id.top_tips)!!
        this.animView =
            view.findViewById<EffectiveAnimationView>(R.id.effect_anim_view)!!
        this.earStatusTips = view.findViewById<TextView>(R.id.ear_status_tips)!!
        updateLayoutParams()
        startAnimation()
        // Scoped to the activity, so this view model is shared with the activity and anything else
        // that asks it for HearingEnhancementViewModel.
        this.viewModel = ViewModelProvider(this.requireActivity())
            .get(HearingEnhancementViewModel::class.java)
        this.detectionId = IntentUtils.getIntExtra(
            hostActivity.intent, "detection_id",
            0
        )
        // Drops results of any earlier scan before the observers below deliver new ones.
        this.viewModel.clearEarScanData()

        // All three observers use the view lifecycle, so they stop when the view is destroyed even
        // if the fragment lives on.
        BriroMexRepository.getInstance().getEarScanStatus()
            .observe(getViewLifecycleOwner(), FunctionObserver(EarScanStatusCallback(this)))
        BriroMexRepository.getInstance().getEarStatus()
            .observe(getViewLifecycleOwner(), FunctionObserver(EarStatusListener(this)))
        viewModel.queryEarType(viewModel.address)
            .observe(getViewLifecycleOwner(), FunctionObserver(ConnectStateCallback(this)))
        // The timeout starts as soon as the view exists, before any scan command has been
        // answered.
        this.scanTimer.start()
    }

    /**
     * Order matters: dialogs are closed and the timer cancelled first, so a late timeout cannot
     * reopen anything during teardown. The stop command reuses detectionId, and its result or
     * error is only passed to shared handlers.
     */
    fun cancelScan() {
        audioInterruptDialog?.dismiss()
        audioInterruptDialog = null
        wearInterruptDialog?.dismiss()
        wearInterruptDialog = null
        scanTimer.cancel()
        animView.cancelAnimation()
        scanFuture?.cancel(true)
        scanFuture =
            viewModel.setEarData(
                viewModel.address, 0, detectionId
            )
        scanFuture!!.thenAccept(CommandResultConsumer.EAR_SCAN)
            .exceptionally { error -> FragmentErrorMapper.EAR_SCAN_STOP_ERROR.apply(error); null }
    }

    /**
     * Every code first stops the timeout. Example: code 1 with no dialog open shows the
     * audio-interrupt dialog and disables its positive button; a later code 2 enables it again.
     */
    fun handleScanStatus(i: Int) {
        scanTimer.cancel()
        when (i) {
            -1, 10 -> showErrorDialog(R.string.melody_common_gold_hearing_scan_custom_fail)
            1, 3 -> {
                if (audioInterruptDialog != null) {
                    audioInterruptButton?.isEnabled = false
                } else {
                    showErrorDialog(R.string.melody_ui_hearing_enhancement_audio_output_interrupt_tips)
                    // -1 is the positive button id of an AlertDialog.
                    audioInterruptButton = audioInterruptDialog?.getButton(-1)
                    audioInterruptButton?.isEnabled = false
                }
            }

            2, 4 -> if (audioInterruptDialog != null) {
                audioInterruptButton?.isEnabled = true
            }

            5 -> {
                if (wearInterruptDialog != null) {
                    wearInterruptButton?.isEnabled = false
                } else {
                    val aVar = AlertDialogBuilder(
                        requireActivity(),
                        R.style.COUIAlertDialog_BottomWarning
                    )
                    aVar.setTitle(
                        R.string.melody_ui_hearing_enhancement_wear_interrupt_title
                    )
                    aVar.setPositiveButton(
                        R.string.melody_ui_hearing_enhancement_detection_continue,
                        DialogButtonClickListener(this, 0)
                    )
                    aVar.setNegativeButton(
                        R.string.melody_ui_common_cancel,
                        DismissActionClickListener(this, 0)
                    )
                    aVar.setOnDismissListener(DialogDismissListener(this, 0))
                    aVar.setCancelable(false)
                    wearInterruptDialog = aVar.show()
                    wearInterruptButton = wearInterruptDialog?.getButton(-1)
                    wearInterruptButton?.isEnabled = false
                }
            }

            // Only has an effect if the wear dialog was opened earlier by code 5.
            6 -> wearInterruptButton?.isEnabled = true
            7 -> abortScan()
            8 -> setTipVisible(true)
            9 -> setTipVisible(false)
        }
    }

    /**
     * Stops everything, then tells the host so it can leave this step.
     */
    fun abortScan() {
        cancelScan()
        activity?.onEarScanAborted()
    }

    /**
     * The earphone is gone (ConnectStateCallback): the scan cannot finish.
     */
    fun onDisconnected() {
        Logger2.log("EarScanFragment", "onDisconnected, abort ear scan")
        abortScan()
    }

    /**
     * Retry and exit buttons; the dialog is not cancelable, so the user must pick one.
     */
    fun showErrorDialog(i: Int) {
        if (audioInterruptDialog == null) {
            val aVar = AlertDialogBuilder(
                requireActivity(),
                R.style.COUIAlertDialog_BottomWarning
            )
            aVar.setTitle(i)
            aVar.setPositiveButton(
                R.string.melody_common_retry,
                DialogButtonClickListener(this, 1)
            )
            aVar.setNegativeButton(
                R.string.melody_ui_common_exit,
                DismissActionClickListener(this, 1)
            )
            aVar.setOnDismissListener(DialogDismissListener(this, 1))
            aVar.setCancelable(false)
            audioInterruptDialog = aVar.show()
        } else {
            audioInterruptDialog?.show()
        }
    }

    /**
     * The title is used only when the dialog is first built; later calls dismiss it and show the
     * same dialog again, ignoring the new title.
     */
    fun showTipDialog(i: String?) {
        gotItDialog?.dismiss()
        if (gotItDialog == null) {
            val aVar = AlertDialogBuilder(
                requireActivity(),
                R.style.COUIAlertDialog_BottomWarning
            )
            aVar.setTitle(i)
            aVar.setNegativeButton(
                R.string.melody_ui_got_it,
                DialogActionListener(this, 8)
            )
            aVar.setCancelable(false)
            gotItDialog = aVar.show()
        } else {
            gotItDialog?.show()
        }
    }

    /**
     * Cancelling and then starting the timer resets the countdown to a full 15 s for each new
     * attempt.
     */
    fun startScan() {
        scanTimer.cancel()
        viewModel.clearEarScanData()
        startAnimation()
        scanFuture?.cancel(true)
        // Example: with no detection_id extra, detectionId is 0, so the first call here draws a
        // random id and later calls keep using it.
        if (detectionId <= 0) {
            detectionId = BriroMexUtils.secureRandomInt()
        }
        scanTimer.start()
        scanFuture = viewModel.setEarData(
            viewModel.address, 1, detectionId
        )
        // Results go to EarScanCallback on the main executor; errors go to the shared start-error
        // handler.
        scanFuture!!.thenAcceptAsync(
            CallbackConsumer(
                EarScanCallback(this),
                14
            ),
            MelodyThreads.SerialExecutors.mainExecutor
        ).exceptionally { error -> FragmentErrorMapper.EAR_SCAN_START_ERROR.apply(error); null }
    }

    fun setTipVisible(visible: Boolean) {
        tipsView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Speed 0.67 plays slower than normal, and a repeat count of -1 loops until cancelAnimation in
     * cancelScan.
     */
    fun startAnimation() {
        animView.setSpeed(0.67f)
        animView.setRepeatCount(-1)
        animView.playAnimation()
    }

    /**
     * Wraps a Kotlin function as a LiveData Observer and compares equal to any FunctionAdapter
     * observer that wraps the same function, so a new wrapper can match an existing registration.
     */
    class FunctionObserver<T>(private val function: (T) -> Unit) :
        Observer<T>, FunctionAdapter {
        override fun onChanged(t: T) {
            function.invoke(t)
        }

        override fun getFunctionDelegate(): Function<*> {
            return function
        }

        override fun equals(other: Any?): Boolean {
            if (other !is Observer<*>) {
                return false
            } else if (other !is FunctionAdapter) {
                return false
            } else {
                return function == other.getFunctionDelegate()
            }
        }

        /**
         * Uses the same function as equals, so equal wrappers have equal hash codes.
         */
        override fun hashCode(): Int {
            return function.hashCode()
        }
    }

    companion object {
        const val DEFAULT_STATE: Int = 0
    }
}
