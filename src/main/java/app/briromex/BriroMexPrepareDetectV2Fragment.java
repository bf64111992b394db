/*
 * Runs the same preparation screen as a child page of GoldHearingDetectFragment, with resetScroll
 * returning it to the top. A bottom-button tap is refused while the repository reports an
 * unfinished ear detection for the address; otherwise clickable is cleared and an SPP connection
 * is opened for gold hearing. Only a successful result for the same address goes on: detection
 * extras are cleared, then ear-scan devices drive the parent's animation and switch it to the
 * ControlConstants page with a new detection id in the intent. Other devices send setEarScanMode
 * and go through onDetectionStarted, and a failed connection re-arms the button.
 */
package app.briromex;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import app.earphone.ui.ChangeDispatcher;
import app.event.CaseDispatcher;
import app.livedata.MelodyThreads;
import app.ui.preference.DeferredActionRunnable;
import logging.LogBuilder;
import renmezo.filter.FilterFunctionParser;
import renmezo.filter.RenmeZoSppConnector;
import ui.base.BaseBluetoothFragment;
import app.wellevel.DialogActionListener;
import util.LayoutUtils;
import util.Logger2;
import util.WindowColorUtils;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;

import java.util.concurrent.CompletableFuture;

/**
 * @Description 听力增强准备检测页面
 */
public class BriroMexPrepareDetectV2Fragment extends BaseBluetoothFragment implements View.OnClickListener, HearingDetectChildFragment {

	/**
	 * Host activity, set from getActivity() in onViewCreated when null and cast there to
	 * HearingEnhancementActivity and AppCompatActivity.
	 */
	public Activity activity;

	/**
	 * Single reusable tips dialog, built lazily by showTipDialog.
	 */
	public AlertDialog tipsDialog;

	public NestedScrollView scrollPanel;

	/**
	 * Scrolls back to the top; does nothing until onViewCreated has bound scrollPanel.
	 */
	@Override
	public void resetScroll() {
		if (this.scrollPanel != null) {
			this.scrollPanel.scrollTo(0, 0);
		}
	}
	public Button bottomButton;
	public TextView earStatusTips;
	public HearingEnhancementViewModel viewModel;
	public TextView prepareDetectTitleTips;
	public View detectContentInfo;
	
	public View rootView;

	/**
	 * Debounce for the bottom button: an accepted tap clears it, and it is set again by onResume,
	 * by onDetectionStarted, or when the SPP connection fails or reports another address.
	 */
	public boolean clickable = true;
	/**
	 * Future of the setEarScanMode command; only the path for devices without ear scan sets it,
	 * cancelling the previous one first.
	 */
	public CompletableFuture<SetCommandDTO> detectionFuture = null;

	public BriroMexPrepareDetectV2Fragment() {
		super();
	}

	/**
	 * Result of setEarScanMode(1) on a device without ear scan: on success the tone test page of the
	 * gold hearing flow follows; a failure re-arms the button and shows the reason's tip (audio
	 * output, multiple devices, new ear tips) as on the first version's page.
	 */
	public final void onDetectionStarted(SetCommandDTO result) {
		// Re-armed before the status check, so both outcomes make the button usable again.
		this.clickable = true;
		// A null result counts as a failure with status -1, which matches no tip and is only
		// logged. Example: status 9 shows the audio-output tip, while status 3 is only logged.
		if (result == null || result.getSetCommandStatus() != 0) {
			int status = result != null ? result.getSetCommandStatus() : -1;
			Logger2.log(6, "HearingEnhancementPrepareDetectFragmentV2", "startHearingEnhancementDetection fail, status: " + status);
			if (status == 8 || status == 9) {
				showTipDialog(getString(com.coloros.oppopods.R.string.melody_ui_hearing_enhancement_audio_output_interrupt_tips));
			} else if (status == 15) {
				showTipDialog(getString(com.coloros.oppopods.R.string.melody_ui_voice_enhancing_multi_device_interrupt_tips));
			} else if (status == 16) {
				showTipDialog(getString(com.coloros.oppopods.R.string.melody_ui_notify_new_ear, "20"));
			}
			return;
		}
		// On success the parent moves to HearingEnhancementDetectingFragment2; under any other
		// parent nothing more happens.
		Fragment parent = getParentFragment();
		if (parent instanceof GoldHearingDetectFragment) {
			((GoldHearingDetectFragment) parent).switchFragment(HearingEnhancementDetectingFragment2.class.getName());
		}
	}

	/**
	 * Dismisses any tip already showing, then either updates and reshows the existing dialog or
	 * builds a non-cancelable one whose got-it button uses DialogActionListener(this, 10). The
	 * imported app.wellevel.DialogActionListener shadows the same-named class of this package
	 * here.
	 */
	public final void showTipDialog(String message) {
		AppCompatDialog currentDialog = this.tipsDialog;
		if (currentDialog != null) {
			currentDialog.dismiss();
		}
		Dialog dialog = this.tipsDialog;
		if (dialog == null) {
			AlertDialogBuilder builder = new AlertDialogBuilder(activity);
			builder.setMessage(message);
			builder.setPositiveButton(com.coloros.oppopods.R.string.melody_ui_got_it, new DialogActionListener(this, 10));
			builder.setCancelable(false);
			this.tipsDialog = builder.show();
		} else {
			this.tipsDialog.setMessage(message);
			dialog.show();
		}
	}

	/**
	 * The margin is 0 on large or split screens and the standard start margin otherwise, written
	 * to left/right and start/end alike; the cast requires scrollPanel to sit in a
	 * CoordinatorLayout.
	 */
	public final void updateScrollMargin() {
		if (this.scrollPanel != null) {
			CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.scrollPanel.getLayoutParams();
			int marginStartEnd = (LayoutUtils.isLargeScreen(requireContext()) || LayoutUtils.isSplitScreen(requireContext())) ? 0 : (int) getResources().getDimension(com.coloros.oppopods.R.dimen.melody_common_all_margin_start);
			layoutParams.leftMargin = marginStartEnd;
			layoutParams.rightMargin = marginStartEnd;
			layoutParams.setMarginStart(marginStartEnd);
			layoutParams.setMarginEnd(marginStartEnd);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewInflate = inflater.inflate(com.coloros.oppopods.R.layout.melody_ui_fragment_hearing_enhancement_prepare_detect_v2, container, false);
		rootView = viewInflate;
		Logger2.debug("HearingEnhancementPrepareDetectFragmentV2", "onCreateView");
		return viewInflate;
	}

	@Override
	public void onResume() {
		super.onResume();
		this.clickable = true;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == com.coloros.oppopods.R.id.bottom_button) {
			Logger2.debug("HearingEnhancementPrepareDetectFragmentV2", LogBuilder.of("onClick.startHearingEnhancementDetection, mClickable: ").append(this.clickable).toString());
			// A tap while disarmed is logged and ignored.
			if (this.clickable) {
				HearingEnhancementViewModel viewModel = this.viewModel;
				String address = viewModel.address;
				// Returns before clickable is cleared, so the button stays usable while an
				// unfinished ear detection blocks the start.
				if (BriroMexRepository.getInstance().hasEarDetectNotDone(address)) {
					Logger2.println(5, "HearingEnhancementPrepareDetectFragmentV2", "onClick.hasEarDetectNotDone return");
					return;
				}
				// Cleared before the asynchronous connect so that taps during the connection are
				// dropped.
				this.clickable = false;
				// Opens an SPP connection in the gold hearing mode; everything after this happens
				// in onConnectResult.
				RenmeZoSppConnector.INSTANCE.connectSpp(this.viewModel.address, FilterFunctionParser.GameModeType.GOLD_HEARING, false, true, new RenmeZoSppConnector.ConnectCallback(){

					// Nothing is done while connecting, and clickable stays false.
					@Override
					public void onConnecting(String address) {
					}

					@Override
					public void onConnectResult(String address, int status) {
						Logger2.info("HearingEnhancementPrepareDetectFragmentV2", "m_spp_le.onConnectResult, status: " + status + ", addr: " + address, null);
						// Goes on only when the reported address is the view model's and status is
						// 0; any other result falls to the else branch and re-arms the button.
						if (TextUtils.equals(address, BriroMexPrepareDetectV2Fragment.this.viewModel.address) && status == 0) {
							// Clears the detection extras an earlier run left on the host intent.
							if (BriroMexPrepareDetectV2Fragment.this.activity.getIntent() != null) {
								BriroMexPrepareDetectV2Fragment.this.activity.getIntent().removeExtra("detection_id");
								BriroMexPrepareDetectV2Fragment.this.activity.getIntent().removeExtra("detection_info");
								BriroMexPrepareDetectV2Fragment.this.activity.getIntent().removeExtra("just_detecting");
							}
							if (BriroMexPrepareDetectV2Fragment.this.viewModel.isSupportEarScan()) {
								Logger2.debug("HearingEnhancementPrepareDetectFragmentV2", "onClick.onConnectResult.start ear scan");
								Fragment fragment = BriroMexPrepareDetectV2Fragment.this.getParentFragment();
								// The ear-scan path needs the GoldHearingDetectFragment parent;
								// under another parent nothing happens and clickable stays false
								// until onResume.
								if (fragment instanceof GoldHearingDetectFragment) {
									GoldHearingDetectFragment detectFragment = (GoldHearingDetectFragment)fragment;
									// New random detection id, written below to the parent's
									// activity intent as detection_id.
									Integer number = BriroMexUtils.secureRandomInt();
									Logger2.debug("GoldHearingDetectFragmentV2", "switchToEarScanFragment, detectionId = " + number + ", mCurrentFragment = " + detectFragment.currentFragment);
									// play the ear scan part of the animation, then switch the parent to the ear scan page
									Logger2.debug("GoldHearingDetectFragmentV2", "doEarScanAnim");
									// The animation seeks to 2450 and starts if it is not already
									// playing; postVideoEndDelayed then gets 2450, 12150 and
									// false.
									detectFragment.animView.seekTo(2450);
									if (!detectFragment.animView.isPlaying()) {
										detectFragment.animView.startPlayback();
									}
									detectFragment.postVideoEndDelayed(2450L, 12150L, false);
									detectFragment.hearingActivity.getIntent().putExtra("detection_id", number);
									detectFragment.switchFragment(ControlConstants.class.getName());
									// After 300 ms on the main handler, startScan runs only if the
									// parent's current page is still a ControlConstants, so no
									// scan starts if the switch did not land or the page was
									// replaced in the meantime.
									MelodyThreads.SerialExecutors.mainHandler.postDelayed(() -> {
										if (detectFragment.currentFragment instanceof ControlConstants) {
											((ControlConstants) detectFragment.currentFragment).startScan();
										}
									}, 300L);
								}
							} else {
								Logger2.debug("HearingEnhancementPrepareDetectFragmentV2", "onClick.onConnectResult.startHearingEnhancementDetection, not support ear scan.");
								BriroMexPrepareDetectV2Fragment briroMexPrepareDetectFragment = BriroMexPrepareDetectV2Fragment.this;
								// Any earlier command still pending is cancelled before the new
								// future replaces it.
								CompletableFuture<SetCommandDTO> completableFuture = briroMexPrepareDetectFragment.detectionFuture;
								if (completableFuture != null) {
									completableFuture.cancel(true);
								}
								HearingEnhancementViewModel viewModel = briroMexPrepareDetectFragment.viewModel;
								briroMexPrepareDetectFragment.detectionFuture = viewModel.setEarScanMode(viewModel.address, 1);
								// onDetectionStarted handles the result on the main serial
								// executor; exceptions go to CaseDispatcher(this, 15).
								briroMexPrepareDetectFragment.detectionFuture.thenAcceptAsync(briroMexPrepareDetectFragment::onDetectionStarted, MelodyThreads.SerialExecutors.mainExecutor).exceptionally(new CaseDispatcher(briroMexPrepareDetectFragment, 15));
							}
						} else {
							// A failed connection or a result for a different address makes the
							// button usable again.
							BriroMexPrepareDetectV2Fragment.this.clickable = true;
						}
					}
				});
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Dimensions and the large/split-screen state can differ after a configuration change, so
		// the button width and scroll margins are recomputed; the cast requires a
		// CoordinatorLayout parent.
		if (this.bottomButton != null) {
			CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.bottomButton.getLayoutParams();
			layoutParams.width = (int) getResources().getDimension(com.coloros.oppopods.R.dimen.melody_common_button_single_width);
		}
		updateScrollMargin();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		if (this.activity == null) {
			this.activity = getActivity();
		}
		Activity activity = this.activity;
		WindowColorUtils.setStatusBarColor(activity, activity.getColor(com.coloros.oppopods.R.color.melody_ui_hearing_enhancement_bg));
		Activity activity2 = this.activity;
		WindowColorUtils.setNavigationBarColor(activity2, activity2.getColor(com.coloros.oppopods.R.color.melody_ui_hearing_enhancement_bg));
		// Activity-scoped, so the view model and its address are shared with the host and its
		// other fragments.
		this.viewModel = new androidx.lifecycle.ViewModelProvider(requireActivity()).get(HearingEnhancementViewModel.class);
		Logger2.debug("HearingEnhancementPrepareDetectFragmentV2", "onViewCreated");
		MelodyCompatToolbar toolbar = (MelodyCompatToolbar) view.findViewById(com.coloros.oppopods.R.id.toolbar);
		toolbar.setTitle(((HearingEnhancementActivity) this.activity).getToolbarTitle());
		toolbar.setBackgroundColor(this.activity.getColor(com.coloros.oppopods.R.color.melody_ui_hearing_enhancement_bg));
		((AppCompatActivity) this.activity).getDelegate().setSupportActionBar(toolbar);
		ActionBar actionBar = ((AppCompatActivity) this.activity).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		this.scrollPanel = (NestedScrollView) view.findViewById(com.coloros.oppopods.R.id.scroll_panel);
		this.bottomButton = (Button) view.findViewById(com.coloros.oppopods.R.id.bottom_button);
		this.bottomButton.setOnClickListener(this);
		this.earStatusTips = (TextView) view.findViewById(com.coloros.oppopods.R.id.ear_status_tips);
		this.prepareDetectTitleTips = (TextView) view.findViewById(com.coloros.oppopods.R.id.prepare_detect_title_tips);
		this.detectContentInfo = view.findViewById(com.coloros.oppopods.R.id.detect_content_info);
		// Runs after scrollPanel is bound; before that it would do nothing.
		updateScrollMargin();
		// Ear status is observed only for a well-formed Bluetooth address, and only for as long as
		// the view lives.
		if (BluetoothAdapter.checkBluetoothAddress(this.viewModel.address)) {
			HearingEnhancementViewModel viewModel = this.viewModel;
			viewModel.queryEarStatus(viewModel.address).observe(getViewLifecycleOwner(),  new ChangeDispatcher(this, 18));
		}
		// The intro text picks its summary by ear-scan support, resolves the required-time plural
		// for quantity 3, and makes the link clickable through TelraLorLinkCallback.
		CharSequence spannableStringBuildClickableText = SpannableHelper.buildClickableText(this.activity, this.viewModel.isSupportEarScan() ? getString(com.coloros.oppopods.R.string.melody_common_gold_hearing_start_tips_summary) : getString(com.coloros.oppopods.R.string.melody_ui_hearing_enhancement_start_tips_summary), getResources().getQuantityString(com.coloros.oppopods.R.plurals.melody_ui_hearing_enhancement_required_time, 3, 3), getString(com.coloros.oppopods.R.string.melody_ui_hearing_enhancement_start_tips_link), this.prepareDetectTitleTips, new PrimaryColorClickableSpan(this.activity), new TelraLorLinkCallback(this));
		this.prepareDetectTitleTips.setText(spannableStringBuildClickableText);
		// The info cards show only for devices that support ear scan, and only then do they get
		// their grouped card backgrounds.
		this.detectContentInfo.setVisibility(this.viewModel.isSupportEarScan() ? View.VISIBLE : View.GONE);
		if (this.detectContentInfo.getVisibility() == View.VISIBLE) {
			View viewFindViewById = view.findViewById(com.coloros.oppopods.R.id.content_ear_scan);
			View viewFindViewById2 = view.findViewById(com.coloros.oppopods.R.id.content_hearing_detect);
			com.garberex.appcompat.cardlist.COUICardListHelper.setItemCardBackground(viewFindViewById, com.garberex.appcompat.cardlist.COUICardListHelper.getPositionInGroup(2, 0));
			com.garberex.appcompat.cardlist.COUICardListHelper.setItemCardBackground(viewFindViewById2, com.garberex.appcompat.cardlist.COUICardListHelper.getPositionInGroup(2, 1));
		}
	}
}
