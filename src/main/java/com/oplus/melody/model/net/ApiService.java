/*
 * Each endpoint method picks GET or a JSON-body method and hands off to get or send, which resolve
 * the path against the base address. Both then call enqueue, which runs the call asynchronously on
 * the OkHttp client and bridges its callback to a CompletableFuture. A missing base address or an
 * unusable url fails the future at once, without a network call. The instance keeps no per-call
 * state, so calls may run at the same time on the shared client.
 */
package com.oplus.melody.model.net;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import app.livedata.MelodyException;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import util.JsonUtils;

/**
 * The cloud endpoints, relative to the configured base address. Each query sends the given headers
 * and params (as the query string of a GET, or as a JSON body of a POST/PUT) and completes with the
 * reply body, which the caller must read or close. A reply other than 2xx, the privacy gate's local
 * 406 included, fails the future with a MelodyException carrying the HTTP code.
 */
public final class ApiService {
    /**
     * The content type of every POST and PUT body.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * The paths have no leading slash, so resolve appends them to the base address's last
     * directory. A base ending in "/v1/" gives ".../v1/scene/list", while a base ending in "/v1"
     * has v1 replaced.
     */
    public static final String PATH_SCENE_LIST = "scene/list";
    public static final String PATH_ITEM_PAGE = "item/page";
    public static final String PATH_TOKEN = "token";
    public static final String PATH_CONFIG = "resource/config";
    public static final String PATH_ITEM_LIST = "item/list";
    public static final String PATH_DEVICE_INFO = "device/info";
    public static final String PATH_PRODUCT = "product/info";
    public static final String PATH_COUNT = "resource/fetch";
    public static final String PATH_STATUS = "status";
    public static final String PATH_ITEM = "item/detail";

    /** Null when no base address is set: every query then fails, downloads of absolute urls still work. */
    private final HttpUrl mBaseUrl;
    private final OkHttpClient mClient;

    public ApiService(HttpUrl baseUrl, OkHttpClient client) {
        mBaseUrl = baseUrl;
        mClient = client;
    }

    public HttpUrl getBaseUrl() {
        return mBaseUrl;
    }

    public CompletableFuture<ResponseBody> querySceneList(Map<String, String> headers, Map<String, ?> params) {
        return get(PATH_SCENE_LIST, headers, params);
    }

    public CompletableFuture<ResponseBody> queryItemPage(Map<String, String> headers, Map<String, ?> params) {
        return get(PATH_ITEM_PAGE, headers, params);
    }

    public CompletableFuture<ResponseBody> queryToken(Map<String, String> headers, Map<String, ?> params) {
        return get(PATH_TOKEN, headers, params);
    }

    public CompletableFuture<ResponseBody> queryConfig(Map<String, String> headers, Map<String, ?> params) {
        return get(PATH_CONFIG, headers, params);
    }

    /**
     * From here on, params go into a JSON body instead of the query string.
     */
    public CompletableFuture<ResponseBody> queryItemList(Map<String, String> headers, Map<String, ?> params) {
        return send("POST", PATH_ITEM_LIST, headers, params);
    }

    public CompletableFuture<ResponseBody> queryDeviceInfo(Map<String, String> headers, Map<String, ?> params) {
        return send("POST", PATH_DEVICE_INFO, headers, params);
    }

    public CompletableFuture<ResponseBody> queryProduct(Map<String, String> headers, Map<String, ?> params) {
        return send("POST", PATH_PRODUCT, headers, params);
    }

    public CompletableFuture<ResponseBody> queryCount(Map<String, String> headers, Map<String, ?> params) {
        return send("PUT", PATH_COUNT, headers, params);
    }

    public CompletableFuture<ResponseBody> queryStatus(Map<String, String> headers, Map<String, ?> params) {
        return send("PUT", PATH_STATUS, headers, params);
    }

    public CompletableFuture<ResponseBody> queryItem(Map<String, String> headers, Map<String, ?> params) {
        return send("PUT", PATH_ITEM, headers, params);
    }

    /** A GET of a path the caller gives, relative to the base address. */
    public CompletableFuture<ResponseBody> queryByPath(String path, Map<String, String> headers, Map<String, ?> params) {
        return get(path, headers, params);
    }

    /** A GET of a file; url is absolute, or relative to the base address. */
    public CompletableFuture<ResponseBody> download(String url, Map<String, String> headers) {
        // HttpUrl.parse returns null for anything that is not an absolute http or https url, which
        // is what sends relative paths to the base address.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null && mBaseUrl != null && url != null) {
            httpUrl = mBaseUrl.resolve(url);
        }
        if (httpUrl == null) {
            // 400 marks a url that neither parses nor resolves; nothing is sent.
            return failed(MelodyException.createWithCode("Invalid download url", 400));
        }
        return enqueue(newRequest(httpUrl, headers).get().build());
    }

    private CompletableFuture<ResponseBody> get(String path, Map<String, String> headers, Map<String, ?> params) {
        HttpUrl url = resolve(path);
        if (url == null) {
            return failed(noServer(path));
        }
        HttpUrl.Builder builder = url.newBuilder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                // Null values are left out rather than sent as the text "null". Other values go
                // through String.valueOf, so 5 becomes "5", and addQueryParameter encodes them.
                if (entry.getValue() != null) {
                    builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        return enqueue(newRequest(builder.build(), headers).get().build());
    }

    private CompletableFuture<ResponseBody> send(String method, String path, Map<String, String> headers, Map<String, ?> params) {
        HttpUrl url = resolve(path);
        if (url == null) {
            return failed(noServer(path));
        }
        // Null params send an empty JSON object rather than an empty body.
        RequestBody body = RequestBody.create(params == null ? "{}" : JsonUtils.toJson(params), JSON);
        return enqueue(newRequest(url, headers).method(method, body).build());
    }

    private HttpUrl resolve(String path) {
        // HttpUrl.resolve also returns null when the path cannot form a valid url, which fails the
        // query the same way a missing base does.
        return mBaseUrl == null || path == null ? null : mBaseUrl.resolve(path);
    }

    private static MelodyException noServer(String path) {
        // 503: the client has no server to call, nothing was sent.
        return MelodyException.createWithCode("No server address set for " + path, 503);
    }

    private static Request.Builder newRequest(HttpUrl url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header replaces any earlier value with the same name; entries with a null key or
                // value are skipped.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    private CompletableFuture<ResponseBody> enqueue(Request request) {
        CompletableFuture<ResponseBody> future = new CompletableFuture<>();
        Call call = mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // Network errors and a cancelled call arrive here as an IOException, so the future
                // fails with that exception directly, not with a MelodyException.
                future.completeExceptionally(e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                ResponseBody body = response.body();
                // A 2xx reply with no body is also treated as a failure, and the exception then
                // carries that 2xx code. Closing the response frees the connection before the
                // future fails.
                if (!response.isSuccessful() || body == null) {
                    response.close();
                    future.completeExceptionally(MelodyException.createWithCode(
                            "HTTP " + response.code() + " " + response.message(), response.code()));
                    return;
                }
                // complete returns false when the future is already done, for example after a
                // cancel. No one will read the body then, so it is closed here.
                if (!future.complete(body)) {
                    body.close();
                }
            }
        });
        // Cancelling the future cancels the call.
        future.whenComplete((body, error) -> {
            // Only cancellation cancels the call; normal completion or failure leaves the call
            // alone.
            if (future.isCancelled()) {
                call.cancel();
            }
        });
        return future;
    }

    private static <T> CompletableFuture<T> failed(Throwable error) {
        CompletableFuture<T> future = new CompletableFuture<>();
        future.completeExceptionally(error);
        return future;
    }
}
