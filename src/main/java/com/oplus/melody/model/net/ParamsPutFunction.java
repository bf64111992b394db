/*
 * Given an ApiService, sends the count, status or item query picked by the type number. The stored
 * map is passed as the parameters and as the input to RemoteNetApiService.buildHeaders.
 */
package com.oplus.melody.model.net;

import java.util.Map;
import java.util.function.Function;

public final class ParamsPutFunction implements Function {
    public final int type;
    public final RemoteNetApiService service;
    public final Map params;

    public ParamsPutFunction(RemoteNetApiService remoteNetApiService, Map map, int type) {
        this.type = type;
        this.service = remoteNetApiService;
        this.params = map;
    }

    @Override
    public final Object apply(Object obj) {
        // The ApiService arrives at apply time, so one instance can be applied to different
        // service objects.
        switch (this.type) {
            case 0: {
                RemoteNetApiService service = this.service;
                Map params = this.params;
                return ((ApiService) obj).queryCount(service.buildHeaders(params), params);
            }
            case 1: {
                RemoteNetApiService service = this.service;
                Map params = this.params;
                return ((ApiService) obj).queryStatus(service.buildHeaders(params), params);
            }
            // Any type other than 0 and 1, such as 2, reaches queryItem.
            default: {
                RemoteNetApiService service = this.service;
                Map params = this.params;
                return ((ApiService) obj).queryItem(service.buildHeaders(params), params);
            }
        }
    }
}
