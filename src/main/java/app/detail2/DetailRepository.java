/*
 * Serves device detail resources through futures, backed by a database DAO, an in-memory cache
 * keyed by address and product id, a download controller and a network file downloader. Each query
 * hands its work to a helper supplier or function object that gets this repository and the call's
 * arguments. queryState, setDeviceValue and setDeviceFlag attach an exceptionally handler, so
 * those futures complete with a mapped value rather than an error. handleMessage offers the same
 * operations over a messenger: it reads Bundle keys "arg1" to "arg3", calls the matching operation
 * and gives the resulting future to MessengerServerHelper, which replies once it completes. The
 * DAO is fetched once in the constructor and may stay null, so the uses here check it first.
 */
package app.detail2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import app.event.CaseDispatcher;
import app.livedata.MessengerServerHelper;
import com.oplus.melody.component.discovery.DiscoveryFunction;
import com.oplus.melody.model.db.DetailSourceDao;
import com.oplus.melody.model.db.MelodyDatabase;
import com.oplus.melody.model.db.ResourceInfo;
import com.oplus.melody.model.net.NetApiService;
import download.DownloadRepository;
import util.AppContext;
import util.FileUtils;
import util.JsonUtils;
import util.Logger2;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public final class DetailRepository extends ModelRepository {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Holds DTOs keyed by buildKey(mac, productId) and is read by findSetting. It is a
     * ConcurrentHashMap so that reads on the caller's thread do not race with async stages running
     * on pool threads. Such a map rejects null keys and values.
     */
    public final Map<String, DetailSourceDTO> sourceCache = new ConcurrentHashMap<>();
    /**
     * Stays null when MelodyDatabase.getInstance returns null.
     */
    public DetailSourceDao detailSourceDao = null;

    public DetailRepository() {
        MelodyDatabase database = MelodyDatabase.getInstance(AppContext.context);
        if (database != null) {
            detailSourceDao = database.detailSourceDao();
        }
    }

    /**
     * Builds the cache key as address, "&", product id; for example ("AA:BB", 5) gives "AA:BB&5".
     * Locale.ENGLISH keeps the number in ASCII digits whatever the default locale is, so keys
     * built on any device match.
     */
    public static String buildKey(String mac, int productId) {
        return String.format(Locale.ENGLISH, "%s&%d", mac, productId);
    }

    @Override
    public CompletableFuture<ResourceInfo> queryDevice(String macAddress, int productId) {
        // Runs on the common ForkJoinPool. Message 11007 builds the same supplier.
        return CompletableFuture.supplyAsync(new DetailSourceQuerySupplier(this, macAddress, productId));
    }

    @Override
    public DetailSourceDTO findSetting(String macAddress, int productId) {
        // Reads the cache only and never triggers a load, so the result is null until something
        // has put the key.
        return this.sourceCache.get(buildKey(macAddress, productId));
    }

    @Override
    public CompletableFuture<DetailSourceDTO> queryState(String macAddress, int productId) {
        // Waits for the device's download-control step, runs SourceUpdateFunction on an async
        // thread, and turns any failure into DiscoveryFunction's value. The caller's future
        // therefore completes normally.
        return DownloadRepository.getInstance().downloadControl(macAddress, productId)
                .thenApplyAsync(new SourceUpdateFunction(this, macAddress, productId, 0))
                .exceptionally(new DiscoveryFunction(this, macAddress, productId, 1));
    }

    @Override
    public CompletableFuture<DetailSourceDTO> loadState(ResourceInfo resource) {
        // Message 11004 builds the same supplier inline.
        return CompletableFuture.supplyAsync(new MultiCaseSupplier(this, resource, 0));
    }

    @Override
    public void removeDevice(ResourceInfo songInfo) {
        // Null input and a missing DAO are both silently ignored.
        if (songInfo == null) {
            return;
        }
        if (this.detailSourceDao != null) {
            this.detailSourceDao.insertSource(songInfo);
        }
    }

    @Override
    public CompletableFuture<ResourceInfo> setDeviceValue(ResourceInfo resource, String macAddress, int productId) {
        // The time is taken before the download starts, so the function receives the start time of
        // the request.
        long currentTimeMillis = System.currentTimeMillis();
        return DownloadRepository.getInstance().downloadControl(macAddress, productId)
                .thenApply(new DefaultSourceDownloadFunction(this, resource, macAddress, productId, currentTimeMillis))
                .exceptionally(new DispatchFunction(resource, 0));
    }

    @Override
    public CompletableFuture<ResourceInfo> setDeviceFlag(ResourceInfo resource, boolean useManual) {
        // Returns the resource unchanged, without any I/O, when it is null, when it has no URL for
        // the chosen mode, or when the target file already exists.
        if (resource == null || TextUtils.isEmpty(resource.getUrl(useManual))) {
            Logger2.println(6, "DetailRepository", "downloadSource, entity or url is null. supportModel: " + useManual);
            return CompletableFuture.completedFuture(resource);
        }
        String filePath = resource.getFilePath(useManual);
        if (FileUtils.exists(filePath)) {
            Logger2.debug("DetailRepository", "downloadSource, file exists. supportModel: " + useManual + ", path: " + filePath);
            return CompletableFuture.completedFuture(resource);
        }
        long currentTimeMillis = System.currentTimeMillis();
        String fullManualUrl = resource.getFullManualUrl(useManual);
        String md5 = resource.getMd5(useManual);
        Logger2.debug("DetailRepository", "downloadSource, supportModel: " + useManual + ", file: " + fullManualUrl);
        // Downloads with an MD5 check against the resource's own hash. On success
        // DetailSourceSaveFunction gets the URL, the mode and the start time. On failure
        // CaseDispatcher maps the error.
        return NetApiService.getInstance().downloadFile(fullManualUrl, md5, "MD5", null)
                .thenApply(new DetailSourceSaveFunction(this, resource, fullManualUrl, useManual, currentTimeMillis))
                .exceptionally(new CaseDispatcher(resource, 2));
    }

    @Override
    public boolean handleMessage(Message message) {
        Bundle data = message.getData();
        // Returns true for each handled code after arranging the reply, and false for unknown
        // codes so that other handlers can take the message.
        switch (message.what) {
            // Decodes the JSON resource and stores it when both it and the DAO exist. It replies
            // with null at once, even if decoding failed.
            case 11002:
                String string = data.getString("arg1");
                ResourceInfo savedEntity = JsonUtils.fromJson(string, ResourceInfo.class);
                if (savedEntity != null) {
                    DetailSourceDao detailSourceDao = this.detailSourceDao;
                    if (detailSourceDao != null) {
                        detailSourceDao.insertSource(savedEntity);
                    }
                }
                MessengerServerHelper.INSTANCE.reply(message, null);
                return true;
            // Same as queryState(address, productId). The reply is sent when the future completes.
            case 11003:
                String string2 = data.getString("arg1");
                int i2 = data.getInt("arg2");
                CompletableFuture<DetailSourceDTO> queryState = queryState(string2, i2);
                MessengerServerHelper.INSTANCE.complete(message, queryState);
                return true;
            case 11004:
                // Same as loadState. A resource that failed to decode is passed on as null.
                ResourceInfo loadEntity = JsonUtils.fromJson(data.getString("arg1"), ResourceInfo.class);
                MessengerServerHelper.INSTANCE.complete(message, CompletableFuture.supplyAsync(new MultiCaseSupplier(this, loadEntity, 0)));
                return true;
            case 11005:
                // Same as setDeviceValue(resource, address, productId), with arguments read from
                // "arg1" to "arg3".
                ResourceInfo entity = JsonUtils.fromJson(data.getString("arg1"), ResourceInfo.class);
                String string3 = data.getString("arg2");
                int i3 = data.getInt("arg3");
                CompletableFuture<ResourceInfo> value = setDeviceValue(entity, string3, i3);
                MessengerServerHelper.INSTANCE.complete(message, value);
                return true;
            case 11006:
                // Same as setDeviceFlag(resource, useManual).
                ResourceInfo productsEntity = JsonUtils.fromJson(data.getString("arg1"), ResourceInfo.class);
                boolean flag = data.getBoolean("arg2");
                CompletableFuture<ResourceInfo> value2 = setDeviceFlag(productsEntity, flag);
                MessengerServerHelper.INSTANCE.complete(message, value2);
                return true;
            case 11007:
                String string4 = data.getString("arg1");
                int productId = data.getInt("arg2");
                CompletableFuture<ResourceInfo> value3 = CompletableFuture.supplyAsync(new DetailSourceQuerySupplier(this, string4, productId));
                MessengerServerHelper.INSTANCE.complete(message, value3);
                return true;
            default:
                return false;
        }
    }
}
