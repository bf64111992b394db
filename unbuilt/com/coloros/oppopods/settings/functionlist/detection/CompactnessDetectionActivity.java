/*
 * Shows a bottom-anchored screen that runs compactness detection on both earbuds of the device
 * whose address comes in the intent. onCreate builds the views, reads address, name and product
 * id, loads earbud images from per-product files or defaults, and registers connection and
 * detection listeners. A click sends detection state 1 through the multi-device layer and, once
 * that is reported sent, arms a 15-second timeout. Results arrive through
 * CompactnessDetectionCallback into handleDetectionInfo, which cancels the timeout and marks each
 * earbud good or bad. The button's text doubles as state: once it reads detection_completed, a
 * click closes the screen.
 */
package com.coloros.oppopods.settings.functionlist.detection;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import b.h.a.d.b_2;

import com.android.settingslib.bluetooth.h;
import com.coloros.oppopods.AppDialogManager;
import com.coloros.oppopods.MainHandler;
import com.coloros.oppopods.OppoPodsApp;
import com.coloros.oppopods.ProductIdResolver;
import com.coloros.oppopods.R;
import com.coloros.oppopods.bluetooth.DeviceEventManager;
import com.coloros.oppopods.connectiondialog.guide.GuideUtils;
import com.coloros.oppopods.connectiondialog.guide.TouchEventManagerLayout;
import com.coloros.oppopods.event.ConnectionStateManager;
import com.coloros.oppopods.event.DeviceInfoListener;
import com.coloros.oppopods.net.api.DeviceCommandSender;
import com.coloros.oppopods.protocol.commands.DetectionInfo;
import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.utils.DeviceNameUtil;
import com.coloros.oppopods.utils.FileUtils;
import com.coloros.oppopods.utils.ImageNameUtils;
import com.coloros.oppopods.utils.IntentUtils;
import com.coloros.oppopods.utils.LogUtils;
import com.coloros.oppopods.utils.ProductUtils;
import com.coloros.oppopods.utils.ScreenUtils;
import com.garberex.appcompat.dialog.app.COUIAlertDialog;

import java.io.File;
import java.util.List;

public class CompactnessDetectionActivity extends BaseActivity implements View.OnClickListener, DeviceEventManager.ConnectionListener {
    private static final String TAG = "CompactnessDetectionActivity";
    /**
     * Bluetooth address of the earbuds under test; when the intent lacks it, startDetection goes
     * straight to the failure path.
     */
    String address;
    private String deviceName;
    private int productId;
    /**
     * 0 means not yet known; parseIntent or queryDeviceType fills it before images are loaded.
     */
    private int deviceType;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView leftStatus;
    private TextView rightStatus;
    private TextView leftCircle;
    private TextView rightCircle;
    private Button actionButton;
    /**
     * Time of the last click that got past the debounce in startDetection.
     */
    private long lastClickTime;
    private View tipView;
    private COUIAlertDialog alertDialog;
    private Toast startToast;
    private Toast overtimeToast;
    /**
     * Receives detection results and forwards them through dispatchDetectionInfo; registered in
     * onCreate and unregistered in onDestroy.
     */
    private final DeviceInfoListener detectionListener = new CompactnessDetectionCallback(this);
    private TouchEventManagerLayout touchLayout;
    /**
     * Fires 15 seconds after a successful start unless a result or failure has cancelled it, and
     * treats the run as failed.
     */
    private Runnable overtimeRunnable = () -> {
        LogUtils.log(TAG, "mOverTimeRunnable detection overtime, detectionFail.");
        onDetectionFailed();
    };

    private void initViews() {
        setupWindow();
        titleText = findViewById(R.id.guide_title);
        subtitleText = findViewById(R.id.guide_info);
        leftImage = findViewById(R.id.left_earbud_img);
        rightImage = findViewById(R.id.right_earbud_img);
        actionButton = findViewById(R.id.guide_status_button);
        actionButton.setOnClickListener(this);
        leftStatus = findViewById(R.id.detection_left_status_text);
        rightStatus = findViewById(R.id.detection_right_status_text);
        leftCircle = findViewById(R.id.detection_left_circle);
        rightCircle = findViewById(R.id.detection_right_circle);
        touchLayout = findViewById(R.id.manager_layout);
        tipView = findViewById(R.id.tip_img_layout);
        findViewById(R.id.close_button).setOnClickListener(this);
        findViewById(R.id.guide_whole_layout).setOnClickListener(this);
        touchLayout.setActivity(this);
        titleText.setText(R.string.is_detecting);
        subtitleText.setText(R.string.this_operation_is_time_consuming);
        actionButton.setText(R.string.detection_start_one);
    }

    /**
     * Returns to the idle screen so the user can try again: button enabled with the start label,
     * hint shown, tip hidden, per-earbud status cleared.
     */
    private void resetUi() {
        setActionButtonEnabled(true);
        actionButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.is_detecting);
        subtitleText.setText(R.string.this_operation_is_time_consuming);
        actionButton.setText(R.string.detection_start_one);
        subtitleText.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.GONE);
        leftStatus.setVisibility(View.INVISIBLE);
        rightStatus.setVisibility(View.INVISIBLE);
        leftCircle.setBackgroundResource(R.drawable.detection_status_shape);
        rightCircle.setBackgroundResource(R.drawable.detection_status_shape);
    }

    private void setDefaultImages() {
        leftImage.setImageResource(R.drawable.detection_default_left);
        rightImage.setImageResource(R.drawable.detection_default_right);
    }

    private void startDetection() {
        // Both toasts are dismissed on every click, even one that the debounce below then ignores.
        cancelStartToast();
        cancelOvertimeToast();
        // Clicks within one second of the last accepted click are ignored, and lastClickTime is
        // set only at the end: after an accepted click at 5000 ms, a click at 5600 ms returns here
        // and one at 6100 ms goes through.
        if (System.currentTimeMillis() - lastClickTime < 1000L) {
            LogUtils.log(TAG, "play button click too frequently, return");
            return;
        }
        if (!TextUtils.isEmpty(address)) {
            // When the device cannot be tested now, nothing is sent; the screen resets and shows
            // detection_condition_not_met.
            if (GuideUtils.isCompactnessSupported(address)) {
                if (AppDialogManager.getInstance().getMultiDeviceLayer() != null) {
                    // State 1 starts detection; UI changes are posted to MainHandler, and the
                    // timeout is armed only once the command is reported sent.
                    AppDialogManager.getInstance().getMultiDeviceLayer().setDetectionState(address, 1, (status, success) -> {
                        if (success) {
                            MainHandler.getInstance().post(() -> showDetectingState());
                            scheduleOvertimeTimeout();
                            LogUtils.log(TAG, "switchCompactnessDetectionStatus send success...");
                        } else {
                            LogUtils.logError(TAG, "startCompactnessDetection Failure, status:" + status);
                            // Status 15 shows a non-cancelable bottom dialog, built on first need
                            // and reused afterwards; any other status goes to the failure path.
                            if (status == 15) {
                                if (alertDialog == null) {
                                    COUIAlertDialog.Builder builder = new COUIAlertDialog.Builder(this, R.style.COUIAlertDialog_Bottom);
                                    builder.c(R.string.cannot_detect_top_title);
                                    builder.d(R.string.cannot_detect_top_button, null);
                                    builder.a(false);
                                    alertDialog = builder.a();
                                }
                                alertDialog.show();
                            } else {
                                MainHandler.getInstance().post(() -> onDetectionFailed());
                            }
                            // Every send failure cancels a pending timeout so it cannot report a
                            // second failure later.
                            cancelOvertimeTimeout();
                        }
                    });
                } else {
                    LogUtils.log(TAG, "getMultiDeviceMiddleLayer return null when startCompactnessDetection, return detectionFail.");
                    onDetectionFailed();
                }
            } else {
                // Repeat the hint as a toast when it is already on screen
                if (TextUtils.equals(titleText.getText(), getString(R.string.detection_condition_not_met)) && OppoPodsApp.isAppInForeground()) {
                    // Kept in startToast so the next click can dismiss it.
                    startToast = Toast.makeText(OppoPodsApp.getAppContext(), R.string.detection_condition_not_met, Toast.LENGTH_LONG);
                    startToast.show();
                }
                // resetUi restores the default title, so the condition text has to be written
                // after it.
                resetUi();
                titleText.setText(R.string.detection_condition_not_met);
            }
        } else {
            LogUtils.log(TAG, "mAddress is null when startCompactnessDetection, return detectionFail.");
            onDetectionFailed();
        }
        lastClickTime = System.currentTimeMillis();
    }

    private void scheduleOvertimeTimeout() {
        // Cancelling first keeps at most one pending timeout, so a repeated start restarts the
        // 15-second window.
        cancelOvertimeTimeout();
        MainHandler.getInstance().postDelayed(overtimeRunnable, 15000L);
    }

    private void stopDetection() {
        // Called only from onDestroy; state 0 is sent and the callback ignores the result.
        if (!TextUtils.isEmpty(address) && AppDialogManager.getInstance().getMultiDeviceLayer() != null) {
            AppDialogManager.getInstance().getMultiDeviceLayer().setDetectionState(address, 0, (status, success) -> {
            });
        }
    }

    private void cancelOvertimeTimeout() {
        MainHandler.getInstance().removeCallbacks(overtimeRunnable);
    }

    private void setupWindow() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Height is 0.70625 of the screen height plus the status bar: on a 1600-pixel-high display
        // that is 1130 pixels plus the status bar, anchored at the bottom at full width.
        int height = (int) (0.70625f * displayMetrics.heightPixels);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
        attributes.gravity = Gravity.BOTTOM;
        attributes.y = 0;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = height + statusBarHeight;
        window.setAttributes(attributes);
        try {
            b_2.a(window, true);
        } catch (b.h.a.c.a.a_2 e) {
            LogUtils.logError(TAG, "error: " + e.getMessage());
        }
    }

    private void parseIntent(Intent intent) {
        address = IntentUtils.getStringExtra(intent, "address");
        deviceName = IntentUtils.getStringExtra(intent, "deviceName");
        productId = IntentUtils.getIntExtra(intent, "productId", 0);
        // deviceType is still 0 on the first parse, so this lookup runs; when ProductIdResolver
        // also gives 0, the type is fetched asynchronously and the images wait for it.
        if (deviceType == 0) {
            deviceType = ProductIdResolver.resolve(address);
        }
        if (deviceType == 0) {
            queryDeviceType(address);
        } else {
            loadCompactnessImages();
        }
    }

    /**
     * In-progress view: action button disabled with the second start label, hint hidden, earbud
     * marks cleared until a result arrives.
     */
    private void showDetectingState() {
        setActionButtonEnabled(false);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(R.string.detection_start_two);
        titleText.setText(R.string.is_detecting_now);
        subtitleText.setVisibility(View.INVISIBLE);
        tipView.setVisibility(View.GONE);
        leftStatus.setVisibility(View.INVISIBLE);
        rightStatus.setVisibility(View.INVISIBLE);
        leftCircle.setBackgroundResource(R.drawable.detection_status_shape);
        rightCircle.setBackgroundResource(R.drawable.detection_status_shape);
    }

    /**
     * Shared failure path for timeouts, send failures, a missing address and bad results. If the
     * multi-device layer reports the address as paired, an overtime toast (kept so the next start
     * can cancel it) is shown while in the foreground and the screen resets for another try;
     * otherwise a failure toast is shown while in the foreground and the screen closes.
     */
    final void onDetectionFailed() {
        cancelOvertimeToast();
        if (AppDialogManager.getInstance().getMultiDeviceLayer() != null
                && AppDialogManager.getInstance().getMultiDeviceLayer().isPaired(address)) {
            if (OppoPodsApp.isAppInForeground()) {
                overtimeToast = Toast.makeText(OppoPodsApp.getAppContext(), R.string.detection_overtime, Toast.LENGTH_LONG);
                overtimeToast.show();
            }
            resetUi();
        } else {
            if (OppoPodsApp.isAppInForeground()) {
                Toast.makeText(OppoPodsApp.getAppContext(), R.string.detection_failed, Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

    private void cancelStartToast() {
        // Cancel errors are swallowed; the reference is cleared only after a cancel that did not
        // throw.
        try {
            if (startToast != null) {
                startToast.cancel();
                startToast = null;
            }
        } catch (Exception e) {
        }
    }

    private void cancelOvertimeToast() {
        try {
            if (overtimeToast != null) {
                overtimeToast.cancel();
                overtimeToast = null;
            }
        } catch (Exception e) {
        }
    }

    private void loadCompactnessImages() {
        // Products marked as default-image products use the bundled drawables and send nothing.
        if (ProductUtils.isDefaultImageProduct(productId)) {
            setDefaultImages();
            return;
        }
        String leftImageName = ImageNameUtils.getImageName(OppoPodsApp.getAppContext(), deviceName, 1, deviceType) + ".png";
        String rightImageName = ImageNameUtils.getImageName(OppoPodsApp.getAppContext(), deviceName, 2, deviceType) + ".png";
        String productFolder = ImageNameUtils.getProductFolder(Integer.valueOf(productId));
        File leftImgPath = new File(FileUtils.getImageDirectory(OppoPodsApp.getAppContext(), productFolder), leftImageName);
        File rightImgPath = new File(FileUtils.getImageDirectory(OppoPodsApp.getAppContext(), productFolder), rightImageName);
        // Side 1 is used for the left image and side 2 for the right. If either file is missing or
        // fails to decode, the defaults are shown and sendDetectionRequest may send a detection
        // command.
        if (FileUtils.isFileExists(leftImgPath) && FileUtils.isFileExists(rightImgPath)) {
            Bitmap leftBitmap = BitmapFactory.decodeFile(leftImgPath.getAbsolutePath());
            Bitmap rightBitmap = BitmapFactory.decodeFile(rightImgPath.getAbsolutePath());
            if (leftBitmap != null && rightBitmap != null) {
                leftImage.setImageBitmap(leftBitmap);
                rightImage.setImageBitmap(rightBitmap);
            } else {
                setDefaultImages();
                sendDetectionRequest(productId, deviceName, deviceType);
            }
        } else {
            setDefaultImages();
            sendDetectionRequest(productId, deviceName, deviceType);
        }
    }

    @Override
    public void finish() {
        // Overrides the exit animation on every close path, including onDetectionFailed and the
        // listener callbacks.
        super.finish();
        overridePendingTransition(0, R.anim.activity_hold_02);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_button:
                finish();
                break;
            case R.id.guide_status_button:
            case R.id.guide_whole_layout:
                // The completion label is set only after a good result, so a click then closes the
                // screen instead of starting again.
                if (TextUtils.equals(actionButton.getText(), getResources().getString(R.string.detection_completed))) {
                    finish();
                } else {
                    startDetection();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compactness_detection_layout);
        // initViews must run before parseIntent, which may load images straight into the earbud
        // views.
        initViews();
        parseIntent(getIntent());
        DeviceEventManager.getInstance().registerConnectionListener(this);
        ConnectionStateManager.getInstance().registerListener(detectionListener);
        overridePendingTransition(R.anim.activity_hold_03, R.anim.activity_hold_02);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelStartToast();
        // Sends state 0 for the address, then removes both listeners and cancels the timeout so it
        // cannot fire on the destroyed screen.
        stopDetection();
        DeviceEventManager.getInstance().unregisterConnectionListener(this);
        ConnectionStateManager.getInstance().unregisterListener(detectionListener);
        cancelOvertimeTimeout();
    }

    // Lets the detection callback reach the private result handler
    static void dispatchDetectionInfo(CompactnessDetectionActivity activity, List list) {
        activity.handleDetectionInfo(list);
    }

    private void queryDeviceType(String address) {
        GuideUtils.requestDeviceType(address, type -> {
            // A reported type of 0 is mapped to 1, so loadCompactnessImages always runs with a
            // nonzero type.
            deviceType = type == 0 ? 1 : type;
            loadCompactnessImages();
        });
    }

    private void sendDetectionRequest(int productId, String deviceName, int deviceType) {
        // Sent only for a nonzero product id whose name fails either name check; product id 0
        // never triggers a command.
        if (productId != 0 && (!ScreenUtils.isSupportedDevice(deviceName) || !DeviceNameUtil.isValidDeviceName(deviceName))) {
            DeviceCommandSender.sendDetectionCommand(OppoPodsApp.getAppContext(), productId, deviceName, deviceType, null);
        }
    }

    /**
     * Each result cancels the timeout. The last entry of type 1 becomes the left earbud and the
     * last of type 2 the right; other types are ignored, and a missing or error-flagged side fails
     * the run.
     */
    private void handleDetectionInfo(List<DetectionInfo> detectionInfoList) {
        cancelOvertimeTimeout();
        DetectionInfo leftDetectionInfo = null;
        DetectionInfo rightDetectionInfo = null;
        for (DetectionInfo detectionInfo : detectionInfoList) {
            if (detectionInfo.getType() == 1) {
                leftDetectionInfo = detectionInfo;
            } else if (detectionInfo.getType() == 2) {
                rightDetectionInfo = detectionInfo;
            }
        }
        if (leftDetectionInfo != null && rightDetectionInfo != null) {
            if (!leftDetectionInfo.isError() && !rightDetectionInfo.isError()) {
                boolean compactnessNormal = false;
                // Normal only when both states are 1; any other state, such as 0 or an unknown
                // value, counts as abnormal.
                if (leftDetectionInfo.getState() == 1 && rightDetectionInfo.getState() == 1) {
                    compactnessNormal = true;
                }
                leftStatus.setVisibility(View.VISIBLE);
                rightStatus.setVisibility(View.VISIBLE);
                // The button stays visible with the completion label, which onClick treats as a
                // request to close.
                if (compactnessNormal) {
                    setActionButtonEnabled(true);
                    leftStatus.setText(R.string.status_good);
                    rightStatus.setText(R.string.status_good);
                    leftStatus.setTextColor(getResources().getColor(R.color.detection_status_good,null));
                    rightStatus.setTextColor(getResources().getColor(R.color.detection_status_good,null));
                    leftCircle.setBackgroundResource(R.drawable.detection_status_shape_good);
                    rightCircle.setBackgroundResource(R.drawable.detection_status_shape_good);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.detection_completed);
                    titleText.setText(R.string.compactness_normal);
                    subtitleText.setVisibility(View.INVISIBLE);
                    tipView.setVisibility(View.GONE);
                } else {
                    // getStatusTextRes maps every state except 1 to the bad text; each branch
                    // below then sets the final text and colours.
                    leftStatus.setText(getStatusTextRes(leftDetectionInfo.getState()));
                    rightStatus.setText(getStatusTextRes(rightDetectionInfo.getState()));
                    titleText.setText(R.string.compactness_abnormal);
                    subtitleText.setVisibility(View.VISIBLE);
                    boolean leftBad = leftDetectionInfo.getState() == 0;
                    boolean rightBad = rightDetectionInfo.getState() == 0;
                    boolean bothBad = leftBad && rightBad;
                    // Each abnormal branch names the affected earbuds in the subtitle, shows the
                    // tip and hides the action button.
                    if (bothBad) {
                        subtitleText.setText(String.format(getString(R.string.media_sound), getString(R.string.both_earbuds)));
                        leftStatus.setTextColor(getResources().getColor(R.color.detection_status_bad, null));
                        rightStatus.setTextColor(getResources().getColor(R.color.detection_status_bad, null));
                        leftStatus.setText(R.string.status_bad);
                        rightStatus.setText(R.string.status_bad);
                        leftCircle.setBackgroundResource(R.drawable.detection_status_shape_bad);
                        rightCircle.setBackgroundResource(R.drawable.detection_status_shape_bad);
                        tipView.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.GONE);
                    } else if (leftBad) {
                        subtitleText.setText(String.format(getString(R.string.media_sound), getString(R.string.left_earbud)));
                        leftStatus.setTextColor(getResources().getColor(R.color.detection_status_bad, null));
                        rightStatus.setTextColor(getResources().getColor(R.color.detection_status_good, null));
                        leftStatus.setText(R.string.status_bad);
                        rightStatus.setText(R.string.status_good);
                        leftCircle.setBackgroundResource(R.drawable.detection_status_shape_bad);
                        rightCircle.setBackgroundResource(R.drawable.detection_status_shape_good);
                        tipView.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.GONE);
                    } else {
                        subtitleText.setText(String.format(getString(R.string.media_sound), getString(R.string.right_earbud)));
                        leftStatus.setTextColor(getResources().getColor(R.color.detection_status_good, null));
                        rightStatus.setTextColor(getResources().getColor(R.color.detection_status_bad, null));
                        leftStatus.setText(R.string.status_good);
                        rightStatus.setText(R.string.status_bad);
                        leftCircle.setBackgroundResource(R.drawable.detection_status_shape_good);
                        rightCircle.setBackgroundResource(R.drawable.detection_status_shape_bad);
                        tipView.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.GONE);
                    }
                }
            } else {
                LogUtils.log(TAG, "leftDetectionInfo or  rightDetectionInfo isDetectError is true, detectionFail.");
                onDetectionFailed();
            }
        } else {
            LogUtils.log(TAG, "leftDetectionInfo or  rightDetectionInfo is null, detectionFail.");
            onDetectionFailed();
        }
    }

    private int getStatusTextRes(int state) {
        switch (state) {
            case 0:
                return R.string.status_bad;
            case 1:
                return R.string.status_good;
            default:
                return R.string.status_bad;
        }
    }

    /**
     * Colour and enabled state change together, so the disabled button also looks faded.
     */
    private void setActionButtonEnabled(boolean enabled) {
        if (enabled) {
            actionButton.setTextColor(getColor(R.color.color_7b7b7b));
        } else {
            actionButton.setTextColor(getColor(R.color.color_7b7b7b_transparent));
        }
        actionButton.setEnabled(enabled);
    }

    @Override
    public void onConnectionStateChanged(int state) {
        // States 10 and 13 close the screen for any device, since no address comes with this
        // callback.
        if (10 == state || 13 == state) {
            finish();
        }
    }

    @Override
    public void onBondStateChanged(h device, int state) {
    }

    @Override
    public void onDeviceStateChanged(String address, int state) {
        // Only state 0 for this screen's own address closes it; other devices are ignored.
        if (!TextUtils.isEmpty(address) && TextUtils.equals(address, this.address) && state == 0) {
            finish();
        }
    }

    @Override
    public void onRemoteStateChanged(String device, int state) throws RemoteException {
    }
}
