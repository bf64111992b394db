/*
 * Subclass that reuses the hearing-status fields and parcel layout unchanged, giving the ear-scan
 * status its own type. Its toString prints this class name because the parent builds the name with
 * getClass().
 */
package com.oplus.melody.btsdk.protocol.commands.hearingenhance;

import android.os.Parcel;

/**
 * A status change of the ear scan (event 1048644); same fields as a hearing status.
 */
public class EarScanStatusInfo extends HearingStatusInfo {
    public EarScanStatusInfo(String address, int hearingType, int status) {
        super(address, hearingType, status);
    }

    protected EarScanStatusInfo(Parcel in) {
        super(in);
    }

    /**
     * Redeclared so that unparcelling yields an EarScanStatusInfo; without it, the lookup of
     * CREATOR would find the parent's and rebuild a HearingStatusInfo.
     */
    public static final Creator<EarScanStatusInfo> CREATOR = new Creator<EarScanStatusInfo>() {
        @Override
        public EarScanStatusInfo createFromParcel(Parcel in) {
            return new EarScanStatusInfo(in);
        }

        @Override
        public EarScanStatusInfo[] newArray(int size) {
            return new EarScanStatusInfo[size];
        }
    };
}
