/*
 * Drives the gold-in animation of the radar chart in HearingEnhancementDetectCompleteFragment.
 * Mode 0 is an update sink: a List value replaces the data set's entries, and a Float value sets
 * its line alpha and fill alpha; each is followed by a chart redraw. Any other mode does the same
 * for a List or Float with a second colour. For any other value, null included, it builds a data
 * set, attaches it to the chart and starts an animator sequence. That start path creates a mode-0
 * instance bound to the new data set and gives it, with the empty and pending entries, to one
 * GoldInAnimatorListener shared by every animator in the sequence.
 */
package app.briromex;

import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarData;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Paint;
import android.view.animation.PathInterpolator;

import com.github.mikephil.charting.data.RadarEntry;

import util.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class GoldInAnimatorCallback implements ValueCallback<Object> {
    public final int mode;
    public final HearingEnhancementDetectCompleteFragment fragment;
    public final RadarDataSet dataSet;
    /**
     * Upper limit for the fill alpha; a Float progress from 0 to 1 is multiplied by it.
     */
    public final int scale;

    public GoldInAnimatorCallback(HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment, RadarDataSet dataSet, int scale, int mode) {
        this.mode = mode;
        this.fragment = hearingEnhancementDetectCompleteFragment;
        this.dataSet = dataSet;
        this.scale = scale;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                HearingEnhancementDetectCompleteFragment fragment = this.fragment;
                RadarDataSet radarDataSet = this.dataSet;
                int scaleValue = this.scale;
                float[] frequencies = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                Objects.requireNonNull(fragment);
                if (obj instanceof List) {
                    radarDataSet.setEntries((List) obj);
                    fragment.radarChart.invalidate();
                    return;
                } else {
                    if (obj instanceof Float) {
                        float progress = ((Float) obj).floatValue();
                        // Line alpha follows progress over 0 to 255 and fill alpha over 0 to
                        // scale. With the start path's scale of 25 and a progress of 0.5, these
                        // are 127 and 12.
                        radarDataSet.setColor(-13971071, (int) (255.0f * progress));
                        radarDataSet.setFillAlpha((int) (progress * scaleValue));
                        fragment.radarChart.invalidate();
                        return;
                    }
                    return;
                }
            default:
                HearingEnhancementDetectCompleteFragment owner = this.fragment;
                RadarDataSet goldDataSet = this.dataSet;
                int targetScale = this.scale;
                float[] frequencyArray = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                Objects.requireNonNull(owner);
                if (obj instanceof List) {
                    // A List update also resets the colour at full alpha before taking the new
                    // entries.
                    goldDataSet.setColor(2130732799);
                    goldDataSet.setEntries((List) obj);
                    owner.radarChart.invalidate();
                    return;
                }
                if (obj instanceof Float) {
                    float fraction = ((Float) obj).floatValue();
                    // Half the line alpha range: a fraction of 0.5 gives (int)63.75 = 63.
                    goldDataSet.setColor(2130732799, (int) (127.5f * fraction));
                    goldDataSet.setFillAlpha((int) (fraction * targetScale));
                    owner.radarChart.invalidate();
                    return;
                }
                List entries = HearingEnhancementDetectCompleteFragment.RADAR_EMPTY_ENTRIES;
                // Without the empty entries there is nothing to animate from, so no data set is
                // built.
                if (entries == null || entries.isEmpty()) {
                    return;
                }
                List leftEntries = owner.leftAuditionEntries;
                List rightEntries = owner.rightAuditionEntries;
                int[] bandIds = BriroMexUtils.lowBandIds;
                ArrayList minEntries = null;
                // The per-index minimum of the left and right audition values is used only when
                // both lists exist and have the same size; otherwise minEntries stays null.
                if (leftEntries != null && rightEntries != null && leftEntries.size() == rightEntries.size()) {
                    minEntries = new ArrayList();
                    for (int index = 0; index < leftEntries.size(); index++) {
                        float leftY = ((RadarEntry) leftEntries.get(index)).getY();
                        float rightY = ((RadarEntry) rightEntries.get(index)).getY();
                        // Keeps the lower value: left 4 and right 6 give 4.
                        if (leftY <= rightY) {
                            rightY = leftY;
                        }
                        minEntries.add(new RadarEntry(rightY));
                    }
                }
                // Whether this is null later decides if the fifth animator is added.
                owner.pendingRadarEntries = minEntries;
                // With no minimum entries, the shared empty entries list itself backs the new data
                // set.
                owner.radarDataSet = new RadarDataSet(minEntries == null ? entries : minEntries, null);
                owner.radarDataSet.setColor(-13971071);
                RadarDataSet createdDataSet = owner.radarDataSet;
                createdDataSet.setFillColor(-13971071);
                // (int)25.5f is 25, which becomes radarOffset below and so the scale of the mode-0
                // callback.
                createdDataSet.setFillAlpha((int) 25.5f);
                createdDataSet.setLabel(null);
                createdDataSet.setHighlightEnabled(false);
                createdDataSet.setLineWidth(1.6f);
                RadarDataSet configuredDataSet = owner.radarDataSet;
                configuredDataSet.setDrawFilled(true);
                configuredDataSet.setDrawValues(false);
                owner.radarChart.getRenderer().getPaintRender().setStrokeCap(Paint.Cap.ROUND);
                owner.radarChart.getRenderer().getPaintRender().setStrokeJoin(Paint.Join.ROUND);
                RadarData dataCurrent = owner.radarChart.getData();
                // Existing chart data gets the set added alongside its current sets; otherwise new
                // data is created holding only this set.
                if (dataCurrent == null) {
                    dataCurrent = new RadarData(owner.radarDataSet);
                } else {
                    RadarDataSet currentDataSet = owner.radarDataSet;
                    if (currentDataSet != null) {
                        dataCurrent.addDataSet(currentDataSet);
                    }
                }
                owner.radarChart.setData(dataCurrent);
                // The snapshots are taken only on the first run, so later runs keep the first copy
                // of the empty entries.
                if (owner.beforeEntries == null) {
                    owner.beforeEntries = new ArrayList();
                    owner.sourceRadarEntries = new ArrayList();
                    owner.beforeEntries.addAll(entries);
                    owner.sourceRadarEntries.addAll(entries);
                }
                RadarDataSet animDataSet = owner.radarDataSet;
                List goldEntries = HearingEnhancementDetectCompleteFragment.RADAR_EMPTY_ENTRIES;
                if (animDataSet == null || goldEntries == null) {
                    Logger2.log(5, "HearingEnhancementDetectCompleteFragment", "startGoldInAnimator. dataSet: " + Logger2.format(animDataSet) + ", entries: " + Logger2.format(goldEntries));
                    return;
                }
                // Chart mode 1 stops here after setRadarMode(false); the new data set is already
                // attached to the chart by this point.
                if (owner.chartMode == 1) {
                    Logger2.log(5, "HearingEnhancementDetectCompleteFragment", "startGoldInAnimator. MODE_BEFORE mode, abort GoldInAnimator");
                    owner.setRadarMode(false);
                    return;
                }
                owner.radarOffset = animDataSet.getFillAlpha();
                List<RadarEntry> pendingEntries = owner.pendingRadarEntries;
                RadarDataSet callbackDataSet = owner.radarDataSet;
                // The mode-0 callback writes into this newly built data set, using the fill limit
                // of 25.
                GoldInAnimatorCallback goldInAnimatorCallback = new GoldInAnimatorCallback(owner, callbackDataSet, owner.radarOffset, 0);
                int[] utilsBandIds = BriroMexUtils.lowBandIds;
                GoldInAnimatorListener goldInAnimatorListener = new GoldInAnimatorListener(goldEntries, pendingEntries, goldInAnimatorCallback);
                AnimatorSet animatorSet = new AnimatorSet();
                // Sequence: 667 ms rising from 0 to 1, 583 ms held at 1, 833 ms falling to 0, then
                // 833 ms rising to 1. With pending entries, a further 1000 ms rises to 1. That is
                // 2916 ms in all, or 3916 ms with the last step.
                ValueAnimator animatorOfFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
                animatorOfFloat.setDuration(667L);
                animatorOfFloat.setInterpolator(new PathInterpolator(0.81f, 0.0f, 0.67f, 1.0f));
                animatorOfFloat.addUpdateListener(goldInAnimatorListener);
                ValueAnimator animatorOfFloat2 = ValueAnimator.ofFloat(1.0f, 1.0f);
                animatorOfFloat2.setDuration(583L);
                animatorOfFloat2.addUpdateListener(goldInAnimatorListener);
                ValueAnimator animatorOfFloat3 = ValueAnimator.ofFloat(1.0f, 0.0f);
                animatorOfFloat3.setDuration(833L);
                animatorOfFloat3.addUpdateListener(goldInAnimatorListener);
                animatorOfFloat3.setInterpolator(new PathInterpolator(0.17f, 0.0f, 0.83f, 1.0f));
                ValueAnimator animatorOfFloat4 = ValueAnimator.ofFloat(0.0f, 1.0f);
                animatorOfFloat4.setDuration(833L);
                animatorOfFloat4.addUpdateListener(goldInAnimatorListener);
                animatorOfFloat4.setInterpolator(new PathInterpolator(0.17f, 0.0f, 0.83f, 1.0f));
                if (pendingEntries != null) {
                    ValueAnimator animatorOfFloat5 = ValueAnimator.ofFloat(0.0f, 1.0f);
                    // The last animator's hash code is kept in the static
                    // BriroMexUtils.animatorHashCode, which is visible beyond this instance.
                    BriroMexUtils.animatorHashCode = animatorOfFloat5.hashCode();
                    animatorOfFloat5.setDuration(1000L);
                    animatorOfFloat5.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
                    animatorOfFloat5.addUpdateListener(goldInAnimatorListener);
                    animatorSet.playSequentially(animatorOfFloat, animatorOfFloat2, animatorOfFloat3, animatorOfFloat4, animatorOfFloat5);
                } else {
                    animatorSet.playSequentially(animatorOfFloat, animatorOfFloat2, animatorOfFloat3, animatorOfFloat4);
                }
                animatorSet.start();
                // The started set is kept on the fragment as pendingAnimator.
                owner.pendingAnimator = animatorSet;
                return;
        }
    }
}
