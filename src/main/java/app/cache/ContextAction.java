/*
 * A single-method contract: perform receives the Context to use at the moment the deferred work
 * finally runs.
 */
package app.cache;

import android.content.Context;

/**
 * Work that needs a Context and is run later (app.briromex.DeferredActionRunnable's default
 * mode), e.g. a cache manager's delayed flush of its pending entries.
 */
public interface ContextAction {
    void perform(Context context);
}
