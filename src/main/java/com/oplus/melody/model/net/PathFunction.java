/*
 * Sends a query to the stored path on the given ApiService. Its headers come from
 * RemoteNetApiService.buildHeaders over the same map, which is also sent as the parameters.
 */
package com.oplus.melody.model.net;

import java.util.Map;
import java.util.function.Function;

public final class PathFunction implements Function {
    public final RemoteNetApiService service;
    public final String path;
    public final Map params;

    public PathFunction(RemoteNetApiService remoteNetApiService, String path, Map map) {
        this.service = remoteNetApiService;
        this.path = path;
        this.params = map;
    }

    @Override
    public final Object apply(Object obj) {
        RemoteNetApiService service = this.service;
        String path = this.path;
        Map params = this.params;
        return ((ApiService) obj).queryByPath(path, service.buildHeaders(params), params);
    }
}
