/*
 * Bottom-sheet dialog for editing one EQ curve, with one vertical SectionSeekBar per frequency
 * band. The thumb index maps to dB as maxDb minus index, so index 0 is the top value. onCreate
 * builds the bars, frequency marks and low/high labels from the constructor's arrays and then
 * reports the starting values through onApply. Buttons cancel, reset every bar to the middle, or
 * confirm by passing the title to onSave before closing.
 */
package app.earphone;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coloros.oppopods.R;
import com.garberex.appcompat.panel.COUIBottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.oplus.melody.ui.component.detail.equalizer.FrequencyView;

/**
 * Listener and dB bounds come from the constructor; frequencies decides how many bars are built.
 */
public class EqAdjustDialog extends COUIBottomSheetDialog
        implements View.OnClickListener, SectionSeekBar.OnSectionSeekBarChangeListener {
    public TextView titleView;
    public Context context;
    public String title;
    public View contentView;
    /**
     * Band centre frequencies in Hz. The length sets the number of sliders, marks and labels.
     */
    public int[] frequencies;
    public int maxDb;
    public int minDb;
    public EqAdjustListener listener;
    /**
     * Starting dB per band, which may be null. When present it is converted to thumb indices as
     * maxDb minus value.
     */
    public int[] initialValues;
    /**
     * Created in onCreate, so onClick and the value loop rely on onCreate having run.
     */
    public SectionSeekBar[] sliders;
    public LinearLayout seekBarContainer;
    /**
     * Number of steps on each bar, equal to maxDb minus minDb. It is set in onCreate.
     */
    public int eqRange;
    public int lastSelectedIndex;
    public FrequencyView frequencyView;

    public EqAdjustDialog(
            Context context,
            String title,
            int maxDb,
            int minDb,
            int[] frequencies,
            int[] initialValues,
            EqAdjustListener listener) {
        super(context, R.style.DefaultBottomSheetDialog);
        this.context = context;
        this.title = title;
        // Inflated in the constructor so that onCreate can install it and look up its child views.
        this.contentView =
                LayoutInflater.from(context)
                        .inflate(R.layout.melody_ui_dialog_adjust_equalizer, null);
        this.maxDb = maxDb;
        this.minDb = minDb;
        this.frequencies = frequencies;
        this.initialValues = initialValues;
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Cancel and confirm both end with dismissWithAnimation(true). Confirm first reports the current title text
        // through onSave.
        if (view.getId() == R.id.custom_eq_adjust_cancel) {
            dismissWithAnimation(true);
        } else if (view.getId() == R.id.tv_recover) {
            for (int i = 0; i < sliders.length; i++) {
                sliders[i].moveToIndex(eqRange / 2, true);
            }
        } else if (view.getId() == R.id.custom_eq_adjust_confirm) {
            if (listener != null) {
                listener.onSave(titleView.getText().toString());
            }
            dismissWithAnimation(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(contentView);
        super.onCreate(savedInstanceState);
        BottomSheetBehavior<FrameLayout> behavior = getBehavior();
        behavior.setDraggable(false);
        // Together with setDraggable(false), hiding the drag handle (8 is View.GONE) keeps the
        // sheet from being dragged closed.
        getPanelContentLayout().getDragView().setVisibility(8);
        sliders = new SectionSeekBar[frequencies.length];
        titleView = (TextView) findViewById(R.id.tv_title);
        if (!TextUtils.isEmpty(this.title)) {
            titleView.setText(this.title);
        }
        frequencyView = (FrequencyView) findViewById(R.id.view_frequency);
        // labelValues is written per band further down, so the FrequencyView must be told the band
        // count first.
        frequencyView.setFrequencyNum(frequencies.length);
        ((TextView) findViewById(R.id.tv_max_value))
                .setText(
                        context.getString(
                                R.string.melody_ui_custom_eq_positive_db, String.valueOf(maxDb)));
        ((TextView) findViewById(R.id.tv_mid_value))
                .setText(
                        context.getString(
                                R.string.melody_ui_custom_eq_db,
                                String.valueOf((maxDb + minDb) / 2)));
        ((TextView) findViewById(R.id.tv_min_value))
                .setText(
                        context.getString(
                                R.string.melody_ui_custom_eq_db, String.valueOf(minDb)));
        seekBarContainer = (LinearLayout) findViewById(R.id.container_seekbars);
        LinearLayout markContainer = (LinearLayout) findViewById(R.id.container_seekbars_mark);
        LinearLayout describeContainer =
                (LinearLayout) findViewById(R.id.container_seekbars_describe);
        // With maxDb 6 and minDb -6 this gives 12 steps, and index 6 is 0 dB.
        eqRange = maxDb - minDb;
        for (int i = 0; i < frequencies.length; i++) {
            SectionSeekBar sectionSeekBar = new SectionSeekBar(getContext());
            sectionSeekBar.setIdentity(i);
            sectionSeekBar.setNumber(eqRange);
            int[] values = this.initialValues;
            // Without initial values every bar starts in the middle. With values, a bar whose
            // index is past the array's end gets no thumb index here.
            if (values == null) {
                sectionSeekBar.setThumbIndex(eqRange / 2);
            } else if (i < values.length) {
                // A value of 3 dB with maxDb 6 places the thumb at index 3. The same value is
                // copied into the frequency view's label.
                sectionSeekBar.setThumbIndex(maxDb - values[i]);
                frequencyView.labelValues[i] = this.initialValues[i];
            }
            sectionSeekBar.setOnSectionSeekBarChangeListener(this);
            // Zero width with weight 1 and MATCH_PARENT height gives every bar an equal share of
            // the row.
            sectionSeekBar.setLayoutParams(
                    new LinearLayout.LayoutParams(0, -1, 1.0f));
            seekBarContainer.addView(sectionSeekBar);
            sliders[i] = sectionSeekBar;

            TextView markView =
                    (TextView)
                            LayoutInflater.from(context)
                                    .inflate(R.layout.melody_ui_custom_eq_seekbar_mark, null);
            markView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            0, -2, 1.0f));
            // Frequencies below 1000 show as plain numbers. Others are divided by 1000 into the
            // kHz string, so 2000 shows 2.
            int frequency = frequencies[i];
            markView.setText(
                    frequency < 1000
                            ? String.valueOf(frequency)
                            : context.getString(
                                    R.string.melody_ui_custom_eq_frequency,
                                    String.valueOf(frequency / 1000)));
            markContainer.addView(markView);

            TextView describeView =
                    (TextView)
                            LayoutInflater.from(context)
                                    .inflate(R.layout.melody_ui_custom_eq_seekbar_describe, null);
            describeView.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            0, -2, 1.0f));
            // Only the first and last columns get a low or high frequency label. Middle describe
            // views are added empty so the columns stay aligned.
            if (i == 0) {
                describeView.setText(
                        getContext()
                                .getString(
                                        R.string.melody_ui_hearing_enhancement_low_frequency));
            } else if (i == frequencies.length - 1) {
                describeView.setText(
                        getContext()
                                .getString(
                                        R.string.melody_ui_hearing_enhancement_high_frequency));
            }
            describeContainer.addView(describeView);
        }
        findViewById(R.id.custom_eq_adjust_cancel).setOnClickListener(this);
        findViewById(R.id.tv_recover).setOnClickListener(this);
        findViewById(R.id.custom_eq_adjust_confirm).setOnClickListener(this);
        // Converts the thumb positions back to dB with the inverse of the mapping above, so
        // onApply gets the values as built.
        int[] thumbValues = new int[sliders.length];
        for (int i = 0; i < sliders.length; i++) {
            thumbValues[i] = maxDb - sliders[i].getThumbIndex();
        }
        if (listener != null) {
            listener.onApply(titleView.getText().toString(), thumbValues);
        }
    }

    /**
     * Callbacks from the dialog to its owner: a per-band change, the initial title and values, and
     * the confirmed title.
     */
    public interface EqAdjustListener {
        void onBandChanged(int index, int value);

        void onApply(String title, int[] values);

        void onSave(String title);
    }
}
