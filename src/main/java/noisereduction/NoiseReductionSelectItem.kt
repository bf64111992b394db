/*
 * Shows the row for choosing the noise reduction mode. The row is a jump preference that opens a
 * NoiseModePopup single-choice list built from the child modes. getItemView builds the views once
 * and registers modeChangeListener on EventBus, and onRelease unregisters it, so each built item
 * needs a matching release. A ModeChangeEvent for this item's mode passes the chosen child mode to
 * listener and refreshes the summary. onBind and onUnbind re-sync the summary from the earphone's
 * current mode index.
 */
package noisereduction

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.coloros.oppopods.R
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment
import com.oplus.melody.ui.widget.MelodyJumpPreference
import app.detail.DetailMainViewModel
import theme.DarkModeUtils
import app.livedata.EventBus
import app.livedata.MelodyThreads
import diagnosis.ProductConfig.NoiseReductionMode
import ge.NoiseModePopup
import ge.NoiseModePopup.ModeChangeEvent
import select.SingleChoiceAdapter
import java.util.function.Consumer

/**
 * 耳机降噪模式子项：模式选择。
 */
class NoiseReductionSelectItem(context: Context, viewModel: DetailMainViewModel,
                               noiseReductionMode: NoiseReductionMode?
) : NoiseReductionChildItem(context, viewModel, noiseReductionMode) {
    @JvmField var jumpPreference: MelodyJumpPreference? = null
    @JvmField var panel: COUIBottomSheetDialogFragment? = null
    /**
     * This stays null until getItemView first runs. onUnbind returns early while it is null, but
     * onJumpItemClick dereferences it with !!.
     */
    @JvmField var modePopup: NoiseModePopup? = null

    override fun onRelease() {
        // Balances the EventBus.register call in getItemView. Without it, the listener keeps
        // reacting to ModeChangeEvent after the item is released.
        EventBus.unregister(modeChangeListener)
    }

    override fun onBind(earStatusRepository: EarphoneNoiseState) {
        noiseReductionVO = earStatusRepository
        // Stores the new state first and then reuses onUnbind to refresh the summary from it.
        onUnbind(earStatusRepository)
        // Any connection state other than 2 reaches panel?.dismiss(), which does nothing while panel is
        // null.
        if (earStatusRepository.connectionState != 2) {
            panel?.dismiss()
        }
    }

    override fun onUnbind(earStatusRepository: EarphoneNoiseState?) {
        if (modePopup == null) {
            return
        }
        // -1 means no match. For example, if the children have protocolIndex 1, 2 and 3 and the
        // current index is 2, checkedIndex becomes 1.
        var checkedIndex = -1
        // Once modePopup exists, both the state and mode must be non-null, or the !! operators
        // throw.
        val currentNoiseReductionModeIndex = earStatusRepository!!.currentNoiseReductionModeIndex
        val list = mode!!.childrenMode
        for (i in list.indices) {
            if (list[i].protocolIndex == currentNoiseReductionModeIndex) {
                checkedIndex = i
                break
            }
        }
        // 没有匹配当前降噪模式的子项时不更新
        if (checkedIndex == -1) {
            return
        }
        modePopup?.summary = NoiseReductionUtils.getTitle(
            context, list[checkedIndex].modeType)
        updateTipSummary(jumpPreference, NoiseReductionUtils.getTitle(
            context, list[checkedIndex].modeType), list[checkedIndex].modeType)
    }

    override fun getItemView(view: View, position: Int?, earStatusRepository: EarphoneNoiseState): View {
        this.position = position
        this.noiseReductionVO = earStatusRepository
        // The views are built only on the first call. Later calls only reattach container to the
        // given parent.
        if (container == null) {
            buildContainer()
            jumpPreference = LayoutInflater.from(context).inflate(
                R.layout.melody_ui_recycler_item_pref, null, false) as MelodyJumpPreference
            if (jumpPreference != null) {
                jumpPreference!!.setShowNext(true)
                jumpPreference!!.setTitle(R.string.melody_common_noise_reduction_type_title)
                val color: Int = DarkModeUtils.getAttrColor(context, R.attr.couiColorPrimary)
                jumpPreference!!.setSummaryColor(color)
                jumpPreference!!.setOnClickListener { this.onJumpItemClick() }
            }

            modePopup = NoiseModePopup()
            var arrayList: Array<String>
            val modes: List<NoiseReductionMode?>? = mode?.childrenMode
            // Collects titles for the non-null child modes. Any mode whose getTitle returns null
            // is skipped, so this array can be shorter than childrenMode.
            ArrayList<String>().run {
                if (context != null && modes != null) {
                    for (noiseReductionMode in modes) {
                        if (noiseReductionMode == null) {
                            continue
                        }
                        NoiseReductionUtils.getTitle(context, noiseReductionMode.modeType)?.also { add(it) }
                    }
                }
                toTypedArray().also { arrayList = it }
            }
            val arr: Array<String>
            val list2: List<NoiseReductionMode>? = mode?.childrenMode
            // Only modeTypes 3, 4, 7 and 8 add a summary and every other type is skipped, so the
            // summaries may not line up by index with the titles.
            ArrayList<String>().run {
                if (context != null && list2 != null) {
                    for (modes in list2) {
                        when (modes.modeType) {
                            3 -> {
                                context.getString(R.string.melody_common_noise_reduction_summary_weak_mode).also { add(it) }
                            }

                            4 -> {
                                context.getString(R.string.melody_common_noise_reduction_summary_strong_mode).also { add(it) }
                            }

                            7 -> {
                                context.getString(R.string.melody_common_noise_reduction_summary_intellect_mode).also { add(it) }
                            }

                            8 -> {
                                context.getString(R.string.melody_common_noise_reduction_summary_average_mode).also { add(it) }
                            }
                        }
                    }
                }
                toTypedArray().also { arr = it }
            }
            // The entries and the titles share the same array.
            modePopup!!.entries = arrayList
            modePopup!!.titles = arrayList
            modePopup!!.summaries = arr
            modePopup!!.title =
                context.getString(R.string.melody_common_noise_reduction_type_popup_title)
            modePopup!!.titleView?.text =
                context.getString(R.string.melody_common_noise_reduction_type_popup_title)
            modePopup!!.tag =
                "NoiseReductionSelectItem$this"
            modePopup!!.dismissOnTouchOutside = false
            val singleChoiceAdapter: SingleChoiceAdapter? = modePopup!!.adapter
            if (singleChoiceAdapter != null) {
                singleChoiceAdapter.soundEffects = false
            }
            // The listener runs on the main serial executor, so it may touch views. It is
            // registered only once per item, because this block runs only while container is null.
            EventBus.register(ModeChangeEvent::class.java, modeChangeListener, MelodyThreads.SerialExecutors.mainExecutor)
            // Here position is treated as a modeType. It is passed to getTitle, and it is the
            // value updateTipSummary compares with 7.
            if (position != null) {
                modePopup!!.summary = NoiseReductionUtils.getTitle(
                    context, position)
                updateTipSummary(jumpPreference, NoiseReductionUtils.getTitle(
                    context, position), position)
            }

            container?.addView(jumpPreference)
        }
        val containerParent = view as ViewGroup
        // The container is added only if it is not already a child of view, so binding to the same
        // parent again does not add it twice.
        if (containerParent.indexOfChild(container) == -1) {
            containerParent.addView(container)
        }
        return container!!
    }

    /**
     * Ignores events that have no selection or that belong to a different parent modeType.
     * Otherwise it looks up the first child whose modeType matches the selection and passes it to
     * listener; that child is null if none matches. It then shows the selected title, which
     * updateTipSummary may replace with a tip.
     */
    private val modeChangeListener: Consumer<ModeChangeEvent> =
        Consumer<ModeChangeEvent> { modeChangeEvent: ModeChangeEvent ->
            val select = modeChangeEvent.select
            if (select == null || mode!!.modeType != modeChangeEvent.modeType) {
                return@Consumer
            }
            listener?.onModeSelected(this, mode!!.childrenMode.firstOrNull { it.modeType == select.modeType })
            jumpPreference!!.setSummary(select.title)
            updateTipSummary(jumpPreference, select.title, select.modeType)
        }

    /**
     * A tip is chosen only when the index is 7, and it depends on
     * intelligentNoiseReductionModeIndex being 4, 5, 6 or 10. Any other value, or a null
     * noiseReductionVO, keeps the given summary. For example, index 7 with intelligent index 5
     * shows the middle tip, while index 4 shows the summary.
     */
    fun updateTipSummary(jumpPreference: MelodyJumpPreference?, summary: CharSequence?, currentNoiseReductionModeIndex: Int?) {
        var tipString: String? = null
        val currentIntelligentModeIndex = noiseReductionVO?.intelligentNoiseReductionModeIndex
        if (currentNoiseReductionModeIndex == 7) {
            when (currentIntelligentModeIndex) {
                4 -> {
                    context.getString(R.string.melody_common_depth_noise_reduction_tip_new).also { tipString = it }
                }

                5 -> {
                    context.getString(R.string.melody_common_middle_noise_reduction_tip_new).also { tipString = it }
                }

                6 -> {
                    context.getString(R.string.melody_common_lite_noise_reduction_tip_new).also { tipString = it }
                }

                10 -> {
                    context.getString(R.string.melody_common_reduce_wind_noise_tip_new).also { tipString = it }
                }
            }
        }
        // An empty tip string counts as no tip, so the given summary is shown instead.
        if (!TextUtils.isEmpty(tipString)) {
            jumpPreference?.summary = tipString
        } else {
            jumpPreference?.summary = summary
        }
    }

    /**
     * Ignores the click if the popup is already showing or if no state has been bound yet.
     */
    private fun onJumpItemClick() {
        if (modePopup!!.isShowing) {
            return
        }
        if (noiseReductionVO == null) {
            return
        }
        // Keeps this order: install, then build the adapter, then preselect currentValue on it,
        // then assign events, and finally show the popup.
        modePopup!!.install(context, this)
        modePopup!!.initAdapter()
        val adapter: SingleChoiceAdapter? = modePopup!!.adapter
        if (adapter != null) {
            adapter.selectedValue = modePopup!!.currentValue
        }
        modePopup!!.assignEvent()
        if (!modePopup!!.isShowing) {
            modePopup!!.show()
        }
    }
}
