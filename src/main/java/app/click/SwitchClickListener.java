/*
 * Routes a click to one of several UI owners, chosen by an integer type fixed at construction,
 * with the stored target cast to the class that type expects. Types 0 to 11 each run their own
 * branch and return. Any other value falls through to the jump-switch preference handler. The two
 * final fields are the only state the listener holds, and all other state it reads or changes
 * belongs to the target. A target that does not match its type fails with a ClassCastException
 * only when the view is clicked, not when the listener is built.
 */
package app.click;

import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.Toast;

import btsdk.util.BtsdkUtils;

import com.coloros.oppopods.R;
import com.oplus.iotui.IotSwitchView;
import com.oplus.iotui.StepperView;
import com.oplus.melody.component.discovery.DiscoveryDialogActivity;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseExistDialogFragment;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneFragment;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;
import com.oplus.melody.ui.widget.MelodyCropActivity;
import com.oplus.melody.ui.widget.MelodyCropImageView;
import com.oplus.melody.ui.widget.MelodyUiJumpSwitchPreference;

import tracking.DiscoveryAction2;

import app.earphone.ui.IntegerValue;

import guide.GuideFragment;

import app.headset.shoot.HeadSetShootFragment;

import app.briromex.AdapterListenerHolder;
import app.briromex.BriroMexListAdapter;
import app.briromex.HearingEnhancementListFragment;

import app.helper.OperatorClickGuard;

import app.livedata.EventBus;
import app.livedata.MelodyThreads;

import app.detail2.CompletionMapper;
import app.detail2.ValueMapper;

import ge.NoiseModePopup;

import obtatix.ui.NcConstants;
import obtatix.ui.ObtaTixViewModel;
import obtatix.ui.PreviewAnimCompleteHandler;
import obtatix.ui.PreviewAnimFileHandler;
import obtatix.ui.PreviewUriHandler;

import select.OptionAdapter;
import select.SingleChoiceAdapter;

import model.timing.TimedValue;

import app.tooltip.ToolTipsPopup;

import util.Logger2;

import app.functional.wrappers.ConsumerWrapperWithTag;

import java.util.Objects;

public final class SwitchClickListener implements View.OnClickListener {
    /**
     * Branch selector: 0 to 11 pick a case in onClick, and every other int, negatives included,
     * goes to MelodyUiJumpSwitchPreference.handleClick.
     */
    public final int type;
    /**
     * Kept as Object so one listener class can serve unrelated owners; each branch casts it to the
     * type that branch needs.
     */
    public final Object target;

    /**
     * No check ties target to type here, so a wrong pairing is only detected by the cast inside
     * onClick.
     */
    public SwitchClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    // The type selects which owner the target is and how the click is handled.
    @Override
    public final void onClick(View view) {
        // Every numbered case ends in return, so only unmatched types reach the call after the
        // switch.
        switch (this.type) {
            case 0: {
                IotSwitchView iotSwitchView = (IotSwitchView) this.target;
                BtsdkUtils.requireNonNullArg(iotSwitchView, "this$0");
                // A disabled or busy switch ignores the click entirely, and no listener is told
                // anything.
                if (iotSwitchView.isEnabled() && !iotSwitchView.busy) {
                    Boolean checkedValue = iotSwitchView.checkedValue;
                    // A null checkedValue counts as unchecked, so the first click on a switch with
                    // no value yet reports true.
                    boolean checked = checkedValue != null && checkedValue.booleanValue();
                    boolean newChecked = !checked;
                    IotSwitchView.OnCheckedListener onCheckedListener = iotSwitchView.checkedListener;
                    if (onCheckedListener != null) {
                        // Only the requested state is passed to the listener; this branch does not
                        // write checkedValue, so the listener owns the actual change.
                        onCheckedListener.onCheckedChanged(newChecked);
                    }
                }
                return;
            }
            case 1: {
                StepperView stepperView = (StepperView) this.target;
                int defaultValue = StepperView.DEFAULT_VALUE;
                BtsdkUtils.requireNonNullArg(stepperView, "this$0");
                int value = stepperView.getValue();
                int minValue = stepperView.getMinValue();
                if (value > minValue) {
                    // Step down, but never below the minimum.
                    int newValue = value - stepperView.getStep();
                    // The result is clamped at minValue, for example value 5, step 2, min 0 gives
                    // 3, while value 1, step 2, min 0 gives -1, which is not above 0, so 0 is set.
                    if (newValue > minValue) {
                        minValue = newValue;
                    }
                    // setValue runs before the listener so that onChanged reads the already
                    // updated value through getValue.
                    stepperView.setValue(minValue);
                    stepperView.updateValueText();
                    StepperView.OnChangedListener onChangedListener = stepperView.getOnChangedListener();
                    if (onChangedListener != null) {
                        onChangedListener.onChanged(stepperView.getValue());
                    }
                    TimedValue timedValue = stepperView.getThrottle();
                    Objects.requireNonNull(timedValue);
                    // Stamps the throttle with the time of this step; requireNonNull throws a
                    // NullPointerException if the stepper has no throttle.
                    timedValue.offset = System.currentTimeMillis();
                }
                // Button state is refreshed even when the value was already at the minimum and
                // nothing changed, keeping the decrement control in sync.
                stepperView.updateButtonState();
                stepperView.updateButtonState();
                return;
            }
            case 2: {
                DiscoveryDialogActivity.ConnectedViewState connectedViewState = (DiscoveryDialogActivity.ConnectedViewState) this.target;
                // Settings are opened with the clicked view before the go-settings action is
                // reported.
                connectedViewState.openSettings(view);
                connectedViewState.reportAction(DiscoveryAction2.ACTION_GO_SETTINGS);
                return;
            }
            case 3: {
                DiscoveryDialogActivity.RetryViewState retryViewState = (DiscoveryDialogActivity.RetryViewState) this.target;
                DiscoveryDialogActivity discoveryDialogActivity = retryViewState.activity;
                View[] viewArray = DiscoveryDialogActivity.views;
                // The dialog is finished first, and the completion action is reported afterwards
                // through the retry state.
                discoveryDialogActivity.finishDialog();
                retryViewState.reportAction(DiscoveryAction2.ACTION_COMPLETE);
                return;
            }
            case 4: {
                HeadSetShootFragment headSetShootFragment = (HeadSetShootFragment) this.target;
                int defaultFlag = HeadSetShootFragment.DEFAULT_FLAG;
                Objects.requireNonNull(headSetShootFragment);
                Logger2.info("HeadSetShootFragment", "InfoButton onClick");
                // The tooltip is built once and then reused, so later clicks keep the same text
                // and touch mode without creating new popups.
                if (headSetShootFragment.popupWindow == null) {
                    headSetShootFragment.popupWindow = new ToolTipsPopup(headSetShootFragment.requireContext(), 1);
                    String tips = headSetShootFragment.getString(R.string.melody_common_headset_shoot_earphone_record_immersive_mode_tips);
                    headSetShootFragment.popupWindow.contentTextView.setText(tips);
                    headSetShootFragment.popupWindow.setTouchMode(true);
                }
                // Showing it only when hidden keeps repeated taps from reopening the popup over
                // itself.
                if (!headSetShootFragment.popupWindow.isShowing()) {
                    headSetShootFragment.popupWindow.show(view, 4, true);
                }
                return;
            }
            case 5: {
                NcConstants detailFragment = (NcConstants) this.target;
                int previewFlag = NcConstants.PREVIEW_FLAG;
                BtsdkUtils.requireNonNullArg(detailFragment, "this$0");
                ObtaTixDTO.ObtaTixData obtaTixData = detailFragment.mDressData;
                // Without dress data, or with a null theme id, animation path or SHA-256, the
                // click does nothing and no view changes.
                if (obtaTixData != null) {
                    Logger2.debug("ObtaTixDetailFragment", "playPreviewAnim " + obtaTixData.logMessage(), null);
                    String themeId = obtaTixData.getThemeId();
                    if (themeId != null) {
                        String previewAnim = obtaTixData.getPreviewAnim();
                        if (previewAnim != null) {
                            String previewAnimSha256 = obtaTixData.getPreviewAnimSHA256();
                            if (previewAnimSha256 != null) {
                                ImageView loadingView = detailFragment.mAnimLoadingView;
                                if (loadingView == null) {
                                    BtsdkUtils.throwUninitialized("mAnimLoadingView");
                                    throw null;
                                }
                                // The loading view becomes VISIBLE and the play button GONE before
                                // the load starts, so the user sees progress while the future
                                // runs.
                                loadingView.setVisibility(0);
                                ImageView previewPlayView = detailFragment.mAnimPreviewPlay;
                                if (previewPlayView == null) {
                                    BtsdkUtils.throwUninitialized("mAnimPreviewPlay");
                                    throw null;
                                }
                                previewPlayView.setVisibility(8);
                                ObtaTixViewModel obtaTixViewModel = detailFragment.mViewModel;
                                // The load future is composed with the file handler, then the URI
                                // handler runs on the main serial executor, and the completion
                                // handler, given themeId, also runs there, so view updates stay on
                                // the main thread. If mViewModel is null, the error is thrown
                                // after the visibility change above has already been applied.
                                if (obtaTixViewModel != null) {
                                    ((java.util.concurrent.CompletableFuture) obtaTixViewModel.loadPreviewAnim(themeId, previewAnim, previewAnimSha256)).thenCompose(new ValueMapper(new PreviewAnimFileHandler(detailFragment), 10)).thenComposeAsync(new CompletionMapper(new PreviewUriHandler(detailFragment), 13), MelodyThreads.SerialExecutors.mainExecutor).whenCompleteAsync(new ConsumerWrapperWithTag(new PreviewAnimCompleteHandler(detailFragment, themeId), 4), MelodyThreads.SerialExecutors.mainExecutor);
                                } else {
                                    BtsdkUtils.throwUninitialized("mViewModel");
                                    throw null;
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 6: {
                OptionAdapter optionAdapter = (OptionAdapter) this.target;
                Objects.requireNonNull(optionAdapter);
                Object tag = view.getTag(R.id.melody_ui_select_item_tag);
                // Views without a select-item tag are ignored, and the tag is expected to be a
                // String.
                if (tag != null) {
                    String item = (String) tag;
                    // Clicks that come too soon after the previous one are dropped and logged at
                    // level 6.
                    if (OperatorClickGuard.isFastDoubleClick()) {
                        Logger2.log(6, "BaseItemSelectAdapter", "item click too frequently, return");
                        return;
                    }
                    OptionAdapter.OnOptionSelectListener itemSelectListener = optionAdapter.listener;
                    if (itemSelectListener != null) {
                        // The chosen item is inserted at the front of selectedItems rather than
                        // replacing earlier entries.
                        optionAdapter.selectedItems.add(0, item);
                        // The listener is assumed to be a NoiseModePopup, and any other listener
                        // type fails this cast.
                        NoiseModePopup noiseModePopup = (NoiseModePopup) itemSelectListener;
                        // changed is computed before currentValue is overwritten; reversing these
                        // lines would make it always false.
                        boolean changed = !TextUtils.equals(item, noiseModePopup.currentValue);
                        noiseModePopup.currentValue = item;
                        SingleChoiceAdapter singleChoiceAdapter = noiseModePopup.optionAdapter;
                        singleChoiceAdapter.selectedValue = item;
                        singleChoiceAdapter.notifyDataSetChanged();
                        noiseModePopup.notifyModeSelected(item);
                        noiseModePopup.updateSelectionState(item);
                        noiseModePopup.updateDisplay(item);
                        noiseModePopup.saveSelection(item);
                        // The posted event carries the changed flag, the item, the popup position
                        // and the popup itself, so subscribers can tell a reselection from a real
                        // change.
                        EventBus.post(new NoiseModePopup.ModeChangeEvent(changed, item, noiseModePopup.position, noiseModePopup));
                        Checkable checkable = (Checkable) view.findViewById(R.id.rb_button);
                        // The radio button is checked only on a real change, so selecting the
                        // current item again leaves it untouched.
                        if (checkable != null && changed) {
                            checkable.setChecked(true);
                        }
                    }
                }
                return;
            }
            case 7: {
                PersonalNoiseExistDialogFragment personalNoiseExistDialogFragment = (PersonalNoiseExistDialogFragment) this.target;
                PersonalNoiseExistDialogFragment.PersonalNoiseItemCallback personalNoiseItemCallback = personalNoiseExistDialogFragment.retryCallback;
                // A registered retry callback takes priority, and the wear check and state refresh
                // below run only when none is set.
                if (personalNoiseItemCallback != null) {
                    PersonalNoiseItem.performRetry(((PersonalNoiseItem.ExistListener) personalNoiseItemCallback).this$0);
                } else if (!personalNoiseExistDialogFragment.bothInEar) {
                    String message = personalNoiseExistDialogFragment.getHostContext().getString(R.string.melody_ui_personalized_noise_reduction_wear_check);
                    Toast toast = personalNoiseExistDialogFragment.toast;
                    // Any previous toast is cancelled before a new one is made, so repeated taps
                    // do not queue messages.
                    if (toast != null) {
                        toast.cancel();
                    }
                    // Duration 0 is Toast.LENGTH_SHORT, and the application context is used to
                    // build it.
                    personalNoiseExistDialogFragment.toast = Toast.makeText(personalNoiseExistDialogFragment.getHostContext().getApplicationContext(), message, 0);
                    personalNoiseExistDialogFragment.toast.show();
                    Logger2.warn("PersonalizedNoiseExistDialogFragment", "onRetry: !mBothInEar warm...");
                } else {
                    // With both earbuds in, an IntegerValue(1) event is posted before the dialog
                    // state is refreshed with both flags false.
                    EventBus.post(new IntegerValue(1));
                    personalNoiseExistDialogFragment.refreshState(false, false);
                }
                return;
            }
            case 8: {
                ZenModeSceneFragment zenModeSceneFragment = (ZenModeSceneFragment) this.target;
                // All handling is delegated to the fragment's confirmSelection.
                zenModeSceneFragment.confirmSelection();
                return;
            }
            case 9: {
                GuideFragment guideFragment = (GuideFragment) this.target;
                // The page index is set to 2 before the adapter's page set is pushed into
                // pagesData, so observers see the new index together with the pages.
                guideFragment.mViewModel.setPageIndex(2);
                guideFragment.mViewModel.pagesData.updateValue(guideFragment.mAdapter.mPageSet);
                return;
            }
            case 10: {
                BriroMexListAdapter briroMexListAdapter = (BriroMexListAdapter) this.target;
                Objects.requireNonNull(briroMexListAdapter);
                Object tag = view.getTag(R.id.melody_ui_select_item_tag);
                // Using instanceof instead of a cast makes a missing or foreign tag a silent
                // no-op.
                HearingEnhancementEntity hearingEnhancementEntity = tag instanceof HearingEnhancementEntity ? (HearingEnhancementEntity) tag : null;
                if (hearingEnhancementEntity != null) {
                    BriroMexListAdapter.OnItemActionListener onItemActionListener = briroMexListAdapter.itemActionListener;
                    if (onItemActionListener != null) {
                        HearingEnhancementListFragment hearingEnhancementListFragment = ((AdapterListenerHolder) onItemActionListener).fragment;
                        Objects.requireNonNull(hearingEnhancementListFragment);
                        // In edit mode a row click does not open the detail screen.
                        if (!hearingEnhancementListFragment.isEditMode()) {
                            Logger2.debug("HearingEnhancementListFragment", "clickToCompleteFragment, entity addr: " + hearingEnhancementEntity.getAddress() + ", name: " + hearingEnhancementEntity.getName() + ", index: " + hearingEnhancementEntity.getLocalIndex(), null);
                            String uid = hearingEnhancementEntity.getUid();
                            // Empty uids are skipped, and only uids that isIntegerString accepts
                            // are parsed and passed as the detail index.
                            if (!TextUtils.isEmpty(uid)) {
                                try {
                                    if (hearingEnhancementListFragment.isIntegerString(uid)) {
                                        int index = Integer.parseInt(uid);
                                        ((HearingEnhancementActivity) hearingEnhancementListFragment.mActivity).openEntityDetail(index, hearingEnhancementEntity, false);
                                    }
                                }
                                catch (Exception exception) {
                                    // Any exception from parsing, the activity cast or opening the
                                    // detail is logged at level 6 instead of leaving the click
                                    // handler.
                                    Logger2.log(6, "HearingEnhancementListFragment", "clickToCompleteFragment", exception);
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 11: {
                MelodyCropActivity melodyCropActivity = (MelodyCropActivity) this.target;
                BtsdkUtils.requireNonNullArg(melodyCropActivity, "this$0");
                MelodyCropImageView melodyCropImageView = melodyCropActivity.mCropImv;
                if (melodyCropImageView == null) {
                    BtsdkUtils.throwUninitialized("mCropImv");
                    throw null;
                }
                // Rotation is allowed only when the view's state is 0; in any other state the
                // click is ignored.
                if (melodyCropImageView.state == 0) {
                    // The counter cycles 1 to 4: at 4 it is reset to 0 and then incremented to 1,
                    // so it never grows past 4.
                    if (melodyCropImageView.rotation == 4) {
                        melodyCropImageView.rotation = 0;
                    }
                    melodyCropImageView.rotation++;
                    // The current matrix is copied into savedMatrix and back again before the
                    // rotation is applied on top of it.
                    melodyCropImageView.savedMatrix.set(melodyCropImageView.matrix);
                    melodyCropImageView.matrix.set(melodyCropImageView.savedMatrix);
                    // Rotate a quarter turn around the view center.
                    Matrix matrix = melodyCropImageView.matrix;
                    float degrees = 90.0f;
                    float pivotX = melodyCropImageView.getWidth() / 2.0f;
                    float pivotY = melodyCropImageView.getHeight() / 2.0f;
                    matrix.postRotate(degrees, pivotX, pivotY);
                    // The crop width and height are swapped on every quarter turn.
                    int cropWidth = melodyCropImageView.cropWidth;
                    melodyCropImageView.cropWidth = melodyCropImageView.cropHeight;
                    melodyCropImageView.cropHeight = cropWidth;
                    // Bounds are recalculated after the swap so that recentering uses the new crop
                    // size.
                    melodyCropImageView.recalculateBounds();
                    melodyCropImageView.centerImage();
                    melodyCropImageView.setImageMatrix(melodyCropImageView.matrix);
                    // The rotated matrix is applied to the view and stored again as the saved
                    // snapshot for later changes.
                    melodyCropImageView.savedMatrix.set(melodyCropImageView.matrix);
                }
                return;
            }
        }
        // Reached for any type not matched above, so the target must then be a
        // MelodyUiJumpSwitchPreference.
        MelodyUiJumpSwitchPreference.handleClick((MelodyUiJumpSwitchPreference) this.target, view);
    }
}
