/*
 * Each NetApiService method packs its arguments, in order, into a Bundle, sends it with its
 * request code and unwraps the reply. The argument order here must therefore match the order in
 * which the receiver reads arg1, arg2 and so on. Only Integer and String values are packed. Every
 * result is a string except the download, whose reply Bundle is converted to a File.
 */
package com.oplus.melody.model.net;

import android.os.Bundle;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import app.dispatch4.ValueConverter;
import app.livedata.MessengerClient;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;

/**
 * The cloud client of every process but the main one: each call goes over MessengerClient to
 * RemoteNetApiService in the main process, as a code of block 2000 and a Bundle with positional
 * keys "arg1", "arg2" and so on. Replies carry the value under "value" (text, or the downloaded
 * File). The download listener gets its progress events back through a Handler callback.
 */
public final class DownloadClient extends NetApiService {
    public static final int INIT_MARKER = 0;
    /**
     * One code per remote operation, from 2001 to 2010; the receiver dispatches on these numbers,
     * so changing one breaks the call between processes.
     */
    public static final int CODE_DOWNLOAD_FILE = 2001;
    public static final int CODE_FETCH_CONFIG = 2002;
    public static final int CODE_FETCH_COUNT = 2003;
    public static final int CODE_FETCH_DEVICE_INFO = 2004;
    public static final int CODE_FETCH_ITEM = 2005;
    public static final int CODE_FETCH_LIST = 2006;
    public static final int CODE_FETCH_PAGE = 2007;
    public static final int CODE_FETCH_SERVER_TIME = 2008;
    public static final int CODE_FETCH_STATUS = 2009;
    public static final int CODE_FETCH_TOKEN = 2010;

    private static Bundle args(Object... values) {
        Bundle bundle = new Bundle(values.length);
        for (int i = 0; i < values.length; i++) {
            // Keys are 1-based: the first argument becomes arg1.
            String key = "arg" + (i + 1);
            Object value = values[i];
            // Integers go in with putInt, and everything else is cast to String. Any other type,
            // such as a Long, throws ClassCastException, while null is stored as a null string.
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else {
                bundle.putString(key, (String) value);
            }
        }
        return bundle;
    }

    private static CompletableFuture<String> text(int code, Bundle bundle) {
        // Gives the reply's "value" string, or null when the reply has none; a failed request
        // fails the returned future.
        return MessengerClient.INSTANCE.sendRequest(code, bundle).thenApply(reply -> reply.getString("value"));
    }

    @Override
    public CompletableFuture<File> downloadFile(String url, String sha, String algorithm, ZenModeListener listener) {
        // The listener is wrapped as a Handler callback, so progress messages from the other
        // process reach it; the final reply Bundle is converted to a File.
        return MessengerClient.INSTANCE.sendRequestWithCallback(CODE_DOWNLOAD_FILE, args(url, sha, algorithm),
                ZenModeListener.toHandlerCallback(listener)).thenApply(ValueConverter.FILE_FROM_BUNDLE_A);
    }

    @Override
    public CompletableFuture<String> fetchConfig(String name, String sha256, int type) {
        return text(CODE_FETCH_CONFIG, args(name, sha256, type));
    }

    @Override
    public CompletableFuture<String> fetchCount(String productId, int colorId, int modelId) {
        return text(CODE_FETCH_COUNT, args(productId, colorId, modelId));
    }

    @Override
    public CompletableFuture<String> fetchDeviceInfo(String productId, String colorId, int modelId) {
        // Here colorId is a String, unlike in fetchCount, so it is stored with putString under
        // arg2.
        return text(CODE_FETCH_DEVICE_INFO, args(productId, colorId, modelId));
    }

    @Override
    public CompletableFuture<String> fetchItem(String productId, String colorId, int seriesId) {
        return text(CODE_FETCH_ITEM, args(productId, colorId, seriesId));
    }

    @Override
    public CompletableFuture<String> fetchList(String productId, String colorId, int type) {
        return text(CODE_FETCH_LIST, args(productId, colorId, type));
    }

    @Override
    public CompletableFuture<String> fetchPage(String productId, String colorId, int pageNum, int pageSize) {
        return text(CODE_FETCH_PAGE, args(productId, colorId, pageNum, pageSize));
    }

    @Override
    public CompletableFuture<String> fetchServerTime() {
        // Takes no arguments, so an empty Bundle is sent.
        return text(CODE_FETCH_SERVER_TIME, new Bundle());
    }

    @Override
    public CompletableFuture<String> fetchStatus(String productId, String hardwareVersion, String softwareVersion, String vendorCode, String region, String language) {
        return text(CODE_FETCH_STATUS, args(productId, hardwareVersion, softwareVersion, vendorCode, region, language));
    }

    @Override
    public CompletableFuture<String> fetchToken(String suffix, String productId, String colorId) {
        return text(CODE_FETCH_TOKEN, args(suffix, productId, colorId));
    }
}
