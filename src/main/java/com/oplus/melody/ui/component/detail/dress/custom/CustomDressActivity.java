/*
 * Runs the own-dress editor for one device. onCreate copies the extras into DressViewModel once
 * per model, binds views, registers three result launchers and then chooses a mode: pick mode for
 * a new dress, or loading the saved dress from disk off the main thread. Picked media reaches the
 * screen through applyDressFile for videos and GIFs, or through a crop step ending in
 * onImageCropped for photos. Save, apply and delete results come back through the nested
 * callbacks, which clear the busy flags and refresh the buttons, while earphone live data keeps
 * the battery labels current.
 */
package com.oplus.melody.ui.component.detail.dress.custom;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.obtatix.ObtaTixRepository;
import com.oplus.melody.ui.widget.MelodyCropActivity;
import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

import java.io.File;
import java.util.concurrent.CompletableFuture;

import app.callbacks.MultiCallback;
import app.click.ClickDispatcher;
import app.inputcontent.CallbackAdapter;
import app.livedata.MelodyThreads;
import app.model.card.CardInfo;
import app.util.BitUtils;
import btsdk.util.BtsdkUtils;
import dress.ConnectionStateHandler;
import dress.DressBackgroundSupplier;
import dress.DressBatteryColorUpdater;
import dress.DressBindCallback;
import dress.DressBgInfo;
import dress.DressIdCallback;
import dress.DressViewModel;
import dress.MimeUtils;
import function.TwoArgFunction;
import kotlin.Unit;
import livedata.LiveDataUtils;
import sync.triangle.SyncRunnable;
import ui.base.MelodyBaseActivity;
import util.Logger2;

/**
 * The own-dress editor (route /home/detail/dress/custom). Without a dress id the user picks a
 * photo (cropped) or a video from the album or the camera, names it and saves it as a pop-up
 * dress; with a dress id the saved dress is shown and can be applied or deleted. Extras:
 * device_mac_info, product_id, device_name, product_color, dress_id (optional).
 * <p>
 * The pick, crop and button handlers live in the app's callback classes (MultiCallback,
 * CallbackAdapter case 13, ClickDispatcher case 8, DialogClickListener case 7), which read and set
 * the fields below.
 */
public class CustomDressActivity extends MelodyBaseActivity {
    private static final String TAG = "CustomDressActivity";
    /**
     * The connection state value for which battery levels are shown; any other value, including 0
     * for a missing earphone, blanks the labels.
     */
    private static final int CONNECTED = 2;

    public DressViewModel mViewModel;
    public TextView mNameTv;
    public AppCompatEditText mNameEdt;
    public ImageView mImageResView;
    public MelodyVideoAnimationView mVideoResView;
    public ImageView mResLoadingView;
    public View mPickResLayout;
    public View mLimitLayout;
    public TextView mLeftBudsBatteryValueTv;
    public TextView mRightBudsBatteryValueTv;
    public TextView mBoxBatteryValueTv;
    public Button mApplyBtn;
    public Button mSaveBtn;
    public Button mDeleteBtn;
    /** The dialog on screen (pick dialog or delete confirmation), so that no second one stacks. */
    public AppCompatDialog currentDialog;
    /** MIME type of the picked media. */
    public String mSelectedType;
    /** The picked media file (album copy or camera photo). */
    public File pickedFile;
    /** The cropped photo; it takes precedence over pickedFile when saving. */
    public Bitmap pickedBitmap;
    /**
     * Set once a cropped bitmap has been saved as a dress; each new crop resets it to false.
     */
    public boolean bitmapSaved;
    /**
     * Busy flags: SaveCompleteCallback clears saving and ApplyCompleteCallback clears applying,
     * and the apply button stays disabled while applying is true.
     */
    public boolean saving;
    public boolean applying;
    /**
     * The launcher fields are null until registerLaunchers runs during onCreate, which the
     * activity result API requires to happen before the activity starts.
     */
    public ActivityResultLauncher<Intent> pickLauncher;
    public ActivityResultLauncher<Intent> cameraLauncher;
    public ActivityResultLauncher<Intent> cropLauncher;
    /**
     * The last state pushed by onConnectionStateChange; it is 0 until the first value arrives, so
     * the labels start blank.
     */
    private int mConnectionState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(DressViewModel.class);
        Intent intent = getIntent();
        String address = intent.getStringExtra("device_mac_info");
        // An empty address closes the screen just like a missing one does.
        if (TextUtils.isEmpty(address)) {
            Logger2.log(6, TAG, "onCreate, no address, finish");
            finish();
            return;
        }
        // The view model outlives rotation; filling it only while its address is empty keeps a
        // later appliedDressId from being overwritten by the original extras.
        if (TextUtils.isEmpty(mViewModel.deviceAddress)) {
            mViewModel.deviceAddress = address;
            // Missing text extras become "" through valueOf, so these fields are never null; with
            // no dress_id, appliedDressId is empty and the screen opens in pick mode.
            mViewModel.dressVersion = valueOf(intent.getStringExtra("product_id"));
            Object color = intent.getExtras() == null ? null : intent.getExtras().get("product_color");
            // product_color may arrive as a number or as text, and either way its string form is
            // stored: 3 and "3" both give "3".
            mViewModel.resourcePath = color == null ? "" : color.toString();
            mViewModel.appliedDressId = valueOf(intent.getStringExtra("dress_id"));
        }
        setTitle(R.string.melody_ui_custom_dress_title);
        // The views must exist before the launcher callbacks and initData touch them, and the
        // launchers must be registered during onCreate.
        bindViews();
        registerLaunchers();
        initData();
    }

    @Override
    public int getLayoutId() {
        return R.layout.melody_ui_activity_custom_dress;
    }

    private static String valueOf(String text) {
        return text == null ? "" : text;
    }

    private void bindViews() {
        mNameTv = findViewById(R.id.custom_dress_name);
        mNameEdt = findViewById(R.id.custom_dress_name_edit);
        mImageResView = findViewById(R.id.custom_dress_image_res);
        mVideoResView = findViewById(R.id.custom_dress_video_res);
        mResLoadingView = findViewById(R.id.custom_dress_res_loading);
        mPickResLayout = findViewById(R.id.custom_dress_pick_res_layout);
        mLimitLayout = findViewById(R.id.custom_dress_limit_layout);
        mLeftBudsBatteryValueTv = findViewById(R.id.custom_dress_left_battery);
        mRightBudsBatteryValueTv = findViewById(R.id.custom_dress_right_battery);
        mBoxBatteryValueTv = findViewById(R.id.custom_dress_box_battery);
        mApplyBtn = findViewById(R.id.btn_custom_apply_dress);
        mSaveBtn = findViewById(R.id.btn_custom_save_dress);
        mDeleteBtn = findViewById(R.id.btn_custom_delete_dress);
        // A single ClickDispatcher instance handles the pick, apply, save and delete buttons.
        View.OnClickListener clickListener = new ClickDispatcher(this, 8);
        findViewById(R.id.btn_custom_pick_res).setOnClickListener(clickListener);
        mApplyBtn.setOnClickListener(clickListener);
        mSaveBtn.setOnClickListener(clickListener);
        mDeleteBtn.setOnClickListener(clickListener);
    }

    @SuppressWarnings("unchecked")
    private void registerLaunchers() {
        // This unchecked cast is the reason the method carries @SuppressWarnings.
        pickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                (ActivityResultCallback<ActivityResult>) new MultiCallback(this, 0));
        CallbackAdapter cropCallback = new CallbackAdapter(this, 13);
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                cropCallback::onActivityResult);
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onCameraResult);
    }

    private void initData() {
        String address = mViewModel.deviceAddress;
        // Each earphone update reloads the battery labels from the repository's current state
        // rather than from the delivered value.
        LiveData<EarphoneDTO> earphoneLiveData = EarphoneRepository.getInstance().observeEarphoneByAddress(address);
        earphoneLiveData.observe(this, earphone -> refreshBatteryInfo());
        ConnectionStateHandler connectionStateHandler = new ConnectionStateHandler(this);
        // A null earphone maps to state 0, and distinctUntilChanged passes only real changes, so
        // updates that touch only the battery do not reach the handler.
        LiveDataUtils.distinctUntilChanged(LiveDataUtils.map(earphoneLiveData, dto -> dto == null ? 0 : dto.getConnectionState()))
                .observe(this, connectionStateHandler::invoke);
        DressIdCallback dressIdCallback = new DressIdCallback(this);
        // The device's current pop-up theme id drives DressIdCallback; null ids are ignored
        // instead of being passed on.
        ObtaTixRepository.getInstance().getCurrentPopThemeLiveData(address).observe(this, id -> {
            if (id != null) {
                dressIdCallback.invoke(id);
            }
        });
        // An empty appliedDressId means a new dress is being made; any id opens an existing one.
        if (TextUtils.isEmpty(mViewModel.appliedDressId)) {
            showPickMode();
        } else {
            loadDress();
        }
    }

    /** Shows the saved dress appliedDressId: its name and background (DressBindCallback). */
    private void loadDress() {
        // The picker and limit note are hidden before the disk read, so they never show over a
        // saved dress.
        mPickResLayout.setVisibility(View.GONE);
        mLimitLayout.setVisibility(View.GONE);
        // The view model is captured in a local so the background task reads and writes it without
        // going through the activity.
        DressViewModel viewModel = mViewModel;
        DressBindCallback bindCallback = new DressBindCallback(this);
        // The disk read runs on the common pool, and the result is handed to DressBindCallback on
        // the main executor with either the info or a throwable set.
        CompletableFuture.supplyAsync(() -> {
            CardInfo cardInfo = BitUtils.readCardInfo(BitUtils.getCustomDressDir(viewModel.dressVersion, viewModel.resourcePath, viewModel.appliedDressId));
            // Without readable card info, bgType and dressName keep their earlier values and the
            // background is still requested.
            if (cardInfo != null) {
                viewModel.bgType = valueOf(cardInfo.getBgType());
                viewModel.dressName = valueOf(cardInfo.getName());
            }
            return (DressBgInfo) new DressBackgroundSupplier(viewModel, 0).get();
        }).whenCompleteAsync((info, throwable) -> {
            // Failures are only logged here; the callback still runs, with null info.
            if (throwable != null) {
                Logger2.log(6, TAG, "loadDress", throwable);
            }
            bindCallback.invoke(info, throwable);
        }, MelodyThreads.SerialExecutors.mainExecutor);
    }

    private void showPickMode() {
        // Pick mode hides the name row and every action button, leaving only the picker and its
        // limit note.
        mPickResLayout.setVisibility(View.VISIBLE);
        mLimitLayout.setVisibility(View.VISIBLE);
        mNameTv.setVisibility(View.GONE);
        mNameEdt.setVisibility(View.GONE);
        mSaveBtn.setVisibility(View.GONE);
        mApplyBtn.setVisibility(View.GONE);
        mDeleteBtn.setVisibility(View.GONE);
    }

    /** Shows the editable name and the save button once a media file is on screen. */
    private void showSaveMode() {
        mNameTv.setVisibility(View.GONE);
        mNameEdt.setVisibility(View.VISIBLE);
        mSaveBtn.setVisibility(View.VISIBLE);
        mApplyBtn.setVisibility(View.GONE);
        mDeleteBtn.setVisibility(View.GONE);
    }

    /** The name row: the saved name for a saved dress, the name field while creating one. */
    public void refreshDressName() {
        // For a saved dress, the text view's current name is copied into the view model and shown
        // as the title; an empty name leaves the title unchanged.
        boolean saved = !TextUtils.isEmpty(mViewModel.appliedDressId);
        if (saved) {
            CharSequence name = mNameTv.getText();
            mViewModel.dressName = name == null ? "" : name.toString();
            if (!TextUtils.isEmpty(name)) {
                setTitle(name);
            }
        }
        // Exactly one of the name view and the edit field is visible, and save and delete never
        // show together.
        mNameTv.setVisibility(saved ? View.VISIBLE : View.GONE);
        mNameEdt.setVisibility(saved ? View.GONE : View.VISIBLE);
        mSaveBtn.setVisibility(saved ? View.GONE : View.VISIBLE);
        mDeleteBtn.setVisibility(saved ? View.VISIBLE : View.GONE);
    }

    /** Apply is offered for a saved dress; it reads "applied" while it is the earphone's dress. */
    public void refreshApplyButton() {
        if (TextUtils.isEmpty(mViewModel.appliedDressId)) {
            mApplyBtn.setVisibility(View.GONE);
            return;
        }
        // With appliedDressId "a" and currentDressId "a", the button reads applied and is
        // disabled; with currentDressId "b" it offers apply unless an apply is still running.
        boolean inUse = TextUtils.equals(mViewModel.appliedDressId, mViewModel.currentDressId);
        mApplyBtn.setText(inUse ? R.string.melody_ui_personal_dress_applied : R.string.melody_ui_personal_dress_apply);
        mApplyBtn.setEnabled(!inUse && !applying);
        mApplyBtn.setVisibility(View.VISIBLE);
    }

    /** A static photo is cropped to the dress size first (the result reaches onImageCropped). */
    public void onImageFileSelected() {
        // Without a picked file the method returns, so the crop screen never starts with no input.
        if (pickedFile == null) {
            return;
        }
        File output = new File(mViewModel.getDressDir(), "custom_dress_crop.png");
        // A stale crop from an earlier pick is removed, so the result file can only come from this
        // crop.
        if (output.exists()) {
            output.delete();
        }
        Intent intent = new Intent(this, MelodyCropActivity.class);
        intent.setData(Uri.fromFile(pickedFile));
        intent.putExtra("output_path", output.getAbsolutePath());
        // The crop size comes from dimension resources in pixels, so it follows the screen
        // density.
        intent.putExtra("output_width", getResources().getDimensionPixelSize(R.dimen.melody_ui_custom_dress_res_width));
        intent.putExtra("output_height", getResources().getDimensionPixelSize(R.dimen.melody_ui_custom_dress_res_height));
        cropLauncher.launch(intent);
    }

    /** The cropped photo at path becomes the picked bitmap and the preview. */
    public void onImageCropped(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // An undecodable file brings the picker back so the user can choose again, and the
        // previous bitmap stays in place.
        if (bitmap == null) {
            Logger2.log(6, TAG, "onImageCropped, cannot decode " + path);
            mPickResLayout.setVisibility(View.VISIBLE);
            mLimitLayout.setVisibility(View.VISIBLE);
            return;
        }
        // The new bitmap replaces any earlier one and is marked unsaved until SaveCompleteCallback
        // succeeds.
        pickedBitmap = bitmap;
        bitmapSaved = false;
        mSelectedType = "image/png";
        mVideoResView.setVisibility(View.GONE);
        mImageResView.setVisibility(View.VISIBLE);
        // The updater receives the bitmap together with whether its average luminance counts as
        // low.
        new DressBatteryColorUpdater(this, bitmap, BtsdkUtils.isLowLuminance(BtsdkUtils.computeAverageLuminance(bitmap))).run();
        new SyncRunnable(this, true, 2).run();
        showSaveMode();
    }

    /** A video or GIF is shown as it is, then saved from pickedFile. */
    public void applyDressFile(String type, File file) {
        mResLoadingView.setVisibility(View.GONE);
        // Clearing pickedBitmap makes the file the source for saving, since a cropped bitmap would
        // otherwise take precedence.
        pickedFile = file;
        pickedBitmap = null;
        mSelectedType = type;
        // Only media that MimeUtils classes as video play in the video view; anything else, such
        // as a GIF, is loaded into the image view through Glide's GIF decoder.
        if ("video".equals(MimeUtils.getMediaType(type))) {
            mImageResView.setVisibility(View.GONE);
            mVideoResView.setVisibility(View.VISIBLE);
            // Playback starts on the main executor once the file is set; on failure only a log
            // entry is written and onVideoLoaded is not called.
            mVideoResView.setVideoFile(file).whenCompleteAsync((uri, throwable) -> {
                if (throwable != null) {
                    Logger2.log(6, TAG, "applyDressFile, video " + file, throwable);
                    return;
                }
                mVideoResView.setLooping(true);
                mVideoResView.startPlayback();
                onVideoLoaded(this);
            }, MelodyThreads.SerialExecutors.mainExecutor);
        } else {
            mVideoResView.setVisibility(View.GONE);
            mImageResView.setVisibility(View.VISIBLE);
            Glide.with(this).asGif().load(file).into(mImageResView);
            new SyncRunnable(this, true, 2).run();
        }
        // The save controls appear right away, even while a video is still loading.
        showSaveMode();
    }

    /** Called when a background video plays: the battery labels are shown over it. */
    public static void onVideoLoaded(CustomDressActivity activity) {
        // The loading view is hidden and the labels switch to white with a shadow once the video
        // plays.
        activity.mResLoadingView.setVisibility(View.GONE);
        activity.makeContrastTextView();
        new SyncRunnable(activity, true, 2).run();
    }

    private void onCameraResult(ActivityResult result) {
        // The camera writes to this fixed file, and a missing file is handled like a cancelled
        // shot.
        File photo = new File(mViewModel.getDressDir(), "custom_dress_camera.png");
        if (result.getResultCode() != RESULT_OK || !photo.isFile()) {
            // The labels were hidden for the camera; a cancelled shot shows them again.
            new SyncRunnable(this, false, 2).run();
            return;
        }
        mPickResLayout.setVisibility(View.GONE);
        mLimitLayout.setVisibility(View.GONE);
        pickedFile = photo;
        mSelectedType = "image/png";
        // Camera photos take the same crop path as album photos.
        onImageFileSelected();
    }

    /** Battery labels in a light colour, readable on a dark background. */
    public void makeContrastTextView() {
        Logger2.debug(TAG, "makeContrastTextView");
        int color = getColor(android.R.color.white);
        for (TextView textView : new TextView[]{mLeftBudsBatteryValueTv, mRightBudsBatteryValueTv, mBoxBatteryValueTv}) {
            textView.setTextColor(color);
            // The shadow has a 4 px radius and a 1 px downward offset.
            textView.setShadowLayer(4f, 0f, 1f, getColor(R.color.melody_ui_common_text_color_summary));
        }
    }

    /** Connection changes refresh the battery labels (they are empty while disconnected). */
    public static void onConnectionStateChange(CustomDressActivity activity, int state) {
        Logger2.debug(TAG, "onConnectionStateChange " + state);
        // Stored before the refresh, because refreshBatteryInfo reads it to decide whether to show
        // levels.
        activity.mConnectionState = state;
        activity.refreshBatteryInfo();
    }

    /** Battery of the left and right bud and of the case, from the earphone's latest state. */
    public void refreshBatteryInfo() {
        EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(mViewModel.deviceAddress);
        // Levels show only when the earphone record exists and the state is 2; a known earphone in
        // state 1 shows three empty labels.
        boolean connected = earphone != null && mConnectionState == CONNECTED;
        mLeftBudsBatteryValueTv.setText(connected ? batteryText(earphone.getLeftBattery()) : "");
        mRightBudsBatteryValueTv.setText(connected ? batteryText(earphone.getRightBattery()) : "");
        mBoxBatteryValueTv.setText(connected ? batteryText(earphone.getBoxBattery()) : "");
    }

    private String batteryText(int battery) {
        // Zero or negative levels show as empty text; 80 is formatted through the battery string
        // resource, while -1 gives "".
        return battery <= 0 ? "" : getString(R.string.melody_ui_custom_dress_battery, battery);
    }

    @Override
    public void onDestroy() {
        // A dialog still open at destruction is dismissed, so it does not outlive the activity's
        // window.
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        currentDialog = null;
        // The video view is set only in bindViews, so it is still null when onCreate returned
        // early.
        if (mVideoResView != null) {
            mVideoResView.release(1);
        }
        super.onDestroy();
    }

    /**
     * Result of saving the picked media as a dress (Boolean, Throwable). On success the new dress
     * (mViewModel.appliedDressId) is shown as saved and can be applied.
     */
    public static final class SaveCompleteCallback implements TwoArgFunction<Object, Object, Object> {
        public final CustomDressActivity activity;

        public SaveCompleteCallback(CustomDressActivity activity) {
            this.activity = activity;
        }

        @Override
        public Object invoke(Object result, Object throwable) {
            CustomDressActivity activity = this.activity;
            // The busy flag is cleared before any check, so a failed save still allows another
            // attempt.
            activity.saving = false;
            // Success needs both a true result and a non-empty appliedDressId; a true result
            // without an id counts as a failure.
            if (!Boolean.TRUE.equals(result) || TextUtils.isEmpty(activity.mViewModel.appliedDressId)) {
                Logger2.log(6, TAG, "saveDress failed", (Throwable) throwable);
                BtsdkUtils.showToastRes(activity, R.string.melody_ui_custom_dress_save_failed);
                return Unit.INSTANCE;
            }
            // bitmapSaved is set only when the dress came from a cropped bitmap; saves from a file
            // leave it unchanged.
            if (activity.pickedBitmap != null) {
                activity.bitmapSaved = true;
            }
            CharSequence name = activity.mNameEdt.getText();
            // The typed name becomes the displayed name, and refreshDressName then copies it into
            // the view model and the title.
            activity.mNameTv.setText(name == null ? "" : name.toString());
            activity.refreshDressName();
            activity.refreshApplyButton();
            return Unit.INSTANCE;
        }
    }

    /** Result of applying the dress (Boolean, Throwable). */
    public static final class ApplyCompleteCallback implements TwoArgFunction<Object, Object, Object> {
        public final CustomDressActivity activity;

        public ApplyCompleteCallback(CustomDressActivity activity) {
            this.activity = activity;
        }

        @Override
        public Object invoke(Object result, Object throwable) {
            CustomDressActivity activity = this.activity;
            // Cleared first, so the button can be enabled again whatever the outcome.
            activity.applying = false;
            if (Boolean.TRUE.equals(result)) {
                // On success the saved dress becomes the current one, so refreshApplyButton shows
                // it as applied.
                activity.mViewModel.currentDressId = activity.mViewModel.appliedDressId;
            } else {
                Logger2.log(6, TAG, "applyDress failed", (Throwable) throwable);
                BtsdkUtils.showToastRes(activity, R.string.melody_ui_custom_dress_apply_failed);
            }
            activity.refreshApplyButton();
            return Unit.INSTANCE;
        }
    }

    /** Result of deleting the dress (Boolean, Throwable): the screen of a deleted dress closes. */
    public static final class DeleteCompleteCallback implements TwoArgFunction<Object, Object, Object> {
        public final CustomDressActivity activity;

        public DeleteCompleteCallback(CustomDressActivity activity) {
            this.activity = activity;
        }

        @Override
        public Object invoke(Object result, Object throwable) {
            // The screen closes on any outcome; an error is only logged.
            if (throwable != null) {
                Logger2.log(6, TAG, "deleteDress", (Throwable) throwable);
            }
            activity.finish();
            return Unit.INSTANCE;
        }
    }
}
