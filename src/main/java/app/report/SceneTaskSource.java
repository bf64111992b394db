/*
 * Captures one statistics event as immutable fields. The parameter map is turned into JSON text
 * once, in the constructor, so later changes to that map do not alter the event.
 */
package app.report;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

/**
 * One statistics event on its way to the statistics service's atom store: the context it is
 * written through, its log tag, event id, and its parameters as one JSON text ({@code logMap}).
 * {@code category} and {@code eventName} name the event for the per-event counters.
 */
public class SceneTaskSource {
    public final Context context;
    public final String logTag;
    public final String eventId;
    public final String logMap;
    public final String category;
    public final String eventName;

    /**
     * Example: a map holding key a with value 1 becomes the text {"a":"1"}.
     */
    public SceneTaskSource(Context context, String category, String logTag, String eventId, String eventName, Map<String, String> params) {
        this.context = context;
        this.category = category;
        this.logTag = logTag;
        this.eventId = eventId;
        this.eventName = eventName;
        // A null map is written as an empty JSON object, never as null.
        this.logMap = params == null ? "{}" : new JSONObject(params).toString();
    }

    @Override
    public String toString() {
        // Leaves out the context and logMap, so printing the event never writes its parameters.
        return "SceneTaskSource{category=" + category + ", logTag=" + logTag + ", eventId=" + eventId + ", eventName=" + eventName + "}";
    }
}
