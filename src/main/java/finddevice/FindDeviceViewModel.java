/*
 * Holds the find-device state that must outlive the fragment: the device identity strings set by
 * the page, the find-mode LiveData, and the shared PlayToneStateMachine. Its observe methods turn
 * the repository's earphone stream for an address into deduplicated connection-state or ear-status
 * values, mapped on the main thread. onCleared shuts the machine down when the owning activity
 * goes away.
 */
package finddevice;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import app.livedata.LiveDataExtensionsKt;

import ui.base.BaseViewModel;
import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import observer.SentinelLiveData;
import app.event.EarphoneDisplayMapper;
import app.event.EarphoneMapper;
import playtone.PlayToneStateMachine;
import util.Logger2;

public class FindDeviceViewModel extends BaseViewModel {
    private static final String TAG = "FindDeviceViewModel";

    public String deviceMac;
    public String productId;
    public String deviceName;
    public String deviceTitle;
    public SentinelLiveData<Integer> findModeState = new SentinelLiveData<>();

    /**
     * Becomes true after mode 4 and false after mode 5; any other mode keeps the previous value.
     */
    public boolean inFindMode = false;
    public boolean isStopped = false;

    public PlayToneStateMachine toneStateMachine = null;

    @Override
    public void onCleared() {
        Logger2.debug(TAG, "onCleared");
        PlayToneStateMachine stateMachine = toneStateMachine;
        if (stateMachine != null) {
            // mIsQuit is set first. An idle machine is quit immediately, and message 6 is sent in
            // every case, whether or not the machine was idle.
            stateMachine.mIsQuit = true;
            if (stateMachine.isIdle()) {
                stateMachine.quit();
            }
            stateMachine.sendMessageToSelf(6);
        }
    }

    public LiveData<Integer> observeConnectionState(String address) {
        // Deduplicating before and after the mapping drops both repeated records and repeated
        // mapped states.
        return Transformations.distinctUntilChanged(
                LiveDataExtensionsKt.mapOnMainThread(
                        Transformations.distinctUntilChanged(
                                EarphoneRepository.getInstance().observeEarphone(address)),
                        EarphoneMapper.CONNECTION_STATE_ALT));
    }

    public Integer getFindModeState() {
        return findModeState.getValue();
    }

    public LiveData<EarStatusDTO> observeEarStatus(String address) {
        return Transformations.distinctUntilChanged(
                LiveDataExtensionsKt.mapOnMainThread(
                        Transformations.distinctUntilChanged(
                                EarphoneRepository.getInstance().observeEarphone(address)),
                        EarphoneDisplayMapper.EAR_STATUS));
    }

    public EarphoneDTO getEarphoneDTO(String address) {
        return EarphoneRepository.getInstance().getEarphoneByAddress(address);
    }

    public void updateFindMode(int newMode) {
        findModeState.updateValue(Integer.valueOf(newMode));
        if (newMode == 4) {
            inFindMode = true;
        } else if (newMode == 5) {
            inFindMode = false;
        }
    }

}
