/*
 * All JSON work goes through one shared Gson whose naming strategy is jsonName, so every bean read
 * or written here uses the same key mapping. The two fromJson overloads do all reading;
 * fromJsonType, parseJson, fromJsonOfType and parse only forward to them. toJson copies a Bundle
 * into an ordered map before writing it, and parseBundle reads a JsonObject and turns its members
 * into string entries. Gson instances are thread-safe, so the one static instance serves every
 * caller.
 */
package util;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * JSON with Gson. Reading never throws: null, empty or malformed text gives null (and a warning
 * in the log). A {@link Bundle} is written as a plain JSON object of its entries and read back by
 * {@link #parseBundle}.
 * <p>
 * Field names: a Java-style member field {@code mWhiteList} is the JSON key {@code whiteList}
 * (the "m" prefix is dropped), so Java beans and Kotlin beans ({@code bgMp4}) share one key style.
 * A field keeps its own name when its class also declares the unprefixed name, and
 * {@code @SerializedName} always wins.
 */
public final class JsonUtils {
    private static final String TAG = "JsonUtils";
    /**
     * Gson calls the naming strategy when it first builds the adapter for a class and caches that
     * adapter, so jsonName runs once per field, not on every call.
     */
    private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(JsonUtils::jsonName).create();

    private JsonUtils() {
    }

    /** mWhiteList -> whiteList; other names unchanged (see the class comment). */
    static String jsonName(Field field) {
        String name = field.getName();
        // The prefix is stripped only when 'm' is followed by an upper-case letter: mode and m
        // keep their names, while mUrl becomes url.
        if (name.length() < 2 || name.charAt(0) != 'm' || !Character.isUpperCase(name.charAt(1))) {
            return name;
        }
        String stripped = Character.toLowerCase(name.charAt(1)) + name.substring(2);
        // The search covers the declaring class and its superclasses. For example, a class
        // declaring both mName and name keeps mName as the key of the first field, so the two do
        // not both map to name.
        for (Class<?> c = field.getDeclaringClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                // Only existence matters here; a missing field throws NoSuchFieldException, which
                // moves the search up one class.
                c.getDeclaredField(stripped);
                return name;
            } catch (NoSuchFieldException e) {
                // not declared here
            }
        }
        return stripped;
    }

    /** The JSON text of value ("null" for null). */
    public static String toJson(Object value) {
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            Map<String, Object> map = new LinkedHashMap<>();
            // The LinkedHashMap keeps the Bundle's key order, and Gson writes each map key as an
            // object member with the value written by its runtime type.
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
            return GSON.toJson(map);
        }
        return GSON.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json) || cls == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, cls);
        } catch (JsonParseException | IllegalStateException e) {
            Logger2.log(5, TAG, "fromJson " + cls.getSimpleName() + " failed: " + e);
            return null;
        }
    }

    /** For generic types, e.g. {@code new TypeToken<List<String>>(){}.getType()}. */
    public static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            Logger2.log(5, TAG, "fromJson " + type + " failed: " + e);
            return null;
        }
    }

    /** Same as {@link #fromJson(String, Type)}. */
    public static <T> T fromJsonType(String json, Type type) {
        return fromJson(json, type);
    }

    /** Same as {@link #fromJson(String, Type)}. */
    public static <T> T parseJson(String json, Type type) {
        return fromJson(json, type);
    }

    /** Same as {@link #fromJson(String, Type)}. */
    public static <T> T fromJsonOfType(String json, Type type) {
        return fromJson(json, type);
    }

    /** UTF-8 JSON bytes to an object of cls; null bytes give null. */
    public static <T> T parse(byte[] bytes, Class<T> cls) {
        if (bytes == null) {
            return null;
        }
        // An empty array decodes to empty text and returns null through the empty check in
        // fromJson.
        return fromJson(new String(bytes, StandardCharsets.UTF_8), cls);
    }

    /**
     * A JSON object written by {@link #toJson} from a Bundle, as a Bundle of its entries (strings,
     * except nested objects and arrays, which stay JSON text); null when json is not an object.
     */
    public static Bundle parseBundle(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JsonObject object;
        try {
            object = GSON.fromJson(json, JsonObject.class);
        } catch (JsonParseException | IllegalStateException e) {
            Logger2.log(5, TAG, "parseBundle failed: " + e);
            return null;
        }
        // Gson returns null for a document with no value, such as whitespace only or the literal
        // null, so entrySet must not be reached then.
        if (object == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement element = entry.getValue();
            // A JSON null still creates its key, holding a null string, so containsKey reports it.
            if (element == null || element.isJsonNull()) {
                bundle.putString(entry.getKey(), null);
            } else if (element.isJsonPrimitive()) {
                // getAsString turns numbers and booleans into text, so {"count":3,"on":true} comes
                // back as the strings "3" and "true".
                bundle.putString(entry.getKey(), element.getAsString());
            } else {
                // Objects and arrays are stored as compact JSON text: {"ids":[1,2]} gives the
                // string [1,2].
                bundle.putString(entry.getKey(), element.toString());
            }
        }
        return bundle;
    }
}
