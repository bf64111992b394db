/*
 * Given an ApiService, issues one of four queries chosen by the type number. The stored map is
 * sent as the parameters and is also the input to RemoteNetApiService.buildHeaders.
 */
package com.oplus.melody.model.net;

import java.util.Map;
import java.util.function.Function;

public final class ParamsFunction implements Function {
    public final int type;
    public final RemoteNetApiService service;
    public final Map params;

    public ParamsFunction(RemoteNetApiService remoteNetApiService, Map map, int type) {
        this.type = type;
        this.service = remoteNetApiService;
        this.params = map;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.type) {
            case 0: {
                RemoteNetApiService service = this.service;
                Map params = this.params;
                // Headers are built on each call from the same map, and the map is held as given,
                // so a change made to it before apply runs shows up in both the headers and the
                // parameters.
                return ((ApiService) obj).querySceneList(service.buildHeaders(params), params);
            }
            case 1: {
                RemoteNetApiService service = this.service;
                Map params = this.params;
                return ((ApiService) obj).queryItemPage(service.buildHeaders(params), params);
            }
            case 2: {
                RemoteNetApiService service = this.service;
                Map params = this.params;
                return ((ApiService) obj).queryToken(service.buildHeaders(params), params);
            }
            // Any type other than 0, 1 and 2 falls through to queryConfig, so type 3 and type 9
            // both fetch config.
            default: {
                RemoteNetApiService service = this.service;
                Map params = this.params;
                return ((ApiService) obj).queryConfig(service.buildHeaders(params), params);
            }
        }
    }
}
