/*
 * Passes count events on to a wrapped ZenModeListener; the increment is unchanged and only the key
 * is swapped for the constructor's tag.
 */
package com.oplus.melody.model.net;

import com.oplus.melody.model.repository.zenmode.ZenModeListener;

public class DelegatingCallback extends ZenModeListener {
    public final ZenModeListener delegate;
    public final String tag;

    // Forwards events to the delegate under the fixed tag
    @Override
    public void onCountEvent(String key, int increment) {
        // Read once into a local so the null check and the call use the same reference; a null
        // delegate drops the event.
        ZenModeListener delegate = this.delegate;
        if (delegate != null) {
            delegate.onCountEvent(tag, increment);
        }
    }

    public DelegatingCallback(NetApiService netApiService, ZenModeListener listener, String str) {
        delegate = listener;
        tag = str;
    }
}
