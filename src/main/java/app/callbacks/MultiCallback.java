/*
 * Bundles several callback interfaces into one class whose behaviour is picked by the integer tag
 * and the object held in target, both fixed at construction. Each callback method casts target to
 * the type it expects and hands the work to it: apply maps LiveData or lookup values, accept
 * restarts voice-wave animations, onActivityResult validates a picked media file and starts
 * loading it, and the click, completion and result methods delegate to static handlers of item
 * classes. Where a method switches on tag, the tag must match the target's class or the cast
 * throws ClassCastException. accept, onActivityResult and onComplete ignore the tag.
 */
package app.callbacks;

import btsdk.util.BtsdkUtils;
import app.devicestate.DeviceStateMonitor;
import app.briromex.ValueCallback;
import app.livedata.MelodyThreads;
import app.listener.ZaldaRioVO;
import app.ui.firmware.AnimationUpdateListener;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.BoxCoverActionDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.zenmode.DressFileSupplier;
import com.oplus.melody.ui.component.detail.autoswitchlink.AutoSwitchLinkItemUi;
import com.oplus.melody.ui.component.detail.diagnostic.DiagnosticItem;
import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity;
import com.oplus.melody.ui.component.detail.fitdetection.FitDetectionItem;
import com.oplus.melody.ui.component.detail.gamemode.GameSetItem;
import com.oplus.melody.ui.component.detail.highaudio.HighAudioItem;
import com.oplus.melody.ui.component.detail.multiconnection.MultiDevicesConnectItem;
import com.oplus.melody.ui.component.detail.spatialaudio.SpatialAudioItem;
import com.oplus.melody.ui.component.detail.tonequality.HiQualityAudioItem;
import com.oplus.melody.ui.component.hearingenhance.widget.VoiceWaveView;

import span.ApplierHost;
import diagnosis.BeanCopier;
import dress.DressFileCallback;
import dress.DressViewModel;
import dress.MimeUtils;
import renmezo.filter.LambdaBiConsumer;
import renmezo.filter.RenmeZoFilterHelper;
import ui.dialog.StatementDialogHelper;
import util.Logger2;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicInteger;

public final class MultiCallback implements ApplierHost.Applier, androidx.arch.core.util.Function, RenmeZoFilterHelper.ResultCallback, RenmeZoFilterHelper.CompletionCallback, androidx.activity.result.ActivityResultCallback, ValueCallback {

    // Selects which callback this instance stands for
    public final int tag;

    /**
     * Object the callbacks act on; its runtime type must be whatever the invoked method casts it
     * to.
     */
    public final Object target;

    public MultiCallback(final Object target, final int tag) {
        this.tag = tag;
        this.target = target;
    }

    @Override
    public final Object apply(Object data) {
        Object target = this.target;
        int type = tag;

        switch (type) {
            default : {
                // Builds the next ZaldaRioVO for the mediator: it starts from what
                // BeanCopier.copyOf returns for the current value, then overlays only the fields
                // the incoming EarphoneDTO actually carries. A null DTO yields null.
                LiveData controller = (MediatorLiveData) target;
                EarphoneDTO dto = (EarphoneDTO) data;
                ZaldaRioVO result = null;
                if (dto != null) {
                    ZaldaRioVO vo = BeanCopier.copyOf((ZaldaRioVO) controller.getValue(), ZaldaRioVO.class);
                    result = vo;
                    // Null or empty lists leave the previous key functions and version list in
                    // place, so a partial update does not wipe them.
                    if ((dto.getKeyFunctionInfoList() != null) && !dto.getKeyFunctionInfoList().isEmpty()) {
                        vo.setKeyFunctions(dto.getKeyFunctionInfoList());
                    }
                    if ((dto.getDeviceVersionList() != null) && !dto.getDeviceVersionList().isEmpty()) {
                        vo.setDeviceVersionList(dto.getDeviceVersionList());
                    }
                    if (dto.getSwitchNoiseReductionInfo() != null) {
                        vo.setNoiseReductionInfoVO(dto.getSwitchNoiseReductionInfo());
                    }
                    // A negative index counts as absent; for example -1 keeps the old mode index
                    // while 0 replaces it.
                    if (dto.getNoiseReductionModeIndex() >= 0) {
                        vo.setNoiseReductionModeIndex(dto.getNoiseReductionModeIndex());
                    }
                    // Connection state is written unconditionally, unlike the other fields.
                    vo.setConnectState(dto.getConnectionState());
                }
                return result;
            }

            case 2 : {
                EarphoneRepositoryServerImpl controller = (EarphoneRepositoryServerImpl) target;
                BoxCoverActionDTO dto = (BoxCoverActionDTO) data;
                AtomicInteger mPendingRefreshProperty = EarphoneRepositoryServerImpl.REQUEST_COUNTER;
                Objects.requireNonNull(controller);
                // A null action still triggers a lookup, with a null address passed to
                // getEarphoneDTO.
                String macAddress = dto == null ? null : dto.getMacAddress();
                return controller.getEarphoneDTO(macAddress);
            }

            case 3 : {
                DeviceStateMonitor controller = (DeviceStateMonitor) target;
                DeviceStateMonitor.State state = (DeviceStateMonitor.State) data;
                BtsdkUtils.requireNonNullArg(controller, "this$0");
                BtsdkUtils.checkNotNull(state);
                // Returns a Boolean: true for every state except USER_PRESENT.
                return state != DeviceStateMonitor.State.USER_PRESENT;
            }
        }
    }

    @Override
    public final void accept(final Object data) {
        VoiceWaveView voiceWaveView = (VoiceWaveView) this.target;
        for (int i = 0; i < voiceWaveView.waves.size(); ++i) {
            VoiceWaveView.Wave colorfulBlob = voiceWaveView.waves.get(i);
            if (colorfulBlob != null) {
                SparseArray<VoiceWaveView.WavePoint> array = colorfulBlob.points;
                if (array != null) {
                    AnimatorSet animatorSet = new AnimatorSet();
                    ValueAnimator[] animators = new ValueAnimator[array.size()];

                    for (int idx2 = 0; idx2 < array.size(); ++idx2) {
                        VoiceWaveView.WavePoint frame = array.valueAt(idx2);
                        // The update listener is keyed by the wave's position field, while
                        // waveAnimators is keyed by the loop index i; the two need not be equal.
                        int blobId = colorfulBlob.position;
                        ValueAnimator animator = ValueAnimator.ofFloat(frame.amplitude, frame.endValue);
                        animator.setInterpolator(voiceWaveView.interpolator);
                        animator.setRepeatCount(0);
                        animator.setStartDelay(frame.startDelay);
                        animator.setDuration(frame.duration);
                        animator.addUpdateListener(new AnimationUpdateListener(voiceWaveView, animator, blobId, 1));
                        animators[idx2] = animator;
                    }

                    // playSequentially starts each point's animator after the previous one ends,
                    // so a wave with two points of 200 and 300 ms and no delays runs for 500 ms.
                    animatorSet.playSequentially(animators);
                    animatorSet.addListener(voiceWaveView.animatorListener);
                    animatorSet.start();

                    // Replace any animator still running for this blob
                    SparseArray<Animator> animList = voiceWaveView.waveAnimators;
                    if (animList != null) {
                        // The new set is already started when the old set for the same index is
                        // cancelled, and the old set loses its listeners so it reports no further
                        // events.
                        Animator curAnim = animList.get(i);
                        if (curAnim != null) {
                            curAnim.cancel();
                            curAnim.removeAllListeners();
                        }
                    }
                    voiceWaveView.waveAnimators.put(i, animatorSet);
                }
            }
        }

        // Stops the single waveAnimator after the per-wave sets have been started, and drops its
        // listeners as well.
        ValueAnimator volAmpAnimator = voiceWaveView.waveAnimator;
        if (volAmpAnimator != null) {
            volAmpAnimator.cancel();
            voiceWaveView.waveAnimator.removeAllListeners();
        }
    }

    @Override
    public final void onActivityResult(final Object data) {
        CustomDressActivity activity = (CustomDressActivity) this.target;
        ActivityResult result = (ActivityResult)data;
        BtsdkUtils.requireNonNullArg(activity, "this$0");

        if (result.getResultCode() == -1) {
            Intent resultIntent = result.getData();

            if (resultIntent != null) {
                Uri uri = resultIntent.getData();
                if (uri != null) {
                    ContentResolver contentResolver = activity.getContentResolver();
                    if (contentResolver != null) {
                        String resultedType = contentResolver.getType(uri);
                        if (resultedType != null) {
                            Logger2.debug("CustomDressActivity", "mAlbumLauncher type:" + resultedType + " uri:" + uri);
                            // A type is accepted only if MimeUtils.mimeToExtension has an entry
                            // for it; unknown types get a toast and nothing else changes.
                            boolean resolved = MimeUtils.mimeToExtension.get(resultedType) != null;

                            if (!resolved) {
                                Logger2.debug("CustomDressActivity", "mAlbumLauncher no support type:" + resultedType);
                                BtsdkUtils.showToastText(activity, activity.getString(R.string.melody_ui_pick_file_format_no_support_hint));
                            } else {
                                // The byte size comes from the file descriptor's stat size. Any
                                // exception inside this block is only logged, and execution
                                // continues to the layout changes and the load below with no size
                                // check applied.
                                try {
                                    ContentResolver resolver = activity.getContentResolver();
                                    ParcelFileDescriptor descriptor = null;

                                    if (resolver != null) {
                                        descriptor = resolver.openFileDescriptor(uri, "r");
                                    }

                                    Long size = null;

                                    if (descriptor != null) {
                                        size = descriptor.getStatSize();
                                    }

                                    if (BtsdkUtils.areEqual("video", MimeUtils.getMediaType(resultedType))) {
                                        // The limit is 100 * 1024 * 1024 = 104,857,600 bytes; a
                                        // 150 MiB video (157,286,400 bytes), or one whose size
                                        // could not be read, is rejected with a toast and the
                                        // method returns before anything else changes.
                                        if ((size == null) || (size > 100 * 1024 * 1024)) {
                                            BtsdkUtils.showToastText(activity, activity.getString(R.string.melody_ui_pick_file_size_too_big_hint));
                                            return;
                                        } else {
                                            ImageView view = activity.mResLoadingView;
                                            if (view == null) {
                                                BtsdkUtils.throwUninitialized("mResLoadingView");
                                                throw null;
                                            }

                                            // Visibility 0 is View.VISIBLE: the loading indicator
                                            // appears only for videos that pass the size check.
                                            view.setVisibility(0);
                                        }
                                    }

                                    // GIFs get the same 100 MiB limit and the same rejection for
                                    // an unknown size; other images have no size limit here.
                                    if (BtsdkUtils.areEqual(resultedType, "image/gif") && ((size == null) || (size > 100 * 1024 * 1024))) {
                                        BtsdkUtils.showToastText(activity, activity.getString(R.string.melody_ui_pick_file_size_too_big_hint));
                                        return;
                                    }
                                } catch (Exception e) {
                                    Logger2.log(6, "CustomDressActivity", "mAlbumLauncher, error: ", e);
                                }
                                // Each required view field is checked before use; a null one
                                // raises through BtsdkUtils.throwUninitialized with the field's
                                // name.
                                View pickResLayout = activity.mPickResLayout;

                                if (pickResLayout == null) {
                                    BtsdkUtils.throwUninitialized("mPickResLayout");
                                    throw null;
                                }

                                // Visibility 8 is View.GONE, hiding the picker and limit layouts
                                // once a file is accepted.
                                pickResLayout.setVisibility(8);
                                View limitLayout = activity.mLimitLayout;

                                if (limitLayout == null) {
                                    BtsdkUtils.throwUninitialized("mLimitLayout");
                                    throw null;
                                }

                                limitLayout.setVisibility(8);
                                // For static images only (image media type, not GIF), the three
                                // battery labels become View.INVISIBLE (4), which keeps their
                                // space in the layout.
                                if (BtsdkUtils.areEqual(MimeUtils.getMediaType(resultedType), "image") && !BtsdkUtils.areEqual(resultedType, "image/gif")) {
                                    TextView leftBudsBatteryValueTv = activity.mLeftBudsBatteryValueTv;

                                    if (leftBudsBatteryValueTv == null) {
                                        BtsdkUtils.throwUninitialized("mLeftBudsBatteryValueTv");
                                        throw null;
                                    }

                                    leftBudsBatteryValueTv.setVisibility(4);
                                    TextView rightBudsBatteryValueTv = activity.mRightBudsBatteryValueTv;

                                    if (rightBudsBatteryValueTv == null) {
                                        BtsdkUtils.throwUninitialized("mRightBudsBatteryValueTv");
                                        throw null;
                                    }

                                    rightBudsBatteryValueTv.setVisibility(4);
                                    TextView boxBatteryValueTv = activity.mBoxBatteryValueTv;

                                    if (boxBatteryValueTv == null) {
                                        BtsdkUtils.throwUninitialized("mBoxBatteryValueTv");
                                        throw null;
                                    }

                                    boxBatteryValueTv.setVisibility(4);
                                }
                                // mSelectedType is set before the load starts, so it already holds
                                // the new type when the completion callback runs.
                                activity.mSelectedType = resultedType;
                                DressViewModel viewModel = activity.mViewModel;

                                if (viewModel == null) {
                                    BtsdkUtils.throwUninitialized("mViewModel");
                                    throw null;
                                }

                                // The file is prepared off the main thread on the common
                                // ForkJoinPool; whenCompleteAsync then hands the result or the
                                // failure to DressFileCallback on the main executor, so the UI
                                // updates run there.
                                CompletableFuture future = CompletableFuture.supplyAsync(new DressFileSupplier(viewModel, resultedType, uri, 1), ForkJoinPool.commonPool());
                                BtsdkUtils.checkNotNull(future, "supplyAsync(...)");

                                DressFileCallback callback = new DressFileCallback(activity, resultedType);
                                future.whenCompleteAsync(new LambdaBiConsumer(callback, 11), MelodyThreads.SerialExecutors.mainExecutor);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onComplete() {
        // Delegates to StatementDialogHelper.handleComplete; target must be a
        // StatementDialogHelper whatever the tag.
        StatementDialogHelper.handleComplete((StatementDialogHelper) this.target);
    }

    /** As a link's click action (ApplierHost.Applier) it runs the completion. */
    @Override
    public void apply() {
        onComplete();
    }

    /**
     * Not an interface override; it dispatches on tag to the matching item's static onItemClick.
     * Tags 7 and 9 to 12 each map to one item class, and any other tag, for example 8, goes to
     * SpatialAudioItem.
     */
    public void onClick() {
        switch (tag) {
            case 7 : {
                DiagnosticItem.onItemClick((DiagnosticItem) this.target);
                break;
            }

            default : {
                SpatialAudioItem.onItemClick((SpatialAudioItem) this.target);
                break;
            }

            case 9 : {
                FitDetectionItem.onItemClick((FitDetectionItem) this.target);
                break;
            }

            case 10 : {
                GameSetItem.onItemClick((GameSetItem) this.target);
                break;
            }

            case 11 : {
                HighAudioItem.onItemClick((HighAudioItem) this.target);
                break;
            }

            case 12 : {
                MultiDevicesConnectItem.onItemClick((MultiDevicesConnectItem) this.target);
                break;
            }
        }
    }

    @Override
    public void onResult(final boolean isSupported) {
        switch (this.tag) {
            default : {
                HiQualityAudioItem.handleResult((HiQualityAudioItem) this.target, isSupported);
                break;
            }

            case 6 : {
                AutoSwitchLinkItemUi.handleResult((AutoSwitchLinkItemUi) this.target, isSupported);
                break;
            }
        }
    }
}
