/*
 * Acts as a remapping function that takes a String key and the value stored for it, with the
 * branch chosen by caseIndex. Cases 0 to 2 cancel the key's previous CompletableFuture if it is
 * still running, then return a new future from the held Supplier. Any other index returns a name
 * entry for a Bluetooth device, reusing the cached one when possible. The key argument is cast but
 * never read in any branch.
 */
package com.oplus.melody.model.repository.briromex;

import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;

import app.livedata.BluetoothHelper;
import util.Logger2;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Supplier;

public final class ComputeFutureFunction implements BiFunction {
    /**
     * Selects the branch in apply. target must be a Supplier for 0 to 2 and a BluetoothDevice for
     * any other value, or the cast fails with ClassCastException.
     */
    public final int caseIndex;
    public final Object target;

    public ComputeFutureFunction(Object target, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
    }

    @Override // java.util.function.BiFunction
    public final Object apply(Object obj, Object obj2) {
        int i = 0;
        switch (this.caseIndex) {
            case 0:
                Supplier supplier = (Supplier) this.target;
                String str = (String) obj;
                CompletableFuture completableFuture = (CompletableFuture) obj2;
                // Only an old future that is still pending is cancelled, with interruption
                // allowed. Null or finished futures are left alone. The supplier runs after the
                // cancel, so its new future takes the old one's place.
                if (!(completableFuture == null || completableFuture.isDone())) {
                    Logger2.log("HearingEnhancementRepository", "earScan compute old future.cancel!");
                    completableFuture.cancel(true);
                }
                return (CompletableFuture) supplier.get();
            case 1:
                Supplier supplier2 = (Supplier) this.target;
                String str2 = (String) obj;
                CompletableFuture completableFuture2 = (CompletableFuture) obj2;
                if (!(completableFuture2 == null || completableFuture2.isDone())) {
                    Logger2.log("HearingEnhancementRepository", "sendProcessHearingDetectionData compute old future.cancel!");
                    completableFuture2.cancel(true);
                }
                return (CompletableFuture) supplier2.get();
            case 2:
                Supplier supplier3 = (Supplier) this.target;
                String str3 = (String) obj;
                CompletableFuture completableFuture3 = (CompletableFuture) obj2;
                if (!(completableFuture3 == null || completableFuture3.isDone())) {
                    Logger2.log("HearingEnhancementRepository", "switchProcessHearingDetectionParams compute old future.cancel!");
                    completableFuture3.cancel(true);
                }
                return (CompletableFuture) supplier3.get();
            default:
                BluetoothDevice bluetoothDevice = (BluetoothDevice) this.target;
                String str4 = (String) obj;
                BluetoothHelper.NameEntry nameEntry = (BluetoothHelper.NameEntry) obj2;
                BluetoothHelper bluetoothHelper = BluetoothHelper.instance;
                // Reuse the cached entry while it has a name and has not expired
                if (nameEntry != null) {
                    String str5 = nameEntry.name;
                    // uptimeMillis does not count deep sleep, so expiry is measured in awake time.
                    // For example, with expireTime 10000 and a current uptime of 9000, the entry
                    // is still returned.
                    if (str5 != null && SystemClock.uptimeMillis() < nameEntry.expireTime) {
                        i = 1;
                    }
                    if (i != 0) {
                        return nameEntry;
                    }
                }
                String name = bluetoothDevice.getName();
                // A name read from the device always wins. If the device reports null but an entry
                // already existed, the old name is copied into a new entry instead of being
                // dropped.
                if (name != null || nameEntry == null) {
                    return new BluetoothHelper.NameEntry(name);
                }
                return new BluetoothHelper.NameEntry(nameEntry.name);
        }
    }
}
