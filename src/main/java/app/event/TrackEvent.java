/*
 * Collects an event's parameters in an insertion-ordered map and sends a snapshot of them at most
 * once. The params map is also the lock for put and commit and guards the committed flag, so a put
 * racing a commit lands either in the sent copy or not in it at all.
 */
package app.event;

import com.oplus.statistics.OplusTrack;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One statistics event: an event id, the app code it is reported under ("10610001" for the app,
 * "10610002" for firmware events) and its key/value parameters. The parameters are filled with
 * {@link #put} and the event is handed to the statistics service once with {@link #commit()}.
 */
public class TrackEvent {
    public final String eventId;
    public final String appCode;
    public final Map<String, String> params;
    /**
     * Set by the first commit under the params lock and never cleared.
     */
    private boolean committed;

    public TrackEvent(String eventId, String appCode) {
        this(eventId, appCode, null);
    }

    /**
     * A null map starts the event with no parameters; a given map is copied, so later puts do not
     * change the caller's map.
     */
    public TrackEvent(String eventId, String appCode, Map<String, String> params) {
        this.eventId = eventId;
        this.appCode = appCode;
        this.params = params == null ? new LinkedHashMap<>() : new LinkedHashMap<>(params);
    }

    /**
     * Form of the default-argument constructor that Java callers use: bit 2 of {@code defaults}
     * says the parameter map takes its default (empty), whatever {@code params} holds.
     */
    public TrackEvent(String eventId, String appCode, Map<String, String> params, int defaults) {
        // Example: defaults 4 or 6 (bit 2 set) gives an empty map, while defaults 1 (4 & 1 == 0)
        // keeps params.
        this(eventId, appCode, (defaults & 4) != 0 ? null : params);
    }

    /**
     * Puts one parameter as text. A null value is kept as null (the key is still sent); an enum
     * constant is sent by its name.
     */
    public TrackEvent put(String key, Object value) {
        synchronized (params) {
            // String.valueOf turns numbers and booleans into their text; a repeated key replaces
            // the earlier value.
            params.put(key, value == null ? null : String.valueOf(value));
        }
        return this;
    }

    /**
     * Hands the event to the statistics service. Only the first call sends; later calls return
     * false. An event with an empty id or app code is dropped by the service.
     */
    public boolean commit() {
        Map<String, String> copy;
        synchronized (params) {
            if (committed) {
                return false;
            }
            committed = true;
            // The copy is taken inside the lock and the send happens outside it, so a slow
            // statistics call does not hold up put, and puts after the commit do not alter what
            // was sent.
            copy = new LinkedHashMap<>(params);
        }
        // eventId fills two arguments of the statistics call, and commit returns that call's
        // result.
        return OplusTrack.onCommon(appCode, eventId, eventId, copy);
    }

    @Override
    public String toString() {
        return "TrackEvent{" + eventId + ", appCode=" + appCode + ", params=" + params.keySet() + "}";
    }
}
