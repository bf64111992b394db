/*
 * Ignores its input and returns DiscoveryAnimations.setViewsVisibility applied to the stored
 * index, count and view array, so the value passed in has no effect on the result.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import java.util.function.Function;

public final class ViewArrayFunction implements Function {
    public final int count;
    public final int index;
    public final View[] views;

    public ViewArrayFunction(int index, int count, View[] views) {
        this.index = index;
        this.count = count;
        this.views = views;
    }

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        return DiscoveryAnimations.setViewsVisibility(this.index, this.count, this.views);
    }
}
