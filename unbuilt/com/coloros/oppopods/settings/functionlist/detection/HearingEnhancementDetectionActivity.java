/*
 * Runs the hearing-detection flow for one device address by swapping a loading page, a detecting
 * page, a result page and a list page in one container, with pageState tracking which one is shown
 * (0 loading, 1 detecting, 2 result, 3 list). On create it reads the address from the intent and
 * loads saved detections in the background. When the feature check passes, it also subscribes to
 * detection updates and sends a start command through the dialog manager's service. Status codes
 * reach dealHearingDetectionStatus through postDetectionStatus, which opens or updates the
 * interruption dialogs. Back presses, menu items and device events lead to exitDetection or
 * finish, and onDestroy sends a stop request and unregisters the listeners.
 */
package com.coloros.oppopods.settings.functionlist.detection;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.coloros.oppopods.AppDialogManager;
import com.coloros.oppopods.DataCallback;
import com.coloros.oppopods.MainHandler;
import com.coloros.oppopods.R;
import com.coloros.oppopods.bluetooth.DeviceEventManager;
import com.coloros.oppopods.connection.ConnectionListener;
import com.coloros.oppopods.connection.ConnectionStateManager;
import com.coloros.oppopods.feature.HearingFeatureChecker;
import com.coloros.oppopods.settings.functionlist.detection.cache.DetectionCache;
import com.coloros.oppopods.settings.functionlist.detection.cache.HearingDetectionInfo;
import com.coloros.oppopods.status.DeviceStatus;
import com.coloros.oppopods.support.BaseActivity;
import com.coloros.oppopods.utils.IntentUtils;
import com.coloros.oppopods.utils.LogUtils;
import com.coloros.oppopods.utils.ScreenUtils;
import com.garberex.appcompat.dialog.app.COUIAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class HearingEnhancementDetectionActivity extends BaseActivity implements View.OnClickListener, DeviceEventManager.ConnectionListener {
    private static final String TAG = "HearingEnhancementDetectionActivity";
    /**
     * Read from the "address" extra; it is the key for every status lookup, feature check and
     * service call in this class.
     */
    String address;
    /**
     * Non-null while the dialog for codes 1 and 3 exists; its dismiss listener and exitDetection
     * clear it, and its cached button is kept in positiveButton.
     */
    private COUIAlertDialog detectingDialog;
    /**
     * Set true when the loaded list is null or empty, so back and exit finish the activity instead
     * of opening an empty list; nothing here sets it back to false.
     */
    private boolean noRecords;
    private Button positiveButton;
    /**
     * Only the value 0 is tested, by postDetectionStatus, to decide whether a status code may
     * switch to the detecting page.
     */
    private int pageState = 0;
    private Button negativeButton;
    /**
     * Dialog for code 5 (and code 7 off the detecting page), paired with negativeButton the same
     * way detectingDialog is paired with positiveButton.
     */
    private COUIAlertDialog stopDialog;
    private View rootView;
    private boolean hearingSupported;
    /**
     * Registered with ConnectionStateManager in onCreate and removed in onDestroy.
     */
    private final ConnectionListener statusListener = new StatusListenerImpl(this);


    /**
     * Codes come in pairs: 1 or 3 opens a dialog whose cached button starts disabled, and 2 or 4
     * enables it again. Code 5 does the same with stopDialog and 6 re-enables it. Code 7 exits
     * detection on the detecting page and otherwise falls into 5, which then returns. Codes 8 and
     * 9 pause and resume the detecting page, and any other code is ignored.
     */
    final void dealHearingDetectionStatus(int code) {
        switch (code) {
            case 1:
            case 3:
                // Dialogs belong to the detecting page only; on any other page the code is
                // dropped.
                if (!(this.currentFragment instanceof DetectingFragment)) {
                    return;
                }
                try {
                    // A repeated 1 or 3 while the dialog exists does not stack a second dialog; it
                    // only disables the cached button again.
                    if (this.detectingDialog != null) {
                        if (this.positiveButton != null) {
                            this.positiveButton.setEnabled(false);
                            this.positiveButton.setTextColor(getResources().getColor(2131099725, null));
                        }
                        return;
                    }
                    COUIAlertDialog.Builder builder = new COUIAlertDialog.Builder(this, 2131821209);
                    builder.c(2131755596);
                    // The first listener resumes detection if the detecting page is still current;
                    // the second one leaves detection through exitDetection.
                    builder.d(2131755109, (dialog, which) -> {
                        Fragment currentFragment = this.currentFragment;
                        if (currentFragment instanceof DetectingFragment) {
                            ((DetectingFragment) currentFragment).continueDetection();
                        }
                    });
                    builder.b(2131755128, (dialog, which) -> exitDetection());
                    // Clearing both fields on dismiss makes the next 1 or 3 build a fresh dialog
                    // and makes a later 2 or 4 do nothing.
                    builder.a((DialogInterface.OnDismissListener) dialog -> {
                        this.detectingDialog = null;
                        this.positiveButton = null;
                    });
                    builder.a(false);
                    this.detectingDialog = builder.a();
                    this.detectingDialog.show();
                    this.positiveButton = this.detectingDialog.b(-1);
                    this.positiveButton.setTextColor(getResources().getColor(2131099725, null));
                    if (this.positiveButton != null) {
                        this.positiveButton.setEnabled(false);
                    }
                } catch (Exception e) {
                    LogUtils.e(TAG, "dealHearingDetectionStatus HearingEnhancementStatusCode.WEAR_STATUS_INTERRUPT throws Exception:" + e.toString());
                }
                break;
            case 2:
            case 4:
                // Only acts while the code-1/3 dialog and its button are still held; otherwise
                // nothing changes.
                if (this.detectingDialog != null && this.positiveButton != null) {
                    this.positiveButton.setEnabled(true);
                    this.positiveButton.setTextColor(getResources().getColor(android.R.color.black, null));
                    return;
                }
                break;
            case 7:
                if (this.currentFragment instanceof DetectingFragment) {
                    exitDetection();
                    break;
                }
                // falls through
            case 5:
                // Reached by code 5, or by code 7 when the detecting page is not shown, in which
                // case this check returns at once.
                if (!(this.currentFragment instanceof DetectingFragment)) {
                    return;
                }
                // Same reuse rule as for detectingDialog, but keyed on stopDialog and
                // negativeButton.
                if (this.stopDialog != null) {
                    Button button = this.negativeButton;
                    if (button != null) {
                        button.setEnabled(false);
                        this.negativeButton.setTextColor(getResources().getColor(2131099725, null));
                        return;
                    }
                }
                try {
                    COUIAlertDialog.Builder builder2 = new COUIAlertDialog.Builder(this, 2131821209);
                    builder2.c(2131755599);
                    builder2.d(2131755109, (dialog, which) -> {
                        Fragment currentFragment = this.currentFragment;
                        if (currentFragment instanceof DetectingFragment) {
                            ((DetectingFragment) currentFragment).continueDetection();
                        }
                    });
                    builder2.b(2131755128, (dialog, which) -> exitDetection());
                    builder2.a((DialogInterface.OnDismissListener) dialog -> {
                        this.stopDialog = null;
                        this.negativeButton = null;
                    });
                    builder2.a(false);
                    this.stopDialog = builder2.a();
                    this.stopDialog.show();
                    this.negativeButton = this.stopDialog.b(-1);
                    this.negativeButton.setTextColor(getResources().getColor(2131099725, null));
                    if (this.negativeButton != null) {
                        this.negativeButton.setEnabled(false);
                    }
                } catch (Exception e2) {
                    LogUtils.e(TAG, "dealHearingDetectionStatus HearingEnhancementStatusCode.WEAR_STATUS_INTERRUPT throws Exception:" + e2.toString());
                }
                break;
            case 6:
                // Unlike codes 2 and 4, this checks neither the page nor whether stopDialog is
                // showing, only whether a button is cached.
                Button button4 = this.negativeButton;
                if (button4 != null) {
                    button4.setEnabled(true);
                    this.negativeButton.setTextColor(getResources().getColor(android.R.color.black, null));
                }
                break;
            case 8:
                if (this.currentFragment instanceof DetectingFragment) {
                    ((DetectingFragment) this.currentFragment).setPaused(true);
                }
                break;
            case 9:
                if (this.currentFragment instanceof DetectingFragment) {
                    ((DetectingFragment) this.currentFragment).setPaused(false);
                }
                break;
            default:
                break;
        }
    }


    /**
     * With no saved records there is no list to return to, so the activity just finishes.
     * Otherwise both interruption dialogs are dismissed and cleared, a stop request is sent, and
     * the list page is shown without animation data.
     */
    public void exitDetection() {
        if (this.noRecords) {
            finish();
            return;
        }
        AppCompatDialog appCompatDialog = this.detectingDialog;
        if (appCompatDialog != null) {
            appCompatDialog.dismiss();
            this.detectingDialog = null;
        }
        AppCompatDialog appCompatDialog2 = this.stopDialog;
        if (appCompatDialog2 != null) {
            appCompatDialog2.dismiss();
            this.stopDialog = null;
        }
        stopHearingDetection();
        showDetectionListPage(null);
    }

    
    /**
     * Scans the address's status list for the first entry of type 11 and reports whether its value
     * is 1. Later entries of that type are not examined, and a null list or no such entry gives
     * false. For example, [type 3, type 11 value 0, type 11 value 1] returns false.
     */
    public boolean hasDetectionResult() {
        boolean z = false;
        List<DeviceStatus> statusList = ConnectionStateManager.getInstance().getStatusList(this.address);
        if (statusList != null) {
            for (DeviceStatus status : statusList) {
                if (status.getType() == 11) {
                    if (status.getValue() == 1) {
                        z = true;
                    }
                    return z;
                }
            }
        }
        return false;
    }

    /**
     * Registered with DetectionCache only when hearingSupported, and cleared in onDestroy under
     * the same condition.
     */
    private final DetectionCache.DetectionListener detectionListener = new DetectionListenerImpl(this);

    /**
     * Shared by the back key and the first menu id. The detecting page asks for confirmation, and
     * the loading page finishes or goes to the list depending on noRecords. The list page in mode
     * 2 leaves edit mode and stays, otherwise it finishes. The result page releases its fragment
     * before returning to the list, and any other page finishes.
     */
    private void handleBack() {
        if (this.currentFragment instanceof DetectingFragment) {
            showStopConfirmDialog();
        } else if (this.currentFragment instanceof LoadingFragment) {
            if (this.noRecords) {
                finish();
            } else {
                showDetectionListPage((ArrayList<HearingDetectionInfo>) null);
            }
        } else if (this.currentFragment instanceof DetectionListFragment) {
            if (((DetectionListFragment) this.currentFragment).getMode() == 2) {
                ((DetectionListFragment) this.currentFragment).setEditMode(false);
                ((DetectionListFragment) this.currentFragment).refreshView();
                return;
            }
            finish();
        } else if (this.currentFragment instanceof DetectionResultFragment) {
            ((DetectionResultFragment) this.currentFragment).release();
            showDetectionListPage((ArrayList<HearingDetectionInfo>) null);
        } else {
            finish();
        }
    }

    private void initViews() {
        // Must be set before any page switch, because every show method paints this view's
        // background.
        this.rootView = findViewById(R.id.container);
        requestRecordPermission();
    }

    private void requestRecordPermission() {
        // Asks only when the permission is not granted; the result comes back to
        // onRequestPermissionsResult under request code 10001.
        if (ContextCompat.checkSelfPermission(this, "android.permission.RECORD_AUDIO") != 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.RECORD_AUDIO"}, 10001);
        }
    }

    private void showStopConfirmDialog() {
        COUIAlertDialog.Builder builder = new COUIAlertDialog.Builder(this);
        builder.a(1);
        // Cancels on the detecting page, stops, then calls exitDetection, which sends its own stop
        // unless noRecords is set, so the device can receive the stop request twice.
        builder.c(2131755128, (DialogInterface.OnClickListener) (dialog, which) -> {
            Fragment fragment = this.currentFragment;
            if (fragment instanceof DetectingFragment) {
                ((DetectingFragment) fragment).cancelDetection();
            }
            stopHearingDetection();
            exitDetection();
        });
        builder.b(2131755117, (DialogInterface.OnClickListener) null);
        COUIAlertDialog confirmDialog = builder.a();
        confirmDialog.show();
    }

    private void stopHearingDetection() {
        LogUtils.d(TAG, "execute stopHearingDetection-----");
        // Requests state 2 with two zero arguments for the current address; the reply goes to
        // StopDetectionCallback.
        AppDialogManager.getInstance().getService().setHearingDetectionState(this.address, 2, 0, 0, new StopDetectionCallback(this));
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onClick(View view) {
        // Only this one view id is handled, and it closes stopDialog just when that dialog is
        // showing.
        if (view.getId() == 2131296401) {
            Dialog dialog = this.stopDialog;
            if (dialog != null && dialog.isShowing()) {
                this.stopDialog.dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // initViews runs before readAddressFromIntent, so rootView is in place before the
        // asynchronous list load can switch pages.
        setContentView(2131492893);
        getWindow().clearFlags(201326592);
        // Both branches OR the same two flags onto the current visibility and differ only in the
        // third, chosen by night mode.
        if (ScreenUtils.isNightMode(this)) {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | 1024 | 512 | 256);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | 1024 | 512 | 8192);
        }
        getWindow().addFlags(Integer.MIN_VALUE);
        getWindow().setNavigationBarColor(0);
        initViews();
        readAddressFromIntent(getIntent());
        DeviceEventManager.getInstance().addListener((DeviceEventManager.ConnectionListener) this);
        ConnectionStateManager.getInstance().registerListener(this.statusListener);
        // The address must already be read, since the feature check and all three service calls
        // below depend on it.
        this.hearingSupported = HearingFeatureChecker.getInstance().isSupported(this.address, 274);
        if (this.hearingSupported) {
            DetectionCache.getInstance().setListener(this.detectionListener);
            AppDialogManager.getInstance().getService().subscribeHearingDetection(this.address);
            AppDialogManager.getInstance().getService().queryHearingDetectionStatus(this.address);
            // Sent after subscribing and querying status, so updates triggered by the command
            // reach the registered listener.
            AppDialogManager.getInstance().getService().sendHearingDetectionCommand(this.address, new byte[]{1});
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A stop is requested even if detection never started or the feature is unsupported.
        stopHearingDetection();
        DeviceEventManager.getInstance().removeListener((DeviceEventManager.ConnectionListener) this);
        ConnectionStateManager.getInstance().unregisterListener(this.statusListener);
        if (this.hearingSupported) {
            DetectionCache.getInstance().setListener((DetectionCache.DetectionListener) null);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // While the detecting page is shown, a new intent is ignored so the address and page
        // cannot change mid-test; otherwise the intent is replaced and the list reloaded, which
        // may replace the current page.
        if (!(this.currentFragment instanceof DetectingFragment)) {
            setIntent(intent);
            readAddressFromIntent(getIntent());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // The first id behaves like the back key, the second leaves edit mode on the list page,
        // and the third refreshes and then deletes the selected entries. Handled ids return true
        // even when the list page is not current.
        if (itemId != 16908332) {
            if (itemId != 2131296419) {
                if (itemId == 2131296546) {
                    Fragment fragment = this.currentFragment;
                    if (fragment instanceof DetectionListFragment) {
                        ((DetectionListFragment) fragment).refreshView();
                        ((DetectionListFragment) this.currentFragment).deleteSelected();
                    }
                } else {
                    return super.onOptionsItemSelected(menuItem);
                }
            } else if (this.currentFragment instanceof DetectionListFragment) {
                ((DetectionListFragment) this.currentFragment).setEditMode(false);
                ((DetectionListFragment) this.currentFragment).refreshView();
            }
        } else {
            handleBack();
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // Only request code 10001 is treated as the audio permission request; other codes go to
        // the superclass.
        if (i != 10001) {
            super.onRequestPermissionsResult(i, strArr, iArr);
        } else if (iArr.length > 0) {
            int i2 = iArr[0];
        }
    }

    private void readAddressFromIntent(Intent intent) {
        // Every call reloads the list, so a changed address also refreshes the shown page.
        this.address = IntentUtils.getStringExtra(intent, "address");
        loadDetectionList();
    }

    public void showDetectionListPage(ArrayList<HearingDetectionInfo> arrayList) {
        showListPage(false, arrayList);
    }

    public void loadDetectionListAsync(DataCallback<ArrayList<HearingDetectionInfo>> dataCallback) {
        new LoadDetectionListTask(this, dataCallback).execute(new Void[0]);
    }

    public void loadDetectionList() {
        // A null or empty result shows the loading page without animation and marks noRecords; a
        // non-empty result opens the list page without animation.
        loadDetectionListAsync(arrayList -> {
            if (arrayList == null || arrayList.size() <= 0) {
                showDetectionPage(true);
                this.noRecords = true;
                return;
            }
            showListPage(true, arrayList);
        });
    }

    /**
     * The flag picks an immediate switch over an animated one; either way pageState returns to 0
     * so the next status code can start the detecting page.
     */
    public void showDetectionPage(boolean z) {
        int color = getColor(2131100423);
        this.rootView.setBackgroundColor(color);
        if (z) {
            this.currentFragment = createFragment(LoadingFragment.class.getName(), getIntentExtras(), "title");
        } else {
            this.currentFragment = createFragmentWithAnimation(LoadingFragment.class.getName(), getIntentExtras(), "title", 2130772061, 2130772062);
        }
        this.pageState = 0;
    }

    /**
     * A null info is ignored. The id, info and just_detecting flag are written into the activity's
     * own intent so the result fragment receives them through getIntentExtras, and they remain
     * there afterwards.
     */
    public void showDetectionCompletePage(int i, HearingDetectionInfo hearingDetectionInfo, boolean z) {
        if (hearingDetectionInfo == null) {
            return;
        }
        LogUtils.d(TAG, "switchToDetectionCompleteFragment --");
        int color = getColor(2131100423);
        this.rootView.setBackgroundColor(color);
        getIntent().putExtra("detection_id", i);
        getIntent().putExtra("detection_info", hearingDetectionInfo);
        getIntent().putExtra("just_detecting", z);
        this.currentFragment = createFragmentWithAnimation(DetectionResultFragment.class.getName(), getIntentExtras(), "title", 2130772061, 2130772062);
        this.pageState = 2;
    }

    

    public void showListPage(boolean z, ArrayList<HearingDetectionInfo> arrayList) {
        int color = getColor(2131100423);
        this.rootView.setBackgroundColor(color);
        // The list, possibly null, travels to the fragment as an extra on the activity's intent.
        getIntent().putParcelableArrayListExtra("detection_list_data", arrayList);
        if (z) {
            this.currentFragment = createFragment(DetectionListFragment.class.getName(), getIntentExtras());
        } else {
            this.currentFragment = createFragmentWithAnimation(DetectionListFragment.class.getName(), getIntentExtras(), "title", 2130772049, 2130772052);
        }
        this.pageState = 3;
    }

    /**
     * Deletion runs in a background task; a null entry is ignored.
     */
    public void removeDetectionInfo(HearingDetectionInfo hearingDetectionInfo) {
        if (hearingDetectionInfo == null) {
            return;
        }
        new RemoveDetectionInfoTask(this, hearingDetectionInfo).execute(new Void[0]);
    }

    /**
     * Acts only from pageState 0. It switches to the detecting page (pageState 1) and replays the
     * code 500 ms later, so dealHearingDetectionStatus finds a DetectingFragment. For example,
     * code 1 on the loading page opens the detecting page now and its dialog half a second later.
     * A following code 2 sees pageState 1 and is dropped here.
     */
    public void postDetectionStatus(int i) {
        if (this.pageState == 0) {
            showLoadingPage();
            MainHandler.getInstance().postDelayed(() -> dealHearingDetectionStatus(i), 500L);
        }
    }

    private void showLoadingPage() {
        int color = getColor(2131100423);
        this.rootView.setBackgroundColor(color);
        // pageState 1 closes postDetectionStatus to further codes until a page sets it back to 0.
        this.currentFragment = createFragmentWithAnimation(DetectingFragment.class.getName(), getIntentExtras(), "title", 2130772061, 2130772062);
        this.pageState = 1;
    }

    @Override
    public void onDetectionStateChanged(int i) {
        // Detection states 10 and 13 close the activity outright.
        if (10 == i || 13 == i) {
            finish();
        }
    }

    @Override
    public void onDeviceStatusUpdate(String str, int i) throws RemoteException {
    }

    @Override
    public void onDeviceConnectionChanged(com.android.settingslib.bluetooth.h device, int i) {
    }

    @Override
    public void onHearingStatusChanged(String str, int i) {
        // Events for other addresses, or with an empty address, are ignored.
        if (!TextUtils.isEmpty(str) && TextUtils.equals(str, this.address)) {
            // Status 0 on the result page only updates that page; on any other page it finishes
            // the activity. A non-zero status updates only the result page.
            if (i == 0) {
                Fragment fragment = this.currentFragment;
                if (fragment instanceof DetectionResultFragment) {
                    ((DetectionResultFragment) fragment).updateHearingStatus(false);
                } else {
                    finish();
                }
            } else {
                Fragment fragment = this.currentFragment;
                if (fragment instanceof DetectionResultFragment) {
                    ((DetectionResultFragment) fragment).updateHearingStatus(true);
                }
            }
        }
    }
}
