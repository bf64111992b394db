/*
 * Wraps an InputConnection so that content committed by an input method is first offered to a
 * CallbackAdapter listener, and reaches the wrapped connection only when the listener declines it.
 */
package app.inputcontent;

import android.os.Bundle;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

public class ContentInputConnection extends InputConnectionWrapper {
    public final CommitContentListener callback;

    public ContentInputConnection(InputConnection target, boolean mutable, CommitContentListener callback) {
        super(target, mutable);
        this.callback = callback;
    }

    @Override // android.view.inputmethod.InputConnectionWrapper, android.view.inputmethod.InputConnection
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        CommitContentListener callback = this.callback;
        ContentInfoHolder contentInfo = null;
        // A null platform info is passed to the listener as null rather than wrapped.
        if (inputContentInfo != null) {
            contentInfo = new ContentInfoHolder(new ContentInfoHolder.InfoImpl(inputContentInfo));
        }
        // The listener must be a CallbackAdapter; returning false hands the same arguments to the
        // wrapped connection.
        if (((CallbackAdapter) callback).commitContent(contentInfo, flags, opts)) {
            return true;
        }
        return super.commitContent(inputContentInfo, flags, opts);
    }
}
