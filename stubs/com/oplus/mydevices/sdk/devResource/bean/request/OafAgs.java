// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.devResource.bean.request;

import java.util.List;

/** The body of a device-resource request. */
public class OafAgs {
    private final List<Aids> aids;
    private final Condition condition;
    private final int type;
    private final String token;
    private final int version;

    public OafAgs(List<Aids> aids, Condition condition, int type, String token, int version) {
        this.aids = aids;
        this.condition = condition;
        this.type = type;
        this.token = token;
        this.version = version;
    }

    public List<Aids> getAids() {
        return aids;
    }

    public Condition getCondition() {
        return condition;
    }

    public int getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    public int getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "OafAgs(aids=" + aids + ", type=" + type + ", version=" + version + ")";
    }
}
