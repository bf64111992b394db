/*
 * Maps the repository's earphone stream for one address into EarphoneSnapshot values for the
 * auto-volume page.
 */
package com.oplus.melody.ui.component.detail.autovolume;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import app.earphone.state.EarphoneSnapshot;

/** View model of ControlAutoVolumeActivity: the auto-volume snapshot of one earphone. */
public class AutoVolumeViewModel extends ViewModel {

    /**
     * Connection and auto-volume state of the earphone at address; an unknown earphone gives no
     * value, and equal snapshots are not repeated.
     */
    public LiveData<EarphoneSnapshot> getEarphoneSnapshot(String address) {
        // Each call builds a separate chain on the repository stream.
        MediatorLiveData<EarphoneSnapshot> snapshot = new MediatorLiveData<>();
        snapshot.addSource(EarphoneRepository.getInstance().observeEarphone(address), earphone -> {
            if (earphone != null) {
                snapshot.setValue(new EarphoneSnapshot(earphone));
            }
        });
        // distinctUntilChanged compares with equals, so an update that leaves the snapshot equal
        // reaches no observer.
        return Transformations.distinctUntilChanged(snapshot);
    }
}
