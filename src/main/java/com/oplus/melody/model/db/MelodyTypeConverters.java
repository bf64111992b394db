/*
 * Converts JSON strings into a BriroMexDataDTO or a list of strings through JsonUtils.
 */
package com.oplus.melody.model.db;

import com.google.gson.reflect.TypeToken;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;

import java.util.List;

import util.JsonUtils;

public final class MelodyTypeConverters {
    public static BriroMexDataDTO toBriroMexData(String json) {
        return JsonUtils.fromJson(json, BriroMexDataDTO.class);
    }

    public static List<String> toStringList(String json) {
        // The anonymous TypeToken subclass keeps the List<String> type argument at run time, so
        // the parser knows the element type.
        return (List) JsonUtils.fromJsonOfType(json, new TypeToken<List<String>>() {
        }.getType());
    }
}
