/*
 * Runnable whose job is picked by kind. Kind 0 sends a prepared reply Message through the
 * request's replyTo Messenger and logs the elapsed time. Any other kind looks up an earphone by
 * address and queues an earbuds-connect tracking event. The untyped first and second fields are
 * cast according to kind.
 */
package app.livedata;

import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepositoryServerImpl;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;

import java.util.concurrent.ForkJoinPool;

import app.dispatch2.DispatchTask;
import app.track.BatteryConnectEvent;
import app.util.BitUtils;
import app.event.TrackEvent;
import app.tracking.TrackUtils;
import util.Logger2;

public final class ServerTask implements Runnable{
    public final int kind;
    /**
     * For kind 0 this and second are Messages, the request and the reply. Otherwise this is an
     * EarphoneRepositoryServerImpl and second a DeviceInfo, and any other pairing fails with
     * ClassCastException in run.
     */
    public final Object first;
    public final Object second;
    public final int sequence;

    public final long startTime;
    public ServerTask(Object firstObj,
                      Object secondObj,
                      int sequence,
                      long startTime,int kind) {
        this.kind=kind;
        this.first = firstObj;
        this.second = secondObj;
        this.sequence = sequence;
        this.startTime = startTime;
    }

    @Override
    public final void run(){
        switch (kind){
            case 0:
            {
                Message old=(Message) first;
                final var it=(Message) second;
                final var sequence=this.sequence;
                final var startTime=this.startTime;
                try{
                    try{
                        old.replyTo.send(it);
                    }catch (RemoteException e) {
                        // A RemoteException means the client's Messenger is gone, so listening for
                        // the pid carried in the reply's arg1 is stopped.
                        MessengerServerHelper.INSTANCE.stopListenByPid(it.arg1);
                    }
                }finally {
                    // Logged from finally, so the elapsed time is reported even when send fails.
                    if (Logger2.debugEnabled) {
                        Logger2.debug("MelodyMessengerServerHelper", "reply " + sequence + " END time=" + (SystemClock.uptimeMillis() - startTime));
                    }
                }
                return;
            }
        }
        EarphoneRepositoryServerImpl repository=(EarphoneRepositoryServerImpl)first;
        final var info=(DeviceInfo)second;
        final var sequence=this.sequence;
        final var startTime=this.startTime;
        EarphoneDTO dto = repository.getEarphoneByAddress(info.getDeviceAddress());
        // An unknown address produces no tracking event.
        if (dto != null) {
            String connectProductId = dto.getProductId();
            var deviceMac = dto.getMacAddress();
            String version = EarCapabilityUtils.getFirmwareVersion(dto);
            String batterStatus = EarCapabilityUtils.getBatteryStatus(dto);
            // Connect status is 10 in extended record mode, and 1 otherwise.
            final int connectStatus = BitUtils.sExtendedRecordMode ? 10 : 1;
            // A missing product id or an address rejected by TrackUtils ends the task with a
            // warning and nothing is tracked.
            if (TextUtils.isEmpty(connectProductId) || !TrackUtils.isValidEarphoneAddress(connectProductId,
                    deviceMac)) {
                Logger2.log(Log.WARN, "AppTrackHelper", "trackEarbudsConnect, someone is null, earbudsId: " + connectProductId);
                return;
            }
            var agree = new BatteryConnectEvent(batterStatus,sequence,connectStatus,startTime, connectProductId, deviceMac, version);
            var trackEvent = new TrackEvent("melody_earbuds_connect", "10610001", null, 4);
            // The tracking event is built here but queued to the common ForkJoinPool, so this task
            // does not wait for it.
            ForkJoinPool.commonPool().execute(new DispatchTask(agree, trackEvent, 25));
        }
    }
}
