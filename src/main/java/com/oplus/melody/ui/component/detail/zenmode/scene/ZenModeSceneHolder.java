/*
 * resources is swapped whole through a volatile write, so another thread reads either the old list
 * or the new one. infos is a synchronized list that is edited in place.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

import com.oplus.melody.model.db.ZenModeResource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import scene.SceneInfo;

/**
 * The zen-mode scenes stored for one device: the database rows and, one for one, the scenes shown
 * for them. Refilled off the main thread (ActionRunnable kind 12).
 */
public final class ZenModeSceneHolder {
    public volatile List<ZenModeResource> resources = Collections.emptyList();
    public final List<SceneInfo> infos = Collections.synchronizedList(new ArrayList<>());
}
