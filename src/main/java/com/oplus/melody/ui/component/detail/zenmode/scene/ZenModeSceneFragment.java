/*
 * onCreate reads the device arguments and builds the ZenResource view model and the presenter.
 * onViewCreated wires the grid and the preview and send buttons, subscribes to the earphone, ear,
 * box and file-info LiveData, registers with ZenModeSceneManager and starts the first load.
 * onResume prepares the preview, onPause pauses it, and onDestroyView unregisters, stops playback,
 * gives up audio focus and closes the send dialog. The preview player is a process-wide singleton,
 * so this screen stops and pauses it explicitly instead of owning it.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.zenmode.ZenModeFileInfo;
import com.oplus.melody.model.repository.zenmode.ZenZipConfigDO;
import com.oplus.melody.ui.component.detail.zenmode.scene.recyclerview.ZenModeGridLayoutManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ForkJoinPool;

import app.bluetooth.gatt.UiTask;
import app.earphone.ui.ChangeDispatcher;
import app.ui.zenmode.EarphoneStatus;
import app.ui.zenmode.ZenResource;
import app.zenmode.StatusChangeListener;
import app.zenmode.scene.ZenModeSceneAdapter;
import btsdk.util.BtsdkUtils;
import model.ZenItem;
import ui.base.BaseBluetoothFragment;
import util.AudioFocusManager;
import util.Logger2;

/**
 * The v1 zen scene screen (route /home/detail/zen_mode_scene): a grid of the product's sound scenes
 * (the built-in default scene first). Tapping a scene downloads its audio when needed, picks it
 * and previews it on the phone (ZenModeAudioPlayer, paused while the earphone itself plays zen mode
 * or is not worn); "send" transfers the picked scene to the earphone (ZenModeOtaTask) with a
 * progress dialog fed by ZenModeSceneManager.
 * Args: device_mac_info, device_name, product_id, product_color, resZipConfig.
 */
public class ZenModeSceneFragment extends BaseBluetoothFragment implements ZenModeSceneManager.Listener {
    private static final String TAG = "ZenModeSceneFragment";
    /** resId of the built-in scene made of the zip's default white noise and music. */
    public static final int DEFAULT_SCENE = -1;

    /**
     * Set in onCreate from requireActivity and used as the context for the grid's layout manager.
     */
    public Activity activity;
    public String address;
    public String productId;
    public String color;
    public String deviceName;
    public ZenResource zenResource;
    public ZenModeScenePresenter presenter;
    /**
     * Holds the picked scene's id and the titles list that onScenesChanged rebuilds in grid order,
     * so getTitle(sceneIndex) names the picked cell.
     */
    public final SceneData sceneData = new SceneData();
    /** The cells of the grid, the presenter's items. */
    public List<ZenItem> sceneItems = Collections.emptyList();
    /** The picked cell, -1 when none. */
    public int sceneIndex = -1;
    /**
     * confirmSelection refuses to send unless this equals 2.
     */
    public int lastConnectionState;
    public ZenModeSceneAdapter adapter;
    /** The preview play/pause button. */
    public ImageView playerView;
    public Button sendButton;
    public View loadingView;
    /**
     * Set by confirmSelection. onDestroyView dismisses it and clears
     * ZenModeSceneStatus.dialogShowing along with it.
     */
    public AlertDialog sendDialog;
    /**
     * True only while the preview is paused because focus was lost. Regaining focus therefore
     * resumes only that pause, never one the user chose.
     */
    public boolean pausedByFocusLoss;
    /**
     * Created once per fragment so that the same instance reaches both requestFocus and
     * abandonFocus.
     */
    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this, 0);

    /** What the screen knows of the earphone and of the scene being sent. */
    public static final class SceneData {
        /** Zen mode status of the earphone (1 = playing on the earphone), -1 unknown. */
        public int solvoRiaStatus = -1;
        public boolean bothInEar;
        /** resId of the picked scene. */
        public String sceneId;
        /**
         * Rebuilt on every onScenesChanged, index for index with sceneItems.
         */
        public final List<String> titles = new ArrayList<>();

        public String getTitle(int index) {
            // An out-of-range index, such as -1 when nothing is picked, returns null instead of
            // throwing.
            return index >= 0 && index < titles.size() ? titles.get(index) : null;
        }
    }

    /** Applies the earphone state to the preview. */
    public static final class SceneAction {
        private SceneAction() {
        }

        /** The preview stops sounding while the earphone plays zen mode itself or is not worn. */
        public static void apply(SceneData data) {
            // This method only ever pauses and never resumes. For example, status -1 with both
            // buds in keeps playing, while status 1 or bothInEar false pauses. A fresh SceneData,
            // with bothInEar false, pauses as well.
            if (data.solvoRiaStatus == 1 || !data.bothInEar) {
                ZenModeAudioPlayer.getInstance().pause();
            }
        }
    }

    /** Drives the shared preview player from the play/pause button. */
    public static final class PlayerHelper {
        private PlayerHelper() {
        }

        /** Plays the file in a loop from the start (replacing any preview). */
        public static void play(ImageView playerView, File file) {
            ZenModeAudioPlayer player = ZenModeAudioPlayer.getInstance();
            // The previous preview is stopped before a new MediaPlayer replaces the singleton's
            // reference.
            player.stop();
            // A missing file leaves the player stopped and only resyncs the icon to play.
            if (file == null || !file.isFile()) {
                Logger2.log(5, TAG, "preview file missing " + file);
                update(playerView);
                return;
            }
            MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(file.getAbsolutePath());
            } catch (IOException e) {
                Logger2.log(6, TAG, "preview " + file, e);
                // This player was never handed to the singleton, so it is released here or it
                // would leak.
                mediaPlayer.release();
                update(playerView);
                return;
            }
            mediaPlayer.setLooping(true);
            // Playback starts from the prepared listener once prepareAsync completes, not from
            // this method.
            mediaPlayer.setOnPreparedListener(new ZenModePlayerPreparedListener(player, file.getAbsolutePath(), true));
            // With looping on, completion does not fire during normal play; if it does fire, the
            // listener only resyncs the icon.
            mediaPlayer.setOnCompletionListener(mp -> update(playerView));
            player.mediaPlayer = mediaPlayer;
            // isPlaying counts STATE_SET as playing, so the pause icon shows while the player is
            // still preparing.
            player.state = ZenModeAudioPlayer.STATE_SET;
            // Preparation is asynchronous, so this returns before any sound plays.
            mediaPlayer.prepareAsync();
            if (playerView != null) {
                playerView.setImageResource(android.R.drawable.ic_media_pause);
            }
        }

        /** Continues a paused preview. */
        public static void resume(ImageView playerView) {
            ZenModeAudioPlayer player = ZenModeAudioPlayer.getInstance();
            // Only a paused preview resumes, and only while the player is enabled. Any other state
            // just resyncs the icon.
            if (player.enabled && player.mediaPlayer != null && player.state == ZenModeAudioPlayer.STATE_PAUSED) {
                player.state = ZenModeAudioPlayer.STATE_PLAYING;
                player.mediaPlayer.start();
            }
            update(playerView);
        }

        public static void pause(ImageView playerView) {
            ZenModeAudioPlayer.getInstance().pause();
            update(playerView);
        }

        public static boolean isPlaying() {
            ZenModeAudioPlayer player = ZenModeAudioPlayer.getInstance();
            // Includes STATE_SET, so a preview that is still preparing counts as playing.
            return player.mediaPlayer != null && (player.state == ZenModeAudioPlayer.STATE_PLAYING || player.state == ZenModeAudioPlayer.STATE_SET);
        }

        static void update(ImageView playerView) {
            if (playerView != null) {
                playerView.setImageResource(isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the flag is already in place while the base fragment's
        // creation runs.
        receiverEnabled = true;
        super.onCreate(savedInstanceState);
        activity = requireActivity();
        Bundle args = getArguments();
        // Without arguments there is no device to show, so the host is closed and presenter stays
        // null. onViewCreated checks for that.
        if (args == null) {
            Logger2.log(6, TAG, "onCreate args is null");
            activity.finish();
            return;
        }
        address = args.getString("device_mac_info");
        deviceName = args.getString("device_name");
        productId = args.getString("product_id");
        color = args.getString("product_color");
        // Scoped to this fragment, so the ZenResource and the fields set on it survive
        // configuration changes.
        zenResource = new ViewModelProvider(this).get(ZenResource.class);
        zenResource.macAddress = address;
        zenResource.productId = productId;
        zenResource.productColor = color;
        zenResource.deviceName = deviceName;
        // The host activity adds resZipConfig once the zip has loaded; getParcelable gives null if
        // it is absent.
        zenResource.zenZipConfig = (ZenZipConfigDO) args.getParcelable("resZipConfig");
        // The presenter's constructor reads address, productId and color from this fragment, so
        // those must be assigned first.
        presenter = new ZenModeScenePresenter(this, zenResource);
        // A read-only view over the presenter's own list, so cells the presenter appends later
        // show up here without reassignment.
        sceneItems = Collections.unmodifiableList(presenter.sceneItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.melody_ui_fragment_zen_mode_scene, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // presenter is null when onCreate closed the host because the arguments were missing.
        if (presenter == null) {
            return;
        }
        RecyclerView recyclerView = view.findViewById(R.id.zen_mode_scene_recycler_view);
        // Three columns, scrolling vertically.
        recyclerView.setLayoutManager(new ZenModeGridLayoutManager(activity, 3, RecyclerView.VERTICAL, false));
        // Grid clicks come back as positions in presenter.sceneItems.
        adapter = new ZenModeSceneAdapter(presenter, this::onSceneClick);
        recyclerView.setAdapter(adapter);
        loadingView = view.findViewById(R.id.zen_mode_scene_loading);
        playerView = view.findViewById(R.id.zen_mode_image_play);
        playerView.setOnClickListener(v -> onPreviewClick());
        sendButton = view.findViewById(R.id.zen_mode_send_button);
        sendButton.setOnClickListener(v -> confirmSelection());
        // Matches the icon to a preview that may still be running in the shared player.
        PlayerHelper.update(playerView);

        // Each earphone update is mapped to an EarphoneStatus, with null passed through, before it
        // is dispatched.
        Transformations.map(EarphoneRepository.getInstance().observeEarphoneByAddress(address),
                earphone -> earphone == null ? null : new EarphoneStatus(earphone))
                .observe(getViewLifecycleOwner(), new DataChangeDispatcher(this, 0));
        zenResource.observeEarStatus(address).observe(getViewLifecycleOwner(), new ChangeDispatcher(this, 8));
        EarphoneRepository.getInstance().observeBoxStatus().observe(getViewLifecycleOwner(), new StatusChangeListener(this, 1));
        // An observer of this screen: the earphone's file info is one LiveData for every scene screen.
        ((LiveData<ZenModeFileInfo>) new ZenModeScenePresenter$1(presenter).call()).observe(getViewLifecycleOwner(), this::onFileInfoChanged);
        // Registered only once the views exist, because the progress callbacks update sendDialog.
        // onDestroyView removes it again.
        ZenModeSceneManager.getInstance().addListener(this);
        // The first load. Later calls are ignored while this one is still loading.
        presenter.load();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enables the player and applies the earphone state to the preview.
        new ZenModeOtaTask(this, 0).run();
        // The task's changes to the player may change the icon, so it is resynced afterwards.
        PlayerHelper.update(playerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview is paused when the screen leaves the foreground. Coming back does not
        // restart it; the user taps play again.
        PlayerHelper.pause(playerView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Once unregistered, a transfer still running continues. ZenModeSceneManager then reports
        // its result itself, because sendPending stays set.
        ZenModeSceneManager.getInstance().removeListener(this);
        ZenModeAudioPlayer.getInstance().stop();
        AudioFocusManager.Holder.INSTANCE.abandonFocus(audioFocusListener, TAG);
        if (sendDialog != null) {
            sendDialog.dismiss();
            sendDialog = null;
            // Cleared together with the dialog, so the shared status no longer reports a dialog
            // from this screen.
            ZenModeSceneStatus.getInstance().dialogShowing = false;
        }
    }

    private void onFileInfoChanged(ZenModeFileInfo info) {
        // The manager keeps the latest file info and renames its assignment against the scenes it
        // knows. For example, file id 7 takes the name of the scene with resId "7".
        ZenModeSceneManager.getInstance().fileInfo = info;
        ZenModeSceneManager.getInstance().updateAssignment();
    }

    /** Reloads the scene list. */
    public void refreshScenes() {
        presenter.load();
    }

    public void onScenesChanged() {
        // Titles are rebuilt in grid order, so getTitle(sceneIndex) names the picked cell.
        sceneData.titles.clear();
        for (ZenItem item : sceneItems) {
            sceneData.titles.add(item.info.getName());
        }
        if (loadingView != null) {
            // The loading view follows the presenter's flag, so it hides when load finishes or
            // fails.
            loadingView.setVisibility(presenter.loading ? View.VISIBLE : View.GONE);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // The send button depends on the pick and on any running transfer, so it is rechecked
        // after every change.
        updateSendButton();
    }

    public void onSceneClick(int position) {
        ZenModeScenePresenter.SceneItem item = presenter.sceneItems.get(position);
        // Taps on a cell that is still downloading are ignored.
        if (item.loading) {
            return;
        }
        // A scene that is not yet on the phone is downloaded, not picked. The user taps it again
        // once it is done. The default cell never needs a download.
        if (!ZenModeScenePresenter.isDefault(item) && !presenter.isDownloaded(item)) {
            presenter.download(item);
            return;
        }
        // Exactly one cell ends up selected, compared by identity with the tapped item.
        for (ZenItem other : sceneItems) {
            other.selected = other == item;
        }
        sceneIndex = position;
        sceneData.sceneId = item.info.getResId();
        adapter.notifyDataSetChanged();
        updateSendButton();
        // Picking a scene, even the one already picked, restarts its preview from the beginning.
        startPreview(item);
    }

    private void onPreviewClick() {
        // One button toggles: it pauses while playing, resumes a paused preview, or else starts
        // the picked scene. With nothing picked and nothing playing it does nothing.
        if (PlayerHelper.isPlaying()) {
            PlayerHelper.pause(playerView);
        } else if (ZenModeAudioPlayer.getInstance().state == ZenModeAudioPlayer.STATE_PAUSED) {
            PlayerHelper.resume(playerView);
        } else if (sceneIndex >= 0) {
            startPreview(sceneItems.get(sceneIndex));
        }
    }

    private void startPreview(ZenItem item) {
        // A new preview cancels any resume still waiting for focus to come back.
        pausedByFocusLoss = false;
        AudioFocusManager.Holder.INSTANCE.requestFocus(audioFocusListener, TAG);
        PlayerHelper.play(playerView, presenter.getPreviewFile(item));
        // Applied right after play, so a preview started while the earphone plays zen mode or is
        // not worn is paused at once.
        SceneAction.apply(sceneData);
        // apply may have paused the player, so the icon is resynced last.
        PlayerHelper.update(playerView);
    }

    public void onAudioFocusChange(int focusChange) {
        // A gain resumes only a pause caused by an earlier loss. Any kind of loss pauses a running
        // preview and remembers that it did.
        if (AudioFocusManager.isFocusGain(focusChange)) {
            if (pausedByFocusLoss) {
                pausedByFocusLoss = false;
                PlayerHelper.resume(playerView);
            }
        } else if (PlayerHelper.isPlaying()) {
            pausedByFocusLoss = true;
            PlayerHelper.pause(playerView);
        }
    }

    public void onDownloadProgress(ZenModeScenePresenter.SceneItem item, int percent) {
        if (adapter != null) {
            // Progress is keyed by the resId as a string, the same key onDownloadFinished removes.
            adapter.progress.put(String.valueOf(item.info.getResId()), percent);
            adapter.notifyItemChanged(ZenModeSceneAdapter.findPosition(adapter, item.info.getResId()));
        }
    }

    public void onDownloadFinished(ZenModeScenePresenter.SceneItem item, boolean success) {
        // Without an adapter the views are gone and the result is dropped; the presenter has
        // already cleared item.loading.
        if (adapter == null) {
            return;
        }
        // Removing the progress entry lets the cell draw its normal state again.
        adapter.progress.remove(String.valueOf(item.info.getResId()));
        if (!success) {
            // Only failure gets a toast; a successful download just redraws the cell.
            BtsdkUtils.showToast(getContext(), R.string.melody_ui_zen_mode_download_fail);
        }
        adapter.notifyItemChanged(ZenModeSceneAdapter.findPosition(adapter, item.info.getResId()));
    }

    /** Sends the picked scene to the earphone ("send" button). */
    public void confirmSelection() {
        // A tap with no pick, or while a transfer is running, is ignored. updateSendButton
        // disables the button in the same cases.
        if (sceneIndex < 0 || ZenModeSceneManager.getInstance().isActive()) {
            return;
        }
        // Any connection state other than 2 shows the no-device toast instead of sending.
        if (lastConnectionState != 2) {
            BtsdkUtils.showToast(getContext(), R.string.melody_ui_fit_detection_no_device);
            return;
        }
        // A scene is checked here as well, because the preview cache and the file sent to the
        // earphone live in different places.
        if (!presenter.isDownloaded(sceneItems.get(sceneIndex))) {
            // ZenModeOtaTask sends only a file that is on the phone.
            BtsdkUtils.showToast(getContext(), R.string.melody_ui_zen_mode_send_fail);
            return;
        }
        // The manager is marked active and pending before the task starts. The button therefore
        // disables, and the result is still reported if this screen closes.
        ZenModeSceneManager.getInstance().start(sceneData.getTitle(sceneIndex), sceneData.sceneId);
        sendDialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.melody_ui_zen_mode_send)
                .setMessage(getString(R.string.melody_ui_zen_mode_sending, 0))
                .setCancelable(false)
                .show();
        ZenModeSceneStatus.getInstance().dialogShowing = true;
        updateSendButton();
        // The transfer runs on the common pool, off the main thread. Its progress and result
        // arrive through ZenModeSceneManager.
        ForkJoinPool.commonPool().execute(new ZenModeOtaTask(this, 1));
    }

    @Override
    public void onSendProgress(int percent) {
        // Progress that arrives after the dialog is gone, or after the fragment is detached, is
        // ignored.
        if (sendDialog != null && isAdded()) {
            sendDialog.setMessage(getString(R.string.melody_ui_zen_mode_sending, percent));
        }
    }

    /** Ends the send on this screen through UiTask's zen-scene case (arg 0 = success). */
    @Override
    public void onSendFinished(boolean success) {
        new UiTask(this, success ? 0 : 1, 3).run();
    }

    public void updateSendButton() {
        if (sendButton != null) {
            // For example, with a cell picked and no transfer the button is enabled. During a
            // transfer, or with sceneIndex -1, it is disabled.
            sendButton.setEnabled(sceneIndex >= 0 && !ZenModeSceneManager.getInstance().isActive());
        }
    }
}
