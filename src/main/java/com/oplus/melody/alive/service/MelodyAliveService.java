/*
 * Android service that starts the Bluetooth SDK and the background feature managers when it is
 * created, and hands one process-wide Messenger to every client that binds. onCreate initializes
 * the SDK, then starts the features, then tells the earphone repository the service is up.
 * onDestroy undoes only that last step. All bound requests go to a single Handler on a dedicated
 * thread, so they are handled one at a time, in the order they arrive.
 */
package com.oplus.melody.alive.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Messenger;

import com.oplus.melody.alive.component.belnolor.BelnoLorManager;
import com.oplus.melody.alive.component.clicktakephoto.CameraManager;
import com.oplus.melody.alive.component.gameeq.GameEqualizerManager;
import com.oplus.melody.alive.component.gamesound.GameSoundManager;
import com.oplus.melody.alive.component.health.HealthManager;
import com.oplus.melody.alive.component.speechfind.SpeechFindManager;
import com.oplus.melody.alive.component.zendedex.ZendeDexManager;

import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import alive.message.AliveMessageCallback;
import app.bluetooth2.BtSdkManager;
import feature.AbstractFeatureManager;
import util.Logger2;

/**
 * The service the UI binds (MelodyBaseActivity, by class name) to reach the repositories of this
 * process. Its Messenger hands every request to AliveMessageCallback, which routes it by message
 * code through RepositoryCenter and answers through MessengerServerHelper. Creating the service
 * also starts the Bluetooth SDK and the background features.
 */
public class MelodyAliveService extends Service {
    private static final String TAG = "MelodyAliveService";

    /**
     * Static, so it outlives a destroyed and recreated service in the same process; it is read and
     * written only inside the synchronized startFeatures.
     */
    private static boolean sFeaturesStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        Logger2.info(TAG, "onCreate");
        Context context = getApplicationContext();
        BtSdkManager.InstanceHolder.INSTANCE.initialize(context);
        startFeatures(context);
        // The earphone repository serves requests from now on (DetailMainActivity checks this).
        EarphoneRepository.getInstance().onServiceStart();
    }

    @Override
    public void onDestroy() {
        // Only the repository is stopped here; the features and the Messenger thread keep running
        // for the life of the process.
        EarphoneRepository.getInstance().onServiceStop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the binder of the same Messenger, so all clients share one handler
        // thread.
        return Holder.INSTANCE.getBinder();
    }

    /** Starts every background feature once per process; a failing feature is logged and skipped. */
    public static synchronized void startFeatures(Context context) {
        if (sFeaturesStarted) {
            return;
        }
        // Set before the loop runs, so a feature whose init throws is not retried on a later call.
        sFeaturesStarted = true;
        // Features are initialized in this array order, and a failure in one does not stop the
        // ones after it.
        AbstractFeatureManager[] features = {
                new BelnoLorManager(),
                new GameEqualizerManager(),
                new GameSoundManager(),
                new ZendeDexManager(),
                new HealthManager(),
                new CameraManager(),
                new SpeechFindManager(),
        };
        for (AbstractFeatureManager feature : features) {
            try {
                feature.init(context);
            } catch (Exception e) {
                Logger2.log(6, TAG, "startFeatures failed for " + feature.getClass().getSimpleName(), e);
            }
        }
    }

    /** The one Messenger of the process; requests run on its own thread. */
    public static final class Holder {
        public static final Messenger INSTANCE;

        static {
            // The static initializer runs on first access to INSTANCE, so the thread starts with
            // the first bind; it is never quit and lives as long as the process.
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            INSTANCE = new Messenger(new Handler(thread.getLooper(), AliveMessageCallback.INSTANCE));
        }

        private Holder() {
        }
    }
}
