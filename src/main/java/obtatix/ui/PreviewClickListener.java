/*
 * Click handler for the detail fragment held in owner. Mode 0 toggles the tone preview: a tap
 * while a download is unfinished or the player is playing stops it. Otherwise, when the dress data
 * has a theme id, preview URL and SHA-256 and no download is pending, it shows the loading state
 * and gets the tone file from the view model's cache or a download. It stores the future in
 * mTonePreviewFuture and finishes through TonePreviewCallback on MelodyThreads' main executor. Any
 * other mode sets the apply state to 2 and applies the view model's current dress.
 */
package obtatix.ui;

import android.view.View;

import app.functional.wrappers.ConsumerWrapper;
import app.livedata.MelodyThreads;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import renmezo.filter.LambdaBiConsumer;

import util.AudioPlayer;
import util.Logger2;

public final class PreviewClickListener implements View.OnClickListener {
    public final int mode;
    public final NcConstants owner;

    public PreviewClickListener(NcConstants obtaTixDetailFragment, int mode) {
        this.mode = mode;
        this.owner = obtaTixDetailFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                NcConstants obtaTixDetailFragment = this.owner;
                int ignored = NcConstants.DEFAULT_STATE;
                BtsdkUtils.checkParameterNotNull(obtaTixDetailFragment, "this$0");
                CompletableFuture<File> completableFuture = obtaTixDetailFragment.mTonePreviewFuture;
                // A future that exists but is not done means a download is still running; a null
                // or finished future does not count as loading.
                boolean isLoading = completableFuture != null && !completableFuture.isDone();
                AudioPlayer tonePlayer = obtaTixDetailFragment.mTonePlayer;
                // 正在加载或播放时再次点击则停止预览
                if (isLoading || (tonePlayer != null && tonePlayer.isPlaying())) {
                    obtaTixDetailFragment.stopTonePreview();
                    return;
                }
                ObtaTixDTO.ObtaTixData obtaTixData = obtaTixDetailFragment.mDressData;
                // Missing dress data, theme id, URL or hash ends the click silently, with no
                // loading state shown.
                if (obtaTixData != null) {
                    Logger2.d("ObtaTixDetailFragment", "startTonePreview " + obtaTixData.logMessage(), null);
                    String themeId = obtaTixData.getThemeId();
                    if (themeId != null) {
                        String tonePreviewUrl = obtaTixData.getTonePreviewUrl();
                        if (tonePreviewUrl != null) {
                            String tonePreviewSHA256 = obtaTixData.getTonePreviewSHA256();
                            if (tonePreviewSHA256 != null) {
                                CompletableFuture<File> completableFuture2 = obtaTixDetailFragment.mTonePreviewFuture;
                                // This repeats the pending-download check, so a second download is
                                // not started while a future is still unfinished.
                                if (completableFuture2 == null || completableFuture2.isDone()) {
                                    MelodyThreads.runOnMainThread(obtaTixDetailFragment::showTonePreviewLoading);
                                    ObtaTixViewModel obtaTixViewModel = obtaTixDetailFragment.mViewModel;
                                    if (obtaTixViewModel == null) {
                                        BtsdkUtils.throwUninitialized("mViewModel");
                                        throw null;
                                    }
                                    // The cache is keyed by theme id; a cached file gives an
                                    // already completed future, so no download happens.
                                    File file = obtaTixViewModel.mToneFileCache.get(themeId);
                                    CompletableFuture future;
                                    if (file != null) {
                                        future = CompletableFuture.completedFuture(file);
                                        BtsdkUtils.checkExpressionNotNull(future, "completedFuture(...)");
                                    } else {
                                        // whenComplete returns a new stage that completes only
                                        // after the PreviewToneSaveCallback, built from the view
                                        // model and theme id, has run, and it carries the
                                        // download's own result or failure.
                                        future = ObtaTixRepository.getInstance().downloadTonePreview(obtaTixViewModel.mContext, tonePreviewUrl, tonePreviewSHA256, themeId).whenComplete(new ConsumerWrapper(new PreviewToneSaveCallback(obtaTixViewModel, themeId), 3));
                                        BtsdkUtils.checkExpressionNotNull(future, "whenComplete(...)");
                                    }
                                    // The future is stored before the completion callback is
                                    // attached, so a tap during the download sees it as unfinished
                                    // and stops the preview instead.
                                    obtaTixDetailFragment.mTonePreviewFuture = future;
                                    // TonePreviewCallback receives the file or the failure and
                                    // runs on SerialExecutors.mainExecutor rather than on the
                                    // thread that completed the future.
                                    future.whenCompleteAsync(new LambdaBiConsumer(new TonePreviewCallback(themeId, obtaTixDetailFragment), 5), MelodyThreads.SerialExecutors.mainExecutor);
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                NcConstants obtaTixDetailFragment2 = this.owner;
                int ignoredState = NcConstants.DEFAULT_STATE;
                BtsdkUtils.checkParameterNotNull(obtaTixDetailFragment2, "this$0");
                ObtaTixViewModel obtaTixViewModel2 = obtaTixDetailFragment2.mViewModel;
                if (obtaTixViewModel2 != null) {
                    obtaTixViewModel2.updateApplyState(2);
                    ObtaTixViewModel obtaTixViewModel3 = obtaTixDetailFragment2.mViewModel;
                    if (obtaTixViewModel3 == null) {
                        BtsdkUtils.throwUninitialized("mViewModel");
                        throw null;
                    }
                    // The dress comes from the view model's LiveData, not from the fragment's
                    // mDressData; if it holds no value yet, only the apply state changes.
                    ObtaTixDTO.ObtaTixData dressData = obtaTixViewModel3.mDressData.getValue();
                    if (dressData != null) {
                        obtaTixViewModel3.applyDress(dressData);
                        return;
                    }
                    return;
                }
                BtsdkUtils.throwUninitialized("mViewModel");
                throw null;
        }
    }
}
