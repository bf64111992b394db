/*
 * Handles a click on one scene row in one of two ways, chosen by the action type given at
 * construction. Type 0 starts a download of the scene's resource. The adapter's downloadPercents
 * map marks the download as in flight, so that later clicks on the same resource are ignored. The
 * result comes back on the main serial executor to a DownloadCompleteCallback, which removes the
 * entry again. Every other type makes the scene the active model on the adapter's device.
 */
package app.zen.scene;

import android.content.Context;
import android.view.View;

import com.oplus.melody.model.repository.zenmode.ZenModeRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeState;

import app.helper.OperatorClickGuard;
import app.livedata.MelodyThreads;
import scene.SceneInfo;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import util.Logger2;

public final class DownloadClickListener implements View.OnClickListener {
    public final int actionType;
    public final ZenModeSceneFragmentV2.SceneAdapter sceneFragment;
    public final SceneItem sceneItem;

    public DownloadClickListener(ZenModeSceneFragmentV2.SceneAdapter sceneFragment, SceneItem sceneItem, int actionType) {
        this.actionType = actionType;
        this.sceneFragment = sceneFragment;
        this.sceneItem = sceneItem;
    }

    @Override
    public final void onClick(View view) {
        // 0 means download; every other value takes the activate branch.
        switch (this.actionType) {
            case 0:
                ZenModeSceneFragmentV2.SceneAdapter sceneAdapter = this.sceneFragment;
                SceneItem sceneItem = this.sceneItem;
                Objects.requireNonNull(sceneAdapter);
                // The fast double click filter is keyed by view id, so two quick taps on the same
                // button start only one request.
                if (!OperatorClickGuard.isFastDoubleClickAt(view.getId())) {
                    String resId = sceneItem.getData().getResId();
                    // A key that is present means a download for this resource is already running,
                    // whatever its percentage, even 0.
                    if (sceneAdapter.downloadPercents.containsKey(resId)) {
                        Logger2.log(5, "ZenModeSceneFragmentV2", "onDownloadClick IGNORE " + resId + " progress=" + sceneAdapter.downloadPercents.get(resId));
                        return;
                    } else {
                        Logger2.debug("ZenModeSceneFragmentV2", "onDownloadClick START " + resId);
                        // The 0 entry is stored before the request is made, so the row shows
                        // progress at once and a second click is already ignored.
                        sceneAdapter.downloadPercents.put(resId, 0);
                        sceneAdapter.updateData();
                        // The weak reference lets the download outlive the screen without holding
                        // its Context alive.
                        WeakReference<Context> contextRef = new WeakReference<>(view.getContext());
                        CompletableFuture<SceneInfo> future = ZenModeRepository.getInstance().requestDownload(sceneItem.getData(), new SceneDownloadCallback(sceneAdapter, contextRef, resId));
                        BiConsumer<SceneInfo, Throwable> completionHandler = new DownloadCompleteCallback(sceneAdapter, resId, contextRef);
                        // The completion handler runs on the main executor because it updates the
                        // adapter and may show a toast.
                        future.whenCompleteAsync(completionHandler, MelodyThreads.SerialExecutors.mainExecutor);
                    }
                }
                break;
            default:
                ZenModeSceneFragmentV2.SceneAdapter sceneAdapter1 = this.sceneFragment;
                SceneItem sceneItem1 = this.sceneItem;
                Objects.requireNonNull(sceneAdapter1);
                Logger2.debug("ZenModeSceneFragmentV2", "onActiveClick " + sceneItem1.getData().getResId());
                ZenModeState zenModeState = sceneAdapter1.zenModeDownloader;
                // States 0 to 3 inclusive count as a running downloader: a state of 2 takes
                // updateModelFile, while a null downloader or a state of 4 takes updateModel.
                boolean z10 = zenModeState != null && zenModeState.getState() >= 0 && zenModeState.getState() <= 3;
                if (z10) {
                    ZenModeRepository.getInstance().updateModelFile(sceneAdapter1.deviceMac, sceneItem1.getData(), "ZenModeSceneFragmentV2");
                } else {
                    ZenModeRepository.getInstance().updateModel(sceneAdapter1.deviceMac, sceneItem1.getData());
                }
                break;
        }
    }
}
