/*
 * Plain holder that copies the four fields of an SDK UpgradeStateInfo, so the UI keeps its own
 * snapshot. The no-arg constructor leaves the address null and all numbers at 0.
 */
package firmware;

import com.oplus.melody.btsdk.spp.common.parcel.UpgradeStateInfo;

/**
 * Upgrade state of one earphone as the app shows it (FirmwareUpgradeManager.queryUpgradeInfo):
 * the address, the SDK upgrade state (1048584 = upgrade finished), its progress and, once
 * finished, the finish status (0 = success, else the error code).
 */
public final class FirmwareStatus {
    private String mAddress;
    private int mUpgradeState;
    private int mUpgradePercent;
    private int mUpgradeFinishStatus;

    public FirmwareStatus() {
    }

    public FirmwareStatus(UpgradeStateInfo info) {
        this.mAddress = info.mAddress;
        this.mUpgradeState = info.mUpgradeState;
        this.mUpgradePercent = info.mUpgradePercent;
        this.mUpgradeFinishStatus = info.mUpgradeFinishStatus;
    }

    /** The status of an SDK upgrade report; null stays null (no report yet). */
    public static FirmwareStatus of(UpgradeStateInfo info) {
        // Callers must treat null as "no upgrade reported yet"; it is never mapped to an empty
        // status.
        return info == null ? null : new FirmwareStatus(info);
    }

    public String getMAddress() {
        return this.mAddress;
    }

    public int getMUpgradeState() {
        return this.mUpgradeState;
    }

    public int getMUpgradePercent() {
        return this.mUpgradePercent;
    }

    public int getMUpgradeFinishStatus() {
        return this.mUpgradeFinishStatus;
    }

    @Override
    public String toString() {
        // The address is left out of the log text; only state, percent and finish status are
        // printed.
        return "FirmwareStatus{state=" + this.mUpgradeState + ", percent=" + this.mUpgradePercent
                + ", finish=" + this.mUpgradeFinishStatus + "}";
    }
}
