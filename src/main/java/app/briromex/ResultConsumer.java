/*
 * A Consumer for asynchronous results on the hearing-enhancement detection screen and the detail
 * screen. The kind passed to the constructor picks what accept does. Kind 0 handles the result of
 * an audition command and swaps the before/after play controls. Kind 1 turns a list of measured
 * data points into a radar chart data set and animates it in. Any other kind forwards an account
 * bind or unbind result. The flag picks the before or after side for kinds 0 and 1, and is passed
 * through unchanged otherwise.
 */
package app.briromex;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.PathInterpolator;
import android.widget.Toast;

import app.detail.DetailMainFragment;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.coloros.oppopods.R;
import com.github.mikephil.charting.data.RadarEntry;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.component.hearingenhance.graph.DataPoint;
import ui.base.BaseBluetoothFragment;
import util.Logger2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
    public final boolean flag;
    /**
     * Held as Object and cast in accept, so the constructor argument must be a
     * HearingEnhancementDetectCompleteFragment for kinds 0 and 1, and a DetailMainFragment for any
     * other kind.
     */
    public final Object target;
    public final int kind;

    public ResultConsumer(BaseBluetoothFragment baseBluetoothFragment, boolean z, int kind) {
        this.kind = kind;
        this.target = baseBluetoothFragment;
        this.flag = z;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                HearingEnhancementDetectCompleteFragment hearingEnhancementFragment = (HearingEnhancementDetectCompleteFragment) this.target;
                boolean z10 = this.flag;
                SetCommandDTO setCommandDTO = (SetCommandDTO) obj;
                float[] fArr = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                Objects.requireNonNull(hearingEnhancementFragment);
                Logger2.debug("HearingEnhancementDetectCompleteFragment","startAudition setCommandState: " + setCommandDTO + ", isBefore: " + z10);
                // Once the activity is gone the result is dropped, so no views of a finished
                // screen are touched.
                if (!hearingEnhancementFragment.isActivityAlive()) {
                    return;
                }
                // Status 0 counts as success; any other status is logged at level 5 and only shows
                // an error toast, leaving the play controls as they were.
                if (setCommandDTO.getSetCommandStatus() == 0) {
                    Logger2.debug("HearingEnhancementDetectCompleteFragment","startAudition send success...");
                    // The before side becomes the one playing: chart mode 1, pause icon and
                    // running animation on the before control, play icon and stopped animation on
                    // the after control. The click tags mark only the before view as chosen.
                    if (z10) {
                        hearingEnhancementFragment.setChartMode(1);
                        hearingEnhancementFragment.auditionBeforeView.setTag(R.id.melody_ui_click_choose_tag, true);
                        hearingEnhancementFragment.auditionBeforeImage.setImageResource(R.drawable.melody_ui_hearing_enhancement_ic_pause);
                        hearingEnhancementFragment.auditionBehindImage.setImageResource(R.drawable.melody_ui_hearing_enhancement_ic_play);
                        hearingEnhancementFragment.startIconAnimation(hearingEnhancementFragment.beforePlayingIcon);
                        hearingEnhancementFragment.stopIconAnimation(hearingEnhancementFragment.behindPlayingIcon);
                        hearingEnhancementFragment.auditionBehindView.setTag(R.id.melody_ui_click_choose_tag, false);
                        return;
                    }
                    // The mirror case for the after side: chart mode 2, and only the after view is
                    // tagged as chosen.
                    hearingEnhancementFragment.setChartMode(2);
                    hearingEnhancementFragment.auditionBehindView.setTag(R.id.melody_ui_click_choose_tag, true);
                    hearingEnhancementFragment.auditionBehindImage.setImageResource(R.drawable.melody_ui_hearing_enhancement_ic_pause);
                    hearingEnhancementFragment.auditionBeforeImage.setImageResource(R.drawable.melody_ui_hearing_enhancement_ic_play);
                    hearingEnhancementFragment.stopIconAnimation(hearingEnhancementFragment.beforePlayingIcon);
                    hearingEnhancementFragment.startIconAnimation(hearingEnhancementFragment.behindPlayingIcon);
                    hearingEnhancementFragment.auditionBeforeView.setTag(R.id.melody_ui_click_choose_tag, false);
                    return;
                }
                Logger2.log(5,"HearingEnhancementDetectCompleteFragment", "startAudition send, setCommandState:" + Logger2.stringify(setCommandDTO));
                Toast.makeText(hearingEnhancementFragment.getContext(), hearingEnhancementFragment.getString(R.string.melody_ui_hearing_enhancement_usage_error_tips), 0).show();
                return;
            case 1:
                HearingEnhancementDetectCompleteFragment hearingEnhancementFragment2 = (HearingEnhancementDetectCompleteFragment) this.target;
                boolean z11 = this.flag;
                List list = (List) obj;
                float[] fArr2 = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
                Objects.requireNonNull(hearingEnhancementFragment2);
                if (Logger2.DEBUG) {
                    Logger2.debug("HearingEnhancementDetectCompleteFragment", "drawDetectionLine.thenAccept, dataPointList: " + list);
                }
                // A null or empty list leaves the chart and the stored entries unchanged.
                if (list == null || list.isEmpty()) {
                    return;
                }
                ArrayList arrayList = new ArrayList();
                // The entries follow the order of FREQUENCY_POINTS, not the order of the list. For
                // example, with points [250, 500] and data [(500, -10), (250, -20)], the entries
                // are [-20, -10]. Data points whose x matches no frequency exactly are dropped,
                // and an x found twice in the list gives two entries.
                Iterator<Float> it = HearingEnhancementDetectCompleteFragment.FREQUENCY_POINTS.iterator();
                while (it.hasNext()) {
                    Float next = it.next();
                    Iterator it2 = list.iterator();
                    while (it2.hasNext()) {
                        DataPoint dataPoint = (DataPoint) it2.next();
                        if (next.floatValue() == dataPoint.getX()) {
                            arrayList.add(new RadarEntry((float) dataPoint.getY()));
                        }
                    }
                }
                // Stays null when no data point matched, which later skips the chart update and
                // the animation.
                RadarDataSet radarChartDataSet = null;
                if (!arrayList.isEmpty()) {
                    radarChartDataSet = new RadarDataSet(arrayList, null);
                    radarChartDataSet.setDrawValues(false);
                    radarChartDataSet.setLineWidth(1.3F);
                    radarChartDataSet.setDrawFilled(true);
                    radarChartDataSet.setHighlightEnabled(false);
                    // 25.5F truncates to a fill alpha of 25 out of 255.
                    radarChartDataSet.setFillAlpha((int) 25.5F);
                    // The before side always replaces leftAuditionEntries. behindEntries and
                    // leftCurveEntries are only seeded with copies the first time, while
                    // behindEntries is still null.
                    if (z11) {
                        hearingEnhancementFragment2.leftAuditionEntries = arrayList;
                        radarChartDataSet.setColor(2133058976);
                        radarChartDataSet.setFillColor(-14424672);
                        if (hearingEnhancementFragment2.behindEntries == null) {
                            hearingEnhancementFragment2.behindEntries = new ArrayList<>();
                            hearingEnhancementFragment2.leftCurveEntries = new ArrayList<>();
                            hearingEnhancementFragment2.behindEntries.addAll(arrayList);
                            hearingEnhancementFragment2.leftCurveEntries.addAll(arrayList);
                        }
                    } else {
                        // Same rule for the after side: rightAuditionEntries is always replaced,
                        // and finalEntries and rightCurveEntries are only seeded when finalEntries
                        // is null.
                        hearingEnhancementFragment2.rightAuditionEntries = arrayList;
                        radarChartDataSet.setColor(2130732799);
                        radarChartDataSet.setFillColor(-16750849);
                        if (hearingEnhancementFragment2.finalEntries == null) {
                            hearingEnhancementFragment2.finalEntries = new ArrayList<>();
                            hearingEnhancementFragment2.rightCurveEntries = new ArrayList<>();
                            hearingEnhancementFragment2.finalEntries.addAll(arrayList);
                            hearingEnhancementFragment2.rightCurveEntries.addAll(arrayList);
                        }
                    }
                    // New data sets are appended to any data already on the chart, so each call
                    // adds another curve rather than replacing one.
                    RadarData chartData = hearingEnhancementFragment2.radarChart.getData();
                    if (chartData == null) {
                        chartData = new RadarData(radarChartDataSet);
                    } else {
                        chartData.addDataSet(radarChartDataSet);
                    }
                    hearingEnhancementFragment2.radarChart.setData(chartData);
                }
                // beforeDataSet is assigned even when it is null, which clears an earlier set
                // stored there.
                if (z11) {
                    hearingEnhancementFragment2.beforeDataSet = radarChartDataSet;
                    if (radarChartDataSet == null) {
                        return;
                    }
                    // The callback gets the fill alpha set above (25) along with the data set and
                    // the fragment.
                    int i11 = radarChartDataSet.getFillAlpha();
                    ChartDataConsumer chartDataConsumer = new ChartDataConsumer(hearingEnhancementFragment2, radarChartDataSet, i11);
                    int[] iArr = BriroMexUtils.lowBandIds;
                    AnimatorSet animatorSet = new AnimatorSet();
                    // Two animators start together: a scale from 0.13 to 1 over 1167 ms on the
                    // entries, and a 0 to 1 value over 167 ms. The second one finishes long before
                    // the first.
                    ValueAnimator ofFloat = ValueAnimator.ofFloat(0.13f, 1.0f);
                    ofFloat.setDuration(1167L);
                    ofFloat.setInterpolator(new PathInterpolator(0.17f, 0.12f, 0.1f, 1.0f));
                    ofFloat.addUpdateListener(new ScaleAnimatorListener(arrayList, chartDataConsumer));
                    ValueAnimator ofFloat2 = ValueAnimator.ofFloat(0.0f, 1.0f);
                    ofFloat2.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
                    ofFloat2.setDuration(167L);
                    ofFloat2.addUpdateListener(new MultiAnimatorUpdateListener(chartDataConsumer, 0));
                    animatorSet.playTogether(ofFloat, ofFloat2);
                    animatorSet.start();
                    return;
                }
                // The after side stores its data set, possibly null, in behindDataSet and animates
                // only when one was built.
                hearingEnhancementFragment2.behindDataSet = radarChartDataSet;
                if (radarChartDataSet == null) {
                    return;
                }
                GoldInAnimatorCallback goldInAnimatorCallback = new GoldInAnimatorCallback(hearingEnhancementFragment2, radarChartDataSet, radarChartDataSet.getFillAlpha(), 1);
                int[] iArr2 = BriroMexUtils.lowBandIds;
                AnimatorSet animatorSet2 = new AnimatorSet();
                ValueAnimator ofFloat3 = ValueAnimator.ofFloat(0.13f, 1.0f);
                ofFloat3.setDuration(1250L);
                ofFloat3.setInterpolator(new PathInterpolator(0.17f, 0.12f, 0.1f, 1.0f));
                ofFloat3.addUpdateListener(new ScaleAnimatorListener(arrayList, goldInAnimatorCallback));
                ValueAnimator ofFloat4 = ValueAnimator.ofFloat(0.0f, 1.0f);
                ofFloat4.setInterpolator(new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f));
                ofFloat4.setDuration(167L);
                ofFloat4.addUpdateListener(new MultiAnimatorUpdateListener(goldInAnimatorCallback, 0));
                animatorSet2.playTogether(ofFloat3, ofFloat4);
                // AnimatorSet.setDuration applies to every child animator, so both animators here
                // run for 1250 ms, including the one created with 167 ms.
                animatorSet2.setDuration(1250L);
                // The set's listener is built on the same callback as the update listeners, so it
                // acts on the same fragment and data set.
                animatorSet2.addListener(new RightInAnimatorListener(goldInAnimatorCallback));
                animatorSet2.start();
                return;
            // Any kind other than 0 or 1 expects the result to be an Integer and passes it along
            // with the flag.
            default:
                ((DetailMainFragment)this.target).postAccountResult(flag,(Integer)obj);
                Logger2.debug("DetailMainFragment", "OnBindOrUnbindAccountClick isSuccess = " + obj);
                return;
        }
    }
}
