/*
 * Shows the result of a hearing detection: a radar chart over six frequency bands for both ears,
 * an enhancement description, two audition cards that play sound before and after enhancement, a
 * button that applies the result, and a rename menu item. onViewCreated reads the detection record
 * from the activity intent. When the record is complete it draws the description and chart at once
 * through initEnhanceDescription and initChart; otherwise it shows an error layout, asks the view
 * model to rebuild the missing curves and arms a five-second timeout. Device commands go through
 * viewModel.sendHearingDetectData as CompletableFutures whose results are handled on the main
 * serial executor, and the start, stop and usage commands each cancel their own previous future
 * before sending again. Playback, audio focus, the Visualizer and the looping icons are linked by
 * stopPlayback and by the chosen-state tags on the two cards, and are torn down in onStop and
 * onDestroy.
 */
package app.briromex;

import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import ui.base.BaseBluetoothFragment;
import btsdk.util.BtsdkUtils;
import app.util.ByteArrays;
import app.headset.shoot.FragmentCallback;
import app.wellevel.DispatchClickListener;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import app.callbacks.DispatchConsumer;
import app.earphone.ui.FragmentErrorMapper;
import firmware.CallbackHandler;
import app.helper.OperatorClickGuard;
import logging.LogBuilder;
import app.preference.UnsupportedModifyListener;
import ge.ScrollPanel;
import app.livedata.MelodyThreads;
import app.tooltip.ToolTipsPopup;
import theme.AttrColorUtils;
import util.AppContext;
import util.AudioFocusManager;
import util.IntentUtils;
import util.LayoutUtils;
import util.Logger2;
import util.WindowColorUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.coloros.oppopods.R;
import com.garberex.appcompat.edittext.COUIEditText;
import com.github.mikephil.charting.data.RadarEntry;
import com.oplus.melody.component.discovery.DiscoveryResultFunction2;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.DeviceCommandSupplier;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.briromex.HearingDetectInfoDTO;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;
import com.oplus.melody.ui.component.detail.zenmode.scene.TaskDispatchRunnable;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;
import com.oplus.melody.ui.component.hearingenhance.graph.CustomRadarChart;
import com.oplus.melody.ui.component.hearingenhance.graph.DataPoint;
import com.oplus.melody.ui.component.hearingenhance.widget.ExpandedTextView;
import com.oplus.melody.ui.component.hearingenhance.widget.WebAreaView;
import com.oplus.melody.ui.widget.MelodyCompatToolbar;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;

/**
 * Fragment for the detection result screen; it is its own View.OnClickListener, so every view
 * registered in onViewCreated is routed through the single onClick switch on view id.
 */
public class HearingEnhancementDetectCompleteFragment extends BaseBluetoothFragment implements View.OnClickListener {
    /**
     * Radar axis order of the six band frequencies, filled by the static block as 80, 10000, 4800,
     * 2400, 1200, 250. applyCurveData emits entries in this order, so index i of every radar entry
     * list belongs to the i-th frequency here.
     */
    public static final List<Float> FREQUENCY_POINTS = new ArrayList();
    /**
     * The same six frequencies in ascending order, which is the order the nearest-point walk in
     * applyCurveData needs for its frequency input.
     */
    public static final float[] FREQUENCY_ARRAY;
    /**
     * Six entries, one per axis, all at 10, the Y axis maximum set in initChart, so assigning it
     * to the radar data set draws the area as a full hexagon.
     */
    public static final List<RadarEntry> RADAR_EMPTY_ENTRIES;
    /**
     * Per-frequency gain passed to both BriroMexUtils.buildRadarEntries calls in applyCurveData;
     * keys are the boxed values taken from FREQUENCY_POINTS.
     */
    public static final Map<Float, Float> FREQUENCY_GAIN_MAP;
    /**
     * Six label string ids, one per radar axis, added in the same order as FREQUENCY_POINTS.
     */
    public static final List<Integer> FREQUENCY_LABEL_IDS;

    /**
     * While true, audition clicks are accepted and updateButtonLayout gives the usage button the
     * single-button width with no margin; while false, audition clicks return at once and both
     * buttons get the paired width and left margin.
     */
    public boolean isSingleButton = true;
    /**
     * Audition clicks show a not-worn toast and return while this is false; it starts true, so
     * auditions are allowed until it is changed.
     */
    public boolean isEarphoneWorn = true;
    /**
     * Sum of the unscaled radar values from the previous applyCurveData call; 0 means there was
     * none, which makes applyCurveData skip its grow and shrink branches and only raise low
     * entries to the mean.
     */
    public float lastRadarSum;
    /**
     * Full fill alpha of the radar area; setRadarMode and endRadarFade restore it and
     * fadeRadarArea scales it by the animated fraction.
     */
    public int radarOffset;
    /**
     * Last value passed to setChartMode (0, 1 or 2); applyCurveData refreshes sourceRadarEntries
     * only while it is 2.
     */
    public int chartMode;
    public Activity activity;
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = this::onAudioFocusChanged;
    public ImageView auditionBeforeImage;
    public ImageView auditionBehindImage;
    public View auditionBeforeView;
    public View auditionBehindView;
    public ImageView beforePlayingIcon;
    public ImageView behindPlayingIcon;
    /**
     * Pending start-audition command; startAudition cancels it before sending the next one, so a
     * superseded start that has not yet completed ends exceptionally instead of reaching
     * ResultConsumer.
     */
    public CompletableFuture<SetCommandDTO> beforeFuture = null;
    public List<RadarEntry> leftCurveEntries;
    public List<RadarEntry> rightCurveEntries;
    public List<RadarEntry> leftAuditionEntries;
    public List<RadarEntry> rightAuditionEntries;
    public List<HearingEnhancementEntity> detectionList;
    public HearingEnhancementEntity detectionEntity;
    public TextView detectionNameView;
    /**
     * Pending stop command; stopPlayback cancels the previous one before sending again, in the
     * same way as beforeFuture.
     */
    public CompletableFuture<SetCommandDTO> stopFuture = null;
    public boolean justDetecting;
    public ImageView emptyHolderImage;
    public View enhancePlanLayout;
    public ExpandedTextView expandedTextView;
    /**
     * Raw ear-scan bytes from the stored record; loadEarScanFilter hands them to the view model
     * when the decoded ear-scan curves are missing.
     */
    public byte[] earScanData;
    /**
     * -1 means no enhance type: initEnhanceDescription then skips its device query, and
     * setDescriptionText uses no frequency name.
     */
    public int enhanceType = -1;
    public View errorEmptyView;
    public View errorLayout;
    public Button exitButton;
    public int freqType;
    public int samplingFrequency;
    public LinearLayout tipsContainer;
    public boolean isSaving;
    public Animator pendingAnimator;
    public androidx.appcompat.app.AlertDialog renameDialog;
    public View rootView;
    public NestedScrollView scrollView;
    public ArrayList<HearingDetectInfoDTO> detectInfoList;
    public boolean musicStarted;
    public MediaPlayer musicPlayer;
    public Handler handler;
    /**
     * Record id read from the intent, or a random int when the intent lacks it; it becomes the
     * entity uid and is sent with the save, retry, ear-scan and usage requests.
     */
    public int detectionId;
    /**
     * Created only when data is missing at start; it is posted 5000 ms ahead by onViewCreated and
     * again on each retry, and removed in onDestroy.
     */
    public Runnable timeoutRunnable;
    /**
     * Empty maps created in onViewCreated and passed, one per ear, to
     * BriroMexUtils.buildRadarEntries in applyCurveData.
     */
    public Map<Float, Double> leftCurveMap;
    public Map<Float, Double> rightCurveMap;
    public List<Float> leftCurveData;
    public List<Float> rightCurveData;
    public List<Float> earScanLeftCurve;
    public List<Float> earScanRightCurve;
    /**
     * Description id shown as the enhancement text and sent by the usage button through
     * setEarRestoreData; 0 means none was found.
     */
    public int restoreDescId;
    public RadarDataSet radarDataSet;
    /**
     * Replaced with the latest scaled radar entries, but only while chartMode is 2.
     */
    public List<RadarEntry> sourceRadarEntries;
    public List<RadarEntry> pendingRadarEntries;
    public ValueAnimator radarAnimator;
    public List<RadarEntry> beforeEntries;
    public List<RadarEntry> behindEntries;
    public List<RadarEntry> finalEntries;
    public RadarDataSet beforeDataSet;
    /**
     * Snapshots copied from beforeEntries, behindEntries and finalEntries each time applyCurveData
     * starts chartAnimator.
     */
    public List<RadarEntry> beforeChartEntries = new ArrayList();
    public RadarDataSet behindDataSet;
    public List<RadarEntry> behindChartEntries = new ArrayList();
    public List<RadarEntry> finalChartEntries = new ArrayList();
    public ValueAnimator chartAnimator;
    /**
     * Created in onViewCreated and used when applyCurveData first builds chartAnimator, so
     * applyCurveData has to run after onViewCreated.
     */
    public PathInterpolator pathInterpolator;
    /**
     * Pending usage command; each usage click cancels the previous one before sending a new one.
     */
    public CompletableFuture<SetCommandDTO> usageFuture = null;
    public HearingEnhancementViewModel viewModel;
    public LottieAnimationView loadingView;
    public View planTipsView;
    public ToolTipsPopup enhancePlanPopup;
    public LinearLayout completePanel;
    public LinearLayout completePanelCard;
    public Button usageButton;
    public Visualizer visualizer;
    public WebAreaView webAreaView;
    public CustomRadarChart radarChart;
    public MelodyCompatToolbar toolbar;
    public View progressLayout;

    /**
     * Static helper that takes the fragment explicitly: a null fragment throws
     * NullPointerException, and a null button is ignored.
     */
    public static void setButtonEnabled(HearingEnhancementDetectCompleteFragment fragment, Button button, boolean z) {
        Objects.requireNonNull(fragment);
        if (button != null) {
            button.setEnabled(z);
        }
    }

    /**
     * Writes str into the hint view in the rename error color; it reads fragment.activity, so
     * onViewCreated must have set that field first.
     */
    public static void showNameError(HearingEnhancementDetectCompleteFragment fragment, TextView view, String str) {
        Objects.requireNonNull(fragment);
        if (view != null) {
            view.setText(str);
            view.setTextColor(fragment.activity.getColor(R.color.melody_ui_hearing_enhancement_rename_error_tips));
        }
    }

    static {
        // Insertion order here defines the radar axis order; FREQUENCY_GAIN_MAP and
        // FREQUENCY_LABEL_IDS below index into this list, so reordering these adds changes which
        // gain and label each frequency gets.
        FREQUENCY_POINTS.add(Float.valueOf(80.0f));
        FREQUENCY_POINTS.add(Float.valueOf(10000.0f));
        FREQUENCY_POINTS.add(Float.valueOf(4800.0f));
        FREQUENCY_POINTS.add(Float.valueOf(2400.0f));
        FREQUENCY_POINTS.add(Float.valueOf(1200.0f));
        FREQUENCY_POINTS.add(Float.valueOf(250.0f));
        // Ascending copy of the six frequencies above.
        FREQUENCY_ARRAY = new float[]{80.0f, 250.0f, 1200.0f, 2400.0f, 4800.0f, 10000.0f};
        RADAR_EMPTY_ENTRIES = new ArrayList();
        // One full-scale entry per axis; the count follows FREQUENCY_POINTS, so the empty hexagon
        // has one corner per frequency.
        for (int i2 = 0; i2 < FREQUENCY_POINTS.size(); i2++) {
            RADAR_EMPTY_ENTRIES.add(new RadarEntry(10.0f));
        }
        // By index: 80 and 250 get 7.5, 10000 and 4800 get 15, 2400 and 1200 get 12.5.
        FREQUENCY_GAIN_MAP = new HashMap();
        FREQUENCY_GAIN_MAP.put(FREQUENCY_POINTS.get(0), Float.valueOf(7.5f));
        FREQUENCY_GAIN_MAP.put(FREQUENCY_POINTS.get(1), Float.valueOf(15.0f));
        FREQUENCY_GAIN_MAP.put(FREQUENCY_POINTS.get(2), Float.valueOf(15.0f));
        FREQUENCY_GAIN_MAP.put(FREQUENCY_POINTS.get(3), Float.valueOf(12.5f));
        FREQUENCY_GAIN_MAP.put(FREQUENCY_POINTS.get(4), Float.valueOf(12.5f));
        FREQUENCY_GAIN_MAP.put(FREQUENCY_POINTS.get(5), Float.valueOf(7.5f));
        // Label ids follow FREQUENCY_POINTS index by index, so the label at index i names the axis
        // at index i.
        FREQUENCY_LABEL_IDS = new ArrayList();
        FREQUENCY_LABEL_IDS.add(Integer.valueOf(R.string.melody_ui_hearing_enhancement_low_frequency));
        FREQUENCY_LABEL_IDS.add(Integer.valueOf(R.string.melody_ui_hearing_enhancement_very_high_frequency));
        FREQUENCY_LABEL_IDS.add(Integer.valueOf(R.string.melody_ui_hearing_enhancement_medium_high_frequency));
        FREQUENCY_LABEL_IDS.add(Integer.valueOf(R.string.melody_ui_hearing_enhancement_high_frequency));
        FREQUENCY_LABEL_IDS.add(Integer.valueOf(R.string.melody_ui_hearing_enhancement_medium_frequency));
        FREQUENCY_LABEL_IDS.add(Integer.valueOf(R.string.melody_ui_hearing_enhancement_medium_low_frequency));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Adds the rename item handled in onOptionsItemSelected; the menu is shown because
        // onViewCreated calls setHasOptionsMenu(true).
        menuInflater.inflate(R.menu.melody_ui_hearing_enhancement_record_detail_menu, menu);
    }

    /**
     * Stopping the drawable and clearing its callbacks before registering means repeated calls
     * leave one looping callback, not several; the icon is made visible even when its drawable is
     * not animated.
     */
    public final void startIconAnimation(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
                animatedVectorDrawable.stop();
                animatedVectorDrawable.clearAnimationCallbacks();
                animatedVectorDrawable.registerAnimationCallback(this.animationCallback);
                animatedVectorDrawable.start();
            }
            imageView.setVisibility(View.VISIBLE);
        }
    }

    // Restarts the animated icon whenever it finishes, so it loops.
    public final Animatable2.AnimationCallback animationCallback = new Animatable2.AnimationCallback() {
        @Override
        public void onAnimationEnd(Drawable drawable) {
            // The loop ends only when stopIconAnimation clears this callback from the drawable.
            if (drawable instanceof AnimatedVectorDrawable) {
                ((AnimatedVectorDrawable) drawable).start();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself;
        // rootView is kept because onViewCreated finds the expanded text view through it and
        // setDescriptionText reads its context.
        rootView = inflater.inflate(
                R.layout.melody_ui_fragment_hearing_enhancement_detect_complete,
                container,
                false);
        Logger2.debug("HearingEnhancementDetectCompleteFragment", "onCreateView");
        return rootView;
    }

    /**
     * Disables and releases the Visualizer, then drops the reference. If the platform throws, the
     * exception is logged and the field stays set, so a later call tries again; with a null field
     * the call does nothing.
     */
    public final void releaseVisualizer() {
        if (visualizer != null) {
            Logger2.debug("HearingEnhancementDetectCompleteFragment", LogBuilder.of("releaseVisualizer, mVisualizer: ").append(visualizer).toString());
            try {
                visualizer.setEnabled(false);
                visualizer.release();
                visualizer = null;
            } catch (Exception exception) {
                Logger2.log(5, "HearingEnhancementDetectCompleteFragment", "releaseVisualizer, error: ", exception);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running audition on the device and releases the local player before the
        // fragment goes away.
        stopPlayback();
        stopIconAnimation(beforePlayingIcon);
        stopIconAnimation(behindPlayingIcon);
        AudioFocusManager.Holder.INSTANCE.abandonFocus(this.audioFocusListener, "HearingEnhancementDetectCompleteFragment");
        releaseVisualizer();
        // The error placeholder may still be animating after showErrorState restarted it.
        if (this.emptyHolderImage != null) {
            Drawable drawable = this.emptyHolderImage.getDrawable();
            if (drawable instanceof AnimatedVectorDrawable) {
                ((AnimatedVectorDrawable) drawable).stop();
            }
        }
        // Both chart animators and the pending animator are cancelled so no update listener
        // touches the chart after destruction.
        cancelRadarAnimation();
        if (pendingAnimator != null) {
            pendingAnimator.cancel();
            pendingAnimator = null;
        }
        // timeoutRunnable is only created after handler in onViewCreated, so handler is set
        // whenever this branch runs; removing it keeps the timeout from firing after destruction.
        if (timeoutRunnable != null) {
            handler.removeCallbacks(this.timeoutRunnable);
        }
        // Dismissed here so the rename dialog does not outlive the fragment.
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int n2 = view.getId();
        if (n2 == R.id.btn_audition_before) {
            // Audition clicks are ignored in the two-button layout; the worn check comes after it,
            // so the toast only appears when an audition could start.
            if (!isSingleButton) {
                return;
            }
            if (!isEarphoneWorn) {
                BtsdkUtils.showToastText(getContext(), getString(R.string.melody_ui_hearing_enhancement_enhancement_audition_no_wear_tips));
                return;
            }
            // false hides the radar area so only the audition curves show; the behind card passes
            // true and keeps the full radar area visible under its curves.
            setRadarMode(false);
            handleAuditionClick(view.getId());
        } else if (n2 == R.id.btn_audition_behind) {
            // The behind audition sends the detected data, so it needs detectInfoList; the before
            // audition sends an empty list and has no such check.
            if (detectInfoList == null || detectInfoList.isEmpty()) {
                Logger2.log(6, "HearingEnhancementDetectCompleteFragment", "mDetectCompleteInfoList is null when call btnAuditionBehind.");
                return;
            }
            if (!isSingleButton) {
                return;
            }
            if (!isEarphoneWorn) {
                BtsdkUtils.showToastText(getContext(), getString(R.string.melody_ui_hearing_enhancement_enhancement_audition_no_wear_tips));
                return;
            }
            setRadarMode(true);
            handleAuditionClick(view.getId());
        } else if (n2 == R.id.button_usage) {
            // Applying a result needs both the entity, for its name, and the detection list, which
            // is sent to the device.
            if (detectionEntity == null || detectInfoList == null || detectInfoList.isEmpty()) {
                Logger2.log(6, "HearingEnhancementDetectCompleteFragment", "mDetectCompleteInfoList is null when use test result.");
                return;
            }
            if (!BluetoothAdapter.checkBluetoothAddress(viewModel.address)) {
                Logger2.log(6, "HearingEnhancementDetectCompleteFragment", "params is invalid when use test result.");
                return;
            }
            // A blank name is replaced with the current local time formatted as year/month/day
            // hour:minute; it is written back to the entity and saved before the command is sent.
            String string2 = !TextUtils.isEmpty(detectionEntity.getName()) ? detectionEntity.getName() : BriroMexUtils.formatDateTime(LocalDateTime.now(), "yyyy/MM/dd HH:mm");
            detectionEntity.setName(string2);
            viewModel.updateDetection(detectionEntity);
            ArrayList<HearingDetectInfoDTO> arrayList = detectInfoList;
            // The description id goes to the view model before the data command is sent.
            viewModel.setEarRestoreData(viewModel.address, restoreDescId);
            // A repeated click cancels the earlier usage command, whose chain then ends in its
            // exceptionally handler.
            if (usageFuture != null) {
                usageFuture.cancel(true);
            }
            // Command 3 carries detectionId, the name and the full detection list;
            // CommandChainFunction chains the follow-up, DispatchConsumer runs on the main serial
            // executor, and CallbackHandler receives any failure, including a cancellation by the
            // next click.
            usageFuture = viewModel.sendHearingDetectData(viewModel.address, 3, detectionId, string2, arrayList);
            usageFuture.thenCompose(new CommandChainFunction(this, 1)).thenAcceptAsync(new DispatchConsumer(this, 19), MelodyThreads.SerialExecutors.mainExecutor).exceptionally(new CallbackHandler(this, 13));
        } else if (n2 == R.id.button_exit) {
            if (activity != null) {
                activity.finish();
            }
        } else if (n2 == R.id.enhance_plan_layout) {
            // The tip opens only when it is not already showing and planTipsView is VISIBLE (0);
            // its text depends on whether the device supports ear scanning.
            if (enhancePlanPopup != null && !enhancePlanPopup.isShowing() && planTipsView.getVisibility() == 0) {
                if (viewModel.isSupportEarScan()) {
                    this.enhancePlanPopup.contentTextView.setText((CharSequence) this.getResources().getString(R.string.melody_common_gold_hearing_gold_line_tips));
                } else {
                    this.enhancePlanPopup.contentTextView.setText((CharSequence) this.getResources().getString(R.string.melody_ui_hearing_enhancement_gold_line_tips));
                }
                this.enhancePlanPopup.show(planTipsView, 4, true);
            }
        } else if (n2 == R.id.retry_button) {
            // Retry swaps the error view for the loading animation, asks again only for the parts
            // still missing, and re-arms the 5000 ms timeout; results arrive through the observers
            // registered in onViewCreated on the error path.
            this.errorEmptyView.setVisibility(View.GONE);
            this.progressLayout.setVisibility(View.VISIBLE);
            this.loadingView.setAnimation(R.raw.melody_ui_lottie_loading);
            this.loadingView.playAnimation();
            List<HearingDetectInfoDTO> arrayList2 = detectInfoList;
            // Missing detection curves are rebuilt from the stored detection list under the same
            // detectionId.
            if (isCurveDataMissing()) {
                viewModel.saveHearingDetectInfo(
                        viewModel.address, detectionId, arrayList2);
            }
            // Missing ear-scan curves are requested again from the raw ear-scan bytes.
            if (isEarScanDataMissing()) {
                this.loadEarScanFilter(earScanData);
            }
            if (this.timeoutRunnable != null) {
                this.handler.postDelayed(this.timeoutRunnable, 5000L);
            }
        }

    }

    /**
     * Sends the raw ear-scan bytes with detectionId to the view model so the ear-scan curves can
     * be rebuilt; null bytes are logged and nothing is sent.
     */
    public final void loadEarScanFilter(byte[] bArr) {
        if (bArr == null) {
            Logger2.log(6, "HearingEnhancementDetectCompleteFragment", "getEarScanFilterData earScanData is null, return.");
            return;
        }
        viewModel.writeBriroMexData(
                viewModel.address, detectionId, bArr);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // Screen size or multi-window state may have changed, and updateButtonLayout picks its
        // paddings from them.
        super.onConfigurationChanged(configuration);
        this.updateButtonLayout();
    }

    /**
     * Sets button widths and margins from isSingleButton, and panel paddings from screen size; it
     * runs once in onViewCreated and again on each configuration change.
     */
    public final void updateButtonLayout() {
        LinearLayout.LayoutParams layoutParams;
        if (usageButton != null) {
            layoutParams = (LinearLayout.LayoutParams) usageButton.getLayoutParams();
            // Single layout: the usage button takes the single width with no margin; paired
            // layout: it takes the paired width with a left margin.
            if (isSingleButton) {
                usageButton.setMaxWidth((int) getResources().getDimension(R.dimen.melody_common_button_single_width));
                layoutParams.width = (int) getResources().getDimension(R.dimen.melody_common_button_single_width);
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                usageButton.setMaxWidth((int) getResources().getDimension(R.dimen.melody_common_button_both_width));
                layoutParams.width = (int) getResources().getDimension(R.dimen.melody_common_button_both_width);
                layoutParams.setMargins((int) getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_usage_disconnect_margin_left), 0, 0, 0);
            }
        }
        if (exitButton != null) {
            layoutParams = (LinearLayout.LayoutParams) exitButton.getLayoutParams();
            // The exit button is only resized in the paired layout; in the single layout its
            // layout params are left as they were.
            if (!isSingleButton) {
                exitButton.setMaxWidth((int) getResources().getDimension(R.dimen.melody_common_button_both_width));
                layoutParams.width = (int) getResources().getDimension(R.dimen.melody_common_button_both_width);
                layoutParams.setMargins((int) getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_usage_disconnect_margin_left), 0, 0, 0);
            }
        }
        if (completePanel != null) {
            // Panel padding is complete_padding_start on a normal screen, and margin_start on a
            // large screen or in multi-window.
            int n2 = (int) getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_complete_padding_start);
            if (LayoutUtils.isLargeScreen(this.requireContext()) || LayoutUtils.isMultiWindow(this.requireContext())) {
                n2 = (int) getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_margin_start);
            }
            completePanel.setPadding(n2, 0, n2, 0);
        }
        if (completePanelCard != null) {
            // Card padding is complete_padding_start minus margin_start on a normal screen, and 0
            // on a large screen or in multi-window.
            int n3 = (int) getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_complete_padding_start) - (int) getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_margin_start);
            if (LayoutUtils.isLargeScreen(this.requireContext()) || LayoutUtils.isMultiWindow(this.requireContext())) {
                n3 = 0;
            }
            completePanelCard.setPadding(n3, 0, n3, 0);
        }
    }

    // Samples the curve at the given frequencies, turns the values into radar entries and animates the chart.
    public static void applyCurveData(HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment, float[] fArray, List list, float f2) {
        ArrayList arrayList;
        Objects.requireNonNull(hearingEnhancementDetectCompleteFragment);
        // An empty frequency array or curve list gives an empty sample list, and the whole chart
        // update below is then skipped.
        if (fArray == null || fArray.length <= 0 || list.isEmpty()) {
            arrayList = new ArrayList();
        } else {
            arrayList = new ArrayList();
            int n2 = 0;
            int n3 = 0;
            // Walks the frequencies and the curve points together, so both must be ascending in x;
            // each frequency gets the y of its nearest point, and the point index only moves
            // forward.
            while (true) {
                if (n3 >= fArray.length || n2 >= list.size()) break;
                float f3 = fArray[n3];
                DataPoint dataPoint = (DataPoint) list.get(n2);
                // The point index advances until its x reaches the frequency; a frequency above
                // every x ends the loop and gets no sample.
                if ((double) f3 > dataPoint.getX()) {
                    ++n2;
                    continue;
                }
                // A frequency at or below the first point takes that point's y.
                if (n2 == 0) {
                    arrayList.add(new DataPoint(f3, dataPoint.getY()));
                } else {
                    DataPoint dataPoint2 = (DataPoint) list.get(n2 - 1);
                    // Otherwise the nearer of the two neighbouring points wins, with ties going to
                    // the upper one. Example: frequency 80 between points (50, 10) and (100, 20)
                    // has distances 30 and 20, so y = 20.
                    double d2 = Math.abs((double) f3 - dataPoint2.getX()) < Math.abs((double) f3 - dataPoint.getX()) ? dataPoint2.getY() : dataPoint.getY();
                    arrayList.add(new DataPoint(f3, d2));
                }
                ++n3;
            }
        }
        if (!arrayList.isEmpty()) {
            ArrayList<RadarEntry> arrayList2 = new ArrayList<>();
            float f4 = 0.0f;
            // Entries are emitted in FREQUENCY_POINTS order, not sample order, and only for
            // samples whose x equals one of those six frequencies exactly.
            for (Float freq : FREQUENCY_POINTS) {
                for (int index = 0; index < arrayList.size(); ++index) {
                    DataPoint dataPoint = (DataPoint) arrayList.get(index);
                    if (freq.floatValue() != dataPoint.getX()) continue;
                    double d3 = dataPoint.getY();
                    double radarValue = 10.0;
                    // Maps y onto the 2..10 radar range: above 35 gives 10, below 7 gives 2, and
                    // in between y * 10 / 35, so y = 21 gives 6.0 and y = 7 gives 2.0 with no
                    // jump.
                    if (d3 > 35.0) {
                        radarValue = 10.0;
                    } else if (d3 < 7.0) {
                        radarValue = 2.0;
                    } else {
                        radarValue = d3 * 10.0 / 35.0;
                    }
                    // f4 sums the values before any scaling below; it ends up as lastRadarSum.
                    f4 = (float) (f4 + radarValue);
                    arrayList2.add(new RadarEntry((float) radarValue));
                }
            }
            float f5 = hearingEnhancementDetectCompleteFragment.lastRadarSum;
            int[] nArray = BriroMexUtils.lowBandIds;
            // Compares this sum with the previous one and scales the entries to stress the change:
            // growth by more than a sixth enlarges them, a drop by more than a sixth shrinks them,
            // and otherwise low entries are raised.
            if (arrayList2.size() != 0) {
                float f3 = 0.0f;
                for (RadarEntry entry : arrayList2) {
                    f3 += entry.getY();
                }
                float f6 = f3 / (float) arrayList2.size();
                // Example: previous sum 30, new sum 36, so 6 > 30 / 6 = 5 and the entries grow;
                // with mean 6 the threshold is 6.6, an entry of 4 becomes 6.6 and one of 8 becomes
                // 8.8, with every result capped at 10.
                if (f5 != 0.0f && f3 - f5 > f5 / 6.0f) {
                    float f7 = f6 * 1.1f;
                    for (RadarEntry entry : arrayList2) {
                        if (entry.getY() < f7) {
                            entry.setY(f7 > 10.0f ? 10.0f : f7);
                            continue;
                        }
                        float f8 = entry.getY() * 1.1f;
                        if (f8 > 10.0f) {
                            f8 = 10.0f;
                        }
                        entry.setY(f8);
                    }
                } else if (f5 != 0.0f && f3 - f5 < -(f5 / 6.0f)) {
                    float f9 = f6 / 3.0f;
                    for (RadarEntry entry : arrayList2) {
                        if (entry.getY() < f9) {
                            entry.setY(f9 < 2.0f ? 2.0f : f9);
                            continue;
                        }
                        float f10 = entry.getY() / 3.0f;
                        if (f10 < 2.0f) {
                            f10 = 2.0f;
                        }
                        entry.setY(f10);
                    }
                } else {
                    // Within a sixth either way, or on the first call, entries below the mean are
                    // raised to it, so values 2 and 6 with mean 4 become 4 and 6.
                    for (RadarEntry entry : arrayList2) {
                        if (!(entry.getY() < f6)) continue;
                        entry.setY(f6);
                    }
                }
            }
            // Builds each ear's entries from its curve map and the scaled entries, passing the
            // same upper 10 and lower 2 bounds used above.
            List<RadarEntry> leftEntries = BriroMexUtils.buildRadarEntries(hearingEnhancementDetectCompleteFragment.leftCurveMap, arrayList2, FREQUENCY_POINTS, 10.0f, 2.0f, FREQUENCY_GAIN_MAP);
            List<RadarEntry> buildRadarEntries = BriroMexUtils.buildRadarEntries(hearingEnhancementDetectCompleteFragment.rightCurveMap, arrayList2, FREQUENCY_POINTS, 10.0f, 2.0f, FREQUENCY_GAIN_MAP);
            // The stored sum is the unscaled one, so the next comparison is made against raw
            // values, not the adjusted ones.
            hearingEnhancementDetectCompleteFragment.lastRadarSum = f4;
            if (2 == hearingEnhancementDetectCompleteFragment.chartMode) {
                hearingEnhancementDetectCompleteFragment.sourceRadarEntries.clear();
                hearingEnhancementDetectCompleteFragment.sourceRadarEntries.addAll(arrayList2);
            }
            // A null result leaves that ear's previous entries in place.
            if (leftEntries != null) {
                hearingEnhancementDetectCompleteFragment.leftCurveEntries.clear();
                hearingEnhancementDetectCompleteFragment.leftCurveEntries.addAll(leftEntries);
            }
            if (buildRadarEntries != null) {
                hearingEnhancementDetectCompleteFragment.rightCurveEntries.clear();
                hearingEnhancementDetectCompleteFragment.rightCurveEntries.addAll(buildRadarEntries);
            }
            // Both animators are cancelled before restarting so the fade and the curve animation
            // never run twice at once.
            hearingEnhancementDetectCompleteFragment.cancelRadarAnimation();
            if (hearingEnhancementDetectCompleteFragment.chartAnimator != null) {
                hearingEnhancementDetectCompleteFragment.chartAnimator.cancel();
            }
            // Built once and reused: it counts from 1 to 0 over 250 ms, and fadeRadarArea turns
            // each value into the radar fill alpha.
            if (hearingEnhancementDetectCompleteFragment.radarAnimator == null) {
                hearingEnhancementDetectCompleteFragment.radarAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                hearingEnhancementDetectCompleteFragment.radarAnimator.setDuration(250L);
                hearingEnhancementDetectCompleteFragment.radarAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                hearingEnhancementDetectCompleteFragment.radarAnimator.setRepeatCount(0);
                hearingEnhancementDetectCompleteFragment.radarAnimator.addUpdateListener(animation -> hearingEnhancementDetectCompleteFragment.fadeRadarArea((Float) animation.getAnimatedValue()));
            }
            // The fade starts 130 ms later, while the curve animation below starts at once.
            hearingEnhancementDetectCompleteFragment.radarAnimator.setStartDelay(130L);
            // ValueAnimator.cancel also calls onAnimationEnd, so a cancelled fade hides the radar
            // area too; setChartMode(0) makes it visible again after its cancel call.
            hearingEnhancementDetectCompleteFragment.radarAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(android.animation.Animator animation) {
                    hearingEnhancementDetectCompleteFragment.endRadarFade();
                }
            });
            hearingEnhancementDetectCompleteFragment.radarAnimator.start();
            // The snapshot lists are recreated if null and refilled, so the curve animation reads
            // copies taken at this moment.
            if (hearingEnhancementDetectCompleteFragment.beforeChartEntries == null) {
                hearingEnhancementDetectCompleteFragment.beforeChartEntries = new ArrayList<RadarEntry>();
            }
            if (hearingEnhancementDetectCompleteFragment.behindChartEntries == null) {
                hearingEnhancementDetectCompleteFragment.behindChartEntries = new ArrayList<RadarEntry>();
            }
            if (hearingEnhancementDetectCompleteFragment.finalChartEntries == null) {
                hearingEnhancementDetectCompleteFragment.finalChartEntries = new ArrayList<RadarEntry>();
            }
            hearingEnhancementDetectCompleteFragment.beforeChartEntries.clear();
            hearingEnhancementDetectCompleteFragment.behindChartEntries.clear();
            hearingEnhancementDetectCompleteFragment.finalChartEntries.clear();
            hearingEnhancementDetectCompleteFragment.beforeChartEntries.addAll(hearingEnhancementDetectCompleteFragment.beforeEntries);
            hearingEnhancementDetectCompleteFragment.behindChartEntries.addAll(hearingEnhancementDetectCompleteFragment.behindEntries);
            hearingEnhancementDetectCompleteFragment.finalChartEntries.addAll(hearingEnhancementDetectCompleteFragment.finalEntries);
            // Built once and reused: it runs from 0 to 1 over 180 ms with pathInterpolator, and
            // MultiAnimatorUpdateListener applies each frame.
            if (hearingEnhancementDetectCompleteFragment.chartAnimator == null) {
                hearingEnhancementDetectCompleteFragment.chartAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
                hearingEnhancementDetectCompleteFragment.chartAnimator.setDuration(180L);
                hearingEnhancementDetectCompleteFragment.chartAnimator.setInterpolator(hearingEnhancementDetectCompleteFragment.pathInterpolator);
                hearingEnhancementDetectCompleteFragment.chartAnimator.setRepeatCount(0);
                hearingEnhancementDetectCompleteFragment.chartAnimator.addUpdateListener(new MultiAnimatorUpdateListener(hearingEnhancementDetectCompleteFragment, 1));
            }
            hearingEnhancementDetectCompleteFragment.chartAnimator.start();
        }
    }

    public final void initChart() {
        // The grid is drawn by webAreaView with one spoke per frequency, because the chart's own
        // web drawing is turned off below.
        this.webAreaView.setWebLineWidth(this.getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_web_line_width));
        this.webAreaView.setColor(this.getResources().getColor(R.color.melody_ui_hearing_enhancement_web_grid_color, this.requireContext().getTheme()));
        this.webAreaView.setXAxisCount(FREQUENCY_POINTS.size());
        radarChart.setDescription(null);
        radarChart.setDrawWeb(false);
        radarChart.setTouchEnabled(false);
        radarChart.setNoDataText(null);
        radarChart.setCornerRadius(4.0f);
        XAxis axisBase = radarChart.getXAxis();
        axisBase.setDrawLabels(true);
        axisBase.setTextSize(12.0f);
        axisBase.setSpaceMin(0.0f);
        axisBase.setTextColor(this.getResources().getColor(R.color.melody_ui_hearing_enhancement_complete_text_color, this.requireContext().getTheme()));
        // Axis labels are enabled but formatted as empty strings, so the chart draws no text at
        // its corners.
        axisBase.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float f2) {
                return "";
            }
        });
        YAxis axis = radarChart.getYAxis();
        // The Y range 0..10 matches the 2..10 range of the radar values, so a value of 10 reaches
        // the outer edge.
        axis.setAxisMinimum(0.0f);
        axis.setAxisMaximum(10.0f);
        this.getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_chart_max_width);
        this.getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_chart_max_width);
        axis.setLabelCount(10, true);
        axis.setSpaceMin(2.0f);
        axis.setSpaceMax(0.0f);
        axis.setDrawLabels(false);
        radarChart.getLegend().setEnabled(false);
        radarChart.setVisibility(View.VISIBLE);
        boolean bl2 = true;
        // Each ear's line is built off the main thread by DetectionLineSupplier from its detection
        // curve and ear-scan curve, and ResultConsumer receives it on the main serial executor;
        // true marks the left ear, false the right.
        CompletableFuture.supplyAsync(new DetectionLineSupplier(this, this.leftCurveData, this.earScanLeftCurve, bl2)).thenAcceptAsync(new ResultConsumer(this, bl2, 1), MelodyThreads.SerialExecutors.mainExecutor);
        CompletableFuture.supplyAsync(new DetectionLineSupplier(this, this.rightCurveData, this.earScanRightCurve, false)).thenAcceptAsync(new ResultConsumer(this, false, 1), MelodyThreads.SerialExecutors.mainExecutor);
    }

    /**
     * True when either ear's detection curve is absent; the chart cannot be drawn until both
     * exist.
     */
    public final boolean isCurveDataMissing() {
        return this.leftCurveData == null || this.rightCurveData == null;
    }

    /**
     * Counts as missing only when the device supports ear scanning, raw ear-scan bytes exist and
     * either decoded curve is absent; with no raw bytes there is nothing to rebuild, so the check
     * passes.
     */
    public final boolean isEarScanDataMissing() {
        return this.viewModel.isSupportEarScan() && this.earScanData != null && (this.earScanLeftCurve == null || this.earScanRightCurve == null);
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity; a null activity field, or one
     * that is finishing or destroyed, or a fragment that is not added, gives false.
     */
    public final boolean isActivityAlive() {
        Context context = this.activity;
        while (context instanceof ContextWrapper) {
            if (Activity.class.isInstance(context)) {
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        Activity hostActivity = context instanceof Activity ? (Activity) context : null;
        return hostActivity != null && !hostActivity.isFinishing() && !hostActivity.isDestroyed() && this.isAdded();
    }

    /**
     * Shows the retry view, hides and stops the loading animation, and restarts the placeholder
     * drawable from its first frame by stopping it before starting it.
     */
    public final void showErrorState() {
        this.errorEmptyView.setVisibility(View.VISIBLE);
        this.progressLayout.setVisibility(8);
        this.loadingView.cancelAnimation();
        if (this.emptyHolderImage != null) {
            Drawable drawable = this.emptyHolderImage.getDrawable();
            if (drawable instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
                animatedVectorDrawable.stop();
                animatedVectorDrawable.start();
            }
        }
    }

    /**
     * Cancels any pending animator, resets the radar area to the full hexagon at full fill alpha,
     * and shows or hides it as asked; nothing happens while radarDataSet is null.
     */
    public final void setRadarMode(boolean bl2) {
        if (pendingAnimator != null) {
            pendingAnimator.cancel();
            pendingAnimator = null;
        }
        RadarDataSet radarLineDataSet = this.radarDataSet;
        if (radarLineDataSet != null) {
            radarLineDataSet.setEntries((List) RADAR_EMPTY_ENTRIES);
            this.radarDataSet.setColor(-13971071, 255);
            radarLineDataSet.setFillAlpha(this.radarOffset);
            radarLineDataSet.setVisible(bl2);
            radarChart.invalidate();
        }
    }

    /**
     * Mode 2 shows the full radar area; mode 1 hides it and shows the two audition line sets; mode
     * 0 cancels the fade and shows both. Other values are only stored.
     */
    public final void setChartMode(int n2) {
        chartMode = n2;
        switch (n2) {
            default: {
                break;
            }
            case 2: {
                if (radarDataSet != null) {
                    radarDataSet.setVisible(true);
                    radarDataSet.setEntries((List) RADAR_EMPTY_ENTRIES);
                }
                radarChart.invalidate();
                break;
            }
            case 1: {
                if (radarDataSet != null) {
                    radarDataSet.setVisible(false);
                }
                if (beforeDataSet != null) {
                    beforeDataSet.setEntries((List) leftAuditionEntries);
                }
                if (behindDataSet != null) {
                    behindDataSet.setEntries((List) rightAuditionEntries);
                }
                radarChart.invalidate();
                break;
            }
            case 0: {
                cancelRadarAnimation();
                if (radarDataSet != null) {
                    radarDataSet.setVisible(true);
                    radarDataSet.setEntries((List) RADAR_EMPTY_ENTRIES);
                }
                if (beforeDataSet != null) {
                    beforeDataSet.setEntries((List) leftAuditionEntries);
                }
                if (behindDataSet != null) {
                    behindDataSet.setEntries((List) rightAuditionEntries);
                }
                radarChart.invalidate();
            }
        }
    }

    /** One frame of the radar fade: the radar area's fill goes from radarOffset down to 0. */
    public final void fadeRadarArea(Float fraction) {
        // Example: with radarOffset 200, a fraction of 0.5 gives alpha 100, and the last frame, 0,
        // makes the area fully transparent.
        if (this.radarDataSet != null && fraction != null) {
            this.radarDataSet.setFillAlpha((int) (this.radarOffset * fraction));
            this.radarChart.invalidate();
        }
    }

    /** The radar area has faded out behind the new curves: hide it and restore its fill. */
    public final void endRadarFade() {
        if (this.radarDataSet != null) {
            this.radarDataSet.setVisible(false);
            this.radarDataSet.setFillAlpha(this.radarOffset);
            this.radarChart.invalidate();
        }
    }

    /** Another app took the audio focus: the playing audition card stops as if clicked. */
    public final void onAudioFocusChanged(int focusChange) {
        // Focus gains are ignored; on any other change the before card is checked first, so if
        // both were tagged only the before one is toggled off.
        if (AudioFocusManager.isFocusGain(focusChange) || this.auditionBeforeView == null || this.auditionBehindView == null) {
            return;
        }
        if (Boolean.TRUE.equals(this.auditionBeforeView.getTag(R.id.melody_ui_click_choose_tag))) {
            handleAuditionClick(this.auditionBeforeView.getId());
        } else if (Boolean.TRUE.equals(this.auditionBehindView.getTag(R.id.melody_ui_click_choose_tag))) {
            handleAuditionClick(this.auditionBehindView.getId());
        }
    }

    /**
     * Cancelling also triggers the fade's end listener, which hides the radar area and restores
     * its alpha.
     */
    public final void cancelRadarAnimation() {
        if (radarAnimator != null) {
            radarAnimator.cancel();
        }
    }

    public final void saveDetectionRecord() {
        // Nothing is saved until every needed curve exists; otherwise the retry view is shown.
        if (isCurveDataMissing() || isEarScanDataMissing()) {
            this.showErrorState();
            return;
        }
        // Marks the record as being saved and hides the error layout now that the data is
        // complete.
        this.isSaving = true;
        errorLayout.setVisibility(View.GONE);
        // A new entity gets the current time, detectionId as its uid and the device address.
        if (detectionEntity == null) {
            detectionEntity = new HearingEnhancementEntity();
            detectionEntity.setCreateTime(System.currentTimeMillis());
            detectionEntity.setUid("" + detectionId);
            detectionEntity.setAddress(viewModel.address);
        }
        // A blank name falls back to the current local time, the same format the usage button
        // uses.
        if (TextUtils.isEmpty(detectionEntity.getName())) {
            String string2 = BriroMexUtils.formatDateTime(LocalDateTime.now(), "yyyy/MM/dd HH:mm");
            detectionEntity.setName(string2);
        }
        BriroMexDataDTO dataDTO = this.detectionEntity.getData();
        // If any stored part is missing, the whole data object is replaced by a fresh one holding
        // the list, the enhance type and all four curves.
        if (dataDTO == null || dataDTO.getFrequencyLeftCurveData() == null || dataDTO.getFrequencyRightCurveData() == null || dataDTO.getHearingEnhancementList() == null) {
            dataDTO = new BriroMexDataDTO();
            dataDTO.setHearingEnhancementList(detectInfoList);
            dataDTO.setEnhanceType(enhanceType);
            dataDTO.setFrequencyLeftCurveData(leftCurveData);
            dataDTO.setFrequencyRightCurveData(rightCurveData);
            dataDTO.setEarScanFrequencyLeftCurveData(earScanLeftCurve);
            dataDTO.setEarScanFrequencyRightCurveData(earScanRightCurve);
            this.detectionEntity.setData(dataDTO);
        } else if (leftCurveData != null && rightCurveData != null) {
            dataDTO.setFrequencyLeftCurveData(leftCurveData);
            dataDTO.setFrequencyRightCurveData(rightCurveData);
            dataDTO.setEarScanFrequencyLeftCurveData(earScanLeftCurve);
            dataDTO.setEarScanFrequencyRightCurveData(earScanRightCurve);
            dataDTO.setEnhanceType(enhanceType);
        }
        // The entity is saved before the screen is drawn, so the description and chart match what
        // was stored.
        viewModel.updateDetection(detectionEntity);
        this.initEnhanceDescription();
        this.initChart();
    }

    /**
     * Finds the description id and shows its text, or asks the device for a description when only
     * the enhance type is known; with no data, nothing is shown.
     */
    public final void initEnhanceDescription() {
        if (detectionEntity == null) {
            return;
        }
        BriroMexDataDTO dataDTO = detectionEntity.getData();
        if (dataDTO == null) {
            return;
        }
        restoreDescId = dataDTO.getRestoreDesId();
        if (restoreDescId == 0) {
            // Fall back to the description id stored on the device for the current record.
            String uid = this.detectionEntity.getUid();
            HearingEnhancementEntity currentEntity = viewModel.queryHearingEnhancementEntity().getValue();
            int descId = 0;
            // The cached value is used only when the record currently applied on the device has
            // the same uid as this one.
            if (currentEntity != null && TextUtils.equals(currentEntity.getUid(), uid)) {
                // Cached entry 1 is read as an int from offset 0 across its whole length; with no
                // cache the id stays 0.
                byte[] storedData = BriroMexRepository.getInstance().getCachedData(1);
                if (storedData != null) {
                    BriroMexRepository repository = BriroMexRepository.getInstance();
                    int length = storedData.length;
                    Objects.requireNonNull(repository);
                    descId = ByteArrays.readInt(storedData, 0, length, false);
                }
            }
            restoreDescId = descId;
        }
        UnsupportedModifyListener.appendIntAndLog(LogBuilder.of("initEnhancementDescribeTip, enhanceTypeDec = ").append(restoreDescId).append(", enhanceType: "), enhanceType, "HearingEnhancementDetectCompleteFragment");
        // A nonzero id gives the text directly; otherwise a known enhance type starts an async
        // device query; with neither, the text is left unchanged.
        if (restoreDescId != 0) {
            String string2 = BriroMexUtils.getDescription(restoreDescId, this.viewModel.isSupportEarScan());
            this.setDescriptionText(string2);
        } else if (enhanceType != -1) {
            HearingEnhancementEntity hearingEnhancementEntity = this.detectionEntity;
            int n2 = this.enhanceType;
            FragmentCallback fragmentCallback = new FragmentCallback(this, dataDTO, 4);
            int[] nArray = BriroMexUtils.lowBandIds;
            // DeviceCommandSupplier runs in the common pool, FragmentCallback gets the result
            // through DispatchConsumer on the main serial executor, and DescribeErrorFunction
            // handles failures.
            CompletableFuture.supplyAsync(new DeviceCommandSupplier(hearingEnhancementEntity, n2, 3)).thenAcceptAsync(new DispatchConsumer(fragmentCallback, 17), MelodyThreads.SerialExecutors.mainExecutor).exceptionally(new DescribeErrorFunction(n2));
        }
    }

    /**
     * Shows the description: a styled sentence when both the frequency name and the intro text
     * resolve, the plain text centred when ear scanning is unsupported, and otherwise the generic
     * enhancing tip.
     */
    public final void setDescriptionText(String string2) {
        if (expandedTextView == null) {
            return;
        }
        if (!TextUtils.isEmpty(string2)) {
            int resId;
            int n2 = enhanceType;
            int[] nArray = BriroMexUtils.lowBandIds;
            // Enhance type -1 gives no frequency name; otherwise the lookup result counts as a
            // string id only when it is above 0.
            if (n2 > -1) {
                resId = BriroMexUtils.frequencyNameResIds.get(n2);
            } else {
                resId = 0;
            }
            SpannableStringBuilder spannableStringBuilder = null;
            String string3 = null;
            if (resId > 0) {
                string3 = AppContext.context.getResources().getString(resId);
            }
            String string4 = null;
            // The intro text is looked up by restoreDescId, and again only a result above 0 is
            // used.
            resId = BriroMexUtils.goldIntroResIds.get(this.restoreDescId);
            if (resId > 0) {
                string4 = AppContext.context.getResources().getString(resId);
            }
            if (!TextUtils.isEmpty(string3) && !TextUtils.isEmpty(string4)) {
                ExpandedTextView expandedTextView = this.expandedTextView;
                Activity activity = this.activity;
                String string5 = this.getString(R.string.melody_common_gold_hearing_complete_enhancing_tips);
                int n3 = AttrColorUtils.getAttrColor(this.rootView.getContext(), R.attr.couiColorPrimary);
                if (activity != null && !TextUtils.isEmpty(string5)) {
                    // The three parts are placed into the template, then found again by indexOf to
                    // mark them; if the activity is gone or the template is empty, the builder
                    // stays null and the view gets null text.
                    String formatted = String.format(string5, string3, string2, string4);
                    int n5 = formatted.indexOf(string3);
                    int n6 = string3.length();
                    int n7 = formatted.indexOf(string2);
                    int n8 = string2.length();
                    int n9 = formatted.indexOf(string4);
                    int n10 = string4.length();
                    spannableStringBuilder = new SpannableStringBuilder(formatted);
                    // A span is added only when its text is found after the first character and is
                    // not empty; a part at index 0 or not found stays unstyled. Flag 33 is
                    // SPAN_EXCLUSIVE_EXCLUSIVE.
                    if (n5 > 0 && n6 > 0) {
                        spannableStringBuilder.setSpan(new LinkColorSpan(activity, n3), n5, n6 + n5, 33);
                    }
                    if (n7 > 0 && n8 > 0) {
                        spannableStringBuilder.setSpan(new ColoredLinkSpan(activity, n3), n7, n8 + n7, 33);
                    }
                    if (n9 > 0 && n10 > 0) {
                        spannableStringBuilder.setSpan(new ColoredUnderlessSpan(activity, n3), n9, n10 + n9, 33);
                    }
                }
                expandedTextView.setText(spannableStringBuilder);
                // 8388611 is Gravity.START, for the multi-part sentence.
                this.expandedTextView.setTextGravity(8388611);
                return;
            }
            // Without ear-scan support the plain description is shown centred; with it, the code
            // falls through to the generic tip.
            if (!viewModel.isSupportEarScan()) {
                this.expandedTextView.setText(string2);
                this.expandedTextView.setTextGravity(1);
                return;
            }
        }
        // Reached for an empty description, or when the parts did not resolve on an ear-scan
        // device.
        this.expandedTextView.setText(getString(R.string.melody_ui_hearing_enhancement_enhancing_tips));
        this.expandedTextView.setTextGravity(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Rename works only while the host activity is alive and the entity has data; otherwise an
        // error is logged.
        if (menuItem.getItemId() == R.id.rename && this.isActivityAlive()) {
            if (detectionEntity != null) {
                BriroMexDataDTO briroMexDataDTO = detectionEntity.getData();
                if (briroMexDataDTO != null) {
                    // A dialog that is already showing is dismissed so only one rename dialog
                    // exists at a time.
                    if (this.renameDialog != null && this.renameDialog.isShowing()) {
                        this.renameDialog.dismiss();
                    }
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this.activity, R.style.MelodyUi_InputDialog_Rename);
                    alertDialogBuilder.setTitle(R.string.melody_common_gold_hearing_rename_dialog_title);
                    alertDialogBuilder.setNegativeButton(R.string.melody_ui_common_cancel, null);
                    alertDialogBuilder.setPositiveButton(R.string.melody_ui_detail_main_rename_dialog_save, null);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setView(R.layout.melody_ui_input_dialog_rename);
                    // The views are looked up after show() because the dialog's content is created
                    // only then.
                    this.renameDialog = alertDialogBuilder.show();
                    // -1 is the positive button; replacing its click listener after show() keeps
                    // the dialog open until DispatchClickListener decides to close it.
                    Button saveButton = this.renameDialog.getButton(-1);
                    COUIEditText editText = (COUIEditText) this.renameDialog.findViewById(R.id.normal_bottom_sheet_edit_text);
                    TextView textView = (TextView) this.renameDialog.findViewById(R.id.normal_bottom_sheet_tips_view);
                    if (saveButton != null && editText != null) {
                        // The edit field starts with the stored record name when there is one,
                        // otherwise the entity's display name.
                        String string2 = this.detectionEntity.getDisplayName(R.string.melody_ui_hearing_enhancement_display_named_prefix);
                        if (briroMexDataDTO.getRecordName() != null) {
                            string2 = briroMexDataDTO.getRecordName();
                        }
                        editText.setText((CharSequence) string2);
                        // The whole name is selected, so typing replaces it.
                        editText.setSelection(0, string2.length());
                        editText.setOnTouchListener(TouchDisallowListener.INSTANCE);
                        this.updateNameHint(textView, string2);
                        int n2 = editText.getBoxStrokeColor();
                        // NameInputWatcher gets the original box stroke color so it can restore it
                        // after showing an error.
                        editText.addTextChangedListener(new NameInputWatcher(this, editText, saveButton, textView, n2));
                        saveButton.setOnClickListener(new DispatchClickListener(this, editText, briroMexDataDTO, 3));
                        editText.setFocusable(true);
                        editText.requestFocus();
                        editText.postDelayed(new TaskDispatchRunnable(editText, 5), 100L);
                        // Every path returns false, so the selection is never reported as
                        // consumed.
                        return false;
                    }
                    Logger2.log(6, "HearingEnhancementDetectCompleteFragment", "showRenameDialog saveButton or inputView null, saveButton: " + saveButton + ", inputText: " + editText);
                    this.renameDialog.dismiss();
                    return false;
                }
            }
            Logger2.log(6, "HearingEnhancementDetectCompleteFragment", "showRenameDialog mDetectionInfo or data is null!");
        }
        return false;
    }

    /**
     * Shows the name length in the tip and resets its color to the default; a null name counts as
     * 0, so "abc" shows 3.
     */
    public final void updateNameHint(TextView textView, String string2) {
        int n2;
        if (textView == null) {
            return;
        }
        if (string2 == null) {
            n2 = 0;
        } else {
            int n3 = string2.length();
            n2 = n3;
        }
        textView.setText((CharSequence) this.getString(R.string.melody_common_gold_hearing_name_tips, String.format(Locale.getDefault(), "%d", n2)));
        textView.setTextColor(this.activity.getColor(R.color.melody_ui_hearing_enhancement_rename_default_tips));
    }

    /**
     * Stops whichever audition card is marked as playing, resets its icon and clears both tags;
     * after the before card is handled, the behind tag is already false, so the second block is
     * skipped.
     */
    public void resetAuditionState() {
        Object object = this.auditionBeforeView.getTag(R.id.melody_ui_click_choose_tag);
        if (object instanceof Boolean && (Boolean) object) {
            this.setChartMode(0);
            this.auditionBeforeView.setTag(R.id.melody_ui_click_choose_tag, (Object) false);
            this.stopPlayback();
            this.auditionBeforeImage.setImageResource(R.drawable.melody_ui_hearing_enhancement_ic_play);
            this.stopIconAnimation(this.beforePlayingIcon);
            this.auditionBehindView.setTag(R.id.melody_ui_click_choose_tag, (Object) false);
        }
        object = this.auditionBehindView.getTag(R.id.melody_ui_click_choose_tag);
        if (object instanceof Boolean && (Boolean) object) {
            this.setChartMode(0);
            this.auditionBehindView.setTag(R.id.melody_ui_click_choose_tag, (Object) false);
            this.stopPlayback();
            this.auditionBehindImage.setImageResource(R.drawable.melody_ui_hearing_enhancement_ic_play);
            this.stopIconAnimation(this.behindPlayingIcon);
            this.auditionBeforeView.setTag(R.id.melody_ui_click_choose_tag, (Object) false);
        }
    }

    /**
     * Clearing the callbacks stops the loop started by startIconAnimation; the icon is then hidden
     * (8 is GONE).
     */
    public final void stopIconAnimation(ImageView imageView) {
        if (imageView != null) {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable animatedVectorDrawable = (AnimatedVectorDrawable) drawable;
                animatedVectorDrawable.stop();
                animatedVectorDrawable.clearAnimationCallbacks();
            }
            imageView.setVisibility(8);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Auditions stop whenever the fragment leaves the screen.
        this.resetAuditionState();
    }

    /**
     * Starts local music if it is not already running, then sends command 1 with the given list;
     * the device command is sent even when focus is refused or music is already playing.
     */
    public final void startAudition(List<HearingDetectInfoDTO> list, boolean bl2) {
        // Rapid repeat taps are dropped before anything is sent.
        if (OperatorClickGuard.isFastDoubleClick()) {
            Logger2.log(5, "HearingEnhancementDetectCompleteFragment", "startAudition click too frequently, return");
            return;
        }
        Logger2.debug("HearingEnhancementDetectCompleteFragment", new StringBuilder().append("startAudition, isBefore: ").append(bl2).append(", mIsMusicStart: ").append(this.musicStarted).toString());
        if (!this.musicStarted) {
            try {
                // Music starts only after audio focus is granted; refusal just skips local
                // playback.
                if (AudioFocusManager.Holder.INSTANCE.requestFocus(this.audioFocusListener, "HearingEnhancementDetectCompleteFragment")) {
                    // A player that is already playing restarts from the beginning; otherwise
                    // PlayerPrepareRunnable prepares one in the common pool so the main thread is
                    // not blocked.
                    if (this.musicPlayer != null && this.musicPlayer.isPlaying()) {
                        this.musicPlayer.stop();
                        this.musicPlayer.seekTo(0);
                        this.musicPlayer.start();
                        this.musicStarted = true;
                    } else {
                        ForkJoinPool.commonPool().execute(new PlayerPrepareRunnable(this, 1));
                    }
                }
            } catch (Exception exception) {
                Logger2.log(6, "HearingEnhancementDetectCompleteFragment", "startAuditionMusic throws exception :", exception);
            }
        }
        // The previous start is cancelled so only the latest start's result reaches ResultConsumer
        // on the main serial executor.
        if (this.beforeFuture != null) {
            this.beforeFuture.cancel(true);
        }
        this.beforeFuture = this.viewModel.sendHearingDetectData(this.viewModel.address, 1, 0, null, list);
        this.beforeFuture.thenCompose(new DiscoveryResultFunction2(this, list, 5))
                .thenAcceptAsync(new ResultConsumer(this, bl2, 0), MelodyThreads.SerialExecutors.mainExecutor)
                .exceptionally(FragmentErrorMapper.AUDITION_ERROR);
    }

    /**
     * Toggles a card: an untagged card starts its audition, a tagged one stops playback, resets
     * the chart to mode 0 and clears both tags.
     */
    public final void handleAuditionClick(int n2) {
        int n3;
        if (n2 == this.auditionBeforeView.getId()) {
            Object object = this.auditionBeforeView.getTag(R.id.melody_ui_click_choose_tag);
            if (object instanceof Boolean && (Boolean) object) {
                n3 = 0;
            } else {
                n3 = 1;
            }
            if (n3 != 0) {
                // The before card sends an empty list, while the behind card sends the detected
                // data.
                this.startAudition(new ArrayList(), true);
            } else {
                this.setChartMode(0);
                this.auditionBeforeView.setTag(R.id.melody_ui_click_choose_tag, (Object) false);
                this.stopPlayback();
                this.auditionBeforeImage.setImageResource(R.drawable.melody_ui_hearing_enhancement_ic_play);
                this.stopIconAnimation(this.beforePlayingIcon);
                this.auditionBehindView.setTag(R.id.melody_ui_click_choose_tag, (Object) false);
            }
        } else if (n2 == this.auditionBehindView.getId()) {
            Object object = this.auditionBehindView.getTag(R.id.melody_ui_click_choose_tag);
            n3 = object instanceof Boolean && (Boolean) object ? 0 : 1;
            if (n3 != 0) {
                this.startAudition(detectInfoList, false);
            } else {
                this.setChartMode(0);
                this.auditionBehindView.setTag(R.id.melody_ui_click_choose_tag, (Object) false);
                this.stopPlayback();
                this.auditionBehindImage.setImageResource(R.drawable.melody_ui_hearing_enhancement_ic_play);
                this.stopIconAnimation(this.behindPlayingIcon);
                this.auditionBeforeView.setTag(R.id.melody_ui_click_choose_tag, (Object) false);
            }
        }
    }

    /**
     * Sends command 2 with no list, then releases the local player, the visualizer and audio
     * focus; musicStarted is reset only when a player existed.
     */
    public void stopPlayback() {
        // The previous stop is cancelled so repeated stops do not stack up.
        if (this.stopFuture != null) {
            this.stopFuture.cancel(true);
        }
        this.stopFuture = this.viewModel.sendHearingDetectData(this.viewModel.address, 2, 0, null, null);
        this.stopFuture.thenCompose(new CommandChainFunction(this, 0)).thenAccept(CommandResultConsumer.AUDITION);
        if (this.musicPlayer != null) {
            this.musicPlayer.release();
            this.musicPlayer = null;
            this.musicStarted = false;
        }
        this.releaseVisualizer();
        AudioFocusManager.Holder.INSTANCE.abandonFocus(this.audioFocusListener, "HearingEnhancementDetectCompleteFragment");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (activity == null) {
            activity = getActivity();
        }
        // Status bar, navigation bar and toolbar share one background color.
        WindowColorUtils.setStatusBarColor(activity, activity.getColor(R.color.melody_ui_hearing_enhancement_bg));
        WindowColorUtils.setNavigationBarColor(activity, activity.getColor(R.color.melody_ui_hearing_enhancement_bg));
        // The view model is scoped to the activity, so it is shared with any other fragment of the
        // same activity.
        viewModel = new androidx.lifecycle.ViewModelProvider(this.getActivity()).get(HearingEnhancementViewModel.class);
        Logger2.debug("HearingEnhancementDetectCompleteFragment", "onViewCreated");
        toolbar = view.findViewById(R.id.toolbar);
        this.toolbar.setBackgroundColor(activity.getColor(R.color.melody_ui_hearing_enhancement_bg));
        // The host activity must be a HearingEnhancementActivity and an AppCompatActivity, or
        // these casts throw.
        this.toolbar.setTitle(((HearingEnhancementActivity) this.activity).getToolbarTitle());
        ((androidx.appcompat.app.AppCompatActivity) this.activity).setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) this.activity).getSupportActionBar();
        this.setHasOptionsMenu(true);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // The handler is created before any timeout can be posted.
        this.handler = new Handler(Looper.getMainLooper());
        // Cubic curve with control points (0.33, 0) and (0.67, 1), used by chartAnimator.
        this.pathInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
        androidx.core.view.ViewCompat.setNestedScrollingEnabled(view.findViewById(R.id.scroll_view), true);
        scrollView = view.findViewById(R.id.scroll_view);
        completePanel = view.findViewById(R.id.complete_panel);
        completePanelCard = view.findViewById(R.id.complete_panel_card);
        radarChart = view.findViewById(R.id.radar_chart);
        webAreaView = view.findViewById(R.id.web_area_view);
        usageButton = view.findViewById(R.id.button_usage);
        exitButton = view.findViewById(R.id.button_exit);
        auditionBeforeView = view.findViewById(R.id.btn_audition_before);
        auditionBehindView = view.findViewById(R.id.btn_audition_behind);
        detectionNameView = view.findViewById(R.id.detection_name);
        auditionBeforeImage = view.findViewById(R.id.audition_before_image);
        auditionBehindImage = view.findViewById(R.id.audition_behind_image);
        beforePlayingIcon = view.findViewById(R.id.before_playing_icon);
        behindPlayingIcon = view.findViewById(R.id.behind_playing_icon);
        enhancePlanLayout = view.findViewById(R.id.enhance_plan_layout);
        expandedTextView = rootView.findViewById(R.id.expanded_view);
        tipsContainer = view.findViewById(R.id.tips_container);
        errorLayout = view.findViewById(R.id.error_layout);
        errorEmptyView = view.findViewById(R.id.error_empty);
        progressLayout = view.findViewById(R.id.progress_layout);
        planTipsView = view.findViewById(R.id.plan_tips_view);
        emptyHolderImage = view.findViewById(R.id.empty_holder);
        loadingView = view.findViewById(R.id.loading_view);
        auditionBeforeView.setOnClickListener(this);
        auditionBehindView.setOnClickListener(this);
        usageButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        view.findViewById(R.id.retry_button).setOnClickListener(this);
        enhancePlanLayout.setOnClickListener(this);
        enhancePlanPopup = new ToolTipsPopup(activity, 1);
        enhancePlanPopup.setTouchMode(true);
        // The loading animation plays from the start and is stopped by showErrorState.
        progressLayout.setVisibility(0);
        loadingView.setAnimation(R.raw.melody_ui_lottie_loading);
        loadingView.playAnimation();
        new ScrollPanel(scrollView).attachDivider(view.findViewById(R.id.divider_line));
        View beforeCard = view.findViewById(R.id.audition_before_card);
        View behindCard = view.findViewById(R.id.audition_behind_card);
        com.garberex.appcompat.cardlist.COUICardListHelper.setItemCardBackground(beforeCard, com.garberex.appcompat.cardlist.COUICardListHelper.getPositionInGroup(2, 0));
        com.garberex.appcompat.cardlist.COUICardListHelper.setItemCardBackground(behindCard, com.garberex.appcompat.cardlist.COUICardListHelper.getPositionInGroup(2, 1));
        float f2 = getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_tips_max_dvalue);
        float f3 = getResources().getDimension(R.dimen.melody_ui_hearing_enhancement_tips_margin_top);
        // LayoutChangeListener receives two dimensions for adjusting the tips area after each
        // layout pass.
        tipsContainer.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this, f2, f3));
        // Runs after the buttons are bound, since it sizes them.
        this.updateButtonLayout();
        leftCurveMap = new HashMap();
        rightCurveMap = new HashMap();
        if (activity.getIntent() != null) {
            Intent intent = activity.getIntent();
            int[] nArray = BriroMexUtils.lowBandIds;
            int defaultId = 0;
            // A random fallback id is drawn before reading the intent; if SHA1PRNG is unavailable
            // the fallback stays 0.
            try {
                defaultId = SecureRandom.getInstance("SHA1PRNG").nextInt();
            } catch (Exception exception) {
                // keep 0 as the default id
            }
            this.detectionId = IntentUtils.getIntExtra(intent, "detection_id", defaultId);
            this.detectionEntity = (HearingEnhancementEntity) IntentUtils.getSerializableExtra(activity.getIntent(), "detection_info");
            // Missing just_detecting counts as true, in which case the record name is not shown.
            this.justDetecting = IntentUtils.getBooleanExtra(activity.getIntent(), "just_detecting", true);
            this.detectionList = IntentUtils.getSerializableListExtra(activity.getIntent(), "detection_list_data");
            if (detectionEntity != null) {
                BriroMexDataDTO dataDTO = detectionEntity.getData();
                if (dataDTO != null) {
                    // The list is copied into a new ArrayList, so later changes to detectInfoList
                    // leave the stored data's list alone.
                    detectInfoList = new ArrayList();
                    if (dataDTO.getHearingEnhancementList() != null) {
                        detectInfoList.addAll(dataDTO.getHearingEnhancementList());
                    }
                    earScanData = dataDTO.getEarScanData();
                    leftCurveData = dataDTO.getFrequencyLeftCurveData();
                    rightCurveData = dataDTO.getFrequencyRightCurveData();
                    earScanLeftCurve = dataDTO.getEarScanFrequencyLeftCurveData();
                    earScanRightCurve = dataDTO.getEarScanFrequencyRightCurveData();
                    freqType = dataDTO.getFreqType();
                    enhanceType = dataDTO.getEnhanceType();
                    samplingFrequency = dataDTO.getSamplingFrequency();
                }
            }
        }
        // Without an entity or a non-empty list, the error is only logged and nothing is drawn.
        if (detectionEntity == null || (detectInfoList == null || (detectInfoList.isEmpty()))) {
            Logger2.log(6, "HearingEnhancementDetectCompleteFragment", LogBuilder.of("mDetectionInfo is null:").append(this.detectionEntity == null).append(", mDetectCompleteInfoList is null :").append(this.detectInfoList == null).toString());
        } else if (BluetoothAdapter.checkBluetoothAddress(viewModel.address)) {
            // With no executor given, BriroMexConsumer runs in the common pool, not on the main
            // thread.
            viewModel.queryHearingEnhancementEntities(viewModel.address).thenAcceptAsync(new BriroMexConsumer(this, 0));
            if (!justDetecting) {
                detectionNameView.setText(detectionEntity.getDisplayName(R.string.melody_ui_hearing_enhancement_display_named_prefix));
            }
            int[] nArray = BriroMexUtils.lowBandIds;
            if (detectionEntity != null) {
                detectionEntity.getData();
            }
            // Complete data draws at once; otherwise the error layout is shown, observers are
            // registered, and only the missing parts are requested.
            if (!isCurveDataMissing() && !isEarScanDataMissing()) {
                errorLayout.setVisibility(View.GONE);
                this.initEnhanceDescription();
                this.initChart();
                UnsupportedModifyListener.appendIntAndLog(new StringBuilder().append("initParams, mJustDetect:").append(this.justDetecting).append(", mEnhanceType :"), enhanceType, "HearingEnhancementDetectCompleteFragment");
            } else {
                errorLayout.setVisibility(View.VISIBLE);
                if (this.isCurveDataMissing()) {
                    // The observer is registered before saveHearingDetectInfo is called, so it is
                    // in place to receive the rebuilt curves.
                    this.viewModel.queryAllBriroMexData().observe(this.getViewLifecycleOwner(),  new DetectCompleteObserver(this, 1));
                    viewModel.saveHearingDetectInfo(viewModel.address, detectionId, detectInfoList);
                }
                if (this.isEarScanDataMissing()) {
                    // The ear-scan observer is registered before the raw bytes are sent, in the
                    // same order as above.
                    this.viewModel.getBriroMexDataMap().observe(this.getViewLifecycleOwner(),  new EarScanDataObserver(this, 1));
                    this.loadEarScanFilter(earScanData);
                }
                // If the data has not arrived after 5000 ms, HearingTaskRunnable runs on the main
                // looper.
                timeoutRunnable = new HearingTaskRunnable(this, 0);
                handler.postDelayed(this.timeoutRunnable, 5000L);
            }
            if (BriroMexUtils.isPlanTipsHidden(viewModel.scanId)) {
                planTipsView.setVisibility(8);
            }
        }
        // Ear status and ear type are observed whenever the address is valid, even when the record
        // could not be loaded.
        if (BluetoothAdapter.checkBluetoothAddress(viewModel.address)) {
            viewModel.queryEarStatus(viewModel.address).observe(this.getViewLifecycleOwner(),  new DetectCompleteObserver(this, 0));
            viewModel.queryEarType(viewModel.address).observe(this.getViewLifecycleOwner(),  new EarScanDataObserver(this, 0));
        }
    }

}
