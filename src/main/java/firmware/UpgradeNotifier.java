/*
 * Observes the upgrade-state LiveData of one device's FirmwareStatusHolder and turns each report
 * into an ongoing, non-clearable notification under a fixed id, so each update replaces the last.
 * attach finds the holder only when the FirmwareUpgradeManager singleton is a FirmwareRepository.
 * The holder field doubles as the attached flag, and reports arriving after detach are ignored.
 */
package firmware;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import app.livedata.LiveDataExtensionsKt;

import com.oplus.melody.btsdk.spp.common.parcel.UpgradeStateInfo;

import function.NoArgFunction;

import util.AppContext;
import util.Logger2;
import util.NotificationHelper;

/**
 * Shows the progress of a firmware upgrade the user started from the firmware page as an ongoing
 * notification; tapping it opens that page (activityClassName) for the device. The repository
 * attaches it to the device's FirmwareStatusHolder when the upgrade starts and detaches it (which
 * removes the notification) when another one replaces it or the upgrade ends.
 */
public final class UpgradeNotifier implements StatusNotifier {
    private static final String TAG = "UpgradeNotifier";
    /** 102 is the new-version notice; the progress notice replaces nothing else. */
    public static final int NOTIFICATION_ID = 103;
    private static final String CHANNEL = "headset_channel";

    public final String activityClassName;
    private FirmwareStatusHolder holder;
    /**
     * One observer instance is kept so that the removal in detach takes off exactly what attach
     * added.
     */
    private final Observer<UpgradeStateInfo> observer = this::onUpgradeState;

    public UpgradeNotifier(String activityClassName) {
        this.activityClassName = activityClassName;
    }

    @Override
    public void attach(String address) {
        FirmwareUpgradeManager manager = FirmwareUpgradeManager.getInstance();
        if (!(manager instanceof FirmwareRepository)) {
            Logger2.log(5, TAG, "attach: not in the upgrade process");
            return;
        }
        holder = ((FirmwareRepository) manager).getValueHolder(address);
        // Observation lasts until detach removes it.
        LiveDataExtensionsKt.observeForeverSafely(holder.upgradeStateData, observer);
    }

    @Override
    public void detach() {
        FirmwareStatusHolder current = holder;
        // The field is cleared before removal, so a report delivered during detach finds no holder
        // and posts nothing.
        holder = null;
        if (current != null) {
            LiveDataExtensionsKt.removeObserverSafely(current.upgradeStateData, observer);
        }
        // The notification is cancelled even when attach never found a holder.
        NotificationHelper.cancel(AppContext.context, NOTIFICATION_ID);
    }

    private void onUpgradeState(UpgradeStateInfo info) {
        Context context = AppContext.context;
        if (info == null || holder == null || !NotificationHelper.hasPermission(context, CHANNEL)) {
            return;
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent();
        // With no activity class name, the intent falls back to an implicit action scoped to this
        // package.
        if (!TextUtils.isEmpty(activityClassName)) {
            intent.setClassName(packageName, activityClassName);
        } else {
            intent.setAction(packageName + ".action.FIRMWARE_UPGRADE");
            intent.setPackage(packageName);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("device_mac_info", info.mAddress);
        // NOTIFICATION_ID doubles as the request code, and FLAG_UPDATE_CURRENT refreshes the
        // device-address extra of the existing PendingIntent on each report.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Clamped to 0..100: a reported 120 shows as 100%, and -5 shows as 0%.
        int percent = Math.max(0, Math.min(100, info.mUpgradePercent));
        NoArgFunction<CharSequence> summary = () -> percent + "%";
        NotificationHelper.notify(context, NOTIFICATION_ID, CHANNEL,
                context.getResources().getIdentifier("melody_ui_notification_icon", "drawable", packageName),
                new UpgradeTitleProvider(context), summary, pendingIntent,
                Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);
    }
}
