/*
 * Turns the device-resource SDK's asynchronous reply into the outcome of a CompletableFuture that
 * the caller created and is waiting on. An error string completes the future exceptionally. A
 * success builds one ResourceInfo from the response's shared data (business version, auto and
 * manual file-host URLs) plus the first entry of its resource list, then completes the future with
 * it. A missing data object or an empty list completes the future exceptionally instead. Each
 * callback path completes the future once, and productId and colorId are used only in log lines.
 */
package com.oplus.melody.mydevices.detail;

import logging.LogBuilder;

import com.oplus.melody.model.db.ResourceInfo;
import com.oplus.mydevices.sdk.devResource.bean.response.Data;
import com.oplus.mydevices.sdk.devResource.bean.response.DeviceResource;
import com.oplus.mydevices.sdk.devResource.bean.response.FileHost;
import com.oplus.mydevices.sdk.devResource.bean.response.Resource;
import com.oplus.mydevices.sdk.devResource.bean.response.ResourceDataList;
import com.oplus.mydevices.sdk.devResource.callback.RequestCallback;

import app.livedata.MelodyException;

import btsdk.util.BtsdkUtils;

import java.util.concurrent.CompletableFuture;

import util.Logger2;

public class DetailSourceCallback implements RequestCallback {
    public final DetailSourceRepository repository;
    public final String productId;
    public final int colorId;
    /**
     * Completed with a ResourceInfo on success, or with a MelodyException on either failure path.
     */
    public final CompletableFuture future;

    public DetailSourceCallback(DetailSourceRepository repository, String productId, int colorId, CompletableFuture future) {
        this.repository = repository;
        this.productId = productId;
        this.colorId = colorId;
        this.future = future;
    }

    @Override // com.oplus.mydevices.sdk.devResource.callback.RequestCallback
    public void onError(String s) {
        Logger2.log(6, "DetailSourceRepository", LogBuilder.of("onError productId: ").append(this.productId).append(", colorId: ").append(this.colorId).append(", s: ").append(Logger2.sanitize(s)).toString());
        // The log line uses the sanitized text, but the exception message carries the SDK's raw
        // error string.
        this.future.completeExceptionally(MelodyException.create("Failed to request " + s));
    }

    @Override // com.oplus.mydevices.sdk.devResource.callback.RequestCallback
    public void onSuccess(DeviceResource deviceResource) {
        // Stays null unless the data holds a non-empty list, which sends the method to the
        // exceptional completion at the end.
        ResourceInfo resourceInfo = null;
        if (Logger2.debugEnabled) {
            Logger2.logDebug("DetailSourceRepository", LogBuilder.of("onSuccess productId: ").append(this.productId).append(", colorId: ").append(this.colorId).append(", traceId: ").append(deviceResource.getTraceId()).append(", data: ").append(deviceResource.getData()).toString(), null);
        }
        Data data = deviceResource.getData();
        if (data != null && !BtsdkUtils.isEmptyOrNull(data.getList())) {
            // Only the first list entry is read. The request built by DetailSourceRepository asks
            // for a single product-color pair, and any further entries are ignored.
            ResourceDataList resourceDataList = data.getList().get(0);
            ResourceInfo resourceInfo2 = new ResourceInfo();
            resourceInfo2.setBizVersion(data.getBizVersion());
            FileHost fileHost = data.getFileHost();
            // With no file host, the auto and manual URLs are left unset rather than failing the
            // parse.
            if (fileHost != null) {
                resourceInfo2.setAutoUrl(fileHost.getAuto());
                resourceInfo2.setManualUrl(fileHost.getManual());
            }
            // The 3D model fields and the 2D picture fields are filled independently. A result may
            // carry either set, both, or neither, and still count as a success.
            Resource resource3D = resourceDataList.getResource3D();
            if (resource3D != null) {
                resourceInfo2.setModelUrl(resource3D.getPath());
                resourceInfo2.setModelMd5(resource3D.getMd5());
                resourceInfo2.setModelSize(resource3D.getSize());
            }
            Resource resource2D = resourceDataList.getResource2D();
            if (resource2D != null) {
                resourceInfo2.setPicUrl(resource2D.getPath());
                resourceInfo2.setPicMd5(resource2D.getMd5());
                resourceInfo2.setPicSize(resource2D.getSize());
            }
            resourceInfo2.setVersionCode(resourceDataList.getVerCode());
            resourceInfo = resourceInfo2;
        } else {
            Logger2.log(6, "DetailSourceRepository", "parseData failed, dataList is empty");
        }
        // Only the empty-data case reaches the exceptional branch, because a list entry always
        // produces a non-null ResourceInfo.
        if (resourceInfo != null) {
            this.future.complete(resourceInfo);
        } else {
            this.future.completeExceptionally(MelodyException.create("failed to parse data"));
        }
    }
}
