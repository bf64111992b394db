/*
 * Publishes the current state of one earphone to live data, letting runs that overlap collapse
 * into one. The shared NotifyVersion holds requested and notified counts, and a run goes on only
 * if it finds notified behind requested. The DTO is read when the run happens, so one publish
 * carries every change made before it. The sequence number only tags log lines.
 */
package com.oplus.melody.model.repository.earphone;

import android.text.TextUtils;

import observer.SentinelLiveData;
import util.Logger2;

import java.util.Objects;

public final class EarphoneChangeNotifier implements Runnable {
    public final EarphoneRepositoryServerImpl repository;
    public final EarphoneRepositoryServerImpl.NotifyVersion state;
    public final int sequence;
    public final String address;

    public EarphoneChangeNotifier(EarphoneRepositoryServerImpl repository, EarphoneRepositoryServerImpl.NotifyVersion state, int sequence, String address) {
        this.repository = repository;
        this.state = state;
        this.sequence = sequence;
        this.address = address;
    }

    @Override // java.lang.Runnable
    public final void run() {
        EarphoneRepositoryServerImpl repository = this.repository;
        EarphoneRepositoryServerImpl.NotifyVersion state = this.state;
        int sequence = this.sequence;
        String address = this.address;
        Objects.requireNonNull(repository);
        // Only the first run after a new request publishes; later runs are skipped
        boolean skip;
        // Locking on state makes the compare-and-set atomic among runs sharing it; for example
        // with requested 3 and notified 1 the first run sets notified to 3 and publishes, and a
        // second run then sees 3 < 3 false and skips.
        synchronized (state) {
            int notified = state.notified;
            int requested = state.requested;
            if (notified < requested) {
                state.notified = requested;
                skip = false;
            } else {
                skip = true;
            }
        }
        if (skip) {
            Logger2.info("EarphoneRepository", "notifyEarphoneChanged skip " + sequence + " " + Logger2.maskAddress(address));
        } else {
            Logger2.info("EarphoneRepository", "notifyEarphoneChanged start " + sequence + " " + Logger2.maskAddress(address));
            EarphoneDTO earphone = repository.getEarphoneDTO(address);
            if (earphone == null) {
                Logger2.info("EarphoneRepository", "notifyEarphoneChanged null " + sequence + " " + Logger2.maskAddress(address));
            } else {
                EarphoneDTO activeEarphone = repository.activeEarphone.getValue();
                // The active earphone is replaced when this DTO is flagged active and either no
                // active value exists yet or the current one has this address, or when this
                // address equals the repository's active address, whatever the flag says.
                if (earphone.getIsActive() && (activeEarphone == null || TextUtils.equals(activeEarphone.getMacAddress(), address))
                        || TextUtils.equals(address, repository.getActiveAddress())) {
                    repository.activeEarphone.updateValue(earphone);
                }
                // The per-address live data is created on first use, so every run for this address
                // updates one shared instance.
                SentinelLiveData<EarphoneDTO> earphoneData = repository.earphoneDataMap.computeIfAbsent(address, key -> new SentinelLiveData<>());
                earphoneData.updateValue(earphone);
                if (Logger2.verboseEnabled) {
                    Logger2.verbose("EarphoneRepository",
                            "notifyEarphoneChanged end " + sequence + " " + address + " dataCode=" + Integer.toHexString(System.identityHashCode(earphoneData)) + " valueCode="
                            + Integer.toHexString(System.identityHashCode(earphone)) + " value=" + earphone, null);
                }
            }
        }
    }
}
