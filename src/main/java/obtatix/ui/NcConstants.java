/*
 * The fragment reads the theme from the host intent in onCreate and shares it with an
 * activity-scoped ObtaTixViewModel. onViewCreated binds the views and observes apply state,
 * current pop theme and capability, each observer redrawing through updateViews. Applying goes
 * through the view model. applyObtaTix and the not-connected branch of applyDress mark the state
 * running, and applyDress connects SPP first when needed, with ObtaTixApplyCallback continuing
 * afterwards. The tone preview owns a player and an audio focus request. stopTonePreview releases
 * both; it runs before each new playback, when playback ends and on pause, so at most one preview
 * plays.
 */
package obtatix.ui;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.coloros.oppopods.R;
import com.garberex.appcompat.progressbar.COUIInstallLoadProgress;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.obtatix.ObtaTixDTO;
import com.oplus.melody.model.repository.zenmode.FocusChangeListener;
import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import app.click.ClickDispatcher;
import app.click.SwitchClickListener;
import renmezo.filter.FilterFunctionParser;
import renmezo.filter.RenmeZoSppConnector;
import ui.base.BaseBluetoothFragment;
import util.AudioPlayer;
import util.Logger2;

/**
 * The personal-dress detail page (log tag ObtaTixDetailFragment): preview of the theme's pop-up
 * animation and tone, and the apply button. The theme comes in the host's "dress_data" extra.
 */
public class NcConstants extends BaseBluetoothFragment {
    private static final String TAG = "ObtaTixDetailFragment";
    /** Values read by the shared lambda classes before they touch this class. */
    public static final int DEFAULT_STATE = 0;
    public static final int DEFAULT_FLAG = 0;
    public static final int DEFAULT_VALUE = 0;
    public static final int DEFAULT_INDEX = 0;
    public static final int STATIC_ID = 0;
    public static final int STATIC_INIT = 0;
    public static final int PREVIEW_FLAG = 0;
    public static final int INIT_FLAG = 0;

    /**
     * Activity-scoped, so every fragment of the same activity shares this instance and its dress
     * data.
     */
    public ObtaTixViewModel mViewModel;
    /**
     * Null when the intent carried no theme of the expected type; updateViews then does nothing.
     */
    public ObtaTixDTO.ObtaTixData mDressData;
    public MelodyVideoAnimationView mAnimPreviewView;
    public ImageView mAnimPreviewImageView;
    public ImageView mAnimPreviewPlay;
    public ImageView mAnimLoadingView;
    public TextView mTonePreviewButton;
    public COUIInstallLoadProgress mApplyProgress;
    /**
     * Pending download of the tone preview; stopTonePreview cancels it if it is not done yet.
     */
    public CompletableFuture<File> mTonePreviewFuture;
    public AudioPlayer mTonePlayer;
    /**
     * Kept so that the same request can later be abandoned; null while no preview holds focus.
     */
    private AudioFocusRequest mFocusRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = requireActivity();
        mViewModel = new ViewModelProvider(activity).get(ObtaTixViewModel.class);
        // A missing extra gives null and a wrong one another type. The instanceof check rejects
        // both, leaving mDressData null.
        Object data = activity.getIntent().getSerializableExtra("dress_data");
        if (data instanceof ObtaTixDTO.ObtaTixData) {
            mDressData = (ObtaTixDTO.ObtaTixData) data;
            mViewModel.mDressData.setValue(mDressData);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_personal_dress_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAnimPreviewView = view.findViewById(R.id.anim_preview_view);
        mAnimPreviewImageView = view.findViewById(R.id.iv_anim_preview);
        mAnimPreviewPlay = view.findViewById(R.id.iv_anim_preview_play);
        mAnimLoadingView = view.findViewById(R.id.iv_anim_loading);
        mTonePreviewButton = view.findViewById(R.id.tv_tone_preview);
        mApplyProgress = view.findViewById(R.id.apply_progress);
        mAnimPreviewPlay.setOnClickListener(new SwitchClickListener(this, 5));
        mTonePreviewButton.setOnClickListener(new PreviewClickListener(this, 0));
        mApplyProgress.setOnClickListener(new ClickDispatcher(this, 7));
        // These observers are tied to the view lifecycle, so they stop with the view and are not
        // doubled when the view is recreated.
        mViewModel.getApplyStateLiveData().observe(getViewLifecycleOwner(), state -> updateViews());
        mViewModel.getCurrentPopThemeLiveData().observe(getViewLifecycleOwner(), theme -> updateViews());
        mViewModel.getCapabilityLiveData().observe(getViewLifecycleOwner(), capability -> {
            // The flag is set before updateViews so the tone button's visibility already uses the
            // new capability.
            mViewModel.isCapabilityAvailable = EarCapabilityUtils.isSupportEarTone(capability);
            updateViews();
        });
        // Draws once right away, because the observers call updateViews only when their LiveData
        // hold a value.
        updateViews();
    }

    /** Shows the theme's texts, preview image, and the apply button for the current apply state. */
    public void updateViews() {
        View root = getView();
        // Before the view exists, or without a theme, this returns without touching any view.
        if (root == null || mDressData == null) {
            return;
        }
        ((TextView) root.findViewById(R.id.tv_title)).setText(mDressData.getTitle());
        ((TextView) root.findViewById(R.id.tv_summary)).setText(mDressData.getSummary());
        // Glide.with(this) binds the load to this fragment's lifecycle. The image is requested
        // again on every redraw.
        Glide.with(this).load(mDressData.getPreviewDetailImgUrl()).into(mAnimPreviewImageView);
        mAnimPreviewPlay.setVisibility(isPopSupported() && mDressData.getPreviewAnim() != null ? View.VISIBLE : View.GONE);
        mTonePreviewButton.setVisibility(isToneSupported() && mDressData.getTonePreviewUrl() != null ? View.VISIBLE : View.GONE);
        Integer state = mViewModel.getApplyStateLiveData().getValue();
        // applied compares the theme id with the current pop theme. For example, id "t1" with
        // current theme "t1" shows the applied text even when no apply ran on this page.
        boolean applied = mDressData.getThemeId() != null
                && mDressData.getThemeId().equals(mViewModel.getCurrentPopThemeLiveData().getValue());
        // While running, the button shows the applying text and is disabled. Any other state, null
        // included, re-enables it. It then reads "applied" when either the theme matches or the
        // state is done.
        if (state != null && state == ObtaTixViewModel.APPLY_RUNNING) {
            mApplyProgress.setText(getString(R.string.melody_ui_personal_dress_applying));
            mApplyProgress.setEnabled(false);
        } else {
            mApplyProgress.setText(getString(applied || (state != null && state == ObtaTixViewModel.APPLY_DONE)
                    ? R.string.melody_ui_personal_dress_applied : R.string.melody_ui_personal_dress_apply));
            mApplyProgress.setEnabled(true);
        }
    }

    public boolean isPopSupported() {
        return mDressData != null && mDressData.isPopSupported();
    }

    /** Tone needs both the theme's tone and the earphone's tone capability. */
    public boolean isToneSupported() {
        // The tone button shows only when both the theme's flag and the capability flag set by the
        // capability observer are true.
        return mDressData != null && mDressData.isToneSupported() && mViewModel.isCapabilityAvailable;
    }

    public boolean isSppConnected() {
        return mViewModel.isSppConnected();
    }

    /** The host activity is going away: nothing more is applied from this page. */
    public boolean isFinishing() {
        FragmentActivity activity = getActivity();
        // Also true once the fragment is detached, so callers can check it before acting on a late
        // result.
        return activity == null || activity.isFinishing() || !isAdded();
    }

    public void applyPopTheme(ObtaTixDTO.ObtaTixData data) {
        mViewModel.applyPopTheme(data);
    }

    /** Pop-up and tone together; the SPP link is already up when this is called for the tone. */
    public void applyObtaTix(ObtaTixDTO.ObtaTixData data) {
        // applyDress here is the view model's method, not the method of the same name below, so no
        // SPP check is made on this path.
        mViewModel.updateApplyState(ObtaTixViewModel.APPLY_RUNNING);
        mViewModel.applyDress(data);
    }

    /** The tone alone: connects SPP over LE first when it is not connected. */
    public void applyDress(ObtaTixDTO.ObtaTixData data) {
        // When connected, the tone is applied at once and this method leaves the apply state
        // unchanged. Otherwise the state goes to running, and the connect callback receives the
        // theme to continue with.
        if (isSppConnected()) {
            mViewModel.applyTone(data);
        } else {
            mViewModel.updateApplyState(ObtaTixViewModel.APPLY_RUNNING);
            RenmeZoSppConnector.INSTANCE.connectSpp(mViewModel.address, FilterFunctionParser.GameModeType.PERSONAL_TONE,
                    true, true, new ObtaTixApplyCallback(this, data, true));
        }
    }

    /** Plays a downloaded tone preview, holding transient audio focus while it plays. */
    public void playTonePreview(File file) {
        // Stops any earlier preview first, so its player is released, its focus abandoned and a
        // pending download cancelled before the new player starts.
        stopTonePreview();
        Context context = requireContext();
        AudioManager audioManager = context.getSystemService(AudioManager.class);
        mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                .setOnAudioFocusChangeListener(new FocusChangeListener(this, 2)).build();
        audioManager.requestAudioFocus(mFocusRequest);
        mTonePlayer = new AudioPlayer(context);
        // stopTonePreview is the completion action, so the button text and the audio focus reset
        // when the tone ends by itself.
        mTonePlayer.play(file, this::stopTonePreview);
        mTonePreviewButton.setText(R.string.melody_ui_personal_dress_tone_stop);
    }

    /** The tone preview is being downloaded. */
    public void showTonePreviewLoading() {
        // Null until onViewCreated has run.
        if (mTonePreviewButton != null) {
            mTonePreviewButton.setText(R.string.melody_ui_personal_dress_tone_loading);
        }
    }

    public void stopTonePreview() {
        // cancel(false) does not interrupt a running download, and a future that is already done
        // is left alone.
        if (mTonePreviewFuture != null && !mTonePreviewFuture.isDone()) {
            mTonePreviewFuture.cancel(false);
        }
        // Each resource is nulled after release, so a second call finds nothing left to release.
        if (mTonePlayer != null) {
            mTonePlayer.release();
            mTonePlayer = null;
        }
        // Without a context, the focus request is kept and not abandoned here.
        if (mFocusRequest != null && getContext() != null) {
            getContext().getSystemService(AudioManager.class).abandonAudioFocusRequest(mFocusRequest);
            mFocusRequest = null;
        }
        if (mTonePreviewButton != null) {
            mTonePreviewButton.setText(R.string.melody_ui_personal_dress_tone_preview);
        }
        Logger2.debug(TAG, "stopTonePreview");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here releases the player and the audio focus whenever the page leaves the
        // foreground, so no preview keeps playing behind another screen.
        stopTonePreview();
    }
}
