/*
 * Drives the screen shown before a hearing-enhancement test starts. onViewCreated must run before
 * any click: it fetches the activity-scoped HearingEnhancementViewModel, installs the toolbar as
 * the action bar, binds the views, starts observing ear status and builds the intro text, and
 * onClick later reads the mViewModel and mActivity set there. A bottom-button tap, gated by
 * clickable, clears detection extras from the host intent and cancels any pending command future.
 * It then sends setEarData with a fresh random detection id or setEarScanMode, depending on
 * isSupportEarScan, and results arrive on the main executor. showInterruptTip and showTipDialog
 * share one reusable tips dialog.
 */
package app.briromex;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import app.callbacks.DispatchConsumer;
import app.dispatch3.TaggedConsumer;
import app.detail2.DispatchFunction;
import app.earphone.ui.ChangeDispatcher;
import app.livedata.MelodyThreads;
import logging.LogBuilder;
import firmware.CallbackHandler;
import ui.base.BaseBluetoothFragment;
import ui.dialog.DialogClickListener;
import util.LayoutUtils;
import util.Logger2;
import util.WindowColorUtils;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;

import java.util.concurrent.CompletableFuture;

/**
 * @Description 听力增强准备检测页面
 */
public class BriroMexPrepareDetectFragment extends BaseBluetoothFragment implements View.OnClickListener {

    /**
     * Host activity, taken from getActivity() in onViewCreated when not already set; later code
     * casts it to HearingEnhancementActivity and AppCompatActivity, so any other host throws
     * ClassCastException.
     */
    public Activity mActivity;
    public ScrollView mScrollPanel;
    public Button mBottomButton;
    public TextView mEarStatusTips;
    public HearingEnhancementViewModel mViewModel;
    public TextView mPrepareDetectTitleTips;
    public View mDetectContentInfo;

    /**
     * The only tips dialog this page owns; showTipDialog builds it on first use and reuses it for
     * every later message.
     */
    public AlertDialog mTipsDialog;

    /**
     * Debounce for the bottom button: the first accepted tap sets it false and onResume sets it
     * true again, so repeat taps while a command is being started are dropped.
     */
    public boolean clickable = true;
    /**
     * Fresh random id for each ear-scan start, passed to setEarData along with the address.
     */
    public int mDetectionId;
    /**
     * Future for the latest start command. The old one is cancelled before a new one is issued; if
     * it had not completed, its success consumer never runs, while the chained exceptionally
     * handler still receives the cancellation.
     */
    public CompletableFuture<SetCommandDTO> mDetectionFuture = null;

    public BriroMexPrepareDetectFragment() {
        super();
    }

    /**
     * Maps a reason code to a tip: 8 and 9 share the audio-output interrupt text, 15 gives the
     * multi-device text, and 16 gives the new-ear notice formatted with "20"; any other code shows
     * nothing.
     */
    public final void showInterruptTip(int reason) {
        switch (reason) {
            case 8:
            case 9:
                showTipDialog(getString(R.string.melody_ui_hearing_enhancement_audio_output_interrupt_tips));
                break;
            case 15:
                showTipDialog(getString(R.string.melody_ui_voice_enhancing_multi_device_interrupt_tips));
                break;
            case 16:
                showTipDialog(getString(R.string.melody_ui_notify_new_ear, "20"));
                break;
            default:
                break;
        }
    }

    public final void showTipDialog(String message) {
        // Any tip already showing is dismissed first, so two messages never stack.
        AppCompatDialog currentDialog = this.mTipsDialog;
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        // When the dialog already exists, only its message is swapped and it is shown again; e.g.
        // a call for reason 15 after one for reason 8 reuses the same dialog with the multi-device
        // text.
        Dialog dialog = this.mTipsDialog;
        if (dialog == null) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(mActivity);
            alertDialogBuilder.setMessage(message);
            alertDialogBuilder.setPositiveButton(R.string.melody_ui_got_it, new DialogClickListener(this, 10));
            // Not cancelable, so back presses and outside taps leave it open; only the got-it
            // button closes it.
            alertDialogBuilder.setCancelable(false);
            this.mTipsDialog = alertDialogBuilder.show();
            return;
        }
        this.mTipsDialog.setMessage(message);
        dialog.show();
    }

    /**
     * Horizontal margin for the scroll panel: 0 on large or split screens, otherwise the standard
     * start margin. Both left/right and start/end are written so the same value holds in either
     * layout direction. Needs an attached fragment for requireContext() and a RelativeLayout
     * parent for the cast; it does nothing before mScrollPanel is bound.
     */
    public final void updateScrollMargin() {
        int marginStartEnd = (LayoutUtils.isLargeScreen(requireContext()) || LayoutUtils.isSplitScreen(requireContext())) ? 0 : (int) getResources().getDimension(R.dimen.melody_common_all_margin_start);
        if (this.mScrollPanel != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mScrollPanel.getLayoutParams();
            layoutParams.leftMargin = marginStartEnd;
            layoutParams.rightMargin = marginStartEnd;
            layoutParams.setMarginStart(marginStartEnd);
            layoutParams.setMarginEnd(marginStartEnd);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager adds the returned view to container itself.
        View viewInflate = inflater.inflate(R.layout.melody_ui_fragment_hearing_enhancement_prepare_detect, container, false);
        Logger2.debug("HearingEnhancementPrepareDetectFragment", "onCreateView");
        return viewInflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the bottom button each time the page returns to the foreground; this is the only
        // place in this class that sets it true again after a tap.
        this.clickable = true;
    }

    @Override
    public void onClick(View view) {
        // Only the bottom button is handled; it is the one view wired to this listener in
        // onViewCreated.
        if (view.getId() == R.id.bottom_button) {
            Logger2.debug("HearingEnhancementPrepareDetectFragment", LogBuilder.of("onClick.startHearingEnhancementDetection, clickable: ").append(this.clickable).toString());
            // A tap while disarmed is logged above and then ignored.
            if (!this.clickable) {
                return;
            }
            this.clickable = false;
            // Removes the detection_id, detection_info and just_detecting extras that an earlier
            // run left on the host intent before a new run starts.
            if (this.mActivity.getIntent() != null) {
                this.mActivity.getIntent().removeExtra("detection_id");
                this.mActivity.getIntent().removeExtra("detection_info");
                this.mActivity.getIntent().removeExtra("just_detecting");
            }
            // Devices that support ear scan get setEarData with a new detection id; the others
            // fall through to setEarScanMode below.
            if (this.mViewModel.isSupportEarScan()) {
                Logger2.debug("HearingEnhancementPrepareDetectFragment", "onClick.start ear scan");
                CompletableFuture<SetCommandDTO> completableFuture = this.mDetectionFuture;
                if (completableFuture != null) {
                    completableFuture.cancel(true);
                }
                // A new id is drawn on every accepted tap, after the previous future is cancelled.
                this.mDetectionId = BriroMexUtils.secureRandomInt();
                HearingEnhancementViewModel briroMexViewModel = this.mViewModel;
                this.mDetectionFuture = briroMexViewModel.setEarData(briroMexViewModel.address, 1, this.mDetectionId);
                // The result is handled on the main serial executor, and failures go to
                // CallbackHandler. clickable stays false on this path.
                this.mDetectionFuture.thenAcceptAsync(new DispatchConsumer(this, 20), MelodyThreads.SerialExecutors.mainExecutor).exceptionally(new CallbackHandler(this, 15));
                return;
            }
            // Without ear scan, the test starts with setEarScanMode(address, 1); its result is
            // also handled on the main serial executor.
            Logger2.debug("HearingEnhancementPrepareDetectFragment", "onClick.startHearingEnhancementDetection, not support ear scan.");
            CompletableFuture<SetCommandDTO> completableFuture2 = this.mDetectionFuture;
            if (completableFuture2 != null) {
                completableFuture2.cancel(true);
            }
            HearingEnhancementViewModel briroMexViewModel2 = this.mViewModel;
            this.mDetectionFuture = briroMexViewModel2.setEarScanMode(briroMexViewModel2.address, 1);
            this.mDetectionFuture.thenAcceptAsync(new TaggedConsumer(this, 12), MelodyThreads.SerialExecutors.mainExecutor).exceptionally(new DispatchFunction(this, 14));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A configuration change can alter resource dimensions and the large/split-screen state,
        // so the button width is reread and the scroll margins are recomputed; the cast needs a
        // RelativeLayout parent.
        super.onConfigurationChanged(newConfig);
        if (this.mBottomButton != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mBottomButton.getLayoutParams();
            layoutParams.width = (int) getResources().getDimension(R.dimen.melody_common_button_single_width);
        }
        updateScrollMargin();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (this.mActivity == null) {
            this.mActivity = getActivity();
        }
        Activity activity = this.mActivity;
        // The status and navigation bars take the page background color.
        WindowColorUtils.setStatusBarColor(activity, activity.getColor(R.color.melody_ui_hearing_enhancement_bg));
        Activity activity2 = this.mActivity;
        WindowColorUtils.setNavigationBarColor(activity2, activity2.getColor(R.color.melody_ui_hearing_enhancement_bg));
        // Scoped to requireActivity(), so this fragment shares the view model, and the address it
        // holds, with the activity and its other fragments.
        this.mViewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(HearingEnhancementViewModel.class);
        Logger2.debug("HearingEnhancementPrepareDetectFragment", "onViewCreated");
        MelodyCompatToolbar toolbar = (MelodyCompatToolbar) view.findViewById(R.id.toolbar);
        // The title comes from the host activity; the toolbar then replaces the action bar and
        // shows the up button.
        toolbar.setTitle(((HearingEnhancementActivity) this.mActivity).getToolbarTitle());
        toolbar.setBackgroundColor(this.mActivity.getColor(R.color.melody_ui_hearing_enhancement_bg));
        ((AppCompatActivity) this.mActivity).getDelegate().setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) this.mActivity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        this.mScrollPanel = (ScrollView) view.findViewById(R.id.scroll_panel);
        this.mBottomButton = (Button) view.findViewById(R.id.bottom_button);
        this.mBottomButton.setOnClickListener(this);
        this.mEarStatusTips = (TextView) view.findViewById(R.id.ear_status_tips);
        this.mPrepareDetectTitleTips = (TextView) view.findViewById(R.id.prepare_detect_title_tips);
        this.mDetectContentInfo = view.findViewById(R.id.detect_content_info);
        // Called only after mScrollPanel is bound, since it does nothing while that field is null.
        updateScrollMargin();
        // Ear status is queried only for a well-formed Bluetooth address; the observer is tied to
        // the view lifecycle, so it stops when the view is destroyed.
        if (BluetoothAdapter.checkBluetoothAddress(this.mViewModel.address)) {
            HearingEnhancementViewModel briroMexViewModel = this.mViewModel;
            briroMexViewModel.queryEarStatus(briroMexViewModel.address).observe(getViewLifecycleOwner(),  new ChangeDispatcher(this, 17));
        }
        // Intro text: the summary string depends on ear-scan support, the required-time plural is
        // resolved for quantity 3 with 3 as its argument, and the link text is made clickable with
        // a primary-color span and StartDetectCallback.
        CharSequence spannableStringBuildClickableText = SpannableHelper.buildClickableText(this.mActivity, this.mViewModel.isSupportEarScan() ? getString(R.string.melody_common_gold_hearing_start_tips_summary) : getString(R.string.melody_ui_hearing_enhancement_start_tips_summary), 
                                                                                              getResources().getQuantityString(R.plurals.melody_ui_hearing_enhancement_required_time, 3, 3), getString(R.string.melody_ui_hearing_enhancement_start_tips_link), this.mPrepareDetectTitleTips, 
                                                                                              new PrimaryColorClickableSpan(this.mActivity), new StartDetectCallback(this)); 
        this.mPrepareDetectTitleTips.setText(spannableStringBuildClickableText);
        // 0 is View.VISIBLE and 8 is View.GONE: the info cards appear only for devices that
        // support ear scan, and their card backgrounds are set only in that case.
        this.mDetectContentInfo.setVisibility(this.mViewModel.isSupportEarScan() ? 0 : 8);
        if (this.mDetectContentInfo.getVisibility() == 0) {
            View viewFindViewById = view.findViewById(R.id.content_ear_scan);
            View viewFindViewById2 = view.findViewById(R.id.content_hearing_detect);
            com.garberex.appcompat.cardlist.COUICardListHelper.setItemCardBackground(viewFindViewById, com.garberex.appcompat.cardlist.COUICardListHelper.getPositionInGroup(2, 0));
            com.garberex.appcompat.cardlist.COUICardListHelper.setItemCardBackground(viewFindViewById2, com.garberex.appcompat.cardlist.COUICardListHelper.getPositionInGroup(2, 1));
        }
    }
}
