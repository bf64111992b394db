/*
 * Stops the running scene: on a click that is not filtered as a fast double click, it deletes the
 * model record for the adapter's device through the repository. The clicked item is used only for
 * logging.
 */
package app.zen.scene;

import android.view.View;

import com.oplus.melody.model.repository.zenmode.ZenModeRepository;

import app.helper.OperatorClickGuard;

import java.util.Objects;

import util.Logger2;

public final class StopClickListener implements View.OnClickListener {
    public final ZenModeSceneFragmentV2.SceneAdapter sceneFragment;
    public final SceneItem sceneItem;

    public StopClickListener(ZenModeSceneFragmentV2.SceneAdapter sceneFragment, SceneItem sceneItem) {
        this.sceneFragment = sceneFragment;
        this.sceneItem = sceneItem;
    }

    @Override
    public final void onClick(View view) {
        ZenModeSceneFragmentV2.SceneAdapter sceneAdapter = this.sceneFragment;
        SceneItem sceneItem2 = this.sceneItem;
        Objects.requireNonNull(sceneAdapter);
        if (!OperatorClickGuard.isFastDoubleClickAt(view.getId())) {
            Logger2.debug("ZenModeSceneFragmentV2", "onStopClick " + sceneItem2.getData().getResId());
            ZenModeRepository zenModeRepository = ZenModeRepository.getInstance();
            String str = sceneAdapter.deviceMac;
            // The call takes only the device address, so the stop button of any row clears the
            // same record for the whole device.
            zenModeRepository.deleteModelRecord(str, "ZenModeSceneFragmentV2");
        }
    }
}
