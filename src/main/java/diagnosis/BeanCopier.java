/*
 * All conversions go through one shared Gson. copyOf writes the source to a JSON tree and reads it
 * back as the target class, so source and target need only share JSON key names; convertList
 * applies copyOf to each item. equals, hashCode and toString reuse one serialisation and fall back
 * to identity when Gson cannot write the object.
 */
package diagnosis;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import util.Logger2;

/**
 * Base of the app's data objects (DTOs, VOs, view states). Two objects of the same class are equal
 * when their JSON forms (Gson, non-transient fields) are equal; toString is that JSON. The static
 * helpers make deep copies the same way, so a copy can be changed and published without touching
 * the original.
 */
public class BeanCopier {
    private static final String TAG = "BeanCopier";
    private static final Gson GSON = new Gson();

    public BeanCopier() {
    }

    /**
     * A deep copy of source as an object of cls; a new, empty cls for a null source (callers fill in
     * the copy of a value that is not there yet); null when it cannot be converted.
     */
    public static <T> T copyOf(Object source, Class<T> cls) {
        if (cls == null) {
            return null;
        }
        try {
            // A null source becomes an empty JSON object, so copyOf(null, ProductConfig.class)
            // yields a ProductConfig with null texts, 0 numbers and false flags.
            JsonElement tree = source == null ? new JsonObject() : GSON.toJsonTree(source);
            return GSON.fromJson(tree, cls);
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException e) {
            Logger2.log(6, TAG, "copyOf " + (source == null ? null : source.getClass().getName()) + " -> " + cls.getName() + " failed", e);
            return null;
        }
    }

    /** Each item deep-copied as cls, in order; null items and items that cannot be converted are skipped. */
    public static <T> List<T> convertList(List<?> source, Class<T> cls) {
        List<T> result = new ArrayList<>();
        if (source == null || cls == null) {
            return result;
        }
        for (Object item : source) {
            // Null items are filtered out here because copyOf would turn them into empty objects
            // rather than skip them.
            T converted = item == null ? null : copyOf(item, cls);
            if (converted != null) {
                result.add(converted);
            }
        }
        return result;
    }

    private String toJsonOrNull() {
        try {
            return GSON.toJson(this);
        } catch (RuntimeException | StackOverflowError e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Only the exact same class can compare equal, so a subclass and its base with the same
        // JSON are never equal.
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        String mine = toJsonOrNull();
        return mine != null && mine.equals(((BeanCopier) other).toJsonOrNull());
    }

    @Override
    public int hashCode() {
        String json = toJsonOrNull();
        return json != null ? json.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        String json = toJsonOrNull();
        return getClass().getSimpleName() + (json != null ? json : "@" + Integer.toHexString(System.identityHashCode(this)));
    }
}
