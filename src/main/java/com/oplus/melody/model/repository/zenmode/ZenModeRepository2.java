/*
 * Scene lists, downloads, playback and the earphone's zen switch all meet here. A list is loaded
 * by reading the stored copy and then composing a fetch on its result. A download first checks the
 * cached file and then shares one future per SHA-256 through downloadMap. Starting a scene records
 * it as active, takes audio focus, downloads, builds the player on the main executor and hands it
 * on. Stopping releases the player held in playerRef and sends zen off. playerRef, currentKey and
 * focusHandle decide together when focus is abandoned.
 */
package com.oplus.melody.model.repository.zenmode;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.oplus.melody.btsdk.manager.ZenModeUpgradeListener;
import com.oplus.melody.btsdk.protocol.commands.zenmode.ZenModeFileVertifyInformation;
import com.oplus.melody.component.discovery.DiscoveryCompletionConsumer;
import com.oplus.melody.component.discovery.DiscoveryResultFunction2;
import com.oplus.melody.model.db.MelodyDatabase;
import com.oplus.melody.model.db.ZenModeResource;
import com.oplus.melody.model.db.ZenModeResourceDao;
import com.oplus.melody.model.repository.earphone.AddressCommandSupplier;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.CRC32;

import app.headset.command.HeadsetCommandManager;
import app.helper.MelodyPreferences;
import app.livedata.MelodyThreads;
import app.livedata.MessengerServerHelper;
import btsdk.util.BtsdkUtils;
import livedata.EarphoneLiveData;
import renmezo.filter.ResourceSupplier;
import renmezo.filter.ZenDaoSupplier;
import scene.SceneInfo;
import util.AppContext;
import util.AudioFocusManager;
import util.FileUtils;
import util.JsonUtils;
import util.Logger2;
import util.MediaPlayerHolder;
import util.UriMediaPlayer;

/**
 * Zen mode in the main process. It keeps the scene list of each product colour (cached in the
 * preferences file melody-model-zen2 for six hours), downloads a scene's audio once per SHA-256,
 * plays the device's active scene with audio focus, tells the earphone to switch its zen mode on or
 * off, and serves the other processes' requests 6001-6015 (RemoteZenModeRepository).
 */
public final class ZenModeRepository2 extends ZenModeRepository {
    private static final String TAG = "ZenModeRepository";
    /**
     * Names both the preferences file and the directory under the app files dir that clearCache
     * deletes.
     */
    private static final String PREFS = "melody-model-zen2";
    /** Device mode code of zen mode for EarphoneRepository.setDeviceModeAsync. */
    private static final int DEVICE_MODE_ZEN = 15;

    /** A download of one scene audio (by SHA-256) and the listeners waiting for it. */
    public static final class DownloadHolder {
        /**
         * clearCache removes the holder from downloadMap but leaves this future running.
         */
        public final CompletableFuture<?> future;
        public final List<ZenModeListener> listeners;

        public DownloadHolder(CompletableFuture<?> future, List<ZenModeListener> listeners) {
            this.future = future;
            this.listeners = listeners;
        }
    }

    /**
     * queryDbEntries treats a null DAO as having no rows.
     */
    public final ZenModeResourceDao resourceDao;
    /** Zen resource rows of the device last read from the database (ZenDaoSupplier). */
    public volatile List<ZenModeResource> cachedResources = Collections.emptyList();
    /**
     * Holds at most one live scene player; bindPlayer's compareAndSet and the getAndSet in
     * stopScene and resetZenMode let only one path take it out and abandon focus.
     */
    public final AtomicReference<UriMediaPlayer> playerRef = new AtomicReference<>();
    /** Address whose scene plays (or was last started). */
    public volatile String currentKey;
    /**
     * The same listener goes to every requestFocus and abandonFocus call, so each release matches
     * the earlier request.
     */
    public final AudioManager.OnAudioFocusChangeListener focusHandle = new FocusChangeListener(this, 0);
    /**
     * Keyed by SHA-256 so that concurrent requests for the same audio share one DownloadHolder.
     */
    public final Map<String, DownloadHolder> downloadMap = new ConcurrentHashMap<>();
    /** Whether the cached audio of a SHA-256 was verified. */
    public final Map<String, Boolean> fileStateMap = new ConcurrentHashMap<>();
    /** Play state of the scene player (address, scene id, MediaPlayerHolder state). */
    public final EarphoneLiveData<ZenModeState> sceneLiveData = new EarphoneLiveData<>();
    /** The zen audio file the earphone reports (event 1048628). */
    public final EarphoneLiveData<ZenModeFileInfo> fileInfo = new EarphoneLiveData<>();
    /**
     * One live data per address key; String.valueOf turns a null address into the key "null"
     * rather than failing.
     */
    private final Map<String, EarphoneLiveData<SceneInfo>> activeScenes = new ConcurrentHashMap<>();
    /**
     * Fed from sceneLiveData by the observer set up in the constructor.
     */
    private final Map<String, EarphoneLiveData<ZenModeState>> states = new ConcurrentHashMap<>();

    public ZenModeRepository2() {
        Context context = AppContext.context;
        this.resourceDao = MelodyDatabase.getInstance(context).zenModeResourceDao();
        // The scene page hears of the zen file transfers through the broadcasts of this listener.
        HeadsetCommandManager.InstanceHolder.INSTANCE.addZenModeTransferListener(new ZenModeUpgradeListener());
        // Spreads every play state to the live data of its address.
        MelodyThreads.runOnMainThread(() -> sceneLiveData.observeForever(state -> {
            // A null state is dropped, so it never reaches any address's live data.
            if (state != null) {
                // The first state of an address creates its live data here.
                getZenModeStateLiveData(state.getAddress()).postValue(state);
            }
        }));
    }

    /** Key of the zen preferences: prefix and parts joined by '_' ("active_AA:BB", "list_123_1"). */
    public static String buildKey(String prefix, Object... parts) {
        StringBuilder sb = new StringBuilder(prefix);
        for (Object part : parts) {
            // Parts go through StringBuilder.append unescaped, so a null part becomes "null" and
            // an underscore inside a part cannot be told from a separator.
            sb.append('_').append(part);
        }
        return sb.toString();
    }

    /**
     * All zen keys live in this one named preferences file, which clearAll wipes at once.
     */
    private static android.content.SharedPreferences prefs() {
        return MelodyPreferences.getNamedPreferences(PREFS);
    }

    // ---- scene list and download ----

    @Override
    public CompletableFuture<List<SceneInfo>> loadScenes(String productId, int colorId) {
        // The default locale's language tag is handed to both steps, while the cache key below
        // leaves the locale out.
        String suffix = Locale.getDefault().toLanguageTag();
        String listKey = buildKey("list", productId, colorId);
        // The stored list is read on the common pool first, and the fetch step is composed on its
        // result, so it starts only after that read completes.
        return CompletableFuture.supplyAsync(new SceneListLoader(listKey, productId, colorId, suffix))
                .thenCompose(new SceneFetchFunction(productId, colorId, suffix, listKey));
    }

    @Override
    public CompletableFuture<List<SceneInfo>> fetchModelListByName(String productId, String colorId, String sceneId) {
        // A null or non-numeric colour such as "abc" becomes -1 and is passed on to loadScenes as
        // it is.
        int color = parseInt(colorId);
        // The list of the product colour, narrowed to one scene when sceneId is given.
        return loadScenes(productId, color).thenApply(list -> {
            // A null or empty sceneId returns the whole list unfiltered.
            if (TextUtils.isEmpty(sceneId)) {
                return list;
            }
            // Matching is exact on the resource id, so an unknown sceneId yields an empty list
            // rather than an error.
            return list.stream().filter(scene -> TextUtils.equals(scene.getResId(), sceneId))
                    .collect(java.util.stream.Collectors.toList());
        });
    }

    @Override
    public CompletableFuture<SceneInfo> requestDownload(SceneInfo sceneInfo, ZenModeListener listener) {
        File file = getCacheFile(sceneInfo);
        // Taken before the file check so the time passed to SceneLoadFunction covers the whole
        // request.
        long startTime = System.nanoTime();
        // A verified local file is used as it is; otherwise one download per SHA-256 is shared.
        return CompletableFuture.supplyAsync(() -> (Boolean) new DressFileSupplier(this, sceneInfo, file, 0).get())
                .thenCompose(new SceneLoadFunction(this, sceneInfo, startTime, listener, file));
    }

    @Override
    public CompletableFuture<?> startDownload(SceneInfo sceneInfo, ZenModeListener listener) {
        // Both entry points behave the same; 6001 and 6010 reach the same download path.
        return requestDownload(sceneInfo, listener);
    }

    // ---- active scene of a device ----

    @Override
    public EarphoneLiveData<SceneInfo> getSceneInfoLiveData(String address) {
        String key = String.valueOf(address);
        // Plain lookup first, so the scene query runs only when no live data exists yet;
        // computeIfAbsent then keeps one instance per key.
        EarphoneLiveData<SceneInfo> liveData = activeScenes.get(key);
        if (liveData == null) {
            liveData = activeScenes.computeIfAbsent(key, k -> new EarphoneLiveData<>());
            // The first observer of an address loads its active scene.
            queryZenModeFiles(address).whenComplete(new DiscoveryCompletionConsumer(this, address, "getSceneInfoLiveData", 3));
        }
        return liveData;
    }

    @Override
    public EarphoneLiveData<ZenModeState> getZenModeStateLiveData(String address) {
        return states.computeIfAbsent(String.valueOf(address), key -> new EarphoneLiveData<>());
    }

    @Override
    public EarphoneLiveData<ZenModeFileInfo> getAudioFileInfo(String address) {
        // The address is ignored: every device shares the single fileInfo live data.
        return fileInfo;
    }

    /**
     * The active scene of the device: the stored id when its audio is cached, else the first
     * scene of the product colour (stored as the new active one).
     */
    public CompletableFuture<SceneInfo> queryZenModeFiles(String address) {
        // The stored scene id is read on the common pool and then mapped into a SceneInfo future
        // by DiscoveryResultFunction2.
        return CompletableFuture.supplyAsync(new AddressCommandSupplier(address, 1))
                .thenCompose(sceneId -> (CompletableFuture<SceneInfo>) new DiscoveryResultFunction2(this, address, 4).apply(sceneId));
    }

    /** Stores sceneId as the device's active scene. */
    public void setActiveScene(String address, String sceneId) {
        // apply writes asynchronously, so the returned value is not yet on disk.
        prefs().edit().putString(buildKey("active", address), sceneId).apply();
    }

    public void updateActiveScene(String address, SceneInfo sceneInfo, String reason) {
        Logger2.debug(TAG, "updateActiveScene " + sceneInfo.getResId() + " " + reason);
        // Going through getSceneInfoLiveData means a first call for an address also starts its
        // active-scene query.
        getSceneInfoLiveData(address).postValue(sceneInfo);
    }

    public void resetActiveScene(String address, String reason) {
        Logger2.log(5, TAG, "resetActiveScene " + Logger2.mask(address) + " " + reason);
        // A null value tells observers the device has no active scene.
        getSceneInfoLiveData(address).postValue(null);
    }

    @Override
    public void updateModel(String address, SceneInfo sceneInfo) {
        // The id is stored before the post, so a later queryZenModeFiles finds the same scene.
        setActiveScene(address, sceneInfo.getResId());
        getSceneInfoLiveData(address).postValue(sceneInfo);
    }

    @Override
    public void deleteModel(String address) {
        // The stored key is removed first, so a later query falls back to the first scene of the
        // product colour.
        prefs().edit().remove(buildKey("active", address)).apply();
        resetActiveScene(address, "deleteModel");
    }

    // ---- playing ----

    /** Plays sceneInfo for address (zen mode on): audio focus, player, then the earphone command. */
    @Override
    public void updateModelFile(String address, SceneInfo sceneInfo, String reason) {
        if (sceneInfo == null || TextUtils.isEmpty(address)) {
            Logger2.log(5, TAG, "startPlayV2 no scene " + reason);
            return;
        }
        Logger2.i(TAG, "startPlayV2 " + sceneInfo.getResId() + " " + Logger2.mask(address) + " " + reason);
        // The scene is recorded as active before focus is asked for, so it stays the stored active
        // scene even when focus or playback fails below.
        updateModel(address, sceneInfo);
        // Without focus nothing is downloaded; onStartPlayFailed still sends zen off to the
        // earphone through stopScene.
        if (!AudioFocusManager.Holder.INSTANCE.requestFocus(focusHandle, TAG)) {
            onStartPlayFailed(address, reason + " no focus");
            return;
        }
        // The download runs with no listener, and the player is built on the main serial executor
        // because ResourceSupplier runs there.
        requestDownload(sceneInfo, null)
                .thenApplyAsync(scene -> (UriMediaPlayer) new ResourceSupplier(this, scene, address).get(), MelodyThreads.SerialExecutors.mainExecutor)
                .whenComplete((player, error) -> {
                    if (error != null || player == null) {
                        Logger2.log(6, TAG, "startPlayV2 " + reason, error);
                        // Focus is given up only when no other player is held, so a scene that is
                        // already playing keeps it.
                        if (playerRef.get() == null) {
                            AudioFocusManager.Holder.INSTANCE.abandonFocus(focusHandle, TAG);
                        }
                        onStartPlayFailed(address, reason);
                        return;
                    }
                    // A player that was built successfully is handed to CallbackConsumer for this
                    // address.
                    new com.oplus.melody.model.db.CallbackConsumer(this, address, 1).accept(player);
                });
    }

    /** Zen mode off for address: the player stops and the earphone leaves zen mode. */
    @Override
    public void deleteModelRecord(String address, String reason) {
        stopScene(address, reason);
    }

    /** Records that address starts to play sceneId. */
    public void markPlaying(String address, String sceneId) {
        // String.valueOf keeps a null address or id from failing; the state reaches the address's
        // live data through the constructor's observer.
        sceneLiveData.postValue(new ZenModeState(String.valueOf(address), String.valueOf(sceneId), MediaPlayerHolder.STATE_PREPARING));
    }

    /** Called on each state change of a scene player: a finished player is dropped. */
    public void bindPlayer(UriMediaPlayer player) {
        int state = player.state;
        // compareAndSet removes only the player that is still current, so the release of an older
        // player cannot take focus away from a newer one.
        if ((state == MediaPlayerHolder.STATE_RELEASED || state == MediaPlayerHolder.STATE_ERROR)
                && playerRef.compareAndSet(player, null)) {
            AudioFocusManager.Holder.INSTANCE.abandonFocus(focusHandle, TAG);
        }
    }

    public void onStartPlayFailed(String address, String reason) {
        Logger2.log(6, TAG, "startPlayV2 FAILURE " + Logger2.mask(address) + " " + reason);
        stopScene(address, reason);
    }

    /** Stops the player of address (if it plays) and switches the earphone's zen mode off. */
    public void stopScene(String address, String reason) {
        Logger2.i(TAG, "stopPlayV2 " + Logger2.mask(address) + " " + reason);
        // Only the address that is playing, or a null address, touches the local player; for
        // example, stopping a second earphone while another plays sends only the zen-off command
        // below.
        if (address == null || TextUtils.equals(address, currentKey)) {
            UriMediaPlayer player = playerRef.getAndSet(null);
            if (player != null) {
                player.stopPlayer();
                player.releasePlayer();
            }
            // Focus is abandoned even when no player was held, covering a start that failed after
            // focus was granted.
            AudioFocusManager.Holder.INSTANCE.abandonFocus(focusHandle, TAG);
        }
        if (address != null) {
            // The earphone is told to leave zen mode; the result is handled by
            // ZenModeResultConsumer.
            EarphoneRepository.getInstance().setDeviceModeAsync(address, DEVICE_MODE_ZEN, false)
                    .whenComplete(new ZenModeResultConsumer(address, 0));
        }
    }

    /** The earphone of address left zen mode or disconnected: its scene stops playing here. */
    public void resetZenMode(String address, String reason) {
        Logger2.i(TAG, "resetZenMode " + Logger2.mask(address) + " " + reason);
        // Unlike stopScene, no command is sent, because the earphone has already left zen mode; a
        // null address matches only when currentKey is also null.
        if (TextUtils.equals(address, currentKey)) {
            UriMediaPlayer player = playerRef.getAndSet(null);
            if (player != null) {
                player.stopPlayer();
                player.releasePlayer();
            }
            AudioFocusManager.Holder.INSTANCE.abandonFocus(focusHandle, TAG);
        }
    }

    // ---- zen resources on the earphone ----

    /**
     * Refreshes the device's zen resource rows, then loads the zen config zip of the product
     * colour (the caller then asks the earphone for its zen files).
     */
    public CompletableFuture<ZenZipConfigDO> checkZenModeResource(String address, String productId, int colorId, String tag) {
        // The refreshed rows are not used in the result; the zip config is requested only after
        // the refresh completes.
        return CompletableFuture.supplyAsync(new ZenDaoSupplier(this, address, productId, 1))
                .thenCompose(unused -> getZenZipConfig(address, productId, colorId, tag));
    }

    @Override
    public List<ZenModeResource> queryDbEntries(String address, String category) {
        // An unknown address or category gives whatever the DAO returns for no match.
        return resourceDao == null ? Collections.emptyList() : resourceDao.getResources(address, category);
    }

    /**
     * A zen audio file is sent to the earphone of address (ZenModeOtaTask): it is recorded as the
     * file of the device, its check data (set 1040) and then the file itself go to the earphone
     * over the transfer engine (ZenModeUpgradeListener reports the transfer to the scene page), and
     * the earphone is asked for its zen files (the reply arrives as event 1048628).
     */
    @Override
    public void updateModelInfo(String address, String filePath, String name, int resId) {
        ZenModeFileInfo info = new ZenModeFileInfo();
        info.setFileId(resId);
        info.setFileName(name);
        boolean fileWell = filePath != null && new File(filePath).isFile();
        info.setFileWell(fileWell);
        // The file info is posted even when the path is missing, with fileWell false, so observers
        // learn the file cannot be sent.
        fileInfo.postValue(info);
        if (!fileWell) {
            return;
        }
        File file = new File(filePath);
        // The size and CRC are taken from the same file before any transfer, and the CRC covers
        // every byte of it.
        ZenModeFileVertifyInformation check = new ZenModeFileVertifyInformation(resId, (int) file.length(), crc32(file), name);
        // The check data is set before the file transfer starts, so the earphone can verify what
        // follows.
        HeadsetCommandManager.InstanceHolder.INSTANCE.setZenModeCheckInformation(address, check);
        HeadsetCommandManager.InstanceHolder.INSTANCE.transferZenModeFile(address, file, check);
        Context context = AppContext.context;
        // The service intent carries only the address, under param_address.
        Intent intent = BtsdkUtils.buildIntent(context, 4149);
        intent.putExtra("param_address", address);
        BtsdkUtils.sendServiceIntent(context, intent);
    }

    @Override
    public void clearAll() {
        // With a null currentKey only local playback and focus are cleared; no earphone command
        // goes out.
        stopScene(currentKey, "clearAll");
        // Clears every key under PREFS, including active scenes and stored scene lists.
        prefs().edit().clear().apply();
        clearCache();
    }

    /** Deletes the cached scene audio. */
    @Override
    public void clearCache() {
        // The maps are emptied before the files are deleted, so no entry still marks a deleted
        // file as verified.
        fileStateMap.clear();
        downloadMap.clear();
        FileUtils.deleteFile(new File(AppContext.context.getFilesDir(), PREFS));
    }

    private static long crc32(File file) {
        CRC32 crc = new CRC32();
        try {
            // The whole file is read into memory at once; if the read fails, the method returns
            // the value of a CRC that was given no bytes.
            crc.update(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            Logger2.log(6, TAG, "crc32 " + file, e);
        }
        return crc.getValue();
    }

    private static int parseInt(String text) {
        try {
            // Both null and unparsable text map to -1.
            return text == null ? -1 : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static SceneInfo sceneOf(Bundle data, String key) {
        return JsonUtils.fromJson(data.getString(key), SceneInfo.class);
    }

    @Override
    public boolean handleMessage(Message message) {
        Bundle data = message.getData();
        MessengerServerHelper helper = MessengerServerHelper.INSTANCE;
        // Arguments arrive as arg1 to arg4. Calls returning futures reply when they complete, live
        // data is streamed with startListen, and void calls reply null at once.
        switch (message.what) {
            case 6001:
                return helper.complete(message, startDownload(sceneOf(data, "arg1"), new MessageZenModeListener(message)));
            case 6002:
                return helper.complete(message, fetchModelListByName(data.getString("arg1"), data.getString("arg2"), data.getString("arg3")));
            case 6003:
                return helper.startListen(message, getAudioFileInfo(data.getString("arg1")));
            case 6004:
                clearAll();
                return helper.reply(message, null);
            case 6005:
                clearCache();
                return helper.reply(message, null);
            case 6006:
                updateModelInfo(data.getString("arg1"), data.getString("arg2"), data.getString("arg3"), data.getInt("arg4"));
                return helper.reply(message, null);
            case 6007:
                deleteModel(data.getString("arg1"));
                return helper.reply(message, null);
            case 6009:
                return helper.complete(message, loadScenes(data.getString("arg1"), data.getInt("arg2")));
            case 6010:
                return helper.complete(message, requestDownload(sceneOf(data, "arg1"), new MessageZenModeListener(message)));
            case 6011:
                return helper.startListen(message, getSceneInfoLiveData(data.getString("arg1")));
            case 6012:
                return helper.startListen(message, getZenModeStateLiveData(data.getString("arg1")));
            case 6013:
                updateModelFile(data.getString("arg1"), sceneOf(data, "arg2"), data.getString("arg3"));
                return helper.reply(message, null);
            case 6014:
                deleteModelRecord(data.getString("arg1"), data.getString("arg2"));
                return helper.reply(message, null);
            case 6015:
                updateModel(data.getString("arg1"), sceneOf(data, "arg2"));
                return helper.reply(message, null);
            default:
                // 6008 (database rows) is answered by MelodyAliveRepositoryProvider's query.
                return false;
        }
    }
}
