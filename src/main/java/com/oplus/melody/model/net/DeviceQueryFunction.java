/*
 * Parses a JSON string into one of three NetApiService response types, chosen by the type number,
 * and unwraps it through extractData. extractData returns the payload, or throws on a null reply
 * or on an error code.
 */
package com.oplus.melody.model.net;

import java.util.function.Function;

import util.JsonUtils;

public final class DeviceQueryFunction implements Function {
    public final int type;
    public final NetApiService owner;

    public DeviceQueryFunction(NetApiService netApiService, int type) {
        this.type = type;
        this.owner = netApiService;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.type) {
            case 0: {
                NetApiService parser = owner;
                String json = (String) obj;
                return parser.extractData(JsonUtils.fromJson(json, NetApiService.ItemPageResponse.class));
            }
            case 1: {
                NetApiService parser = owner;
                String json = (String) obj;
                return parser.extractData(JsonUtils.fromJson(json, NetApiService.GroupListResponse.class));
            }
            // Every type other than 0 and 1 parses as StatusResponse, so type 2 and type 7 both
            // yield a ResourceInfoDTO.
            default: {
                NetApiService parser = owner;
                String json = (String) obj;
                return parser.extractData(JsonUtils.fromJson(json, NetApiService.StatusResponse.class));
            }
        }
    }
}
