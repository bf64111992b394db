/*
 * One Consumer implementation carries twenty unrelated callback bodies and picks one by the
 * integer case id fixed at construction. accept casts the captured receiver and the incoming
 * argument to the types that case expects, then runs that body against them. The bodies cover
 * wear-detect capsules, account binding results, Bluetooth data forwarding, hearing-enhancement
 * records and commands, firmware tracking, multi-select values, guide pages, noise-reduction
 * modes, find-mode commands and zen mode scenes. Several cases react to a SetCommandDTO and treat
 * status 0 as success. Each instance keeps one case id and one receiver and holds no other state
 * of its own.
 */
package app.callbacks;

import btsdk.util.BtsdkUtils;
import app.briromex.ControlConstants;
import app.briromex.EarScanStopCallback;
import app.briromex.BriroMexPrepareDetectFragment;
import app.briromex.HearingEnhancementDetectCompleteFragment;
import app.briromex.HearingEnhancementViewModel;
import app.briromex.BriroMexUtils;
import app.briromex.HearingTaskRunnable;
import app.briromex.ValueCallback;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.RequestBuilder;
import com.coloros.oppopods.R;
import com.oplus.melody.alive.component.health.module.ActionConsumer;
import com.oplus.melody.btsdk.manager.notify.BluetoothReceiveData;
import com.oplus.melody.btsdk.protocol.commands.history.ConnectDevice;
import com.oplus.melody.common.widget.transparentvideo.AlphaMovieView;
import com.oplus.melody.component.discovery.DiscoveryDialogActivity;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;
import com.oplus.melody.model.db.HearingEnhancementEncryptDao;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarWearDetectDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;
import com.oplus.melody.ui.component.detail.opsreduction.buttonseekbar.NoiseReductionButtonSeekBarView;
import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeScenePresenter;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;

import app.detail.DetailMainFragment;

import app.ui.components.NoiseReductionTask;

import app.dispatch2.DispatchTask;

import app.event.CaseDispatcher;

import app.track.FirmwareTracker;
import app.track.StatusCountEvent;

import app.livedata.MelodyThreads;

import util.EarphoneUtils;
import util.IntentUtils;
import util.Logger2;

import app.listener.BaseZaldaRioFragment;

import telralor.TelraLorFragment.TelraLorFragmentRef;

import app.discovery.EarphoneDiscoveryManager;

import app.zaldario.WhitelistRepository;

import app.state.DualEarphoneState;

import app.bluetooth.service.LocalBluetoothService;

import app.tracking.TrackUtils;

import app.account.AccountRepository;

import capsule.ActionRunnable;

import diagnosis.ProductConfig;

import guide.GuidePage;
import guide.GuidePageSet;
import guide.GuideViewModel;

import app.helper.FileJsonReader;

import ge.NoiseModePopup;

import noisereduction.NoiseReductionChildItem;
import noisereduction.NoiseReductionSelectItem;
import noisereduction.NoiseReductionUtils;

import playtone.PlayToneStateMachine;

import app.event.TrackEvent;

import scene.SceneInfo;

import app.event.BluetoothDataEvent;

import multiselect.StringSetValue;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * Consumer whose behaviour is chosen by the case id given at construction;
 * the captured object is the receiver the selected case works on.
 */
public final class DispatchConsumer implements Consumer {

    /**
     * Selects the branch in accept: ids 0 to 19 have their own case, and any other value, negative
     * ones included, runs the default branch.
     */
    public final int caseId;

    /**
     * Receiver of the selected case, whose type depends on caseId; pairing an id with the wrong
     * receiver type only fails with ClassCastException when accept first runs.
     */
    public final Object captured;

    /**
     * Neither argument is checked here, so a wrong receiver or unknown id surfaces only later in
     * accept.
     */
    public DispatchConsumer(Object obj, int caseId) {
        this.caseId = caseId;
        this.captured = obj;
    }

    /**
     * The argument's type is fixed by the case as well, so a mismatched value throws
     * ClassCastException in the cast before any side effect of that case.
     */
    @Override
    public final void accept(Object obj) {
        switch (this.caseId) {
            // Calls onSourceReady on the captured view each time a Uri arrives; the Uri's value
            // does not change the outcome.
            case 0:
                AlphaMovieView alphaMovieView = (AlphaMovieView) this.captured;
                Uri uri = (Uri) obj;
                int movieDefaultState = AlphaMovieView.DEFAULT_STATE;
                alphaMovieView.onSourceReady();
                return;
            // The capsule appears only when every check passes: the primary state has the ear
            // status flag and is connected, the secondary state lacks it, the context is present,
            // the capsule is preferred over a dialog and the account is logged in. Any earlier
            // failure returns without a log.
            case 1:
                EarphoneDiscoveryManager earphoneDiscoveryManager = (EarphoneDiscoveryManager) this.captured;
                DualEarphoneState dualEarphoneState = (DualEarphoneState) obj;
                List<String> activityNames = EarphoneDiscoveryManager.discoveryActivityNames;
                Objects.requireNonNull(earphoneDiscoveryManager);
                EarWearDetectDTO earWearDetectDTO = dualEarphoneState.value;
                if (Logger2.DEBUG_ENABLED) {
                    Logger2.logDebug("DiscoveryActionManager", "onWearDetectChangeEvent " + earWearDetectDTO);
                }
                if (earphoneDiscoveryManager.hasEarStatusFlag(earWearDetectDTO)) {
                    if (earWearDetectDTO.isConnected() && !earphoneDiscoveryManager.hasEarStatusFlag(dualEarphoneState.secondary)) {
                        Context context = earphoneDiscoveryManager.appContext.get();
                        if (context != null && earphoneDiscoveryManager.shouldUseCapsuleInsteadOfDialog(context) && AccountRepository.getInstance().isLoggedIn()) {
                            String address = earWearDetectDTO.getAddress();
                            EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(address);
                            // Connection state 2 is the only one accepted; an unknown earphone or
                            // any other state is logged at level 5 with a masked address and
                            // nothing is shown.
                            if (earphone == null || earphone.getConnectionState() != 2) {
                                Logger2.log(5, "DiscoveryActionManager", "onWearDetectChangeEvent DISCONNECTED " + Logger2.maskAddress(address));
                                return;
                            }
                            ProductConfig whitelistByKey = WhitelistRepository.getInstance().getWhitelistByKey(earphone.getProductId(), earphone.getName());
                            // Products flagged RLM or without wear-detect support never get the
                            // capsule, even when every earlier check passed.
                            if (EarphoneUtils.isRlm(whitelistByKey) || !EarphoneUtils.isWearDetectSupported(whitelistByKey)) {
                                Logger2.log(5, "DiscoveryActionManager", "onWearDetectChangeEvent RLM or NECK " + Logger2.maskAddress(address));
                                return;
                            } else {
                                // The capsule gets the earphone's own MAC address from the
                                // repository record, not the address taken from the wear event,
                                // plus its battery list.
                                earphoneDiscoveryManager.showWearDetectCapsule(context, earphone.getMacAddress(), earphone.getProductId(), earphone.getColorId(), earphone.getName(), EarCapabilityUtils.getBatteryInfoList(earphone));
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            // Logs the binding result and hands presenter and code to DispatchTask case 11, so
            // that work runs on the main thread whatever thread delivered the result.
            case 2:
                DiscoveryDialogActivity.DiscoveryPresenter discoveryPresenter = (DiscoveryDialogActivity.DiscoveryPresenter) this.captured;
                Integer resultCode = (Integer) obj;
                Objects.requireNonNull(discoveryPresenter);
                Logger2.logInfo("DiscoveryDialogActivity", "AccountBindingViewState bindOrUnbindAccount resultCode is " + resultCode);
                MelodyThreads.runOnMainThread(new DispatchTask(discoveryPresenter, resultCode, 11));
                return;
            // A null captured service stops at requireNonNull before the event value is read or
            // cast.
            case 3:
                LocalBluetoothService localBluetoothService = (LocalBluetoothService) this.captured;
                BluetoothDataEvent bluetoothDataEvent = (BluetoothDataEvent) obj;
                int serviceState = LocalBluetoothService.STATE_NONE;
                Objects.requireNonNull(localBluetoothService);
                BluetoothReceiveData bluetoothReceiveData = (BluetoothReceiveData) bluetoothDataEvent.value;
                // The event value must be BluetoothReceiveData. Its event id and data are
                // repackaged into a BluetoothReceiveDTO for receiveData, set at once (this runs on
                // the main executor), so events arriving close together each reach the observers.
                localBluetoothService.receiveData.setValue(new BluetoothReceiveDTO(bluetoothReceiveData.getEventId(), bluetoothReceiveData.getData()));
                return;
            // Stamps the given entity with the captured address string; the entity is changed in
            // place and nothing is returned.
            case 4:
                String str = (String) this.captured;
                ((HearingEnhancementEntity) obj).setAddress(str);
                return;
            // Looks up the stored entity matching the given one and removes it from the list held
            // by the LiveData. The list is edited in place; no setValue or postValue follows in
            // this step, and a missing match leaves the list untouched.
            case 5:
                HearingEnhancementEncryptDao hearingEnhancementEncryptDao = (HearingEnhancementEncryptDao) this.captured;
                HearingEnhancementEntity hearingEnhancementEntity = (HearingEnhancementEntity) obj;
                HearingEnhancementEntity findMatchEntity = HearingEnhancementEntity.findMatchEntity(hearingEnhancementEncryptDao.allEntitiesLiveData.getValue(), hearingEnhancementEntity);
                if (findMatchEntity != null) {
                    hearingEnhancementEncryptDao.allEntitiesLiveData.getValue().remove(findMatchEntity);
                    return;
                }
                return;
            // Records a firmware connect-devices event that combines the captured earphone's
            // product id, MAC address and firmware version with the connect record's times, device
            // name and address; the fourth argument is always 1.
            case 6:
                EarphoneDTO earphoneDTO = (EarphoneDTO) this.captured;
                ConnectDevice connectDevice = (ConnectDevice) obj;
                AtomicInteger atomicInteger = EarphoneRepositoryServerImpl.REQUEST_COUNTER;
                FirmwareTracker.trackFirmwareConnectDevices(earphoneDTO.getProductId(), earphoneDTO.getMacAddress(), EarCapabilityUtils.getFirmwareVersion(earphoneDTO), 1, connectDevice.getConnectTimes(), connectDevice.getDeviceName(), connectDevice.getAddress());
                return;
            // A null or empty selection is logged and dropped, so applySelectedValues never
            // receives an empty set.
            case 7:
                BaseZaldaRioFragment baseZaldaRioFragment = (BaseZaldaRioFragment) this.captured;
                StringSetValue stringSetValue = (StringSetValue) obj;
                int zaldaRioDefault = BaseZaldaRioFragment.DEFAULT_VALUE;
                Objects.requireNonNull(baseZaldaRioFragment);
                HashSet hashSet = (HashSet) stringSetValue.value;
                if (hashSet == null || hashSet.isEmpty()) {
                    Logger2.logDebug("BaseZaldaRioFragment", "choose value is empty, return;");
                    return;
                } else {
                    baseZaldaRioFragment.applySelectedValues(hashSet);
                    return;
                }
            // Removing the runnable before posting leaves at most one pending entrance-guide run,
            // and each trigger pushes it back. Triggers at 0 ms and 300 ms give a single run at
            // 800 ms.
            case 8:
                DetailMainFragment detailMainFragment = (DetailMainFragment) this.captured;
                int detailDefaultFlag = DetailMainFragment.DEFAULT_FLAG;
                Objects.requireNonNull(detailMainFragment);
                Handler handler = MelodyThreads.SerialExecutors.mainHandler;
                handler.removeCallbacks(detailMainFragment.entranceGuideRunnable);
                handler.postDelayed(detailMainFragment.entranceGuideRunnable, 500L);
                return;
            // Handles a mode-change event only when its key equals "NoiseReductionSelectItem"
            // followed by this item's string form, so events meant for other items are ignored.
            case 9:
                NoiseReductionSelectItem noiseReductionSelectItem = (NoiseReductionSelectItem) this.captured;
                NoiseModePopup.ModeChangeEvent modeChangeEvent = (NoiseModePopup.ModeChangeEvent) obj;
                BtsdkUtils.requireNonNullArg(noiseReductionSelectItem, "this$0");
                if (BtsdkUtils.areEqual("NoiseReductionSelectItem" + noiseReductionSelectItem, modeChangeEvent.key)) {
                    Fragment fragment = modeChangeEvent.fragment;
                    String modeName = modeChangeEvent.modeName;
                    // The tip summary is updated from the event's mode name before any child mode
                    // is matched, so it changes even when no child title matches.
                    noiseReductionSelectItem.updateTipSummary(noiseReductionSelectItem.jumpPreference, modeName, noiseReductionSelectItem.getPosition());
                    // Compares the event's mode name with each child mode's localized title,
                    // notifies the listener for the first match only, then stops. With no match
                    // the listener is not called, but the dismissal step below still runs.
                    for (ProductConfig.NoiseReductionMode noiseReductionMode : noiseReductionSelectItem.getMode().getChildrenMode()) {
                        if (TextUtils.equals(modeName, NoiseReductionUtils.getTitle(noiseReductionSelectItem.getContext(), Integer.valueOf(noiseReductionMode.getModeType())))) {
                            NoiseReductionChildItem.ItemClickListener itemClickListener = noiseReductionSelectItem.getListener();
                            if (itemClickListener != null) {
                                itemClickListener.onModeSelected(noiseReductionSelectItem, noiseReductionMode);
                            }
                            break;
                        }
                    }
                    // dismiss() is called only when the event's fragment sits inside a panel of this
                    // type. A null fragment skips it.
                    Fragment parentFragment = fragment != null ? fragment.getParentFragment() : null;
                    if (parentFragment instanceof com.garberex.appcompat.panel.COUIBottomSheetDialogFragment) {
                        ((com.garberex.appcompat.panel.COUIBottomSheetDialogFragment) parentFragment).dismiss();
                        return;
                    }
                    return;
                }
                return;
            // Acts only when the view has a context, the state is present, its address is
            // non-empty and equals the view's device address, and the status is non-zero.
            // NoiseReductionTask case 1 is then posted to the root view's message queue rather
            // than run inline.
            case 10:
                NoiseReductionButtonSeekBarView noiseReductionButtonSeekBarView = (NoiseReductionButtonSeekBarView) this.captured;
                SetCommandDTO seekBarCommandState = (SetCommandDTO) obj;
                if (noiseReductionButtonSeekBarView.getContext() == null || seekBarCommandState == null || TextUtils.isEmpty(seekBarCommandState.getAddress()) || !seekBarCommandState.getAddress().equals(noiseReductionButtonSeekBarView.device.getAddress()) || seekBarCommandState.getSetCommandStatus() == 0) {
                    return;
                }
                noiseReductionButtonSeekBarView.rootView.post(new NoiseReductionTask(noiseReductionButtonSeekBarView, 1));
                return;
            // Applies a finished scene download: every scene is logged, the list replaces
            // sceneList, and only then are the items refreshed, so each refresh sees the new list.
            case 11:
                ZenModeScenePresenter zenModeScenePresenter = (ZenModeScenePresenter) this.captured;
                List downloadedScenes = (List) obj;
                Objects.requireNonNull(zenModeScenePresenter);
                Logger2.logInfo("ZenModeDataCache", "zen mode initializing, download succeed");
                Iterator it = downloadedScenes.iterator();
                while (it.hasNext()) {
                    Logger2.logInfo("ZenModeDataCache", "zen mode initializing, info: " + ((SceneInfo) it.next()).toString());
                }
                zenModeScenePresenter.sceneList = downloadedScenes;
                for (ZenModeScenePresenter.SceneItem sceneItem : zenModeScenePresenter.sceneItems) {
                    sceneItem.refresh();
                }
                List<SceneInfo> sceneList = zenModeScenePresenter.sceneList;
                // Images are preloaded only when both the list and the context are present. Each
                // one goes through Glide with a circle crop at 300 by 300, and
                // DiskCacheStrategy.DATA keeps the fetched source data on disk for later loads.
                Context sceneContext = zenModeScenePresenter.contextRef.get();
                if (sceneList != null && sceneContext != null) {
                    for (SceneInfo sceneInfo : sceneList) {
                        RequestBuilder imageRequest = (RequestBuilder) ((RequestBuilder) com.bumptech.glide.Glide.with(sceneContext).load(sceneInfo.getImgUrl()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)).transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop());
                        imageRequest.preload(300, 300);
                    }
                }
                // loading is cleared before updateViews so the views are redrawn in their loaded
                // state.
                zenModeScenePresenter.loading = false;
                zenModeScenePresenter.updateViews();
                return;
            // Results for another address, or arriving after the machine's context is gone, are
            // ignored. Otherwise status 0 is passed as success, with false as the second argument.
            case 12:
                PlayToneStateMachine.EnterFindModeState enterFindModeState = (PlayToneStateMachine.EnterFindModeState) this.captured;
                SetCommandDTO enterCommandState = (SetCommandDTO) obj;
                if (enterFindModeState.outer.mContext == null || enterCommandState == null || TextUtils.isEmpty(enterCommandState.getAddress()) || !enterCommandState.getAddress().equals(enterFindModeState.outer.mAddress)) {
                    return;
                }
                int enterStatus = enterCommandState.getSetCommandStatus();
                Logger2.logDebug("PlayToneStateMachine", "EnterFindModeState setFindMode setCommandStatus = " + enterStatus);
                enterFindModeState.handleEnterFindModeResult(enterStatus == 0, false);
                return;
            // Same filtering as the enter case; only the success flag derived from status 0 is
            // passed on.
            case 13:
                PlayToneStateMachine.ExitFindModeState exitFindModeState = (PlayToneStateMachine.ExitFindModeState) this.captured;
                SetCommandDTO exitCommandState = (SetCommandDTO) obj;
                if (exitFindModeState.outer.mContext == null || exitCommandState == null || TextUtils.isEmpty(exitCommandState.getAddress()) || !exitCommandState.getAddress().equals(exitFindModeState.outer.mAddress)) {
                    return;
                }
                int exitStatus = exitCommandState.getSetCommandStatus();
                Logger2.logDebug("PlayToneStateMachine", "ExitFindModeState setFindMode setCommandStatus = " + exitStatus);
                exitFindModeState.handleExitFindModeResult(exitStatus == 0);
                return;
            // Status 0 only logs success. Any other status is logged at level 6 and then decides
            // the tip: 15 shows a bottom warning dialog, 16 produces the new-ear notice formatted
            // with "20", and any other status gives a null tip.
            case 14:
                TelraLorFragmentRef telraLorFragmentRef = (TelraLorFragmentRef) this.captured;
                SetCommandDTO fitCommandState = (SetCommandDTO) obj;
                Objects.requireNonNull(telraLorFragmentRef);
                if (fitCommandState.getSetCommandStatus() == 0) {
                    Logger2.logDebug("TelraLorFragment", "doTelraLor.onChanged send success...");
                    return;
                }
                Logger2.log(6, "TelraLorFragment", "doTelraLor.onChanged send, setCommandState:" + Logger2.describeCommand(fitCommandState));
                String tipText = null;
                if (fitCommandState.getSetCommandStatus() == 15) {
                    // Without an available context the dialog cannot be built, so this path
                    // returns early and skips both the refresh and the timer cancel below.
                    if (telraLorFragmentRef.fragment.isContextAvailable()) {
                        com.garberex.appcompat.dialog.app.AlertDialogBuilder dialogBuilder = new com.garberex.appcompat.dialog.app.AlertDialogBuilder(telraLorFragmentRef.fragment.requireContext(), R.style.COUIAlertDialog_BottomWarning);
                        dialogBuilder.setWarningStyle();
                        dialogBuilder.setTitle(R.string.melody_ui_voice_enhancing_multi_device_interrupt_tips);
                        dialogBuilder.setPositiveButton(R.string.melody_ui_got_it, null);
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.show();
                    } else {
                        Logger2.log(6, "TelraLorFragment", "doTelraLor show failed. context is null");
                        return;
                    }
                } else if (fitCommandState.getSetCommandStatus() == 16) {
                    tipText = telraLorFragmentRef.fragment.getString(R.string.melody_ui_notify_new_ear, "20");
                }
                // tipText is reassigned above and so cannot be captured by the lambda; this copy
                // is effectively final. Refresh and timer cancel then run for status 15 with a
                // shown dialog, for status 16, and for any other non-zero status.
                String refreshTip = tipText;
                MelodyThreads.runOnMainThread(() -> telraLorFragmentRef.fragment.refreshForAddress(refreshTip));
                telraLorFragmentRef.fragment.fitTimer.cancel();
                return;
            // Reads the guide JSON from the file and builds a variable map from it. Placeholders
            // in each page's title and intro are resolved, and each link goes through
            // CaseDispatcher case 11; null or empty link lists are left as they are.
            case 15:
                GuideViewModel guideViewModel = (GuideViewModel) this.captured;
                File file = (File) obj;
                Objects.requireNonNull(guideViewModel);
                GuidePageSet guidePageSet = FileJsonReader.readJson(file, GuidePageSet.class);
                Map<String, String> buildVariableMap = FileJsonReader.buildVariableMap(guidePageSet);
                for (GuidePage page : guidePageSet.getPages()) {
                    page.setTitle(FileJsonReader.resolveText(page.getTitle(), buildVariableMap));
                    page.setIntro(FileJsonReader.resolveText(page.getIntro(), buildVariableMap));
                    List<String> links = page.getLinks();
                    if (links != null && !links.isEmpty()) {
                        page.setLinks((List) links.stream().map(new CaseDispatcher(buildVariableMap, 11)).collect(Collectors.toList()));
                    }
                }
                // postValue is used, which may be called from any thread and hands the value to
                // observers on the main thread.
                guideViewModel.pagesData.postValue(guidePageSet);
                return;
            // Both the receiver and the command state are checked for null up front. On success,
            // ear scan mode 1 is set for the view model's address; any other status is only logged
            // at level 6.
            case 16:
                ControlConstants controlConstants = (ControlConstants) this.captured;
                SetCommandDTO stopScanCommandState = (SetCommandDTO) obj;
                int scanDefaultMode = ControlConstants.DEFAULT_MODE;
                BtsdkUtils.requireNonNullArg(controlConstants, "this$0");
                BtsdkUtils.requireNonNullArg(stopScanCommandState, "setCommandState");
                if (stopScanCommandState.getSetCommandStatus() == 0) {
                    Logger2.logDebug("EarScanFragmentV2", "stopEarScan success，startHearingEnhancementDetection");
                    HearingEnhancementViewModel hearingEnhancementViewModel = controlConstants.viewModel;
                    // throwUninitialized is expected to throw; the following throw null makes this
                    // branch end in a throw either way, so a null view model never reaches
                    // setEarScanMode.
                    if (hearingEnhancementViewModel == null) {
                        BtsdkUtils.throwUninitialized("mViewModel");
                        throw null;
                    }
                    CompletableFuture<SetCommandDTO> earScanMode = hearingEnhancementViewModel.setEarScanMode(hearingEnhancementViewModel.address, 1);
                    if (earScanMode != null) {
                        EarScanStopCallback earScanStopCallback = new EarScanStopCallback(controlConstants);
                        // The mode result goes to EarScanStopCallback through ActionConsumer case
                        // 11 on the main executor. A failure in that stage goes to CaseDispatcher
                        // case 12, and a null future or stage ends the chain quietly.
                        CompletableFuture<Void> thenAcceptAsync = earScanMode.thenAcceptAsync((Consumer<? super SetCommandDTO>) new ActionConsumer(earScanStopCallback, 11), MelodyThreads.SerialExecutors.mainExecutor);
                        if (thenAcceptAsync != null) {
                            thenAcceptAsync.exceptionally((Function) new CaseDispatcher(controlConstants, 12));
                            return;
                        }
                        return;
                    }
                    return;
                }
                Logger2.log(6, "EarScanFragmentV2", "stopEarScan send, setCommandState:" + Logger2.describeCommand(stopScanCommandState));
                return;
            // Passes the value on to the captured callback; a null callback makes this case do
            // nothing.
            case 17:
                ValueCallback valueCallback = (ValueCallback) this.captured;
                Integer value = (Integer) obj;
                int[] lowBandIds = BriroMexUtils.lowBandIds;
                if (valueCallback != null) {
                    valueCallback.accept(value);
                    return;
                }
                return;
            // Sends a hearing-enhancement usage event. It needs a known earphone for the view
            // model's address, a non-empty product_id intent extra, and an extra and address pair
            // that TrackUtils accepts.
            case 18:
                HearingEnhancementActivity hearingEnhancementActivity = (HearingEnhancementActivity) this.captured;
                List hearingRecords = (List) obj;
                String activityAddress = hearingEnhancementActivity.viewModel.address;
                EarphoneDTO hearingEarphone = EarphoneRepository.getInstance().getEarphoneByAddress(activityAddress);
                if (hearingEarphone != null) {
                    String stringExtra = IntentUtils.getStringExtra(hearingEnhancementActivity.getIntent(), "product_id");
                    String trackAddress = hearingEnhancementActivity.viewModel.address;
                    String earVersion = EarCapabilityUtils.getFirmwareVersion(hearingEarphone);
                    int briroMexUsageStatus = hearingEarphone.getBriroMexUsageStatus();
                    // The record count is the list size, or 0 for a null list; three records give
                    // a count of 3.
                    int size = hearingRecords != null ? hearingRecords.size() : 0;
                    if (TextUtils.isEmpty(stringExtra) || !TrackUtils.isValidEarphoneAddress(stringExtra, trackAddress)) {
                        Logger2.log(5, "AppTrackHelper", "trackFunBriroMex, someone is null, earbudsId: " + stringExtra);
                        return;
                    }
                    // The status and count event is paired with the track event and run by
                    // DispatchTask case 25 on the common ForkJoinPool, so the main thread does not
                    // wait on tracking.
                    ForkJoinPool.commonPool().execute(new DispatchTask(new StatusCountEvent(briroMexUsageStatus, size, stringExtra, trackAddress, earVersion), new TrackEvent("melody_fun_hearing_enhance", "10610001", null, 4), 25));
                    return;
                }
                return;
            // Nothing happens once the activity is gone. Otherwise status 0 marks the address
            // active and posts HearingTaskRunnable case 1 after 150 ms, and any other status is
            // only logged at level 5.
            case 19:
                HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment = (HearingEnhancementDetectCompleteFragment) this.captured;
                SetCommandDTO processCommandState = (SetCommandDTO) obj;
                float[] frequencies = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                if (hearingEnhancementDetectCompleteFragment.isActivityAlive()) {
                    if (processCommandState.getSetCommandStatus() == 0) {
                        Logger2.logDebug("HearingEnhancementDetectCompleteFragment", "sendProcessHearingDetectionData send success...");
                        String completeAddress = hearingEnhancementDetectCompleteFragment.viewModel.address;
                        BriroMexRepository.getInstance().setBriroMexActive(completeAddress, true);
                        MelodyThreads.SerialExecutors.mainHandler.postDelayed(new HearingTaskRunnable(hearingEnhancementDetectCompleteFragment, 1), 150L);
                        return;
                    }
                    Logger2.log(5, "HearingEnhancementDetectCompleteFragment", "sendProcessHearingDetectionData send, setCommandState:" + Logger2.describeCommand(processCommandState));
                    return;
                }
                return;
            // Every id outside 0 to 19 runs this ear-scan result handling. clickable is set back
            // to true on both the success and the failure path.
            default:
                BriroMexPrepareDetectFragment briroMexPrepareDetectFragment = (BriroMexPrepareDetectFragment) this.captured;
                SetCommandDTO earScanCommandState = (SetCommandDTO) obj;
                Objects.requireNonNull(briroMexPrepareDetectFragment);
                if (earScanCommandState.getSetCommandStatus() == 0) {
                    Logger2.logDebug("HearingEnhancementPrepareDetectFragment", "earScanCallback send success..., mDetectionId = " + briroMexPrepareDetectFragment.mDetectionId);
                    briroMexPrepareDetectFragment.clickable = true;
                    // On success the follow-up runs as ActionRunnable case 22 on the main thread.
                    // On failure the raw status code is passed to showInterruptTip instead.
                    MelodyThreads.runOnMainThread(new ActionRunnable(briroMexPrepareDetectFragment, 22));
                    return;
                }
                Logger2.log(6, "HearingEnhancementPrepareDetectFragment", "earScanCallback send fail, setCommandState:" + Logger2.describeCommand(earScanCommandState));
                briroMexPrepareDetectFragment.clickable = true;
                briroMexPrepareDetectFragment.showInterruptTip(earScanCommandState.getSetCommandStatus());
                return;
        }
    }
}
