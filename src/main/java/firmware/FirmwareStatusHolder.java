/*
 * Holds per-address firmware state: live data for upgrade progress and firmware info, an atomic
 * status, the upgrade type, at most one scheduled auto-upgrade task and at most one attached
 * notifier. Status changes go through a plain set or through compareAndSetStatus, which lets only
 * one caller move away from an expected value. Replacing the task or the notifier always releases
 * the previous one first.
 */
package firmware;

import com.oplus.melody.btsdk.spp.common.parcel.UpgradeStateInfo;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;

import app.livedata.MelodyThreads;
import livedata.EarphoneLiveData;
import logging.LogBuilder;
import app.ui.PreferenceUtils;
import util.Logger2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 这是一个固件持有类。
 */
public final class FirmwareStatusHolder {
    public final EarphoneLiveData<UpgradeStateInfo> upgradeStateData = new EarphoneLiveData<>();
    public final EarphoneLiveData<FirmwareDTO> firmwareData = new EarphoneLiveData<>();
    /**
     * Atomic so that compare-and-set works across threads; starts at 0.
     */
    public final AtomicInteger status = new AtomicInteger(0);
    public final String address;
    public int upgradeType;
    public Runnable autoUpgradeRunnable;
    public StatusNotifier notification;
    public boolean notificationEnabled;

    public FirmwareStatusHolder(String address) {
        this.address = address;
    }

    /**
     * Returns false and logs the current value when the status differs from expect. For example,
     * with status 2, compareAndSetStatus(1, 4) leaves 2 in place and returns false.
     */
    public boolean compareAndSetStatus(int expect, int update) {
        if (this.status.compareAndSet(expect, update)) {
            StringBuilder builder = new StringBuilder().append("setStatus ").append(update).append(" address=");
            Logger2.debug("FirmwareRepositoryValueHolder", builder.append(Logger2.maskAddress(this.address)).toString());
            return true;
        }
        StringBuilder builder = PreferenceUtils.buildStringBuilder("compareAndSetStatus failed ", update, ", expect old status ", expect, " but ").append(this.status).append(" address=");
        Logger2.log(5, "FirmwareRepositoryValueHolder", builder.append(Logger2.maskAddress(this.address)).toString());
        return false;
    }

    public int getStatus() {
        return this.status.get();
    }

    /**
     * The delay is in milliseconds. The old task is removed from the serial handler before the new
     * one is posted, so at most one is pending; passing null only cancels.
     */
    public void setAutoUpgradeRunnable(Runnable runnable, long delay) {
        StringBuilder builder = new StringBuilder().append("setAutoUpgradeRunnable delay ").append(delay).append(" address=");
        Logger2.debug("FirmwareRepositoryValueHolder", builder.append(Logger2.maskAddress(this.address)).toString());
        Runnable previous = this.autoUpgradeRunnable;
        if (previous != null) {
            MelodyThreads.getSerialHandler().removeCallbacks(previous);
        }
        this.autoUpgradeRunnable = runnable;
        if (runnable != null) {
            MelodyThreads.getSerialHandler().postDelayed(runnable, delay);
        }
    }

    /**
     * Detaches the old notifier before attaching the new one to this address; passing null only
     * detaches.
     */
    public void setNotification(StatusNotifier statusNotifier) {
        StringBuilder builder = LogBuilder.of("setNotification ");
        Logger2.debug("FirmwareRepositoryValueHolder", builder.append(Logger2.maskAddress(this.address)).toString());
        StatusNotifier previous = this.notification;
        if (previous != null) {
            previous.detach();
        }
        this.notification = statusNotifier;
        if (statusNotifier != null) {
            statusNotifier.attach(this.address);
        }
    }

    public void setStatus(int status) {
        StringBuilder builder = new StringBuilder().append("setStatus ").append(status).append(" address=");
        Logger2.debug("FirmwareRepositoryValueHolder", builder.append(Logger2.maskAddress(this.address)).toString());
        this.status.set(status);
    }

    public void setUpgradeType(int upgradeType) {
        StringBuilder builder = new StringBuilder().append("setUpgradeType ").append(upgradeType).append(" address=");
        Logger2.debug("FirmwareRepositoryValueHolder", builder.append(Logger2.maskAddress(this.address)).toString());
        this.upgradeType = upgradeType;
    }
}
