/*
 * Compares the user's pending codec and hi-res choice with what the earphone is known to use, and
 * publishes whether they differ on a connected earphone. Earphone updates come in through
 * getCodecStateLiveData and refresh the list, codec and connection state. User actions change
 * codecStatus and then call in here, and onApplied makes the choice the known device state. Every
 * path ends in refreshApplyEnabled.
 */
package app.codec;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.util.ArrayList;
import java.util.List;

import app.event.EarphoneDisplayMapper;
import util.Logger2;

/**
 * State of the high-audio page: the codec list of the earphone, the user's pending choice
 * (codecStatus: codec and hi-res switch) and whether Apply is possible (codecLiveData: the choice
 * differs from what the earphone uses).
 */
public class HighAudioViewModel extends ViewModel {
    private static final String TAG = "HighAudioViewModel";

    /** The pending choice; starts as the earphone's codec with hi-res off. */
    public final CodecStatus codecStatus = new CodecStatus(0, false);
    /** True while Apply would change something on a connected earphone. */
    public final MediatorLiveData<Boolean> codecLiveData = new MediatorLiveData<>();

    private List<CodecItem> codecItems = new ArrayList<>();
    /**
     * -1 until the first earphone update; every choice then counts as changed, but connected is
     * still false, so Apply stays off.
     */
    private int deviceCodec = -1;
    /**
     * Hi-res state last applied from this page; earphone updates never change it, only onApplied
     * does.
     */
    private boolean appliedHiRes = false;
    private boolean connected = false;
    /**
     * Lets only the first earphone update seed the choice from the device codec; later updates
     * leave the user's pick alone.
     */
    private boolean initialized = false;

    /** Connection state (EarphoneDTO.getConnectionState) of the earphone. */
    public LiveData<Integer> getEarphoneLiveData(String address) {
        // Repeated earphone updates with the same connection state emit nothing.
        return Transformations.distinctUntilChanged(Transformations.map(
                EarphoneRepository.getInstance().observeEarphone(address),
                earphone -> (Integer) EarphoneDisplayMapper.CONNECTION_STATE.apply(earphone)));
    }

    /**
     * The codec list of the earphone; every change also refreshes the device side of the
     * comparison behind codecLiveData.
     */
    public LiveData<EarphoneCodecState> getCodecStateLiveData(String address) {
        LiveData<EarphoneDTO> source = EarphoneRepository.getInstance().observeEarphone(address);
        // The mapping runs only while the returned LiveData has an active observer, so the list,
        // device codec and connection state are refreshed only while it is observed.
        return Transformations.map(source, earphone -> {
            EarphoneCodecState state = (EarphoneCodecState) EarphoneDisplayMapper.CODEC_STATE.apply(earphone);
            onEarphoneChanged(earphone, state);
            return state;
        });
    }

    private void onEarphoneChanged(EarphoneDTO earphone, EarphoneCodecState state) {
        codecItems = state.getCodecList();
        deviceCodec = earphone.getCodecType();
        connected = earphone.getConnectionState() == 2;
        if (!initialized) {
            initialized = true;
            codecStatus.codec = deviceCodec;
        }
        refreshApplyEnabled();
    }

    /** The codec row at this position (display order) was chosen. */
    public void onPreferenceSelected(int position) {
        // Positions outside the list are logged and ignored, including any position before the
        // first update has filled the list.
        if (position < 0 || position >= codecItems.size()) {
            Logger2.debug(TAG, "onPreferenceSelected out of range " + position);
            return;
        }
        codecStatus.codec = codecItems.get(position).codec;
        refreshApplyEnabled();
    }

    /** The hi-res switch changed (codecStatus.hiResOpened is already set). */
    public void updateHiResStatus() {
        refreshApplyEnabled();
    }

    /** The pending choice was sent successfully: it is now what the earphone uses. */
    public void onApplied() {
        // Apply turns off until the user changes something again; a later earphone update can
        // still replace deviceCodec.
        deviceCodec = codecStatus.codec;
        appliedHiRes = codecStatus.hiResOpened;
        refreshApplyEnabled();
    }

    private void refreshApplyEnabled() {
        // Device codec 2 and a pick of 3 give true, published as true when connected; picking 2
        // again with hi-res unchanged gives false.
        boolean changed = codecStatus.codec != deviceCodec || codecStatus.hiResOpened != appliedHiRes;
        // postValue may be called from any thread; observers get the value on the main thread, and
        // when several posts come before that, only the last one.
        codecLiveData.postValue(connected && changed);
    }
}
