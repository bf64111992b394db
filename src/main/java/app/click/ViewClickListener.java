/*
 * Routes a view click to one of eleven actions, chosen by the int clickType fixed at construction,
 * and applies it to the target object passed in with it. Cases 0–9 each cast target to the one
 * type that case works on, and any other clickType goes to
 * MelodyUiJumpSwitchPreference.handleClick, so the type and the number must be paired correctly
 * when the listener is built. Most cases read and write fields of their target directly, such as
 * timestamps, pending sets, panels, toasts and futures. Cases 3 and 9 start CompletableFuture
 * chains whose later stages call back into the target. Cases 2 and 6 drop clicks that come too
 * fast.
 */
package app.click;

import app.wellevel.EarDetectFinishAction;

import app.briromex.AdapterListenerHolder;
import app.briromex.CheckBoxStateListener;
import app.briromex.BriroMexListAdapter;
import app.briromex.HearingEnhancementViewModel;
import app.briromex.HearingEnhancementListFragment;
import app.briromex.MenuItemHandler;
import app.briromex.UsageSaveConsumer;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.coloros.oppopods.R;
import com.garberex.appcompat.checkbox.COUICheckBox;
import com.garberex.appcompat.couiswitch.COUISwitch;
import com.oplus.iotui.StepperView;
import com.oplus.melody.component.discovery.DiscoveryFunction;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;
import com.oplus.melody.ui.component.control.guide.GuideEarDetectActivity;
import com.oplus.melody.ui.component.detail.dress.PersonalDressActivity;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalNoiseItem;
import com.oplus.melody.ui.component.detail.personalnoise.PersonalizedNoiseFailedDialogFragment;
import com.oplus.melody.ui.widget.MelodyCompatCheckBox;
import com.oplus.melody.ui.widget.MelodyUiJumpSwitchPreference;

import app.detail.DetailMainFragment;
import app.detail.DetailMainViewModel;

import app.helper.OperatorClickGuard;

import app.earphone.ui.IntegerValue;

import app.livedata.EventBus;
import app.livedata.MelodyThreads;

import app.detail2.DispatchFunction;


import app.track.AppTrackHelper;

import btsdk.util.BtsdkUtils;

import earphone.control.ControlFunctionUtils;

import download.ExceptionHandlingFunction;

import errorstate.ErrorStateController;

import renmezo.filter.RenmeZoFilterHelper;

import noisereduction.NoiseReductionSelectItem;

import ge.NoiseModePopup;

import obtatix.ui.ObtaTixListFragment;
import obtatix.ui.ObtaTixViewModel;

import model.timing.TimedValue;

import util.AppContext;
import util.Logger2;
import util.SolvoRiaHelper;

import solvoRia.SolvoRiaFragment;

import app.inputcontent.CallbackAdapter;

import multiselect.BaseMultiSelectDialog;
import multiselect.ChoiceAdapter;
import multiselect.MultiSelectDialog;
import multiselect.MultiSelectDialogFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Keeps no state of its own beyond the two final fields, so every piece of mutable state touched
 * by a click lives on the target.
 */
public final class ViewClickListener implements View.OnClickListener {
    /**
     * Selects the switch branch in onClick; only 0 to 9 have a case of their own.
     */
    public final int clickType;
    /**
     * Typed as Object and cast again in each branch, so a target of the wrong type fails with
     * ClassCastException at that first cast.
     */
    public final Object target;

    public ViewClickListener(Object target, int clickType) {
        this.clickType = clickType;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int type = this.clickType;
        // Starts at 0. Case 2 may overwrite it with the size of the pending set, and case 6 reads
        // it while it is still 0.
        int count = 0;
        switch (type) {
            case 0: {
                StepperView stepper = (StepperView) this.target;
                // Steps up once and clamps at the maximum. Example: value 8, step 5, max 10 gives
                // next 13, which is stored as 10. A value already at the maximum is left
                // unchanged.
                int value = stepper.getValue();
                int maxValue = stepper.getMaxValue();
                if (value < maxValue) {
                    int next = value + stepper.getStep();
                    stepper.setValue(next < maxValue ? next : maxValue);
                    stepper.updateValueText();
                    // The listener receives the value read back from the stepper after clamping,
                    // not the unclamped next.
                    StepperView.OnChangedListener listener = stepper.getOnChangedListener();
                    if (listener != null) {
                        listener.onChanged(stepper.getValue());
                    }
                    // Only a click that changed the value records the current time in milliseconds
                    // as the throttle offset. requireNonNull throws NullPointerException when the
                    // stepper has no throttle.
                    TimedValue throttle = stepper.getThrottle();
                    Objects.requireNonNull(throttle);
                    throttle.offset = System.currentTimeMillis();
                }
                // Runs whether or not the value moved, so the buttons reflect a stepper that has
                // just reached its maximum.
                stepper.updateButtonState();
                stepper.updateButtonState();
                return;
            }
            case 1: {
                ErrorStateController controller = (ErrorStateController) this.target;
                Logger2.debug(controller.tag, "onErrorStateChanged onRetryClick");
                // The state is set to 2 before retry() runs, so anything retry() does happens
                // after that state change.
                controller.setState(2);
                controller.retry();
                return;
            }
            case 2: {
                ChoiceAdapter adapter = (ChoiceAdapter) this.target;
                // The tag must be a String, or the cast below throws. A null tag ends the click
                // without recording a timestamp.
                Object tag = view.getTag(R.id.melody_ui_select_item_tag);
                if (tag != null) {
                    String value = (String) tag;
                    // ignore clicks that come within 200 ms of the previous one
                    if (adapter.lastId != 0L && System.nanoTime() - adapter.lastId < TimeUnit.MILLISECONDS.toNanos(200L)) {
                        // A dropped click does not update lastId, so the 200 ms window counts from
                        // the last accepted click. Example: accepted at 0 ms, dropped at 150 ms,
                        // accepted at 210 ms.
                        Logger2.log(6, "BaseItemSelectAdapter", "item click too frequently, return");
                    } else {
                        // Without an owner nothing is selected, but lastId is still updated below.
                        if (adapter.owner != null) {
                            // The newest click goes to index 0, and a value clicked again is
                            // inserted again.
                            adapter.selectedValues.add(0, value);
                            MultiSelectDialog dialog = (MultiSelectDialog) adapter.owner;
                            // The pending set is created on first use, so the branches below can
                            // assume it is not null.
                            if (dialog.pendingValues == null) {
                                dialog.pendingValues = new HashSet<>();
                            }
                            // Set to 0 only when a click on a selected value is refused because it
                            // would take the set below minimumChooseCount. That 0 later picks a
                            // toast instead of a summary update.
                            int changed;
                            // Mode 2 keeps at most two values. Example: with {A, B}, clicking C
                            // removes the adapter's preferred value, say A, and adds C to give {B,
                            // C}. If getPreferredValue() is null, C is not added. Clicking a value
                            // that is already in a full set changes nothing. changed is 1 in every
                            // path of this mode.
                            if (dialog.chooseMode == 2) {
                                if (dialog.pendingValues.size() < 2) {
                                    dialog.pendingValues.add(value);
                                } else if (!dialog.pendingValues.contains(value)) {
                                    // replace the earlier choice with the new one
                                    CharSequence sequence = dialog.adapter.getPreferredValue();
                                    if (sequence != null) {
                                        dialog.pendingValues.remove(sequence.toString());
                                        dialog.pendingValues.add(value);
                                    }
                                }
                                changed = 1;
                            } else if (!dialog.pendingValues.contains(value)) {
                                dialog.pendingValues.add(value);
                                changed = 1;
                            } else if (dialog.pendingValues.size() <= dialog.minimumChooseCount
                                    && (dialog.pendingValues.size() != dialog.minimumChooseCount || dialog.pendingValues.contains(value))) {
                                if (dialog.pendingValues.size() == dialog.minimumChooseCount) {
                                    changed = 0;
                                } else {
                                    changed = 1;
                                }
                            } else {
                                dialog.pendingValues.remove(value);
                                changed = 1;
                            }
                            // The updated set is pushed to the adapter before the callback runs,
                            // so item states already match when the summary is recomputed.
                            dialog.setAdapterValues(dialog.pendingValues);
                            BaseMultiSelectDialog.ChoiceCallback valueListener = dialog.callback;
                            if (valueListener != null) {
                                // The callback is expected to be a CallbackAdapter whose target is
                                // the dialog fragment; any other callback type throws on this
                                // cast.
                                MultiSelectDialogFragment fragment = (MultiSelectDialogFragment) ((CallbackAdapter) valueListener).target;
                                // An empty value only logs. The set above has already been
                                // changed, but no summary or toast follows.
                                if (TextUtils.isEmpty(value)) {
                                    Logger2.debug("MultiSelectListPreferenceDialogFragment",
                                            "choose item value is null , return.");
                                } else if (fragment.isAdded() && fragment.getContext() != null) {
                                    Set<String> set = fragment.dialog.pendingValues;
                                    if (set != null) {
                                        // count stays 0 if the fragment dialog's set is null.
                                        count = set.size();
                                    }
                                    MultiSelectDialog fragmentDialog = fragment.dialog;
                                    int minimumChooseCount = fragmentDialog.minimumChooseCount;
                                    // A change refreshes the summary text from count and
                                    // themeIndex. A refused removal shows a toast instead: one
                                    // message when the minimum is 2 and count is 2, another when
                                    // count is 1, and none for other counts.
                                    if (changed != 0) {
                                        fragmentDialog.setSummary(ControlFunctionUtils.getNoiseReductionTips(fragment.getContext(), count, fragment.themeIndex));
                                    } else if (minimumChooseCount == 2 && count == 2) {
                                        Context context = AppContext.context;
                                        BtsdkUtils.showToastText(context,
                                                context.getString(R.string.melody_ui_noise_reduction_no_choose_toast_ex));
                                    } else if (count == 1) {
                                        Context context = AppContext.context;
                                        BtsdkUtils.showToastText(context,
                                                context.getString(R.string.melody_ui_function_noise_reduction_no_choose_toast));
                                    }
                                }
                            }
                            COUICheckBox box = (COUICheckBox) view.findViewById(R.id.rb_button);
                        }
                        // Recorded for every accepted click, including those with no owner, so the
                        // next click is measured from here.
                        adapter.lastId = System.nanoTime();
                    }
                }
                return;
            }
            case 3: {
                GuideEarDetectActivity activity = (GuideEarDetectActivity) this.target;
                // Cancelling the earlier request completes it exceptionally, so its thenAccept
                // stage never runs EarDetectFinishAction and only the newest request can finish.
                CompletableFuture<SetCommandDTO> pending = activity.pendingStatus;
                if (pending != null) {
                    pending.cancel(true);
                }
                // Stops with the uninitialized error before any request is sent.
                if (activity.mEarDetectViewModel == null) {
                    BtsdkUtils.throwUninitialized("mEarDetectViewModel");
                    throw null;
                }
                String address = activity.macAddress;
                BtsdkUtils.checkNotNull(address);
                // The future is stored in pendingStatus so the next click can cancel it.
                CompletableFuture future = EarphoneRepository.getInstance().setWelleVelMode(address, true);
                activity.pendingStatus = future;
                EarDetectFinishAction action = new EarDetectFinishAction(activity);
                // A success passes the SetCommandDTO to the finish action. exceptionally() hands
                // any failure from either stage, cancellation included, to DispatchFunction with
                // code 8.
                CompletableFuture acceptFuture = future.thenAccept(result -> action.invoke((SetCommandDTO) result));
                if (acceptFuture != null) {
                    acceptFuture.exceptionally(new DispatchFunction(activity, 8));
                }
                return;
            }
            case 4:
                ((DetailMainFragment) this.target).renamePanel.dismissWithAnimation(true);
                return;
            case 5: {
                ObtaTixListFragment fragment = (ObtaTixListFragment) this.target;
                // Only the two hint-related button ids do anything; clicks on other views fall
                // through to return.
                int id = view.getId();
                if (id == R.id.btn_add_dress) {
                    Context context = AppContext.context;
                    if (context == null) {
                        BtsdkUtils.throwUninitialized("context");
                        throw null;
                    }
                    // apply() writes the preference asynchronously, and visibility 8 is View.GONE,
                    // so the hint hides at once and stays hidden in later sessions. The close
                    // button below does the same and nothing more.
                    SolvoRiaHelper.getPreferences(context).edit().putBoolean("hide_add_dress_hint", true).apply();
                    View hintLayout = fragment.mAddDressHintLayout;
                    if (hintLayout == null) {
                        BtsdkUtils.throwUninitialized("mAddDressHintLayout");
                        throw null;
                    }
                    hintLayout.setVisibility(8);
                    ((PersonalDressActivity) fragment.requireActivity()).startDressEdit(null, null);
                    ObtaTixViewModel viewModel = fragment.mViewModel;
                    if (viewModel == null) {
                        BtsdkUtils.throwUninitialized("mViewModel");
                        throw null;
                    }
                    // Tracking uses event code 12 with the view model's product id and address.
                    AppTrackHelper.trackCustomPersonalTheme(viewModel.productId, viewModel.address, 12, null);
                } else if (id == R.id.btn_add_dress_hint_close) {
                    Context context = AppContext.context;
                    if (context == null) {
                        BtsdkUtils.throwUninitialized("context");
                        throw null;
                    }
                    SolvoRiaHelper.getPreferences(context).edit().putBoolean("hide_add_dress_hint", true).apply();
                    View hintLayout = fragment.mAddDressHintLayout;
                    if (hintLayout == null) {
                        BtsdkUtils.throwUninitialized("mAddDressHintLayout");
                        throw null;
                    }
                    hintLayout.setVisibility(8);
                }
                return;
            }
            case 6: {
                NoiseReductionSelectItem item = (NoiseReductionSelectItem) this.target;
                // Uses the shared fast-double-click guard rather than a timestamp on the item.
                if (OperatorClickGuard.isFastDoubleClick()) {
                    Logger2.log(6, "NoiseReductionSelectItem", "item click too frequently, return");
                } else {
                    NoiseModePopup modePopup = item.modePopup;
                    Fragment panel = item.panel;
                    // count is still 0 here, so this tests panel.isAdded(). A panel that passes is
                    // closed with dismiss() before a new one takes its place, which keeps two panels
                    // from stacking.
                    if (panel != null && (panel.isAdded() ? 1 : count) != 0) {
                        com.garberex.appcompat.panel.COUIBottomSheetDialogFragment shownPanel = item.panel;
                        if (shownPanel != null) {
                            shownPanel.dismiss();
                        }
                    }
                    // A new panel is built on every accepted click and stored on the item, so the
                    // next click can dismiss it before showing another.
                    com.garberex.appcompat.panel.COUIBottomSheetDialogFragment newPanel = new com.garberex.appcompat.panel.COUIBottomSheetDialogFragment();
                    item.panel = newPanel;
                    newPanel.setMainPanelFragment(modePopup.fragment);
                    DetailMainViewModel viewModel = item.getViewModel();
                    BtsdkUtils.checkNotNull(viewModel);
                    // Shown through the view model's fragment manager under a fixed tag;
                    // checkNotNull above stops the click before show() if there is no view model.
                    newPanel.show(viewModel.fragmentManager, "dialog_fragment_tag");
                }
                return;
            }
            case 7: {
                PersonalizedNoiseFailedDialogFragment fragment = (PersonalizedNoiseFailedDialogFragment) this.target;
                Logger2.debug("PersonalizedNoiseFailedDialogFragment", "onStart: mOnClickListener" + fragment.mOnClickListener);
                PersonalizedNoiseFailedDialogFragment.OnRetryClickListener clickListener = fragment.mOnClickListener;
                // When a retry listener is set, it must be a PersonalNoiseItem.RetryListener. The
                // recheck restarts on its owner, and this dialog is not dismissed on that path.
                if (clickListener != null) {
                    PersonalNoiseItem.RetryListener retryListener = (PersonalNoiseItem.RetryListener) clickListener;
                    Logger2.debug("PersonalNoiseItem", "onPositiveButtonClick: start recheck ...");
                    PersonalNoiseItem.startRecheck(retryListener.owner);
                } else {
                    Logger2.debug("PersonalizedNoiseFailedDialogFragment", "onStart: mOnClickListener is null...");
                    if (!fragment.mBothInEar) {
                        String string = fragment.requireContext().getString(R.string.melody_ui_personalized_noise_reduction_wear_check);
                        Toast toast = fragment.toast;
                        // The previous toast is cancelled so repeated clicks replace the message
                        // instead of queueing it. 0 is Toast.LENGTH_SHORT, and the application
                        // context is used.
                        if (toast != null) {
                            toast.cancel();
                        }
                        (fragment.toast = Toast.makeText(fragment.requireContext().getApplicationContext(), string, 0)).show();
                        Logger2.debug("PersonalizedNoiseFailedDialogFragment", "onRetry: !mBothInEar warm...");
                    } else {
                        // Both earbuds in ear: posts IntegerValue(1) on the event bus, then calls
                        // dismiss().
                        EventBus.post(new IntegerValue(1));
                        fragment.dismiss();
                    }
                }
                return;
            }
            case 8: {
                SolvoRiaFragment fragment = (SolvoRiaFragment) this.target;
                RenmeZoFilterHelper helper = RenmeZoFilterHelper.getInstance();
                Context context = fragment.context;
                String macAddress = fragment.macAddress;
                // Asks the filter helper singleton to refresh asynchronously for this fragment's
                // context and address, tagged "channelSwitch", with null as the last argument.
                helper.refreshFilterAsync(context, macAddress, "channelSwitch", null);
                return;
            }
            case 9: {
                BriroMexListAdapter adapter = (BriroMexListAdapter) this.target;
                Object tag = view.getTag(R.id.melody_ui_select_item_tag);
                HearingEnhancementEntity entity;
                // A tag that is missing or not a HearingEnhancementEntity ends the click with no
                // action.
                if (tag instanceof HearingEnhancementEntity) {
                    entity = (HearingEnhancementEntity) tag;
                } else {
                    entity = null;
                }
                if (entity != null) {
                    // selectMode 1 toggles the item's switch, and 2 toggles its checkbox in
                    // multi-select; other modes do nothing.
                    int mode = adapter.selectMode;
                    if (mode != 1) {
                        if (mode == 2) {
                            MelodyCompatCheckBox box = (MelodyCompatCheckBox) view.findViewById(R.id.check_box);
                            // A disabled checkbox only shows a toast, through the holder
                            // fragment's string, and the selection is left as it was.
                            if (!box.isEnabled()) {
                                BriroMexListAdapter.OnDataChangeListener disabledListener = adapter.dataChangeListener;
                                if (disabledListener != null) {
                                    Fragment fragment = ((AdapterListenerHolder) disabledListener).fragment;
                                    BtsdkUtils.showToastText(AppContext.context, fragment.getString(R.string.melody_common_gold_hearing_delete_disable));
                                }
                            } else {
                                // The set is updated from the state before toggle(), so
                                // selectedEntities and the box change together; state 2 removes, any
                                // other state adds.
                                if (box.getState() == 2) {
                                    adapter.selectedEntities.remove(entity);
                                } else {
                                    adapter.selectedEntities.add(entity);
                                }
                                box.toggle();
                                BriroMexListAdapter.OnSelectionChangedListener selectionListener = adapter.selectionChangedListener;
                                if (selectionListener != null) {
                                    // The listener receives the adapter's live set itself, so it
                                    // sees later changes too.
                                    Set<HearingEnhancementEntity> selected = adapter.selectedEntities;
                                    ((MenuItemHandler) selectionListener).onSelectionChanged(selected);
                                }
                            }
                        }
                    } else {
                        COUISwitch couiSwitch = (COUISwitch) view.findViewById(R.id.switch_btn);
                        // Loading starts before any request. isChecked is the inverse of the
                        // switch's current state, that is, the state the click asks for.
                        couiSwitch.startLoading();
                        BriroMexListAdapter.OnStateChangeListener stateListener = adapter.stateChangeListener;
                        if (stateListener != null) {
                            boolean isChecked = !couiSwitch.isChecked();
                            HearingEnhancementListFragment fragment = ((CheckBoxStateListener) stateListener).owner;
                            Logger2.info("HearingEnhancementListFragment",
                                    "onItemClick.switch status, isChecked: " + isChecked + ", entity getUid: "
                                    + entity.getUid() + ", addr: " + entity.getAddress() + ", name: "
                                    + entity.getName() + ", index: " + entity.getLocalIndex(), null);
                            // Turning on needs non-null data and list, a non-empty uid and
                            // isIntegerString to pass; if any fails, no request is sent.
                            if (isChecked) {
                                BriroMexDataDTO data = entity.getData();
                                if (data != null && data.getHearingEnhancementList() != null) {
                                    String uid = entity.getUid();
                                    if (!TextUtils.isEmpty(uid) && fragment.isIntegerString(uid)) {
                                        HearingEnhancementViewModel viewModel = fragment.mViewModel;
                                        // The restore data for this address is set before the
                                        // enhancement data is sent.
                                        viewModel.setEarRestoreData(viewModel.address, data.getRestoreDesId());
                                        // parseInt throws NumberFormatException for a uid that is
                                        // not a decimal int; isIntegerString runs before it.
                                        int uidValue = Integer.parseInt(uid);
                                        // The list is copied before it goes into the async send.
                                        ArrayList list = new ArrayList<>(data.getHearingEnhancementList());
                                        HearingEnhancementViewModel applyViewModel = fragment.mViewModel;
                                        // The chain sends mode 3 with the uid and name, then
                                        // composes the DiscoveryFunction stage (code 2), then runs
                                        // UsageSaveConsumer on the main executor. exceptionally()
                                        // passes a failure from any stage to
                                        // ExceptionHandlingFunction with code 6.
                                        applyViewModel.sendHearingDetectData(applyViewModel.address, 3, uidValue, entity.getName(), list)
                                                .thenCompose(new DiscoveryFunction(fragment, data, uidValue, 2))
                                                .thenAcceptAsync(new UsageSaveConsumer(fragment, couiSwitch, entity), MelodyThreads.SerialExecutors.mainExecutor)
                                                .exceptionally(new ExceptionHandlingFunction(fragment, couiSwitch, 6));
                                    }
                                }
                            } else {
                                // Turning off sends no request and sets the switch status to false
                                // directly.
                                fragment.setSwitchStatus(couiSwitch, entity, false);
                            }
                        }
                    }
                }
                return;
            }
            default:
                // Any clickType outside 0 to 9 lands here, so target must then be a
                // MelodyUiJumpSwitchPreference.
                MelodyUiJumpSwitchPreference.handleClick((MelodyUiJumpSwitchPreference) this.target, view);
                return;
        }
    }
}
