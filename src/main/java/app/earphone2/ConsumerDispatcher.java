/*
 * Bundles several unrelated single-argument callbacks into one Consumer, with the branch chosen by
 * the kind number fixed at construction. Each case casts target and extra to the objects it
 * captured, and casts the accepted value to the result it expects. The branches filter LE devices
 * by sub-address, start a firmware upgrade from a file, post or cancel an upgrade notification,
 * and sync auto switch link state to connected headsets. Others react to codec and voice command
 * results, fill the zen scene list, and show the hearing enhancement screen. A captured object of
 * the wrong class makes the cast in its case throw ClassCastException when accept runs.
 */
package app.earphone2;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.coloros.oppopods.R;
import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.settinglib.RenmeZoDeviceManager;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.ConversionFunction;
import app.helper.DeviceVersionUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;
import com.oplus.melody.ui.component.hearingenhance.HearingEnhancementActivity;
import com.oplus.mydevices.sdk.device.DeviceInfo;

import firmware.FirmwareRepository;
import firmware.NewVersionMessageProvider;
import firmware.UpgradeTitleProvider;
import sync.triangle.RelatedDeviceUtils;
import sync.triangle.SyncExecutor;
import app.codec.CodecStatus;
import app.codec.HighAudioDetailFragment;
import app.settings.VoiceAssistFragment;
import app.zen.scene.ZenModeSceneFragmentV2;
import app.dispatch2.DispatchTask;
import app.track.HiresCodecEvent;
import app.tracking.TrackUtils;
import app.event.TrackEvent;
import scene.SceneInfo;
import animation.MaskTransformation;
import util.AppContext;
import util.Logger2;
import util.NotificationHelper;
import btsdk.util.BtsdkUtils;
import app.util.ByteArrays;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ForkJoinPool;
import java.util.function.Consumer;

public final class ConsumerDispatcher implements Consumer {
    /**
     * Selects the branch in accept: 0 to 6 each have their own case, and any other value runs the
     * hearing enhancement branch.
     */
    public final int kind;
    /**
     * First captured object; its class depends on kind, for example the sub-address string for
     * kind 0 or the fragment for kinds 4 to 6.
     */
    public final Object target;
    /**
     * Second captured object, cast per kind, such as the output list for kind 0 or the firmware
     * repository for kind 1.
     */
    public final Object extra;

    /**
     * The caller must pair kind with a target and extra of the classes that case casts to.
     */
    public ConsumerDispatcher(Object target, Object extra, int kind) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void accept(Object value) {
        switch(this.kind) {

            // Adds each non-null device whose sub-address equals target to the list in extra.
            // TextUtils.equals treats two nulls as equal, so a null target also collects devices
            // that have a null sub-address.
            case 0:
                String subAddress = (String) this.target;
                List devices = (List) this.extra;
                RenmeZoDeviceManager.LeDevice leDevice = (RenmeZoDeviceManager.LeDevice) value;
                if (leDevice != null && TextUtils.equals(leDevice.getSubAddress(), subAddress)) {
                    devices.add(leDevice);
                    return;
                }
                return;
            case 1:
                FirmwareRepository firmwareRepository = (FirmwareRepository) this.extra;
                String firmwareAddress = (String) this.target;
                File file = (File) value;
                // The progress is read before the holder is touched, so the decision below uses
                // the status as it stood when the file arrived.
                int upgradeStatus = firmwareRepository.getUpgradeProgress(firmwareAddress);
                ConversionFunction statusFactory = ConversionFunction.HOLDER_FACTORY;
                // computeIfAbsent creates the holder with HOLDER_FACTORY on first access, so
                // reading upgradeType never meets a missing entry for the address.
                int upgradeType = firmwareRepository.mFirmwareStatusHolders.computeIfAbsent(firmwareAddress, statusFactory).upgradeType;
                Logger2.debug("FirmwareRepository", "startForegroundUpgrade upgradeStatus=" + upgradeStatus + " upgradeType=" + upgradeType + " address=" + Logger2.maskAddress(firmwareAddress));
                // Status 2 with type 0 returns at once. Status 2 with any other type sends service
                // intent 4106 asking for type 0 for this address. Any other status sends the
                // upgrade command with the file path and then sets the status to 2.
                if (upgradeStatus == 2) {
                    if (upgradeType == 0) {
                        return;
                    }
                    Context context = AppContext.context;
                    Intent newServiceIntent = BtsdkUtils.newServiceIntent(context, 4106);
                    newServiceIntent.putExtra("param_upgrade_type", 0);
                    newServiceIntent.putExtra("param_address", firmwareAddress);
                    BtsdkUtils.sendServiceIntent(context, newServiceIntent);
                } else {
                    // The file is read only in this branch, so a null file goes unnoticed while
                    // the status is 2 but throws here otherwise.
                    BtsdkUtils.sendUpgradeCommand(AppContext.context, 0, 1, firmwareAddress, file.getAbsolutePath());
                    firmwareRepository.mFirmwareStatusHolders.computeIfAbsent(firmwareAddress, statusFactory).setStatus(2);
                }
                // Both branches that don't return end here, leaving the type at 0. A second call
                // while the status is still 2 then takes the early return above.
                firmwareRepository.mFirmwareStatusHolders.computeIfAbsent(firmwareAddress, statusFactory).setUpgradeType(0);
                return;
            case 2:
                EarphoneDTO earphoneDTO = (EarphoneDTO) this.target;
                Context notifyContext = (Context) this.extra;
                FirmwareDTO firmwareDTO = (FirmwareDTO) value;
                String softwareVersion = firmwareDTO.getSoftwareVersion();
                // Picks the newest version the earphone reports as running, from its version list,
                // to compare with the offered firmware.
                String localVersion = DeviceVersionUtils.getLatestRunningVersion(earphoneDTO.getDeviceVersionList());
                // Only a strictly greater offered version posts notification 102. An equal or
                // lower one cancels the same id, so a notification left from an earlier check
                // disappears once the earphone has caught up.
                if (ByteArrays.compareVersions(softwareVersion, localVersion) > 0) {
                    String packageName = notifyContext.getPackageName();
                    // The action name is built from this app's package name, and setPackage keeps
                    // the intent inside that package.
                    Intent intent = new Intent(packageName + ".action.FIRMWARE_UPGRADE");
                    intent.setFlags(268468224);
                    intent.setPackage(packageName);
                    intent.putExtra("device_mac_info", earphoneDTO.getMacAddress());
                    intent.putExtra("product_id", earphoneDTO.getProductId());
                    intent.putExtra("device_name", earphoneDTO.getName());
                    intent.putExtra("product_color", String.valueOf(earphoneDTO.getColorId()));
                    // Stored as the string "true", not as a boolean extra, so the receiving screen
                    // must read it with getStringExtra.
                    intent.putExtra("auto_firmware_update", Boolean.toString(true));
                    PendingIntent activity = PendingIntent.getActivity(notifyContext, 0, intent, 201326592);
                    // The icon is looked up by resource name at runtime. The title and message
                    // providers receive the context, and the message provider also receives the
                    // new version and earphone.
                    NotificationHelper.INSTANCE.notify(notifyContext, 102, "headset_channel", notifyContext.getResources().getIdentifier("melody_ui_notification_icon", "drawable", packageName), new UpgradeTitleProvider(notifyContext), new NewVersionMessageProvider(notifyContext, softwareVersion, earphoneDTO), activity);
                    return;
                }
                // Uses the same id 102 as the notify call above, so it removes that notification.
                NotificationHelper.INSTANCE.cancel(notifyContext, 102);
                return;

            case 3:
                SyncExecutor syncExecutor = (SyncExecutor) this.target;
                DeviceInfo deviceInfo = (DeviceInfo) this.extra;
                List headsets = (List) value;
                Objects.requireNonNull(syncExecutor);
                // The whole sync is skipped when the host info is missing or the headset list is
                // null or empty; the log records which of the two inputs was null.
                if (deviceInfo == null || headsets == null || headsets.size() == 0) {
                    Logger2.debug("SyncExecutor", "syncHostIsAutoSwitchLinkOpened multi hostDeviceInfo is null:" + (deviceInfo == null) + " headsets is null:" + (headsets == null) + " return");
                    return;
                }
                Iterator it = headsets.iterator();
                // Each non-empty address is checked in turn. A headset with no info, a connect
                // state other than 2, or no auto switch link support is logged and skipped, and
                // the loop goes on with the rest.
                while (it.hasNext()) {
                    String headsetAddress = (String) it.next();
                    if (!TextUtils.isEmpty(headsetAddress)) {
                        com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo headsetInfo = DeviceInfoManager.getInstance().getDeviceInfo(headsetAddress);
                        if (headsetInfo == null) {
                            Logger2.debug("SyncExecutor", "syncHostIsAutoSwitchLinkOpened deviceInfo is null!, adr = " + Logger2.maskAddress(headsetAddress));
                        } else if (headsetInfo.getDeviceConnectState() != 2) {
                            Logger2.debug("SyncExecutor", "syncHostIsAutoSwitchLinkOpened deviceInfo not connected!, adr = " + Logger2.maskAddress(headsetAddress));
                        } else if (RelatedDeviceUtils.supportsAutoSwitchLink(headsetInfo)) {
                            boolean isAutoSwitchLinkOpened = RelatedDeviceUtils.isAutoSwitchLinkOpened(headsetInfo);
                            Logger2.debug("SyncExecutor", "syncHostIsAutoSwitchLinkOpened isOpened:" + isAutoSwitchLinkOpened + ", address:" + Logger2.maskAddress(headsetAddress));
                            // Only connected headsets that support the feature reach here, and
                            // each pushes its own current switch state for its address.
                            syncExecutor.syncHostAutoSwitchLinkOpened(headsetAddress, isAutoSwitchLinkOpened);
                        } else {
                            Logger2.debug("SyncExecutor", "syncHostIsAutoSwitchLinkOpened supportAutoSwitchLink is false!, adr = " + Logger2.maskAddress(headsetAddress));
                        }
                    }
                }
                return;
            case 4:
                HighAudioDetailFragment highAudioDetailFragment = (HighAudioDetailFragment) this.target;
                CodecStatus codecStatus = (CodecStatus) this.extra;
                SetCommandDTO setCommandDTO = (SetCommandDTO) value;
                Objects.requireNonNull(highAudioDetailFragment);
                // Status 0 counts as success. Any other status only logs the code and returns,
                // with no apply call and no tracking.
                if (setCommandDTO.getSetCommandStatus() == 0) {
                    Logger2.info("HighAudioDetailFragment", "set codec type succeed ");
                    highAudioDetailFragment.viewModel.onApplied();
                    String productId = highAudioDetailFragment.productId;
                    String macAddress = highAudioDetailFragment.macAddress;
                    int codec = codecStatus.codec;
                    // Starts as 1 when hi-res is open, then is forced to 0 below for other codecs.
                    // For example, codec 5 with hi-res open is tracked as 0.
                    int enabled = codecStatus.hiResOpened ? 1 : 0;
                    // Only codecs 3 and 8 report their enabled state
                    if (codec != 3 && codec != 8) {
                        enabled = 0;
                    }
                    // Tracking needs a non-empty product id and an address that TrackUtils accepts
                    // for that product. Otherwise only a warning naming the product id is logged.
                    if (!TextUtils.isEmpty(productId) && TrackUtils.isValidEarphoneAddress(productId, macAddress)) {
                        HiresCodecEvent hiresCodecEvent = new HiresCodecEvent(enabled, codec, productId, macAddress);
                        TrackEvent trackEvent = new TrackEvent("melody_high_audio", "10610001", null, 4);
                        // The tracking task runs on the common ForkJoinPool, so this callback
                        // doesn't wait for it.
                        ForkJoinPool.commonPool().execute(new DispatchTask(hiresCodecEvent, trackEvent, 25));
                        return;
                    }
                    Logger2.println(5, "AppTrackHelper", "trackHighAudio, someone is null, earbudsId: " + productId);
                    return;
                }
                Logger2.info("HighAudioDetailFragment", "set codec type failed " + setCommandDTO.getSetCommandStatus());
                return;
            case 5:
                VoiceAssistFragment voiceAssistFragment = (VoiceAssistFragment) this.target;
                Boolean checked = (Boolean) this.extra;
                SetCommandDTO voiceResult = (SetCommandDTO) value;
                Objects.requireNonNull(voiceAssistFragment);
                // A result of 0 leaves the switch as the user set it.
                if (voiceResult.getSetCommandStatus() == 0) {
                    Logger2.info("VoiceAssistFragment", "set voice order succeed ");
                    return;
                }
                // On failure the switch goes back to the opposite of the requested value in extra.
                // For example, a failed request to turn it on leaves it off.
                voiceAssistFragment.voiceCommandPref.setChecked(!checked.booleanValue());
                Logger2.info("VoiceAssistFragment", "set voice order failed ");
                return;
            case 6:
                ZenModeSceneFragmentV2 zenModeSceneFragmentV2 = (ZenModeSceneFragmentV2) this.target;
                View view = (View) this.extra;
                List scenes = (List) value;
                Objects.requireNonNull(zenModeSceneFragmentV2);
                // A null or empty list leaves both the adapter and the background image as they
                // were.
                if (!BtsdkUtils.isEmptyOrNull(scenes)) {
                    ZenModeSceneFragmentV2.SceneAdapter sceneAdapter = zenModeSceneFragmentV2.sceneAdapter;
                    Objects.requireNonNull(sceneAdapter);
                    sceneAdapter.scenes = BtsdkUtils.copyList(scenes);
                    // updateData is called after the new scenes are assigned, so the adapter
                    // refreshes from the new list.
                    zenModeSceneFragmentV2.sceneAdapter.updateData();
                    // The first scene's image is center-cropped and then masked with the frame
                    // drawable. The guard above makes get(0) valid here.
                    com.bumptech.glide.RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(zenModeSceneFragmentV2).load(((SceneInfo) scenes.get(0)).getImgUrl()).apply(new com.bumptech.glide.request.RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new MaskTransformation(R.drawable.melody_ui_ic_zen_mode_frame_mask_v2)));
                    com.bumptech.glide.TransitionOptions transitionOptions = new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions();
                    // A 150 ms cross-fade is applied to the change into the background image view
                    // found inside the view captured in extra.
                    transitionOptions.transition(new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder(150).build());
                    request.transition(transitionOptions).into((ImageView) view.findViewById(R.id.zen_mode_scene_image_background));
                    return;
                }
                return;
            default:
                // Any kind other than 0 to 6 runs this branch.
                HearingEnhancementActivity hearingEnhancementActivity = (HearingEnhancementActivity) this.target;
                Bundle bundle = (Bundle) this.extra;
                HearingEnhancementEntity hearingEnhancementEntity = (HearingEnhancementEntity) value;
                Objects.requireNonNull(hearingEnhancementActivity);
                // A null entity is only logged as a warning. The content is shown with the
                // captured bundle in both cases.
                if (hearingEnhancementEntity != null) {
                    Logger2.verbose("HearingEnhancementActivity", "getUsageEnhanceEntityFuture, addr: " + hearingEnhancementEntity.getAddress() + ", name: " + hearingEnhancementEntity.getName() + ", index: " + hearingEnhancementEntity.getLocalIndex(), null);
                } else {
                    Logger2.println(5, "HearingEnhancementActivity", "getUsageEnhanceEntityFuture entity is null");
                }
                hearingEnhancementActivity.showContent(bundle);
                return;
        }
    }

    /**
     * Shortcut for the firmware upgrade case (kind 1). Note that the repository comes first and
     * the address second.
     */
    public ConsumerDispatcher(FirmwareRepository extra, String target) {
        this.kind = 1;
        this.extra = extra;
        this.target = target;
    }
}
