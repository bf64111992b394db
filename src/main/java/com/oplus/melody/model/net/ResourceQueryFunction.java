/*
 * Parses a JSON reply into a config, item-list or single-item response type by the type number. It
 * returns the payload via NetApiService.extractData, which throws on a null reply or on a code
 * other than 0 or 200.
 */
package com.oplus.melody.model.net;

import java.util.function.Function;

import util.JsonUtils;

public final class ResourceQueryFunction implements Function {
    public final int type;
    public final NetApiService owner;

    public ResourceQueryFunction(NetApiService netApiService, int type) {
        this.type = type;
        this.owner = netApiService;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.type) {
            case 0: {
                NetApiService parser = owner;
                String json = (String) obj;
                return parser.extractData(JsonUtils.fromJson(json, NetApiService.ConfigResponse.class));
            }
            case 1: {
                NetApiService parser = owner;
                String json = (String) obj;
                return parser.extractData(JsonUtils.fromJson(json, NetApiService.ItemListResponse.class));
            }
            // Any type beyond 0 and 1, such as 2, parses as ItemResponse and gives one
            // AnimResourceInfo.
            default: {
                NetApiService parser = owner;
                String json = (String) obj;
                return parser.extractData(JsonUtils.fromJson(json, NetApiService.ItemResponse.class));
            }
        }
    }
}
