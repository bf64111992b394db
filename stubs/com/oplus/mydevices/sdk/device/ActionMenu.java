// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.device;

import java.util.ArrayList;
import java.util.List;

/** A card menu entry that opens a component of the app. */
public class ActionMenu {
    private String mDeviceId;
    private String mMenuActionType;
    private String mMenuIntentPackage;
    private String mMenuIntentClass;
    private String mMenuIntentAction;
    private int mMenuIntentHaveExtra;
    private String mAuthority;
    private List<IntentExtra> intentExtraList = new ArrayList<>();

    public String getMDeviceId() {
        return mDeviceId;
    }

    public void setMDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getMMenuActionType() {
        return mMenuActionType;
    }

    public void setMMenuActionType(String type) {
        this.mMenuActionType = type;
    }

    public String getMMenuIntentPackage() {
        return mMenuIntentPackage;
    }

    public void setMMenuIntentPackage(String intentPackage) {
        this.mMenuIntentPackage = intentPackage;
    }

    public String getMMenuIntentClass() {
        return mMenuIntentClass;
    }

    public void setMMenuIntentClass(String intentClass) {
        this.mMenuIntentClass = intentClass;
    }

    public String getMMenuIntentAction() {
        return mMenuIntentAction;
    }

    public void setMMenuIntentAction(String action) {
        this.mMenuIntentAction = action;
    }

    public int getMMenuIntentHaveExtra() {
        return mMenuIntentHaveExtra;
    }

    public void setMMenuIntentHaveExtra(int haveExtra) {
        this.mMenuIntentHaveExtra = haveExtra;
    }

    public String getMAuthority() {
        return mAuthority;
    }

    public void setMAuthority(String authority) {
        this.mAuthority = authority;
    }

    public List<IntentExtra> getIntentExtraList() {
        return intentExtraList;
    }

    public void setIntentExtraList(List<IntentExtra> list) {
        this.intentExtraList = list;
    }
}
