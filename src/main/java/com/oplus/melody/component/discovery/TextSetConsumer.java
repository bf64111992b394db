/*
 * Sets the held MelodyCompatTextView's text to the accepted value cast to String; the switch has
 * only a default branch, so every selector does the same, and a non-String value throws
 * ClassCastException.
 */
package com.oplus.melody.component.discovery;

import com.oplus.melody.ui.widget.MelodyCompatTextView;

import java.util.function.Consumer;

public final class TextSetConsumer implements Consumer {
    public final int selector;
    public final MelodyCompatTextView view;

    public TextSetConsumer(MelodyCompatTextView view, int selector) {
        this.selector = selector;
        this.view = view;
    }

    @Override
    public final void accept(Object object) {
        switch (this.selector) {
            default: {
                this.view.setText((String) object);
            }
        }
    }
}
