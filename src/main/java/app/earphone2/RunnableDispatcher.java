/*
 * Wraps short UI and device actions as Runnables, each carrying one target and one boolean, with
 * the action chosen by kind. Most cases hand the flag to a static setter for their target. Kind 1
 * sends host triangle occupancy and music activity for an address. The last case sets the audio
 * item to the opposite of the flag.
 */
package app.earphone2;

import android.media.AudioManager;
import android.os.Bundle;

import com.oplus.melody.btsdk.settinglib.RenmeZoDeviceManager;
import com.oplus.melody.ui.component.detail.autoswitchlink.AutoSwitchLinkItemUi;
import com.oplus.melody.ui.component.detail.collectlogs.CollectLogsItem;
import com.oplus.melody.ui.component.detail.longpower.LongPowerItem;
import com.oplus.melody.ui.component.detail.tonequality.HiQualityAudioItem;

import btsdk.util.BtsdkUtils;
import util.AppContext;
import android.content.Context;
import util.Logger2;

import java.util.Objects;

public final class RunnableDispatcher implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Passed on as is, except in kind 1 where it becomes 1 or 0, and in the last case where it is
     * inverted.
     */
    public final boolean flag;

    public RunnableDispatcher(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                RenmeZoDeviceManager.LeDevice.onLeOpenChanged((RenmeZoDeviceManager.LeDevice) this.target, this.flag);
                return;
            case 1:
                boolean isManual = this.flag;
                String address = (String) this.target;
                Bundle bundle = new Bundle();
                // The booleans are sent as ints, 1 for true and 0 for false.
                bundle.putInt("param_host_triangle_is_occupy_manual", isManual ? 1 : 0);
                // A null app context or a missing audio manager counts as music not active, so the
                // bundle still gets a 0.
                AudioManager audioManager = AppContext.context != null ? (AudioManager) AppContext.context.getSystemService(Context.AUDIO_SERVICE) : null;
                boolean isMusicActive = audioManager != null && audioManager.isMusicActive();
                bundle.putInt("param_host_triangle_is_music_active", isMusicActive ? 1 : 0);
                Logger2.debug("SyncExecutor", "syncHostIsOccupyManual isManual = " + isManual + ", isMusicActive = " + isMusicActive);
                BtsdkUtils.sendHostTriangleInfo(AppContext.context, address, bundle);
                return;
            case 2:
                AutoSwitchLinkItemUi.setCheckedState((AutoSwitchLinkItemUi) this.target, this.flag);
                return;
            case 3:
                CollectLogsItem.setCheckedState((CollectLogsItem) this.target, this.flag);
                return;
            case 4:
                LongPowerItem.setCheckedState((LongPowerItem) this.target, this.flag);
                return;
            default:
                HiQualityAudioItem hiQualityAudioItem = (HiQualityAudioItem) this.target;
                boolean previousChecked = this.flag;
                Objects.requireNonNull(hiQualityAudioItem);
                // The item is set to the opposite of the flag. For example, a flag of true leaves
                // it unchecked.
                hiQualityAudioItem.setChecked(!previousChecked);
                return;
        }
    }

    /**
     * Shortcut for the host triangle case (kind 1). The flag comes first, then the address.
     */
    public RunnableDispatcher(boolean flag, String target) {
        this.kind = 1;
        this.flag = flag;
        this.target = target;
    }
}
