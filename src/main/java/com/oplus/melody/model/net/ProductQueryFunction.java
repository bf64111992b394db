/*
 * Parses a JSON reply into a product, item-list or device-info response type chosen by the type
 * number. It then returns the payload through NetApiService.extractData, which throws on a null
 * reply or on a code other than 0 or 200.
 */
package com.oplus.melody.model.net;

import java.util.function.Function;

import util.JsonUtils;

public final class ProductQueryFunction implements Function {
    public final int type;
    public final NetApiService owner;

    public ProductQueryFunction(NetApiService netApiService, int type) {
        this.type = type;
        this.owner = netApiService;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.type) {
            case 0: {
                NetApiService parser = owner;
                String json = (String) obj;
                return parser.extractData(JsonUtils.fromJson(json, NetApiService.ProductResponse.class));
            }
            case 1: {
                NetApiService parser = owner;
                String json = (String) obj;
                return parser.extractData(JsonUtils.fromJson(json, NetApiService.ItemListResponse.class));
            }
            // Types beyond 0 and 1, such as 2, all parse as DeviceInfoResponse and yield a
            // FetchResourceDTO.
            default: {
                NetApiService parser = owner;
                String json = (String) obj;
                return parser.extractData(JsonUtils.fromJson(json, NetApiService.DeviceInfoResponse.class));
            }
        }
    }
}
