/*
 * Finishes a scene download started from a row click. It logs success or failure, then looks for a
 * live Activity behind the Context taken at click time. Only when it finds one does it show a
 * no-network toast on error, drop the resource from downloadPercents and refresh the adapter. The
 * class implements the raw BiConsumer, so accept casts its two arguments to SceneInfo and
 * Throwable.
 */
package app.zen.scene;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import btsdk.util.BtsdkUtils;

import com.coloros.oppopods.R;

import scene.SceneInfo;
import app.ui.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.function.BiConsumer;

import util.Logger2;

public final class DownloadCompleteCallback implements BiConsumer {
    public final ZenModeSceneFragmentV2.SceneAdapter sceneFragment;
    public final String resId;
    public final WeakReference contextRef;

    public DownloadCompleteCallback(ZenModeSceneFragmentV2.SceneAdapter sceneFragment, String resId, WeakReference contextRef) {
        this.sceneFragment = sceneFragment;
        this.resId = resId;
        this.contextRef = contextRef;
    }

    @Override
    public final void accept(Object sceneInfoObj, Object throwableObj) {
        ZenModeSceneFragmentV2.SceneAdapter sceneAdapter = this.sceneFragment;
        String str = this.resId;
        WeakReference<Context> contextRef = this.contextRef;
        SceneInfo sceneInfo = (SceneInfo) sceneInfoObj;
        Throwable th2 = (Throwable) throwableObj;
        Objects.requireNonNull(sceneAdapter);
        // Success needs both no error and a non-null result, so a null result without an error is
        // logged on the error path with a null throwable.
        if (th2 == null && sceneInfo != null) {
            PreferenceUtils.logConcat("onDownloadClick END ", str, "ZenModeSceneFragmentV2");
        } else {
            Logger2.log(6, "ZenModeSceneFragmentV2", "onDownloadClick END " + str, th2);
        }
        // findActivity
        Context context = contextRef.get();
        Context originalContext = context;
        Activity activity = null;
        // Unwraps the ContextWrapper chain until it meets an Activity; a cleared reference or a
        // plain Context leaves activity null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // With no live Activity nothing is removed, so the map entry for this resource stays in
        // place.
        boolean b = activity != null && !activity.isFinishing() && !activity.isDestroyed();
        if (b) {
            if (th2 != null) {
                int resId = R.string.melody_ui_no_network_need_check;
                // The toast uses the Context as captured, not the unwrapped Activity.
                BtsdkUtils.showToastRes(originalContext, resId);
            }
            sceneAdapter.downloadPercents.remove(str);
            sceneAdapter.updateData();
        }
    }
}
