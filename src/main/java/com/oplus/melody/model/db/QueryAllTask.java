/*
 * Runs one pass over the equipment rows loaded for queryAll, logging timing measured from
 * startTime. When the list is non-empty and privacy consent is agreed, each row is mapped to its
 * encrypted form. If the result differs from the list, both lists are handed to the database
 * runner and nothing is published in this pass. Otherwise, including when no runner is available,
 * the rows are decrypted and pushed to the dao's equipmentsSubject.
 */
package com.oplus.melody.model.db;

import android.os.SystemClock;


import app.dispatch.ActionRunnable;
import java.util.concurrent.Executor;
import privacy.PrivacyObservable;
import util.AppContext;
import util.Logger2;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public final class QueryAllTask implements Runnable {
    public final MelodyEquipmentEncryptDao dao;
    public final List<EquipmentEntity> equipmentList;
    public final int index;
    public final long startTime;

    public QueryAllTask(MelodyEquipmentEncryptDao dao, int index, long startTime, List<EquipmentEntity> list) {
        this.dao = dao;
        this.index = index;
        this.startTime = startTime;
        this.equipmentList = list;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MelodyEquipmentEncryptDao melodyEquipmentEncryptDao = this.dao;
        int taskIndex = this.index;
        long start = this.startTime;
        List list = this.equipmentList;
        Objects.requireNonNull(melodyEquipmentEncryptDao);
        // Elapsed time is taken from the uptime clock, so startTime must come from
        // SystemClock.uptimeMillis as well.
        Logger2.log("MelodyEquipmentEncryptDao", "queryAll start " + taskIndex + " time=" + (SystemClock.uptimeMillis() - start));
        boolean updated = false;
        // Rows are checked for re-encryption only after privacy consent; an empty list or missing
        // consent goes straight to publishing.
        if (list != null && !list.isEmpty() && PrivacyObservable.INSTANCE.isAgreed()) {
            List encryptedList = (List) list.stream().map(new EquipmentLookupMapper(melodyEquipmentEncryptDao, 1)).collect(Collectors.toList());
            // The result is used only when list.equals reports a difference from the list as
            // loaded.
            if (!list.equals(encryptedList)) {
                Executor runner = MelodyDatabase.getRunner(AppContext.context);
                if (runner != null) {
                    // Both the loaded list and the encrypted list go to the runner, so the write
                    // can use the old rows and the new ones.
                    runner.execute(new ActionRunnable(melodyEquipmentEncryptDao, list, encryptedList, 7));
                    updated = true;
                }
            }
        }
        // When an update was dispatched, the subject is left unchanged in this pass.
        if (updated) {
            Logger2.log("MelodyEquipmentEncryptDao",
                    new StringBuilder().append("queryAll update ").append(taskIndex).append(" time=").append(SystemClock.uptimeMillis() - start).toString());
        } else {
            // A null list publishes an empty list, and the published rows are decrypted copies
            // made with mode 1, so the loaded entities are not changed.
            melodyEquipmentEncryptDao.equipmentsSubject.updateValue((List) (list == null ? Collections.emptyList() : list).stream().map(new EquipmentEncryptMapper(melodyEquipmentEncryptDao, 1)).collect(Collectors.toList()));
            Logger2.log("MelodyEquipmentEncryptDao", "queryAll end " + taskIndex + " time=" + (SystemClock.uptimeMillis() - start));
        }
    }
}
