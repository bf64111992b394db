// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.devResource.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.oplus.mydevices.sdk.devResource.bean.request.OafAgs;
import com.oplus.mydevices.sdk.devResource.bean.response.DeviceResource;
import com.oplus.melody.model.net.RemoteNetApiService;
import com.oplus.mydevices.sdk.devResource.callback.RequestCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import util.AppContext;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The devResource client: posts an OafAgs as JSON to the resource server and answers through a
 * RequestCallback. The server address is set by setBaseUrl / setTestBaseUrl; when neither was
 * called it is {@link #RESOURCE_PATH} under the app's cloud address (RemoteNetApiService.getBaseUrl),
 * and with that unset too every request fails with "no server". Answers are cached by the JSON of
 * the request's aids.
 */
public final class OkHttpFinal {
    public static final Companion Companion = new Companion();
    private static final OkHttpFinal sInstance = new OkHttpFinal();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /** The resource query's path under the cloud base address. */
    public static final String RESOURCE_PATH = "devices/resource";

    private static volatile String baseUrl;
    private static volatile String testBaseUrl;

    private final Gson gson = new Gson();
    private final Map<String, DeviceResource> cache = new ConcurrentHashMap<>();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private OkHttpFinal() {
    }

    public static final class Companion {
        private Companion() {
        }

        public OkHttpFinal getSInstance() {
            return sInstance;
        }
    }

    /** The release server's request URL (full URL of the resource query). */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /** The test server's request URL, used when request(..., test = true). */
    public static void setTestBaseUrl(String url) {
        testBaseUrl = url;
    }

    public void removeCache(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    /** Runs the request on the calling thread (callers already use a worker). */
    public void request(OafAgs args, RequestCallback callback, boolean test) {
        String key = gson.toJson(args.getAids());
        DeviceResource cached = cache.get(key);
        if (cached != null) {
            callback.onSuccess(cached);
            return;
        }
        String url = test && !TextUtils.isEmpty(testBaseUrl) ? testBaseUrl : baseUrl;
        if (TextUtils.isEmpty(url)) {
            HttpUrl cloud = RemoteNetApiService.getBaseUrl(AppContext.context);
            url = cloud == null ? null : cloud.resolve(RESOURCE_PATH).toString();
        }
        if (TextUtils.isEmpty(url)) {
            callback.onError("no server");
            return;
        }
        Request request = new Request.Builder().url(url).post(RequestBody.create(gson.toJson(args), JSON)).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                callback.onError("http " + response.code());
                return;
            }
            DeviceResource resource = gson.fromJson(body.string(), DeviceResource.class);
            if (resource == null || (resource.getCode() != 0 && resource.getCode() != 200)) {
                callback.onError(resource == null ? "empty answer" : resource.getCode() + " " + resource.getMsg());
                return;
            }
            cache.put(key, resource);
            callback.onSuccess(resource);
        } catch (IOException | RuntimeException e) {
            callback.onError(e.toString());
        }
    }
}
