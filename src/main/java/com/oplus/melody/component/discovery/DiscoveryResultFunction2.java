/*
 * Single-argument function whose kind selects one of seven steps in asynchronous chains. These are
 * error handlers that log a failed device-name lookup and re-run a dialog state's update on the
 * main thread, a combiner that attaches the default scene to a zen config, a lookup of a device's
 * active zen scene from cached preferences or a fresh load, and two hearing-enhancement steps that
 * chain an ear scan command or start the music player. The argument is a Throwable in kinds 0 to
 * 2, a scene id in kind 4, a command result in kind 5 and a file in the default branch; kind 3
 * ignores it.
 */
package com.oplus.melody.component.discovery;

import android.text.TextUtils;

import btsdk.util.BtsdkUtils;
import com.oplus.melody.model.db.MelodyTypeConverters;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;
import com.oplus.melody.model.repository.zenmode.ZenZipConfigDO;
import app.livedata.MelodyException;
import app.livedata.MelodyThreads;
import app.dispatch2.DispatchTask;
import app.briromex.HearingEnhancementViewModel;
import app.briromex.HearingEnhancementDetectCompleteFragment;
import app.helper.MelodyPreferences;
import app.earphone2.ResultDispatcher;
import scene.SceneInfo;
import util.JsonUtils;
import util.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class DiscoveryResultFunction2 implements Function {
    public final int kind;
    public final Object value;
    public final Object value2;

    public DiscoveryResultFunction2(Object value, Object value2, int kind) {
        this.kind = kind;
        this.value = value;
        this.value2 = value2;
    }

    @Override
    public final Object apply(Object object) {
        switch (this.kind) {
            case 0: {
                DiscoveryDialogActivity.ConnectingViewState viewState = (DiscoveryDialogActivity.ConnectingViewState) this.value;
                DiscoveryDevice discoveryDevice = (DiscoveryDevice) this.value2;
                Throwable e = (Throwable) object;
                Logger2.log(6, "DiscoveryDialogActivity", "ConnectingViewState getCompatibleDeviceName throw exception: ", e);
                // Kinds 0 to 2 differ only in the view state type, log text and DispatchTask kind;
                // each hands the device back to the main thread and returns null as the
                // replacement value.
                MelodyThreads.runOnMainThread(new DispatchTask(viewState, discoveryDevice, 14));
                return null;
            }
            case 1: {
                DiscoveryDialogActivity.InitViewState viewState = (DiscoveryDialogActivity.InitViewState) this.value;
                DiscoveryDevice discoveryDevice = (DiscoveryDevice) this.value2;
                Throwable e = (Throwable) object;
                Logger2.log(6, "DiscoveryDialogActivity", "InitViewState getCompatibleDeviceName throw exception: ", e);
                MelodyThreads.runOnMainThread(new DispatchTask(viewState, discoveryDevice, 15));
                return null;
            }
            case 2: {
                DiscoveryDialogActivity.PairingViewState viewState = (DiscoveryDialogActivity.PairingViewState) this.value;
                DiscoveryDevice discoveryDevice = (DiscoveryDevice) this.value2;
                Throwable e = (Throwable) object;
                Logger2.log(6, "DiscoveryDialogActivity", "PairingViewState getCompatibleDeviceName throw exception: ", e);
                MelodyThreads.runOnMainThread(new DispatchTask(viewState, discoveryDevice, 16));
                return null;
            }
            case 3: {
                CompletableFuture configFuture = (CompletableFuture) this.value;
                CompletableFuture sceneFuture = (CompletableFuture) this.value2;
                // join blocks until each future completes and throws CompletionException if either
                // failed; a null config throws NullPointerException.
                ZenZipConfigDO zenZipConfigDO = (ZenZipConfigDO) configFuture.join();
                zenZipConfigDO.setDefaultSceneV2((SceneInfo) sceneFuture.join());
                return zenZipConfigDO;
            }
            case 4: {
                ZenModeRepository2 zenModeRepository2 = (ZenModeRepository2) this.value;
                String address = (String) this.value2;
                String sceneId = (String) object;
                // An address with no known earphone fails the whole lookup with a NOT_FOUND
                // exception carrying the masked address.
                EarphoneDTO earphoneDTO = EarphoneRepository.getInstance().getEarphoneByAddress(address);
                if (earphoneDTO == null) {
                    throw MelodyException.create("getActiveSceneV2 " + Logger2.maskAddress(address) + " NOT_FOUND");
                }
                // The cached scene id list is keyed by product and color and read from the
                // melody-model-zen2 preferences.
                String listKey = ZenModeRepository2.buildKey("list", earphoneDTO.getProductId(), earphoneDTO.getColorId());
                List<String> list = MelodyTypeConverters.toStringList(MelodyPreferences.getNamedPreferences("melody-model-zen2").getString(listKey, null));
                // An unknown scene falls back to the first cached one; without a cached list there is no active scene.
                if (list != null && !list.isEmpty()) {
                    if (!list.contains(sceneId)) {
                        sceneId = list.get(0);
                        // Persists the fallback, so later lookups find that first cached scene
                        // already active.
                        zenModeRepository2.setActiveScene(address, sceneId);
                    }
                } else {
                    sceneId = null;
                }
                if (!TextUtils.isEmpty(sceneId)) {
                    // The locale tag is part of the scene key, so scene info cached under one
                    // locale is not read under another.
                    String variant = java.util.Locale.getDefault().toLanguageTag();
                    String sceneKey = ZenModeRepository2.buildKey("scene", sceneId, earphoneDTO.getProductId(), earphoneDTO.getColorId(), variant);
                    SceneInfo sceneInfo = JsonUtils.fromJson(MelodyPreferences.getNamedPreferences("melody-model-zen2").getString(sceneKey, null), SceneInfo.class);
                    // The cached scene is used only if its cache file still exists; otherwise
                    // control falls through to a fresh load.
                    if (sceneInfo != null && zenModeRepository2.getCacheFile(sceneInfo).exists()) {
                        Logger2.debug("ZenModeRepository", "getActiveSceneV2 LOCAL " + sceneInfo.getResId() + " mac=" + Logger2.maskAddress(address));
                        return CompletableFuture.completedFuture(sceneInfo);
                    }
                }
                // The fresh load maps the loaded scenes through DeviceNameFunction with the
                // resolved scene id, which may be null, and hands the outcome to ResultDispatcher
                // for the address.
                return zenModeRepository2.loadScenes(earphoneDTO.getProductId(), earphoneDTO.getColorId()).thenApply(new DeviceNameFunction(zenModeRepository2, address, sceneId, 2))
                        .whenComplete(new ResultDispatcher(address, 5));
            }
            case 5: {
                HearingEnhancementDetectCompleteFragment fragment = (HearingEnhancementDetectCompleteFragment) this.value;
                List list = (List) this.value2;
                SetCommandDTO setCommandDTO = (SetCommandDTO) object;
                CompletableFuture future;
                // An ear scan follows the audition only when it is supported, scan data exists and
                // the command status is 0; otherwise the command result passes through as a
                // completed future.
                if (fragment.viewModel.isSupportEarScan() && fragment.earScanData != null && setCommandDTO.getSetCommandStatus() == 0) {
                    Logger2.debug("HearingEnhancementDetectCompleteFragment",
                            "startAudition send success , and then start to send start ear scan audition...");
                    // An empty or null list sends an empty payload instead of the stored scan
                    // data.
                    if (BtsdkUtils.isEmptyOrNull(list)) {
                        HearingEnhancementViewModel viewModel = fragment.viewModel;
                        future = viewModel.sendEarScanCommand(viewModel.address, 1, 0, new byte[0]);
                    } else {
                        HearingEnhancementViewModel viewModel = fragment.viewModel;
                        future = viewModel.sendEarScanCommand(viewModel.address, 1, 0, fragment.earScanData);
                    }
                } else {
                    future = CompletableFuture.completedFuture(setCommandDTO);
                }
                return future;
            }
            default: {
                HearingEnhancementDetectCompleteFragment fragment = (HearingEnhancementDetectCompleteFragment) this.value;
                CompletableFuture future = (CompletableFuture) this.value2;
                File file = (File) object;
                try {
                    // setDataSource can throw IOException, which fails the given future;
                    // prepareAsync returns at once, so on success the returned future is not
                    // completed here.
                    fragment.musicPlayer.setDataSource(file.getAbsolutePath());
                    fragment.musicPlayer.prepareAsync();
                } catch (IOException e) {
                    future.completeExceptionally(e);
                }
                return future;
            }
        }
    }
}
