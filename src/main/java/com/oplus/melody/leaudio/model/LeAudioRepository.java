/*
 * Declares the LE Audio operations as abstract methods and hands out one implementation per
 * process through getInstance, chosen by whether the caller runs in the main process.
 */
package com.oplus.melody.leaudio.model;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.concurrent.CompletableFuture;

import app.process.ProcessUtils;
import app.repository.base.BaseRepository;
import livedata.EarphoneLiveData;
import renmezo.repository.RenmeZoRemoteRepository;
import renmezo.repository.RenmeZoRepositoryImpl;
import util.AppContext;

/**
 * LE Audio ("renmeZo") mode of an earphone: whether it is LE-only, whether LE Audio is open, the
 * other device of its group, and switching between LE Audio and BR mode. Block 25000: the main
 * process holds RenmeZoRemoteRepository, other processes the RenmeZoRepositoryImpl proxy.
 */
public abstract class LeAudioRepository extends BaseRepository {
    private static volatile LeAudioRepository sInstance;

    protected LeAudioRepository() {
        super(25000);
    }

    public static LeAudioRepository getInstance() {
        // Double-checked locking: the volatile field lets the unlocked read see a fully built
        // instance, and the second check under the lock stops two threads from each creating one.
        if (sInstance == null) {
            synchronized (LeAudioRepository.class) {
                if (sInstance == null) {
                    Context context = AppContext.context;
                    // The choice is made on the first call and never reset here, so a process
                    // keeps the same implementation afterwards.
                    sInstance = ProcessUtils.isMainProcess(context) ? new RenmeZoRemoteRepository() : new RenmeZoRepositoryImpl();
                }
            }
        }
        return sInstance;
    }

    /** Asks for LE Audio (enable) or BR mode; completes with the earphone's answer. */
    public abstract CompletableFuture<SetCommandDTO> changeRenmeZoMode(String address, boolean enable);

    /** The address of the other device in the LE Audio group of address, or null. */
    public abstract String getGroupOtherDevice(String address);

    /** Posts the address whose LE Audio switch state changed. */
    public abstract EarphoneLiveData<String> getSwitchStatusChanged();

    /**
     * Of the queries, only this one works from a BluetoothDevice; the others take the address
     * string.
     */
    public abstract boolean isRenmeZoDevice(BluetoothDevice device);

    public abstract boolean isRenmeZoOpen(String address);

    public abstract boolean isLeOnlyDevice(String address);

    public abstract void requestRenmeZoInfo(String address);
}
