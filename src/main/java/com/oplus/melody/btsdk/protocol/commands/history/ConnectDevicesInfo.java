/*
 * Mutable container pairing an earphone address with the list of hosts it reported. Callers set
 * the address and list after construction, and the list is never null.
 */
package com.oplus.melody.btsdk.protocol.commands.history;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The devices an earphone has been connected to, as it reported them (event -14). */
public class ConnectDevicesInfo implements Serializable {
    private String mAddress;
    private List<ConnectDevice> mList = new ArrayList<>();

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String address) {
        this.mAddress = address;
    }

    public List<ConnectDevice> getList() {
        return mList;
    }

    public void setList(List<ConnectDevice> list) {
        // Replacing null with an empty list keeps getList and the size call in toString free of a
        // null check.
        this.mList = list == null ? new ArrayList<>() : list;
    }

    @Override
    public String toString() {
        return "ConnectDevicesInfo{count=" + mList.size() + "}";
    }
}
