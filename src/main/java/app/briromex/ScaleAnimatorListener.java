/*
 * An animator listener that scales the y of every stored radar entry by the current Float fraction
 * and hands the new list to the callback.
 */
package app.briromex;

import android.animation.ValueAnimator;

import com.github.mikephil.charting.data.RadarEntry;

import java.util.ArrayList;
import java.util.List;

import util.Logger2;

public final class ScaleAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final List entries;
    public final ValueCallback listener;

    public ScaleAnimatorListener(List list, ValueCallback valueCallback) {
        this.entries = list;
        this.listener = valueCallback;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        List list = this.entries;
        ValueCallback valueCallback = this.listener;
        try {
            Object animatedValue = valueAnimator.getAnimatedValue();
            if (animatedValue instanceof Float) {
                float floatValue = ((Float) animatedValue).floatValue();
                ArrayList arrayList = new ArrayList();
                for (int i = 0; i < list.size(); i++) {
                    // New entries are built each frame and the originals stay untouched. Only y is
                    // carried over; for example, y 80 at fraction 0.25 gives 20.
                    arrayList.add(new RadarEntry(((RadarEntry) list.get(i)).getY() * floatValue));
                }
                // Non-Float values skip the frame. Exceptions, such as a non-RadarEntry item in
                // the list, are caught and logged.
                if (valueCallback != null) {
                    valueCallback.accept(arrayList);
                }
            }
        } catch (Exception e) {
            Logger2.log(6, "EnhanceDataUtils", "startLeftInAnimator leftScaleAnimator", e);
        }
    }
}
