/*
 * Receives download progress events for one scene resource. While the hosting activity is still
 * alive, it records the percentage in the scene adapter's shared map and posts a task to the main
 * thread. Once that activity is gone or finishing, it only logs the event.
 */
package app.zen.scene;

import android.app.Activity;
import android.content.ContextWrapper;

import com.oplus.melody.model.repository.zenmode.ZenModeListener;

import app.wellevel.TaskRunnable;
import app.livedata.MelodyThreads;
import util.Logger2;

import java.lang.ref.WeakReference;

public final class SceneDownloadCallback extends ZenModeListener {
    private final WeakReference contextRef;
    private final String resId;
    public final ZenModeSceneFragmentV2.SceneAdapter adapter;

    public SceneDownloadCallback(ZenModeSceneFragmentV2.SceneAdapter adapter, WeakReference weakReference, String resId) {
        this.adapter = adapter;
        this.contextRef = weakReference;
        this.resId = resId;
    }

    @Override
    public void onCountEvent(String sceneId, int percent) {
        boolean isAlive;
        Activity activity;
        // The weak reference may already be cleared, so get() can return null; null fails the
        // Activity check below and counts as not alive.
        Object object = this.contextRef.get();
        // unwrap the context until the hosting activity is found
        while (object instanceof ContextWrapper) {
            if (Activity.class.isInstance(object)) {
                break;
            }
            object = ((ContextWrapper) object).getBaseContext();
        }
        boolean bl = object instanceof Activity;
        if (bl && !(activity = (Activity) object).isFinishing() && !activity.isDestroyed()) {
            isAlive = true;
        } else {
            isAlive = false;
        }
        if (isAlive) {
            Logger2.d("ZenModeSceneFragmentV2", "downloadSceneV2 ALIVE percent=" + percent);
            // The key is this callback's resId, not the sceneId argument. The map is a
            // ConcurrentHashMap, so this put needs no extra locking.
            this.adapter.downloadPercents.put(this.resId, percent);
            MelodyThreads.runOnMainThread(new TaskRunnable(this, 10));
        } else {
            Logger2.d("ZenModeSceneFragmentV2", "downloadSceneV2 percent=" + percent);
        }
    }
}
