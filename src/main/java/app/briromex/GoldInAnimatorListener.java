/*
 * An animator listener that turns each Float frame into a callback. For the animator whose hash
 * code matches BriroMexUtils.animatorHashCode, it builds a list of radar entries blended between
 * the two stored lists. For any other animator, it forwards the raw fraction. Non-Float values are
 * ignored, and exceptions are caught and logged.
 */
package app.briromex;

import android.animation.ValueAnimator;

import com.github.mikephil.charting.data.RadarEntry;

import java.util.ArrayList;
import java.util.List;

import util.Logger2;

public final class GoldInAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final List fromEntries;
    public final ValueCallback listener;
    public final List toEntries;

    public GoldInAnimatorListener(List list, List toEntries, ValueCallback valueCallback) {
        this.fromEntries = list;
        this.toEntries = toEntries;
        this.listener = valueCallback;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        List list = this.fromEntries;
        List list2 = this.toEntries;
        ValueCallback valueCallback = this.listener;
        try {
            Object animatedValue = valueAnimator.getAnimatedValue();
            if (animatedValue instanceof Float) {
                float floatValue = ((Float) animatedValue).floatValue();
                // the remembered animator interpolates the entries, any other one passes its fraction on
                if (valueAnimator.hashCode() == BriroMexUtils.animatorHashCode) {
                    ArrayList arrayList = new ArrayList();
                    for (int i = 0; i < list.size(); i++) {
                        RadarEntry startEntry = (RadarEntry) list2.get(i);
                        // Each y is toEntries.y + (fromEntries.y - toEntries.y) * f, so f = 0
                        // gives the toEntries values and f = 1 gives the fromEntries values; for
                        // example, to 2, from 10 and f 0.25 give 4. The loop is bounded by
                        // fromEntries, so a shorter toEntries throws into the catch.
                        arrayList.add(new RadarEntry((((RadarEntry) list.get(i)).getY() - startEntry.getY()) * floatValue + startEntry.getY()));
                    }
                    // With a null callback the list is still built but nothing receives it.
                    if (valueCallback != null) {
                        valueCallback.accept(arrayList);
                    }
                } else if (valueCallback != null) {
                    valueCallback.accept(Float.valueOf(floatValue));
                }
            }
        } catch (Exception e) {
            Logger2.log(6, "EnhanceDataUtils", "startGoldInAnimator", e);
        }
    }
}
