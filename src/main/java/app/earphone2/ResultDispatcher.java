/*
 * Packs several two-argument callbacks into one BiConsumer, with the branch chosen by kind; many
 * receive a result with a Throwable as the second argument. The branches refresh the RenmeZo
 * device map, forward to FutureWrapper, and push query results into per-address SentinelLiveData.
 * Others copy a capability into an earphone status, log a scene result, register a preferences
 * listener, open the detail screen, report a recovery command failure, and move the guide page.
 * The detail branch validates the address, may stop at a core-only dialog, swaps in the detail
 * fragment by tag, and then runs the low-storage check against a dialog held in a static field.
 */
package app.earphone2;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;
import com.oplus.melody.btsdk.settinglib.RenmeZoDeviceManager;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.leaudio.model.LeAudioRepository;
import com.oplus.melody.model.db.ConnectedDeviceEncryptDao;
import com.oplus.melody.model.db.DeviceInfoEntity;
import com.oplus.melody.model.db.HearingEnhancementEncryptDao;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.EarphoneStatus;
import com.oplus.melody.ui.component.detail.DetailMainActivity;
import com.oplus.melody.ui.component.detail.freedialog.FreeDialogPanelFragment;

import app.detail.DetailMainFragment;
import app.detail.DetailMainViewModel;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import app.livedata.BluetoothHelper;
import app.livedata.FutureWrapper;
import app.livedata.MelodyException;
import app.zaldario.WhitelistRepository;
import app.wellevel.DialogActionListener;
import app.devicecard.EarDeviceCardRepositoryImpl;
import app.track.AppTrackHelper;
import app.helper.LowStorageHelper;
import app.helper.MelodyPreferences;
import renmezo.filter.DialogDismissListener;
import ui.dialog.DialogClickListener;
import multiselect.DismissListener;
import diagnosis.ProductConfig;
import observer.SentinelLiveData;
import scene.SceneInfo;
import guide.GuideViewModel;
import util.IntentUtils;
import util.Logger2;
import util.EarphoneUtils;
import btsdk.util.BtsdkUtils;
import bluetooth.util.BluetoothUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

public final class ResultDispatcher implements BiConsumer {
    /**
     * Values 0 to 8 pick their own cases, and any other value runs the guide branch.
     */
    public final int kind;
    public final Object target;

    /**
     * The caller must pass a target of the class that case casts to.
     */
    public ResultDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object first, Object second) {
        switch (this.kind){
            case 0:
                RenmeZoDeviceManager renmeZoDeviceManager = (RenmeZoDeviceManager) this.target;
                String deviceAddress = (String) first;
                // The logged address and parse result help trace which entries were dropped or
                // replaced.
                RenmeZoDeviceManager.LeDevice parsedDevice = renmeZoDeviceManager.parseDevice(deviceAddress);
                RenmeZoDeviceManager.LeDevice leDevice = null;
                BtsdkUtils.logDebugError("m_bt_le.RenmeZoDeviceManager", "RenmeZoDeviceManager.getAll, addr = " + deviceAddress + ", leDevice: " + parsedDevice, null);
                // The parsed device is kept unless it is non-null, its own address equals the key,
                // and the address is LE-only. In that last case it is removed from both the map
                // and the manager instead of being stored.
                if (parsedDevice == null || !TextUtils.equals(deviceAddress, parsedDevice.getDeviceAddress()) || !BluetoothUtil.isLeOnlyDevice(deviceAddress)) {
                    leDevice = parsedDevice;
                } else {
                    // The two-argument remove deletes the entry only while it still maps to this
                    // exact parsed device.
                    renmeZoDeviceManager.devices.remove(deviceAddress, parsedDevice);
                    renmeZoDeviceManager.removeDevice(deviceAddress);
                    BtsdkUtils.logErrorMessage("m_bt_le.RenmeZoDeviceManager", "RenmeZoDeviceManager.getAll isLeOnlyDevice remove it, leDevice = " + ((Object) parsedDevice));
                }
                // A null result here keeps whatever the map already held for the address. That
                // includes a null parse result, which stores nothing.
                if (leDevice != null) {
                    renmeZoDeviceManager.devices.put(deviceAddress, leDevice);
                    return;
                }
                return;

            case 1:
                // Hands the result and the error to FutureWrapper unchanged; a non-null second
                // argument is expected to be a Throwable.
                FutureWrapper.onComplete((FutureWrapper) this.target, first, (Throwable) second);
                return;

            case 2:
                ConnectedDeviceEncryptDao connectedDeviceEncryptDao = (ConnectedDeviceEncryptDao) this.target;
                String connectedAddress = (String) first;
                List list = (List) second;
                // One live data is created per address on the first result and stored. Later
                // results reuse it, so existing observers keep receiving updates.
                SentinelLiveData<List<DeviceInfoEntity>> sentinelLiveData = connectedDeviceEncryptDao.mLiveDataMap.get(connectedAddress);
                if (sentinelLiveData == null) {
                    sentinelLiveData = new SentinelLiveData<>();
                    connectedDeviceEncryptDao.mLiveDataMap.put(connectedAddress, sentinelLiveData);
                }
                sentinelLiveData.updateValue(list);
                return;

            case 3:
                HearingEnhancementEncryptDao hearingEnhancementEncryptDao = (HearingEnhancementEncryptDao) this.target;
                String hearingAddress = (String) first;
                List entities = (List) second;
                SentinelLiveData entitiesLiveData = hearingEnhancementEncryptDao.entitiesByAddress.get(hearingAddress);
                if (entitiesLiveData == null) {
                    entitiesLiveData = new SentinelLiveData();
                    hearingEnhancementEncryptDao.entitiesByAddress.put(hearingAddress, entitiesLiveData);
                }
                // Unlike case 2, the list is wrapped in a new ArrayList before posting, so later
                // changes to the source list don't alter the posted value. A null list throws
                // NullPointerException here.
                entitiesLiveData.updateValue(new ArrayList(entities));
                return;

            case 4:
                DeviceInfo deviceInfo = (DeviceInfo) this.target;
                DeviceInfo incomingInfo = (DeviceInfo) first;
                EarphoneStatus earphoneStatus = (EarphoneStatus) second;
                // The capability comes from the captured target device info. The status is then
                // flagged ready, so ready is set only after the capability is in place.
                earphoneStatus.setEarCapability(deviceInfo.getCapability());
                earphoneStatus.setCapabilityReady(true);
                return;

            case 5:
                String sceneAddress = (String) this.target;
                SceneInfo sceneInfo = (SceneInfo) first;
                Throwable sceneError = (Throwable) second;
                // Only logs. A failure shows up as the Throwable passed to the verbose log, with
                // the address masked.
                Logger2.verbose("ZenModeRepository", "getActiveSceneV2 REMOTE " + sceneInfo + " mac=" + Logger2.maskAddress(sceneAddress), sceneError);
                return;

            case 6:
                EarDeviceCardRepositoryImpl earDeviceCardRepositoryImpl = (EarDeviceCardRepositoryImpl) this.target;
                SharedPreferences sharedPreferences = (SharedPreferences) first;
                Throwable preferenceError = (Throwable) second;
                Objects.requireNonNull(earDeviceCardRepositoryImpl);
                Logger2.debug("EarDeviceCardRepository", "EarDeviceCardViewModel.registerOnSharedPreferenceChangeListener, sp = " + sharedPreferences);
                // The repository's own listener is registered on the delivered preferences, so it
                // receives their later changes.
                sharedPreferences.registerOnSharedPreferenceChangeListener(earDeviceCardRepositoryImpl.preferenceListener);
                return;

            case 7:
                DetailMainActivity detailMainActivity = (DetailMainActivity) this.target;
                String address = (String) first;
                Throwable openError = (Throwable) second;
                Objects.requireNonNull(detailMainActivity);
                // An error or an invalid address closes the activity. checkBluetoothAddress
                // accepts only the upper-case colon-separated form, so a lower-case address also
                // ends here.
                if (openError != null || !BluetoothAdapter.checkBluetoothAddress(address)) {
                    Logger2.println(6, "DetailMainActivity", "openFragment adr is empty!", openError);
                    detailMainActivity.finish();
                    return;
                }
                // Known earphones are looked up by product id and name, unknown ones through their
                // Bluetooth device against the whole whitelist.
                WhitelistRepository whitelistRepository = WhitelistRepository.getInstance();
                EarphoneDTO earphoneDTO = EarphoneRepository.getInstance().getEarphoneByAddress(address);
                ProductConfig productConfig;
                // Unknown earphones are matched by their Bluetooth device, known ones by product id and name
                if (earphoneDTO == null) {
                    productConfig = EarphoneUtils.findProductConfig(BluetoothHelper.instance.getRemoteDevice(address), whitelistRepository.getWhitelistList());
                } else {
                    productConfig = whitelistRepository.getWhitelistByKey(earphoneDTO.getProductId(), earphoneDTO.getName());
                }
                // A core-only config shows the upgrade warning and stops here. The address is not
                // stored and no fragment is opened.
                if (productConfig != null && productConfig.isCoreOnly()) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(detailMainActivity, R.style.COUIAlertDialog_BottomWarning);
                    alertDialogBuilder.setTitle(R.string.melody_common_core_upgrade_title);
                    alertDialogBuilder.setMessage(R.string.melody_common_core_upgrade_message);
                    DismissListener dismissListener = new DismissListener(detailMainActivity, 1);
                    alertDialogBuilder.setOnDismissListener(dismissListener);
                    alertDialogBuilder.setNegativeButton(R.string.melody_common_core_upgrade_btn_negative, DialogDismissListener.CANCEL);
                    alertDialogBuilder.setPositiveButton(R.string.melody_common_core_upgrade_btn_positive, new DialogActionListener(detailMainActivity, 1));
                    // Touching outside doesn't close the dialog, so it closes only through one of
                    // its buttons.
                    alertDialogBuilder.show().setCanceledOnTouchOutside(false);
                    return;
                }
                // Stored only after the core-only check has passed.
                detailMainActivity.bluetoothAddress = address;
                // The LE-only lookup in the verbose log below runs only when verbose logging is
                // on.
                LeAudioRepository.getInstance().requestRenmeZoInfo(address);
                if (Logger2.VERBOSE) {
                    Logger2.verbose("DetailMainActivity", "m_bt_le.realOpenFragment, addr = " + address + ", isLeOnlyDevice = " + LeAudioRepository.getInstance().isLeOnlyDevice(address), null);
                }
                // The tag includes the address, so reopening the same address reuses its fragment.
                // Otherwise the fragment factory creates a new DetailMainFragment.
                Fragment fragment = detailMainActivity.getSupportFragmentManager().findFragmentByTag("DetailMainFragment" + address);
                DetailMainViewModel earphoneViewModel = detailMainActivity.viewModel;
                // Copies the intent's route_from extra into the view model before the fragment is
                // attached.
                String routeFrom = IntentUtils.getStringExtra(detailMainActivity.getIntent(), "route_from");
                earphoneViewModel.routeFrom.setValue(routeFrom);
                if (fragment == null) {
                    fragment = detailMainActivity.getSupportFragmentManager().getFragmentFactory().instantiate(detailMainActivity.getClassLoader(), DetailMainFragment.class.getName());
                }
                if (fragment != null) {
                    // The fragment receives the activity's intent extras as its arguments.
                    fragment.setArguments(detailMainActivity.getIntent().getExtras());
                    FragmentManager fragmentManager = detailMainActivity.getSupportFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // Uses the same tag as the lookup above, so the next lookup for this address
                    // finds this fragment.
                    transaction.replace(R.id.melody_ui_fragment_container, fragment, "DetailMainFragment" + address);
                    transaction.commit();
                    LowStorageHelper lowStorageHelper = LowStorageHelper.INSTANCE;
                    String packageName = detailMainActivity.getPackageName();
                    // The low-storage check runs only for the two package names listed. Any other
                    // package logs and returns after the fragment swap.
                    if ("com.oplus.melody".equals(packageName) || "com.coloros.oppopods".equals(packageName)) {
                        // Until the privacy statement is accepted, storage isn't checked at all.
                        if (!MelodyPreferences.isPrivacyStatementAccepted()) {
                            Logger2.println(5, "LowStorageHelper", "checkAndShowLowStorageDialog, !isPrivacyStatementAccepted, return.");
                            return;
                        } else if (!LowStorageHelper.isLowStorage(detailMainActivity, false)) {
                            boolean isServiceReady = EarphoneRepository.getInstance().isServiceReady();
                            Logger2.debug("LowStorageHelper", "checkAndShowLowStorageDialog, storage not low return. isDBInitialized: " + isServiceReady);
                            if (!isServiceReady) {
                                AppTrackHelper.trackErrorMsg(4, "checkAndShowLowStorageDialog, storage not low, db uninitialized safelyExit.");
                                LowStorageHelper.safelyExit(detailMainActivity);
                                return;
                            }
                            return;
                        } else {
                            // The dialog lives in a static field. It is built once and shown again
                            // on later calls instead of being rebuilt.
                            if (LowStorageHelper.lowStorageDialog == null) {
                                boolean hasClearAction = false;
                                try {
                                    Intent intent = new Intent("oplus.intent.action.CLEAR_MAIN_ACTIVITY");
                                    intent.setPackage("com.coloros.phonemanager");
                                    intent.addFlags(268435456);
                                    // If nothing handles the first action, the intent switches to
                                    // a second action. hasClearAction is true when either one
                                    // resolves to an activity.
                                    if (intent.resolveActivity(detailMainActivity.getPackageManager()) == null) {
                                        intent.setAction("com.oppo.cleandroid.ui.ClearMainActivity");
                                    }
                                    hasClearAction = intent.resolveActivity(detailMainActivity.getPackageManager()) != null;
                                } catch (Exception e) {
                                    Logger2.println(6, "LowStorageHelper", "hasClearAction: ", e);
                                }
                                AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(detailMainActivity, R.style.COUIAlertDialog_BottomWarning);
                                alertDialogBuilder2.setTitle(R.string.melody_common_phone_storage_low_notice);
                                // Both the label and the listener's behaviour depend on
                                // hasClearAction.
                                alertDialogBuilder2.setPositiveButton(hasClearAction ? R.string.melody_common_phone_storage_low_to_clear : R.string.melody_common_i_known, new app.helper.DialogClickListener(hasClearAction, detailMainActivity));
                                alertDialogBuilder2.setNegativeButton(R.string.dialog_cancel, new DialogClickListener(detailMainActivity, 1));
                                app.helper.DialogDismissListener lowStorageDialogListener = new app.helper.DialogDismissListener(detailMainActivity, 0);
                                alertDialogBuilder2.setOnDismissListener(lowStorageDialogListener);
                                // setCancelable(false) stops the back key from closing the dialog.
                                alertDialogBuilder2.setCancelable(false);
                                LowStorageHelper.lowStorageDialog = alertDialogBuilder2.show();
                            } else {
                                LowStorageHelper.lowStorageDialog.show();
                            }
                            Dialog dialog = LowStorageHelper.lowStorageDialog;
                            if (dialog != null) {
                                // Both the new and the reshown dialog end with outside touches
                                // disabled.
                                dialog.setCanceledOnTouchOutside(false);
                                return;
                            }
                            return;
                        }
                    }
                    Logger2.debug("LowStorageHelper", "checkAndShowLowStorageDialog, !isMelodyApp and !isOpoPodsApp, return.");
                    return;
                }
                // Reached only when neither the tag lookup nor the fragment factory produced a
                // fragment.
                throw MelodyException.create("unable to create DetailMainFragment");

            case 8:
                FreeDialogPanelFragment brivoLioPanelFragment = (FreeDialogPanelFragment) this.target;
                Void result = (Void) first;
                Throwable recoveryError = (Throwable) second;
                // With no callback set and a bottom sheet parent, the sheet is dismissed whether
                // the command succeeded or failed.
                if (brivoLioPanelFragment.callback == null && (brivoLioPanelFragment.getParentFragment() instanceof com.garberex.appcompat.panel.COUIBottomSheetDialogFragment)) {
                    ((com.garberex.appcompat.panel.COUIBottomSheetDialogFragment) brivoLioPanelFragment.getParentFragment()).dismiss();
                }
                // On error the callback, if any, is told of the failure and the error is logged.
                // Success needs no further step.
                if (recoveryError != null) {
                    FreeDialogPanelFragment.Callback callback = brivoLioPanelFragment.callback;
                    if (callback != null) {
                        callback.onFailure();
                    }
                    Logger2.println(6, "FreeDialogPanelFragment", "set setRecoveryTimeCommand", recoveryError);
                    return;
                }
                return;
            default:
                // Only the error decides the page: a failure moves to page 3, and success moves to
                // page 1.
                GuideViewModel guideViewModel = (GuideViewModel) this.target;
                Throwable switchError = (Throwable) second;
                if (switchError != null) {
                    guideViewModel.setPageIndex(3);
                    return;
                } else {
                    guideViewModel.setPageIndex(1);
                    return;
                }
        }
    }
}
