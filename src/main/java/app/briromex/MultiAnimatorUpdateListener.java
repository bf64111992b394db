/*
 * One update listener serves three animations, chosen by type, and target is cast to match. Type 0
 * forwards each animated value to a ValueCallback. Type 1 drives a reset animation on the
 * detect-complete fragment: it blends three radar data sets from saved start entries toward curve
 * entries and redraws the chart once per frame. Any other type scales the bar heights of a
 * VoiceWaveView by the animated fraction. Each branch catches and logs exceptions, so one bad
 * frame does not propagate out of the callback.
 */
package app.briromex;

import com.github.mikephil.charting.data.RadarDataSet;

import android.animation.ValueAnimator;
import android.util.SparseArray;

import com.github.mikephil.charting.data.RadarEntry;
import com.oplus.melody.ui.component.hearingenhance.widget.VoiceWaveView;

import java.util.ArrayList;
import java.util.Objects;

import util.Logger2;

public final class MultiAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Selects the branch. target must have the matching type, because each cast sits outside its
     * try block and a mismatch throws ClassCastException to the animator.
     */
    public final int type;
    public final Object target;

    public MultiAnimatorUpdateListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override // android.animation.ValueAnimator.AnimatorUpdateListener
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int type = this.type;
        if (type == 0) {
            ValueCallback valueCallback = (ValueCallback) this.target;
            try {
                Object animatedValue = valueAnimator.getAnimatedValue();
                if (valueCallback != null) {
                    // The value is passed as it is, with no type check, so the callback must
                    // handle whatever the animator produces.
                    valueCallback.accept(animatedValue);
                }
            } catch (Exception e) {
                Logger2.log(6, "EnhanceDataUtils", "startLeftInAnimator leftAlphaAnimator", e);
            }
        } else if (type == 1) {
            HearingEnhancementDetectCompleteFragment hearingEnhancementFragment = (HearingEnhancementDetectCompleteFragment) this.target;
            float[] fArr = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
            Objects.requireNonNull(hearingEnhancementFragment);
            try {
                Object animatedValue2 = valueAnimator.getAnimatedValue();
                if (animatedValue2 instanceof Float) {
                    float floatValue = ((Float) animatedValue2).floatValue();
                    // Each of the three blocks runs only when both its target list and its data
                    // set exist, so a missing curve leaves that set untouched while the others
                    // still animate.
                    if (hearingEnhancementFragment.sourceRadarEntries != null && hearingEnhancementFragment.radarDataSet != null) {
                        ArrayList arrayList = new ArrayList();
                        for (int i = 0; i < hearingEnhancementFragment.sourceRadarEntries.size(); i++) {
                            RadarEntry targetEntry = hearingEnhancementFragment.sourceRadarEntries.get(i);
                            RadarEntry startEntry = hearingEnhancementFragment.beforeChartEntries.get(i);
                            float y = startEntry.getY();
                            // y = start + (target - start) * f; for example, start 20, target 60
                            // and f 0.5 give 40. The loop is bounded by the target list, so a
                            // shorter start list throws into the catch below.
                            arrayList.add(new RadarEntry((targetEntry.getY() - startEntry.getY()) * floatValue + y));
                        }
                        // beforeEntries is refilled with the same frame values, so the fragment
                        // holds what was last drawn.
                        hearingEnhancementFragment.beforeEntries.clear();
                        hearingEnhancementFragment.beforeEntries.addAll(arrayList);
                        RadarDataSet radarLineDataSet = hearingEnhancementFragment.radarDataSet;
                        radarLineDataSet.setEntries(arrayList);
                    }
                    // In this block leftCurveEntries drives beforeDataSet, starting from
                    // behindChartEntries and storing into behindEntries.
                    if (hearingEnhancementFragment.leftCurveEntries != null && hearingEnhancementFragment.beforeDataSet != null) {
                        ArrayList arrayList2 = new ArrayList();
                        for (int i = 0; i < hearingEnhancementFragment.leftCurveEntries.size(); i++) {
                            RadarEntry targetEntry = hearingEnhancementFragment.leftCurveEntries.get(i);
                            RadarEntry startEntry = hearingEnhancementFragment.behindChartEntries.get(i);
                            float y = startEntry.getY();
                            arrayList2.add(new RadarEntry((targetEntry.getY() - startEntry.getY()) * floatValue + y));
                        }
                        hearingEnhancementFragment.behindEntries.clear();
                        hearingEnhancementFragment.behindEntries.addAll(arrayList2);
                        RadarDataSet radarLineDataSet2 = hearingEnhancementFragment.beforeDataSet;
                        radarLineDataSet2.setEntries(arrayList2);
                    }
                    // In the same way, rightCurveEntries drives behindDataSet, starting from
                    // finalChartEntries and storing into finalEntries.
                    if (hearingEnhancementFragment.rightCurveEntries != null && hearingEnhancementFragment.behindDataSet != null) {
                        ArrayList arrayList3 = new ArrayList();
                        for (int i = 0; i < hearingEnhancementFragment.rightCurveEntries.size(); i++) {
                            RadarEntry targetEntry = hearingEnhancementFragment.rightCurveEntries.get(i);
                            RadarEntry startEntry = hearingEnhancementFragment.finalChartEntries.get(i);
                            float y = startEntry.getY();
                            arrayList3.add(new RadarEntry((targetEntry.getY() - startEntry.getY()) * floatValue + y));
                        }
                        hearingEnhancementFragment.finalEntries.clear();
                        hearingEnhancementFragment.finalEntries.addAll(arrayList3);
                        RadarDataSet radarLineDataSet3 = hearingEnhancementFragment.behindDataSet;
                        radarLineDataSet3.setEntries(arrayList3);
                    }
                    // One invalidate per frame covers all three sets, and it runs even when none
                    // of them was updated.
                    hearingEnhancementFragment.radarChart.invalidate();
                }
            } catch (Exception e) {
                Logger2.log(6, "HearingEnhancementDetectCompleteFragment", "startResetDataAnimator value update listener throws Exception:", e);
            }
        } else {
            VoiceWaveView voiceWaveView = (VoiceWaveView) this.target;
            Objects.requireNonNull(voiceWaveView);
            try {
                // A null value ends the frame with no redraw. A non-Float value throws on the cast
                // and is caught.
                if (valueAnimator.getAnimatedValue() == null) {
                    return;
                }
                float floatValue3 = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                for (int i = 0; i < voiceWaveView.waves.size(); i++) {
                    VoiceWaveView.Wave wave = voiceWaveView.waves.get(i);
                    // Null waves, and waves without points, keep their previous height.
                    if (wave != null) {
                        SparseArray<VoiceWaveView.WavePoint> points = wave.points;
                        if (points != null) {
                            // waves in the middle band are drawn a little higher
                            float ratio = 0.6f;
                            if (i >= 25 && i < 42) {
                                ratio = 0.7f;
                            }
                            // Height = first point's amplitude × fraction × amplitudeScale × ratio
                            // × heightRatio, truncated to int; for example, amplitude 100,
                            // fraction 0.5, both scales 1 and ratio 0.6 give 30. heights is
                            // written by the same position i as the wave.
                            voiceWaveView.heights.setValueAt(i, (int) (points.valueAt(0).amplitude * floatValue3 * voiceWaveView.amplitudeScale * ratio * voiceWaveView.heightRatio));
                        }
                    }
                }
                voiceWaveView.invalidate();
            } catch (Exception e) {
                Logger2.log(6, "VoiceWaveView", "startResumeAnimator.onAnimationUpdate", e);
            }
        }
    }
}
