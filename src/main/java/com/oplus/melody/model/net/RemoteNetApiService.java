/*
 * Turns each repository query into an HTTP call against a base address that is resolved again on
 * every call, and serves the same queries to other processes through handleMessage. Every fetch
 * method packs its arguments with params(), starts from api(), which returns the ApiService for
 * the current address, and composes one request function with one reply mapper. buildHeaders reads
 * serverTimeFuture, which fetchServerTime and ServerTimeCallback fill in, to correct the
 * timestamp. downloadFile tags its request, follows progress through a listener matched by that
 * tag, then saves and checks the file off the network thread.
 */
package com.oplus.melody.model.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import androidx.collection.ArrayMap;
import app.livedata.MelodyException;
import app.livedata.MessengerServerHelper;
import com.oplus.melody.model.repository.zenmode.MessageZenModeListener;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;
import okhttp3.HttpUrl;
import okhttp3.ResponseBody;
import util.AppContext;
import util.FileUtils;
import util.Logger2;

/**
 * The cloud client of the main process (code block 2000; other processes reach it through
 * DownloadClient). The server's base address is a setting, never built in: the preference
 * {@link #KEY_BASE_URL} of {@link #PREFS_NAME}, else the system property {@link #PROPERTY_BASE_URL}.
 * With neither set, every query fails with a 503 MelodyException and nothing is sent. All calls go
 * through {@link OkHttpClients#getClient()}, whose privacy gate answers 406 until the privacy
 * statement is accepted. Downloads are checked against the SHA-256 or MD5 the caller gives.
 */
public final class RemoteNetApiService extends NetApiService {
    private static final String TAG = "RemoteNetApiService";
    public static final String PREFS_NAME = "melody-model-net";
    public static final String KEY_BASE_URL = "base_url";
    public static final String KEY_SERVER_TIME_URL = "server_time_url";
    public static final String PROPERTY_BASE_URL = "debug.melody.net.base_url";
    /** Header carrying a download's tag, read back by ProgressNotifier. */
    public static final String HEADER_PROGRESS_TAG = "cc7a0fb8";

    /**
     * Counter for download tags; incrementAndGet gives each call a distinct number even when calls
     * run concurrently.
     */
    private static final AtomicInteger DOWNLOAD_IDS = new AtomicInteger();

    /** Where fetchServerTime asks (any reply's Date header); the base address unless set apart. */
    public volatile String serverTimeUrl;
    /** Offset of the server clock from the phone's, in ms; kept unless the request failed. */
    public volatile CompletableFuture<Long> serverTimeFuture;

    /**
     * Cached endpoints, kept only while their base address equals the configured one.
     */
    private volatile ApiService mApiService;

    /** The configured base address, or null when none (or an invalid one) is set. */
    public static HttpUrl getBaseUrl(Context context) {
        String url = null;
        if (context != null) {
            // The preference wins when it is non-empty; an empty string falls through to the
            // system property just as a missing value does.
            url = prefs(context).getString(KEY_BASE_URL, null);
        }
        if (TextUtils.isEmpty(url)) {
            url = systemProperty(PROPERTY_BASE_URL);
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // resolve() treats the last segment as a file: make the base a directory.
        return HttpUrl.parse(url.endsWith("/") ? url : url + "/");
    }

    /** Sets (or with null clears) the base address; the next call uses it. */
    public static void setBaseUrl(Context context, String url) {
        // Storing null with SharedPreferences removes the key, so later calls fall back to the
        // system property; apply() writes asynchronously, but the in-memory value changes at once.
        prefs(context).edit().putString(KEY_BASE_URL, url).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Reads a system property by reflection and asks for an empty-string default; any reflection
     * or runtime failure gives null, which getBaseUrl treats as unset.
     */
    private static String systemProperty(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Object value = properties.getMethod("get", String.class, String.class).invoke(null, key, "");
            return value != null ? value.toString().trim() : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** The endpoints for the current base address (rebuilt when the setting changes). */
    public ApiService getApiService() {
        HttpUrl baseUrl = getBaseUrl(AppContext.context);
        ApiService service = mApiService;
        // Objects.equals treats two nulls as equal, so while no address is set the same null-based
        // service is reused instead of being rebuilt on every call.
        if (service == null || !java.util.Objects.equals(service.getBaseUrl(), baseUrl)) {
            service = new ApiService(baseUrl, OkHttpClients.getClient());
            mApiService = service;
            // Logs only the host, never the full address.
            Logger2.log(4, TAG, "base url " + (baseUrl == null ? "not set" : baseUrl.host()));
        }
        String timeUrl = AppContext.context == null ? null
                : prefs(AppContext.context).getString(KEY_SERVER_TIME_URL, null);
        serverTimeUrl = !TextUtils.isEmpty(timeUrl) ? timeUrl : baseUrl == null ? null : baseUrl.toString();
        return service;
    }

    /**
     * Wraps the current service in an already completed future, so every query picks up a changed
     * base address and can be chained with thenCompose.
     */
    private CompletableFuture<ApiService> api() {
        return CompletableFuture.completedFuture(getApiService());
    }

    /**
     * Headers of a query: language, caller package and version, the phone's time (server-corrected
     * when the offset is known) and a SHA-256 digest of the sorted params.
     */
    public Map<String, String> buildHeaders(Map params) {
        ArrayMap<String, String> headers = new ArrayMap<>();
        headers.put("Accept", "application/json");
        headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
        Context context = AppContext.context;
        if (context != null) {
            headers.put("X-App-Package", context.getPackageName());
            try {
                String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                if (versionName != null) {
                    headers.put("X-App-Version", versionName);
                }
            } catch (Exception e) {
                Logger2.log(5, TAG, "buildHeaders no version", e);
            }
        }
        // The offset is applied only when the time request has finished successfully; a pending or
        // failed request leaves it at 0. For example, an offset of -2000 sends a timestamp 2 s
        // behind the phone clock.
        long offset = 0L;
        CompletableFuture<Long> timeFuture = serverTimeFuture;
        if (timeFuture != null && timeFuture.isDone() && !timeFuture.isCompletedExceptionally()) {
            offset = timeFuture.getNow(0L);
        }
        headers.put("X-Timestamp", String.valueOf(System.currentTimeMillis() + offset));
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            // A TreeMap sorts by key, so the digest does not depend on insertion order:
            // {productId=A, colorId=3} is digested as "colorId=3&productId=A". Keys must be
            // mutually comparable, as the String keys from params() are.
            for (Object entry : new TreeMap<Object, Object>(params).entrySet()) {
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(e.getKey()).append('=').append(e.getValue());
            }
        }
        headers.put("X-Params-Digest", sha256(sb.toString()));
        return headers;
    }

    private static String sha256(String text) {
        try {
            // Each byte becomes two lowercase hex digits, so the result is always 64 characters
            // long.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(String.format(Locale.ROOT, "%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256, so this branch is not reached in
            // practice.
            throw new IllegalStateException(e);
        }
    }

    /** The reply body as UTF-8 text (a JSON envelope); the body is closed. */
    public static String parseResponse(RemoteNetApiService service, ResponseBody body) {
        if (body == null) {
            throw MelodyException.create("response body is null");
        }
        // try-with-resources closes the body whether string() succeeds or throws.
        try (ResponseBody b = body) {
            return b.string();
        } catch (IOException e) {
            // A read failure becomes a MelodyException with code 0 and keeps the IOException as
            // its cause.
            throw new MelodyException(0, "read response " + e.getMessage(), e);
        }
    }

    /**
     * Takes alternating keys and values. A trailing key without a value is ignored, and null
     * values are dropped, so params("a", 1, "b", null) yields {a=1}. A dropped key is therefore
     * left out of both the request and the digest.
     */
    private static Map<String, Object> params(Object... keysAndValues) {
        ArrayMap<String, Object> map = new ArrayMap<>(keysAndValues.length / 2);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                map.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        }
        return map;
    }

    @Override
    public CompletableFuture<String> fetchToken(String suffix, String productId, String colorId) {
        // The zen-mode scene list of a product colour.
        Map<String, Object> params = params("productId", productId, "colorId", colorId, "suffix", suffix);
        // Each fetch method pairs a request function class and index with a reply mapper and
        // index; handleMessage relies on these same methods, so a change here changes the
        // cross-process replies too.
        return api().thenCompose(new ParamsFunction(this, params, 0)).thenApply(new ResponseFunction(this, 0));
    }

    @Override
    public CompletableFuture<String> fetchPage(String productId, String colorId, int pageNum, int pageSize) {
        Map<String, Object> params = params("productId", productId, "colorId", colorId, "pageNum", pageNum, "pageSize", pageSize);
        return api().thenCompose(new ParamsFunction(this, params, 1)).thenApply(new ResponseFunction(this, 0));
    }

    @Override
    public CompletableFuture<String> fetchConfig(String name, String sha256, int type) {
        // One resource's info (url, animation url, SHA-256).
        Map<String, Object> params = params("name", name, "sha256", sha256, "type", type);
        return api().thenCompose(new ParamsFunction(this, params, 3)).thenApply(new ResponseFunction(this, 0));
    }

    @Override
    public CompletableFuture<String> fetchList(String productId, String colorId, int type) {
        Map<String, Object> params = params("productId", productId, "colorId", colorId, "type", type);
        return api().thenCompose(new ParamsPostFunction(this, params, 0)).thenApply(new ResponseFunction(this, 0));
    }

    @Override
    public CompletableFuture<String> fetchDeviceInfo(String productId, String colorId, int modelId) {
        // The pop-up animation resource of a product colour.
        Map<String, Object> params = params("productId", productId, "colorId", colorId, "modelId", modelId);
        return api().thenCompose(new ParamsPostFunction(this, params, 1)).thenApply(new ResponseFunction(this, 0));
    }

    @Override
    public CompletableFuture<String> fetchStatus(String productId, String hardwareVersion, String softwareVersion, String vendorCode, String region, String language) {
        // The firmware product info (update text and firmware files).
        Map<String, Object> params = params("productId", productId, "hardwareVersion", hardwareVersion,
                "softwareVersion", softwareVersion, "vendorCode", vendorCode, "region", region, "language", language);
        return api().thenCompose(new ParamsPostFunction(this, params, 2)).thenApply(new ServerApiFunction(this, 1));
    }

    @Override
    public CompletableFuture<String> fetchCount(String productId, int colorId, int modelId) {
        // A product resource file (url and SHA-256).
        Map<String, Object> params = params("productId", productId, "colorId", colorId, "modelId", modelId);
        return api().thenCompose(new ParamsPutFunction(this, params, 0)).thenApply(new ServerApiFunction(this, 2));
    }

    @Override
    public CompletableFuture<String> fetchItem(String productId, String colorId, int seriesId) {
        Map<String, Object> params = params("productId", productId, "colorId", colorId, "seriesId", seriesId);
        return api().thenCompose(new ParamsPutFunction(this, params, 2)).thenApply(new ServerApiFunction(this, 3));
    }

    @Override
    public CompletableFuture<String> fetchServerTime() {
        // ServerApiFunction 0 reuses a pending or successful request; the value is the clock offset.
        getApiService();
        // getApiService() runs first so that serverTimeUrl reflects the current settings before
        // ServerApiFunction reads it.
        CompletableFuture<Long> offset = (CompletableFuture<Long>) new ServerApiFunction(this, 0).apply(null);
        // Converts the offset back to an absolute server time: with an offset of 1500, the result
        // is the phone's current time plus 1.5 s.
        return offset.thenApply(value -> String.valueOf(System.currentTimeMillis() + value));
    }

    /**
     * Downloads url into a new file of the cache directory. When sha is given, the file's digest
     * (algorithm "SHA-256" or "MD5") must equal it, ignoring case; otherwise the file is deleted and
     * the future fails. listener gets onCountEvent(url, percent) while the body is read.
     */
    @Override
    public CompletableFuture<File> downloadFile(String url, String sha, String algorithm, ZenModeListener listener) {
        // An empty URL fails at once with code 400; nothing is sent and no tag is used up.
        if (TextUtils.isEmpty(url)) {
            CompletableFuture<File> failed = new CompletableFuture<>();
            failed.completeExceptionally(MelodyException.createWithCode("download url is empty", 400));
            return failed;
        }
        String tag = "download-" + DOWNLOAD_IDS.incrementAndGet();
        // With no listener, callback is null and the progress lambda returns immediately on every
        // event.
        ZenModeListener callback = listener == null ? null : new DelegatingCallback(this, listener, url);
        // A one-element array, because the lambda cannot reassign a captured local. It starts at
        // -1 so that a first report of 0 % is still delivered.
        int[] lastPercent = {-1};
        ProgressListener progress = (tagValue, bytesRead, contentLength, done) -> {
            // Events from other downloads carry a different tag and are ignored, as are bodies
            // whose length is unknown or zero, since no percentage can be computed for them.
            if (callback == null || !tag.equals(tagValue) || contentLength <= 0L) {
                return;
            }
            // For example, 512 of 2048 bytes gives 25. min() caps the value at 100 in case more
            // bytes are read than the stated length.
            int percent = (int) Math.min(100L, bytesRead * 100L / contentLength);
            // Only a change in percentage is reported, so one download produces at most 101
            // events.
            if (percent != lastPercent[0]) {
                lastPercent[0] = percent;
                callback.onCountEvent(url, percent);
            }
        };
        // thenApplyAsync with no executor runs saveChecked on the common ForkJoinPool, so disk
        // writes and hashing stay off the thread that delivered the body.
        CompletableFuture<File> future = api().thenCompose(new TokenFunction(tag, progress, url))
                .thenApplyAsync(body -> saveChecked((ResponseBody) body, sha, algorithm));
        // The listener is removed on success and on failure alike, so finished downloads never
        // pile up in the shared list.
        future.whenComplete((file, error) -> OkHttpClients.progressListeners.remove(progress));
        return future;
    }

    /** Writes the body to a temporary cache file and checks its digest. */
    public static File saveChecked(ResponseBody body, String sha, String algorithm) {
        // Needs AppContext.context to be set; files go into a "melody-net" subdirectory of the
        // cache directory.
        File dir = new File(AppContext.context.getCacheDir(), "melody-net");
        File file;
        // The directory and write checks sit inside the try, so the body and its stream are closed
        // even when they throw.
        try (ResponseBody b = body; InputStream in = b.byteStream()) {
            if (!FileUtils.ensureDir(dir)) {
                throw MelodyException.create("no download dir");
            }
            // createTempFile picks a name that does not yet exist, so concurrent downloads never
            // write to the same file.
            file = File.createTempFile("download", ".tmp", dir);
            if (!FileUtils.writeToFile(file, in)) {
                throw MelodyException.create("Failed to write " + file.getName());
            }
        } catch (IOException e) {
            throw new MelodyException(0, "download " + e.getMessage(), e);
        }
        // The digest is computed only after the stream is closed and the file is fully written.
        checkDigest(file, sha, algorithm);
        return file;
    }

    /** Throws (and deletes the file) when sha is given and the file's digest differs. */
    public static void checkDigest(File file, String sha, String algorithm) {
        if (TextUtils.isEmpty(sha)) {
            return;
        }
        // Falls back to SHA-256 when no algorithm is named.
        String actual = FileUtils.computeHash(file, TextUtils.isEmpty(algorithm) ? "SHA-256" : algorithm);
        // Matching trims the expected value and ignores case, so " ABC12" matches a computed
        // "abc12". A null hash from computeHash also counts as a mismatch.
        if (actual == null || !actual.equalsIgnoreCase(sha.trim())) {
            FileUtils.deleteFile(file);
            throw MelodyException.create("Failed to check the file " + algorithm + " expect " + sha + " but " + actual);
        }
    }

    @Override
    public boolean handleMessage(Message message) {
        // Arguments arrive as "arg1".."argN" extras, whose keys and types must match what the
        // sending side put in for each code.
        Bundle data = message.getData();
        MessengerServerHelper helper = MessengerServerHelper.INSTANCE;
        switch (message.what) {
            case DownloadClient.CODE_DOWNLOAD_FILE:
                // MessageZenModeListener carries the progress events of the download back through
                // the same message.
                return helper.complete(message, downloadFile(data.getString("arg1"), data.getString("arg2"),
                        data.getString("arg3"), new MessageZenModeListener(message)));
            case DownloadClient.CODE_FETCH_CONFIG:
                return helper.complete(message, fetchConfig(data.getString("arg1"), data.getString("arg2"), data.getInt("arg3")));
            case DownloadClient.CODE_FETCH_COUNT:
                return helper.complete(message, fetchCount(data.getString("arg1"), data.getInt("arg2"), data.getInt("arg3")));
            case DownloadClient.CODE_FETCH_DEVICE_INFO:
                return helper.complete(message, fetchDeviceInfo(data.getString("arg1"), data.getString("arg2"), data.getInt("arg3")));
            case DownloadClient.CODE_FETCH_ITEM:
                return helper.complete(message, fetchItem(data.getString("arg1"), data.getString("arg2"), data.getInt("arg3")));
            case DownloadClient.CODE_FETCH_LIST:
                return helper.complete(message, fetchList(data.getString("arg1"), data.getString("arg2"), data.getInt("arg3")));
            case DownloadClient.CODE_FETCH_PAGE:
                return helper.complete(message, fetchPage(data.getString("arg1"), data.getString("arg2"), data.getInt("arg3"), data.getInt("arg4")));
            case DownloadClient.CODE_FETCH_SERVER_TIME:
                return helper.complete(message, fetchServerTime());
            case DownloadClient.CODE_FETCH_STATUS:
                return helper.complete(message, fetchStatus(data.getString("arg1"), data.getString("arg2"), data.getString("arg3"),
                        data.getString("arg4"), data.getString("arg5"), data.getString("arg6")));
            case DownloadClient.CODE_FETCH_TOKEN:
                return helper.complete(message, fetchToken(data.getString("arg1"), data.getString("arg2"), data.getString("arg3")));
            default:
                // Other codes are not this repository's.
                return false;
        }
    }
}
