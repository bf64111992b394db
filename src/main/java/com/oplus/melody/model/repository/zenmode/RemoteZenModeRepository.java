/*
 * ZenModeRepository used outside the main process, where every operation is forwarded instead of
 * done locally. Each method packs its arguments under "arg1" to "arg4" and hands them, with a
 * request code from 6001 to 6015, to MessengerClient or MessengerClientLiveData. Scene objects
 * travel as JSON strings. Replies come back as futures, live data or a list, each converted by the
 * mapper passed with the call. Listener events are delivered through a Handler callback built by
 * ZenModeListener.toHandlerCallback.
 */
package com.oplus.melody.model.repository.zenmode;

import android.os.Bundle;
import android.util.ArrayMap;

import com.oplus.melody.model.db.ZenModeResource;
import com.oplus.melody.model.repository.earphone.ConversionFunction;
import com.oplus.melody.model.repository.earphone.EarphoneValueMapper;

import app.livedata.MessengerClient;
import app.livedata.MessengerClientLiveData;
import app.preference.UnsupportedModifyListener;
import app.ui.PreferenceUtils;
import firmware.ResultMapper;
import livedata.EarphoneLiveData;
import scene.SceneInfo;
import util.AppContext;
import util.JsonUtils;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public final class RemoteZenModeRepository extends ZenModeRepository {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public void deleteModel(String address) {
        Bundle createBundle = PreferenceUtils.createBundle("arg1", address);
        MessengerClient messengerClient = MessengerClient.INSTANCE;
        // The future returned by sendRequest is dropped, so the caller gets no result or error
        // back. The same holds for every void method in this class.
        messengerClient.sendRequest(6007, createBundle);
    }

    @Override
    public CompletableFuture<SceneInfo> requestDownload(SceneInfo sceneInfo, ZenModeListener zenModeListener) {
        Bundle bundle = new Bundle();
        bundle.putString("arg1", JsonUtils.toJson(sceneInfo));
        // The listener is wrapped by toHandlerCallback, which gives NoEventCallback for null. The
        // reply is then mapped back to a SceneInfo by bundleToSceneInfo.
        return MessengerClient.INSTANCE.sendRequestWithCallback(6010, bundle, ZenModeListener.toHandlerCallback(zenModeListener)).thenApply(ResultMapper.bundleToSceneInfo);
    }

    @Override
    public CompletableFuture<?> startDownload(SceneInfo sceneInfo, ZenModeListener zenModeListener) {
        Bundle bundle = new Bundle();
        bundle.putString("arg1", JsonUtils.toJson(sceneInfo));
        // Unlike requestDownload, the reply is returned without mapping, hence the wildcard result
        // type.
        return MessengerClient.INSTANCE.sendRequestWithCallback(6001, bundle, ZenModeListener.toHandlerCallback(zenModeListener));
    }

    @Override
    public EarphoneLiveData<SceneInfo> getSceneInfoLiveData(String address) {
        Bundle createBundle = PreferenceUtils.createBundle("arg1", address);
        // Each call builds a new live data for request 6011 and this address. Its values are
        // converted by zenBeanMapper.
        return new MessengerClientLiveData<>(6011, createBundle, EarphoneValueMapper.zenBeanMapper);
    }

    @Override
    public EarphoneLiveData<ZenModeFileInfo> getAudioFileInfo(String address) {
        Bundle createBundle = PreferenceUtils.createBundle("arg1", address);
        // Same pattern with request 6003; the reply is parsed into a ZenModeFileInfo by
        // stringToZenFileInfo.
        return new MessengerClientLiveData<>(6003, createBundle, ConversionFunction.stringToZenFileInfo);
    }

    @Override
    public EarphoneLiveData<ZenModeState> getZenModeStateLiveData(String address) {
        Bundle createBundle = PreferenceUtils.createBundle("arg1", address);
        // Same pattern with request 6012, converted by stringToZenModeDto.
        return new MessengerClientLiveData<>(6012, createBundle, ConversionFunction.stringToZenModeDto);
    }

    @Override
    public CompletableFuture<List<SceneInfo>> loadScenes(String productId, int colorId) {
        // colorId goes in as an int under "arg2", unlike the string arguments elsewhere.
        Bundle createBundle = UnsupportedModifyListener.createBundle("arg1", productId, "arg2", colorId);
        // The reply is mapped by zenListMapper, while fetchModelListByName maps its reply with
        // bundleToSceneList.
        return MessengerClient.INSTANCE.sendRequest(6009, createBundle).thenApply(EarphoneValueMapper.zenListMapper);
    }

    @Override
    public CompletableFuture<List<SceneInfo>> fetchModelListByName(String productId, String colorId, String sceneId) {
        // Here colorId is already a String, unlike loadScenes.
        Bundle createBundleWithPair = PreferenceUtils.createBundleWithPair("arg1", productId, "arg2", colorId);
        // sceneId is added after the pair helper, which only takes two entries.
        createBundleWithPair.putString("arg3", sceneId);
        return MessengerClient.INSTANCE.sendRequest(6002, createBundleWithPair).thenApply(ResultMapper.bundleToSceneList);
    }

    @Override
    public List<ZenModeResource> queryDbEntries(String address, String category) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("arg1", address);
        arrayMap.put("arg2", category);
        // This is the only read that returns a list directly rather than a future or live data. It
        // needs the app context, and its two arguments go in an ArrayMap instead of a Bundle.
        return MessengerClient.INSTANCE.queryList(AppContext.context, 6008, arrayMap, EarphoneValueMapper.zenModeJsonMapper);
    }

    @Override
    public void clearAll() {
        MessengerClient messengerClient = MessengerClient.INSTANCE;
        // Request 6004 carries no arguments, so the bundle is null.
        messengerClient.sendRequest(6004, null);
    }

    @Override
    public void updateModel(String address, SceneInfo sceneInfo) {
        Bundle createBundle = PreferenceUtils.createBundle("arg1", address);
        // The scene is serialised to JSON, as in requestDownload.
        createBundle.putString("arg2", JsonUtils.toJson(sceneInfo));
        MessengerClient messengerClient = MessengerClient.INSTANCE;
        messengerClient.sendRequest(6015, createBundle);
    }

    @Override
    public void updateModelFile(String address, SceneInfo sceneInfo, String reason) {
        Bundle createBundle = PreferenceUtils.createBundle("arg1", address);
        createBundle.putString("arg2", JsonUtils.toJson(sceneInfo));
        createBundle.putString("arg3", reason);
        // The reason string is sent alongside the address and the scene JSON.
        MessengerClient.INSTANCE.sendRequest(6013, createBundle);
    }

    @Override
    public void updateModelInfo(String address, String filePath, String name, int resId) {
        Bundle createBundleWithPair = PreferenceUtils.createBundleWithPair("arg1", address, "arg2", filePath);
        createBundleWithPair.putString("arg3", name);
        // resId is the only int argument here and is stored with putInt under "arg4".
        createBundleWithPair.putInt("arg4", resId);
        MessengerClient.INSTANCE.sendRequest(6006, createBundleWithPair);
    }

    @Override
    public void deleteModelRecord(String address, String reason) {
        Bundle createBundleWithPair = PreferenceUtils.createBundleWithPair("arg1", address, "arg2", reason);
        // Both values are strings, so the pair helper covers the whole request.
        MessengerClient.INSTANCE.sendRequest(6014, createBundleWithPair);
    }

    @Override
    public void clearCache() {
        MessengerClient messengerClient = MessengerClient.INSTANCE;
        // Like clearAll, request 6005 sends a null bundle.
        messengerClient.sendRequest(6005, null);
    }
}
