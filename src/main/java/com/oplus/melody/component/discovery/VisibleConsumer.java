/*
 * Two shared Consumer instances that make a View VISIBLE (0). SHOW_FIRST and SHOW_SECOND take
 * different branches but do the same thing.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import java.util.function.Consumer;

public final class VisibleConsumer implements Consumer {
    public static final VisibleConsumer SHOW_FIRST = new VisibleConsumer(0);
    public static final VisibleConsumer SHOW_SECOND = new VisibleConsumer(1);
    /**
     * Only chooses the branch and does not change the result.
     */
    public final int type;

    public VisibleConsumer(int type) {
        this.type = type;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.type) {
            case 0:
                ((View) obj).setVisibility(0);
                return;
            default:
                ((View) obj).setVisibility(0);
                return;
        }
    }
}
