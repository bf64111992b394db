/*
 * Background task that fetches the audio file info for the presenter's device address from
 * ZenModeRepository.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

import app.ui.zenmode.ZenResource;

import com.oplus.melody.model.repository.zenmode.ZenModeRepository;

import java.util.Objects;
import java.util.concurrent.Callable;

class ZenModeScenePresenter$1 implements Callable<Object> {

    public final ZenModeScenePresenter presenter;

    public ZenModeScenePresenter$1(ZenModeScenePresenter zenModeScenePresenter) {
        this.presenter = zenModeScenePresenter;
    }

    @Override
    public Object call() {
        ZenModeScenePresenter scenePresenter = this.presenter;
        ZenResource resource = scenePresenter.zenResource;
        String address = scenePresenter.address;
        // The fields are read when call runs; an unset zenResource fails the call with
        // NullPointerException before the lookup.
        Objects.requireNonNull(resource);
        return ZenModeRepository.getInstance().getAudioFileInfo(address);
    }
}
