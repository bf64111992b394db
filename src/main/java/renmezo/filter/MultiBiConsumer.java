/*
 * Runs one of several callbacks on the pair passed to accept, chosen by mode and using the two
 * objects captured at construction. Modes 0, 4, 5 and the default branch take a result and its
 * Throwable: reporting whether a filter can be disabled, loading and fading in a resource
 * animation, delivering a zen-mode resource config to a live activity, and positioning a video
 * animation. Modes 1 to 3 work on earphone repository data: matching an address, remapping
 * connection states, and rebuilding the ear status from device info before notifying listeners.
 */
package renmezo.filter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.oplus.melody.btsdk.protocol.commands.StatusInfo;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.bluetooth.BluetoothReceiveDTO;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.EarphoneStatus;
import com.oplus.melody.model.repository.zenmode.ZenZipConfigDO;
import com.oplus.melody.model.zipdata.MelodyResourceDO;
import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.regex.Pattern;

import diagnosis.BeanCopier;
import btsdk.util.BtsdkUtils;
import app.model.card.StateImageRes;
import app.listener.ZaldaRioFragment;
import app.listener.ViewAnimHelper;
import util.Logger2;
import app.zen.scene.ZenModeBaseActivity;

/** Shared BiConsumer for several callbacks; {@code mode} selects which one runs. */
public final class MultiBiConsumer implements BiConsumer {

    /**
     * Picks the branch in accept: 0 to 5 each have a case, and any other value runs the video
     * animation branch; the two-argument constructor fixes it at 1.
     */
    public final int mode;

    /**
     * Captured object whose type depends on mode: the address in modes 0 and 1, the repository in
     * 2 and 3, and the fragment, activity or video view in 4, 5 and the default branch.
     */
    public final Object first;

    /**
     * Second captured object, cast per mode to a result callback, repository, state mapping,
     * received DTO, resource, intent or image state.
     */
    public final Object second;

    /**
     * Nothing ties mode to the types of first and second; a mismatch shows up as a
     * ClassCastException when accept casts them.
     */
    public MultiBiConsumer(Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    /** A connection state mapped through mapping (indexed by state); a state outside it is kept. */
    private static int mapConnectionState(int state, int[] mapping) {
        // With mapping {0, 2, 1}, state 1 becomes 2, while state 5 or -1 comes back unchanged; a
        // null mapping keeps every state.
        return mapping != null && state >= 0 && state < mapping.length ? mapping[state] : state;
    }

    @Override // java.util.function.BiConsumer
    public final void accept(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                String address = (String) this.first;
                RenmeZoFilterHelper.ResultCallback resultCallback = (RenmeZoFilterHelper.ResultCallback) this.second;
                // canDisable is handed to the callback as is, even when error is non-null; the
                // error only reaches the log.
                Boolean canDisable = (Boolean) obj;
                Throwable error = (Throwable) obj2;
                Logger2.logThrowable("m_bt_le.RenmeZoFilterFunHelper", "canDisabled.whenComplete, address: " + address + ", canDisable: " + canDisable, error);
                if (resultCallback != null) {
                    resultCallback.onResult(canDisable);
                    return;
                }
                return;
            case 1:
                EarphoneRepositoryServerImpl earphoneRepositoryServerImpl = (EarphoneRepositoryServerImpl) this.second;
                String targetAddress = (String) this.first;
                String candidate = (String) obj;
                AtomicBoolean holder = (AtomicBoolean) obj2;
                Objects.requireNonNull(earphoneRepositoryServerImpl);
                // A null holder ends the check without setting anything.
                if (holder == null) {
                    return;
                }
                // An empty target matches any known address
                if (!TextUtils.equals(candidate, targetAddress) && (!TextUtils.isEmpty(targetAddress) || !earphoneRepositoryServerImpl.earphoneStatusMap.containsKey(candidate))) {
                    return;
                }
                // Reached when candidate equals target, or when target is null or empty and
                // candidate is a key of earphoneStatusMap; an unknown candidate with an empty
                // target leaves the flag unchanged.
                holder.set(true);
                return;
            case 2:
                EarphoneRepositoryServerImpl earphoneRepositoryServerImpl2 = (EarphoneRepositoryServerImpl) this.first;
                int[] stateMapping = (int[]) this.second;
                int[] receivedStates = (int[]) obj;
                EarphoneStatus earphoneStatus = (EarphoneStatus) obj2;
                Objects.requireNonNull(earphoneRepositoryServerImpl2);
                // Each of the four states is remapped separately through the same table and
                // written back into the passed status.
                earphoneStatus.setAclConnectionState(mapConnectionState(earphoneStatus.getAclConnectionState(), stateMapping));
                earphoneStatus.setHeadsetConnectionState(mapConnectionState(earphoneStatus.getHeadsetConnectionState(), stateMapping));
                earphoneStatus.setA2dpConnectionState(mapConnectionState(earphoneStatus.getA2dpConnectionState(), stateMapping));
                earphoneStatus.setConnectionState(mapConnectionState(earphoneStatus.getConnectionState(), stateMapping));
                return;
            case 3:
                EarphoneRepositoryServerImpl earphoneRepositoryServerImpl3 = (EarphoneRepositoryServerImpl) this.first;
                BluetoothReceiveDTO bluetoothReceiveDTO = (BluetoothReceiveDTO) this.second;
                DeviceInfo deviceInfo = (DeviceInfo) obj;
                EarphoneStatus earphoneStatus2 = (EarphoneStatus) obj2;
                Objects.requireNonNull(earphoneRepositoryServerImpl3);
                // nullToEmptyList lets a missing status list simply skip the loop below.
                List<StatusInfo> nullToEmptyList = BtsdkUtils.nullToEmptyList(deviceInfo.getStatusInfo());
                EarStatusDTO earStatusDTO;
                EarphoneStatus earphoneStatus3 = earphoneRepositoryServerImpl3.earphoneStatusMap.get(deviceInfo.getDeviceAddress());
                // The base ear status comes from the map entry stored for this address when it has
                // one, otherwise from the passed status; the loop then overwrites only the sides
                // the device reported.
                if (earphoneStatus3 != null && earphoneStatus3.getEarStatus() != null) {
                    earStatusDTO = BeanCopier.copyOf(earphoneStatus3.getEarStatus(), EarStatusDTO.class);
                } else {
                    earStatusDTO = BeanCopier.copyOf(earphoneStatus2.getEarStatus(), EarStatusDTO.class);
                }
                // Device type 1 is the left ear, 2 the right ear, 3 the box
                for (StatusInfo statusInfo : nullToEmptyList) {
                    int deviceType = statusInfo.getDeviceType();
                    if (deviceType != 1) {
                        if (deviceType != 2) {
                            if (deviceType == 3) {
                                Pattern pattern2 = EarCapabilityUtils.PATTERN;
                                // Box status becomes 4 when the cover is not closed and 0 when it
                                // is closed; a later info of the same type overwrites an earlier
                                // one.
                                earStatusDTO.setBoxStatus(!statusInfo.isBoxCoverClosed() ? 4 : 0);
                            }
                        } else {
                            earStatusDTO.setRightStatus(EarCapabilityUtils.toEarStatus(statusInfo));
                        }
                    } else {
                        earStatusDTO.setLeftStatus(EarCapabilityUtils.toEarStatus(statusInfo));
                    }
                }
                if (Logger2.debugEnabled) {
                    Logger2.debug("EarphoneRepository", "refreshEarStatus eventId: 0x" + Integer.toHexString(bluetoothReceiveDTO.getEventId()) + ", earStatus: " + earStatusDTO + ", mac: " + Logger2.mask(deviceInfo.getDeviceAddress()));
                }
                // The result goes onto the passed status, not onto the map entry it may have been
                // built from.
                earphoneStatus2.setEarStatus(earStatusDTO);
                // Only devices already in deviceInfoCache are refreshed; the notify runs either
                // way.
                if (earphoneRepositoryServerImpl3.deviceInfoCache.containsKey(deviceInfo.getDeviceAddress())) {
                    earphoneRepositoryServerImpl3.cacheDeviceInfo(deviceInfo);
                }
                earphoneRepositoryServerImpl3.notifyEarphoneChanged(deviceInfo.getDeviceAddress());
                return;
            case 4:
                ZaldaRioFragment zaldaRioFragment = (ZaldaRioFragment) this.first;
                MelodyResourceDO melodyResourceDO = (MelodyResourceDO) this.second;
                Integer loadResult = (Integer) obj;
                Throwable loadError = (Throwable) obj2;
                // Loads the resource into the fragment's right Lottie view from the resource
                // manager's root path, then fades the view in with a duration argument of 300.
                zaldaRioFragment.rightLottieView.loadResource(melodyResourceDO, zaldaRioFragment.resourceManager.getRootPath(), zaldaRioFragment.getView());
                ViewAnimHelper.fadeIn(300, zaldaRioFragment.rightLottieView);
                return;
            case 5:
                ZenModeBaseActivity baseZenActivity = (ZenModeBaseActivity) this.first;
                Intent intent = (Intent) this.second;
                ZenZipConfigDO zenZipConfigDO = (ZenZipConfigDO) obj;
                Throwable configError = (Throwable) obj2;
                Objects.requireNonNull(baseZenActivity);
                // Walk the context chain to find the hosting activity
                Context context = baseZenActivity;
                Activity activity;
                while (true) {
                    activity = null;
                    if (!(context instanceof ContextWrapper)) {
                        break;
                    }
                    // A ContextWrapper that is not an Activity is unwrapped to its base context; a
                    // context that is not a wrapper ends the walk with no activity.
                    if (!Activity.class.isInstance(context)) {
                        context = ((ContextWrapper) context).getBaseContext();
                        continue;
                    }
                    if (context instanceof Activity) {
                        activity = (Activity) context;
                    }
                    break;
                }
                // When no activity is found, or it is finishing or destroyed, the result is
                // dropped and no view state is set.
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    // A loaded config sets view state 1 and passes the intent's extras, with the
                    // config under resZipConfig, to onResourceLoaded; a null config sets view
                    // state 3.
                    if (zenZipConfigDO != null) {
                        baseZenActivity.setViewState(1);
                        Bundle extras = intent.getExtras();
                        extras.putParcelable("resZipConfig", zenZipConfigDO);
                        baseZenActivity.onResourceLoaded(extras);
                        return;
                    }
                    baseZenActivity.setViewState(3);
                    return;
                }
                return;
            default:
                MelodyVideoAnimationView melodyVideoAnimationView = (MelodyVideoAnimationView) this.first;
                StateImageRes connectedState = (StateImageRes) this.second;
                Uri uri = (Uri) obj;
                Throwable videoError = (Throwable) obj2;
                // Any error hides the view (GONE) and skips playback.
                if (videoError != null) {
                    melodyVideoAnimationView.setVisibility(8);
                    return;
                }
                int currentPosition = melodyVideoAnimationView.getCurrentPosition();
                Integer continueTime = connectedState.getContinueTime();
                Integer startTime = connectedState.getStartTime();
                // continueTime is kept only when startTime is null or continueTime is below
                // startTime; e.g. continue 500 with start 200 becomes 200, continue 100 with start
                // 200 stays 100, and a null continue takes startTime.
                if (continueTime == null || (startTime != null && continueTime.intValue() >= startTime.intValue())) {
                    continueTime = startTime;
                }
                Integer endTime = connectedState.getEndTime();
                Integer loopTime = connectedState.getLoopTime();
                // Without a usable continue-to-end window, a set endTime seeks there and pauses;
                // otherwise a loopTime loops from that point; otherwise the video plays once from
                // continueTime, or from 0 when that is null.
                if (continueTime == null || endTime == null || continueTime.intValue() >= endTime.intValue()) {
                    if (endTime != null) {
                        melodyVideoAnimationView.setLooping(false);
                        melodyVideoAnimationView.seekToPosition(endTime);
                        melodyVideoAnimationView.pausePlayback();
                        return;
                    } else if (loopTime != null) {
                        melodyVideoAnimationView.setLooping(true);
                        melodyVideoAnimationView.seekToPosition(loopTime);
                        melodyVideoAnimationView.startPlayback();
                        return;
                    } else {
                        melodyVideoAnimationView.setLooping(false);
                        melodyVideoAnimationView.seekToPosition(continueTime != null ? continueTime.intValue() : 0);
                        melodyVideoAnimationView.startPlayback();
                        return;
                    }
                }
                // Inside a valid window, e.g. continue 100 and end 900: position 50 seeks to 100,
                // position 950 seeks to loopTime (say 300) or back to 100, and positions in
                // between play on; looping stays off even after seeking to loopTime.
                melodyVideoAnimationView.setLooping(false);
                if (currentPosition < continueTime.intValue()) {
                    melodyVideoAnimationView.seekToPosition(continueTime);
                } else if (currentPosition >= endTime.intValue()) {
                    if (loopTime != null) {
                        melodyVideoAnimationView.seekToPosition(loopTime);
                    } else {
                        melodyVideoAnimationView.seekToPosition(continueTime);
                    }
                }
                melodyVideoAnimationView.startPlayback();
                return;
        }
    }

    /**
     * Mode 1 constructor for the address match: the repository goes into second and the address
     * into first, the order accept reads them in.
     */
    public MultiBiConsumer(EarphoneRepositoryServerImpl second, String first) {
        this.mode = 1;
        this.second = second;
        this.first = first;
    }
}
