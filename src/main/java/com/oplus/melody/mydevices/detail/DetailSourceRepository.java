/*
 * Starts a device-resource lookup for one product and color and returns a future that
 * DetailSourceCallback later completes. The request body holds one Aids keyed "productId&colorId",
 * a Condition of the app package and device code, and an MD5 token. In non-release builds the
 * token comes from a fixed test string; in release builds it comes from the hash id of the stored
 * app id. Any SDK cache entry for the request's Aids list is removed before the fetch. The work
 * then runs as a DetailSourceFetchTask on the common ForkJoinPool.
 */
package com.oplus.melody.mydevices.detail;

import com.oplus.melody.model.db.ResourceInfo;
import com.oplus.mydevices.sdk.devResource.bean.request.Aids;
import com.oplus.mydevices.sdk.devResource.bean.request.Condition;
import com.oplus.mydevices.sdk.devResource.bean.request.OafAgs;
import com.oplus.mydevices.sdk.devResource.core.OkHttpFinal;

import app.detail.repository.DetailSourceFetchTask;
import app.helper.MelodyPreferences;
import app.startup.AppConfig;

import btsdk.util.BtsdkUtils;

import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

import util.AppContext;
import util.DeviceCheck;
import util.FileUtils;
import util.JsonUtils;
import util.Logger2;

public final class DetailSourceRepository {

    /**
     * Holder idiom: the single instance is created on the first getInstance call, by JVM class
     * initialization.
     */
    public static final class Holder {
        public static final DetailSourceRepository INSTANCE = new DetailSourceRepository();
    }

    public static DetailSourceRepository getInstance() {
        return Holder.INSTANCE;
    }

    public CompletableFuture<ResourceInfo> requestDetailSourceInfo(String productId, int colorId) {
        StringBuilder logSb;
        CompletableFuture<ResourceInfo> future = new CompletableFuture<>();
        ArrayList<Aids> productList = new ArrayList<>();
        Condition condition = new Condition(AppContext.context.getPackageName(), DeviceCheck.getDeviceCode());
        // The key joins the two ids with "&". For example, productId "A1" and colorId 3 give
        // "A1&3".
        Aids aids = new Aids(productId + "&" + colorId, 0);
        productList.add(aids);
        boolean isRelease = AppConfig.getInstance().isRelease();
        String token = null;
        OafAgs data;
        if (!isRelease) {
            // Non-release builds always send the same token, whatever the device.
            token = BtsdkUtils.md5Hex("ear_3d_model_test");
            data = new OafAgs(productList, condition, 1, token, 1);
        } else {
            String melodyAppSpId = MelodyPreferences.getMelodyAppSpId();
            // Release builds derive the token in two steps: first the hash id of the stored app id
            // (logged in clear), then the MD5 of that hash id.
            token = FileUtils.getHashId(melodyAppSpId);
            Logger2.logInfo("DetailSourceRepository", "createCommonBody, hashId: " + token);
            token = BtsdkUtils.md5Hex(token);
            data = new OafAgs(productList, condition, 1, token, 1);
        }
        if (Logger2.debugEnabled) {
            logSb = new StringBuilder();
            logSb.append("createCommonBody productId: ");
            logSb.append(productId);
            logSb.append(", colorId: ");
            logSb.append(colorId);
            logSb.append(", ags: ");
            logSb.append(data);
            Logger2.logInfo("DetailSourceRepository", logSb.toString());
        }
        // The cache key is the JSON form of the same Aids list sent in the body. Any entry stored
        // under that key is evicted before this fetch starts.
        String cacheKey = JsonUtils.toJson(data.getAids());
        OkHttpFinal.Companion.getSInstance().removeCache(cacheKey);
        Logger2.logInfo("DetailSourceRepository", "requestDetailSourceInfo productId: " + productId + ", colorId: " + colorId + ", cacheKey: " + cacheKey);
        // The fetch runs off the calling thread. The returned future is not yet done, and is
        // completed later through the callback path.
        ForkJoinPool.commonPool().execute(new DetailSourceFetchTask(this, data, productId, colorId, future));
        return future;
    }
}
