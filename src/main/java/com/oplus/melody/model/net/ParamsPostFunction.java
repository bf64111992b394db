/*
 * Given an ApiService, issues the item-list, device-info or product query picked by the type
 * number. Headers come from RemoteNetApiService.buildHeaders over the same map that is sent as the
 * parameters.
 */
package com.oplus.melody.model.net;

import java.util.Map;
import java.util.function.Function;

public final class ParamsPostFunction implements Function {
    public final int type;
    public final RemoteNetApiService service;
    public final Map params;

    public ParamsPostFunction(RemoteNetApiService remoteNetApiService, Map map, int type) {
        this.type = type;
        this.service = remoteNetApiService;
        this.params = map;
    }

    @Override
    public final Object apply(Object obj) {
        // The map is stored as given, so changes made to it before apply runs reach the request.
        switch (this.type) {
            case 0: {
                RemoteNetApiService service = this.service;
                Map params = this.params;
                return ((ApiService) obj).queryItemList(service.buildHeaders(params), params);
            }
            case 1: {
                RemoteNetApiService service = this.service;
                Map params = this.params;
                return ((ApiService) obj).queryDeviceInfo(service.buildHeaders(params), params);
            }
            // Types other than 0 and 1, such as 2 or any larger number, all reach queryProduct.
            default: {
                RemoteNetApiService service = this.service;
                Map params = this.params;
                return ((ApiService) obj).queryProduct(service.buildHeaders(params), params);
            }
        }
    }
}
