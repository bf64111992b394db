package com.oplus.melody.btsdk.protocol.commands.multiconnect;

import java.io.Serializable;
import java.util.List;

/** The multi-connection list the earphone with this address reported. */
public class MultiConnectInformations implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String mAddress;
    private final List<MultiConnectInformationElement> mObveToInformationList;

    public MultiConnectInformations(String address, List<MultiConnectInformationElement> list) {
        this.mAddress = address;
        this.mObveToInformationList = list;
    }

    public String getAddress() {
        return mAddress;
    }

    public List<MultiConnectInformationElement> getObveToInformationList() {
        return mObveToInformationList;
    }

    @Override
    public String toString() {
        return "MultiConnectInformations{list=" + mObveToInformationList + '}';
    }
}
