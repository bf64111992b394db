// Stands in for the health app's RPC SDK message (com.heytap.health.rpc.RpcMsg), which no registry serves.
package com.heytap.health.rpc;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * One message between this app and the health app: service id, command id, whether it is a
 * request, message id, payload bytes (UTF-8 JSON text by convention) and optional extras.
 */
public class RpcMsg implements Parcelable {
    private final int sid;
    private final int cid;
    private final boolean request;
    private final int msgId;
    private final byte[] data;
    private final Bundle extras;

    public RpcMsg(int sid, int cid, boolean request, int msgId, byte[] data, Bundle extras) {
        this.sid = sid;
        this.cid = cid;
        this.request = request;
        this.msgId = msgId;
        this.data = data;
        this.extras = extras;
    }

    protected RpcMsg(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt() != 0, in.readInt(), in.createByteArray(),
                in.readBundle(RpcMsg.class.getClassLoader()));
    }

    public int getSid() {
        return sid;
    }

    public int getCid() {
        return cid;
    }

    public boolean isRequest() {
        return request;
    }

    public int getMsgId() {
        return msgId;
    }

    public byte[] getData() {
        return data;
    }

    public Bundle getExtras() {
        return extras;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sid);
        dest.writeInt(cid);
        dest.writeInt(request ? 1 : 0);
        dest.writeInt(msgId);
        dest.writeByteArray(data);
        dest.writeBundle(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "RpcMsg{sid=" + sid + ", cid=" + cid + ", request=" + request + ", msgId=" + msgId
                + ", dataLength=" + (data == null ? -1 : data.length) + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RpcMsg)) {
            return false;
        }
        RpcMsg other = (RpcMsg) o;
        return sid == other.sid && cid == other.cid && request == other.request && msgId == other.msgId
                && Arrays.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        return ((sid * 31 + cid) * 31 + msgId) * 31 + Arrays.hashCode(data);
    }

    public static final Creator<RpcMsg> CREATOR = new Creator<RpcMsg>() {
        @Override
        public RpcMsg createFromParcel(Parcel in) {
            return new RpcMsg(in);
        }

        @Override
        public RpcMsg[] newArray(int size) {
            return new RpcMsg[size];
        }
    };
}
