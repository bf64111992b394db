/*
 * Fans each ZenModeListener event out to every listener in a supplied collection, so several
 * receivers can stand where one listener is expected. Each override walks the same collection in
 * its iteration order and forwards the arguments unchanged. No event is filtered or transformed on
 * the way.
 */
package com.oplus.melody.model.repository.zenmode;

import java.util.Collection;

public class CollectionZenModeListener extends ZenModeListener {
    /**
     * The collection is held by reference, so later changes to the caller's collection change who
     * receives events. Whether a change during a dispatch is tolerated depends on the collection
     * type.
     */
    public final Collection<ZenModeListener> listeners;

    public CollectionZenModeListener(Collection<ZenModeListener> collection) {
        this.listeners = collection;
    }

    @Override // com.oplus.melody.model.repository.zenmode.ZenModeListener
    public void onCodeEvent(int arg1) {
        // An empty collection makes every event a no-op. A listener that throws stops delivery to
        // the listeners after it, because the exception leaves the loop; the same holds in every
        // method below.
        for (ZenModeListener zenModeListener : this.listeners) {
            zenModeListener.onCodeEvent(arg1);
        }
    }

    @Override // com.oplus.melody.model.repository.zenmode.ZenModeListener
    public void onCountEvent(String arg1, int arg2) {
        for (ZenModeListener zenModeListener : this.listeners) {
            zenModeListener.onCountEvent(arg1, arg2);
        }
    }

    @Override // com.oplus.melody.model.repository.zenmode.ZenModeListener
    public void onDetailEvent(String arg1, int arg2, String arg3) {
        for (ZenModeListener zenModeListener : this.listeners) {
            zenModeListener.onDetailEvent(arg1, arg2, arg3);
        }
    }

    @Override // com.oplus.melody.model.repository.zenmode.ZenModeListener
    public void onNameEvent(String arg1) {
        for (ZenModeListener zenModeListener : this.listeners) {
            zenModeListener.onNameEvent(arg1);
        }
    }

    @Override // com.oplus.melody.model.repository.zenmode.ZenModeListener
    public void onPairEvent(String arg1, String arg2) {
        for (ZenModeListener zenModeListener : this.listeners) {
            zenModeListener.onPairEvent(arg1, arg2);
        }
    }

    @Override // com.oplus.melody.model.repository.zenmode.ZenModeListener
    public void onTextEvent(String arg1) {
        for (ZenModeListener zenModeListener : this.listeners) {
            zenModeListener.onTextEvent(arg1);
        }
    }
}
