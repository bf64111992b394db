/*
 * Turns a raw ResponseBody into a result with RemoteNetApiService.parseResponse; the stored type
 * number has only a default branch, so types 0 and 5 give the same result.
 */
package com.oplus.melody.model.net;

import java.util.function.Function;

import okhttp3.ResponseBody;

public final class ResponseFunction implements Function {
    public final int type;
    public final RemoteNetApiService service;

    public ResponseFunction(RemoteNetApiService remoteNetApiService, int type) {
        this.type = type;
        this.service = remoteNetApiService;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.type) {
            default:
                return RemoteNetApiService.parseResponse(service, (ResponseBody) obj);
        }
    }
}
