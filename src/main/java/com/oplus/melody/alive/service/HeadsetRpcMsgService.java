/*
 * Logs creation, start and bind events for a service whose caller-checking behaviour comes from
 * its superclass. It passes each start to the superclass and asks Android not to restart it after
 * it is killed.
 */
package com.oplus.melody.alive.service;

import android.content.Intent;
import android.os.IBinder;

import app.calnolin.RpcCallerCheckService;

import util.Logger2;

public class HeadsetRpcMsgService extends RpcCallerCheckService {
    @Override
    public void onCreate() {
        Logger2.info("HeadsetRpcMsgService", "onCreate: ");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger2.debug("HeadsetRpcMsgService", "m_event_start.onStartCommand");
        super.onStartCommand(intent, flags, startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger2.debug("HeadsetRpcMsgService", "m_event_start.onBind");
        // binder is not declared here, so every client gets the instance inherited from
        // RpcCallerCheckService.
        return binder;
    }
}
