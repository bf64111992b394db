/*
 * Adds only a text getter to an insertion-ordered map.
 */
package diagnosis;

import java.util.LinkedHashMap;

/**
 * One entry of the downloaded config's diagnosis list (DiagnosisConfig.getDiagnosisList). Nothing
 * in the app reads a fixed set of its keys, so the entry keeps every key of its JSON object as
 * parsed (strings, numbers, booleans, nested maps and lists).
 */
public class DiagnosisItem extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public String getString(String key) {
        // A missing key and a key mapped to null both give null; any other value becomes its
        // String.valueOf text.
        Object value = get(key);
        return value != null ? String.valueOf(value) : null;
    }
}
