/*
 * View model for the hearing enhancement screens whose methods mostly forward to the
 * BriroMexRepository singleton. The ear type and status queries instead map EarphoneRepository's
 * earphone observation on the main thread. It holds public state set by its users: address, read
 * by resetDetectState and by the users of its senders, and deviceId, which isSupportEarScan uses
 * to look up the whitelist config on every call. The command methods return the repository's
 * CompletableFuture of SetCommandDTO. The exception is setEarRestoreData, which returns a
 * completed default DTO without sending anything when the id is not positive.
 */
package app.briromex;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import com.oplus.melody.model.db.HearingEnhancementEntity;
import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.model.repository.briromex.EarRestoreDataDTO;
import com.oplus.melody.model.repository.briromex.HearingDetectInfoDTO;
import com.oplus.melody.model.repository.briromex.BriroMexDataDTO;
import com.oplus.melody.model.repository.briromex.BriroMexRepository;
import diagnosis.ProductConfig;
import app.zaldario.WhitelistRepository;
import app.event.ZalleDorMapper;
import app.event.EarphoneMapper;
import app.livedata.LiveDataExtensionsKt;
import util.EarphoneUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import util.Logger2;

/**
 * 助听增强页面的viewModel
 */
public final class HearingEnhancementViewModel extends ViewModel {
    /** sendBriroMexCommand type of the tone-test mode. */
    public static final int HEARING_DETECT_MODE = 1;

    /**
     * Earphone address used by resetDetectState; the other methods that need an address take it as
     * an argument.
     */
    public String address;

    /**
     * Whitelist key for isSupportEarScan; when no config is found for it, ear scan counts as
     * unsupported.
     */
    public String deviceId;

    public int stage;

    public String scanId;

    /**
     * type selects the setting and value its new value; setHearingDetectMode is this call with
     * type fixed to HEARING_DETECT_MODE.
     */
    public CompletableFuture<SetCommandDTO> sendBriroMexCommand(String address, int type, int value) {
        return BriroMexRepository.getInstance().sendBriroMexCommand(address, type, value);
    }

    /**
     * 获取听力增强数据
     *
     * @return LiveData
     */
    public LiveData<Map<Integer, BriroMexDataDTO>> getBriroMexDataMap() {
        return BriroMexRepository.getInstance().getBriroMexDataMap();
    }

    /**
     * 写入听力增强数据
     *
     * @param address    mac地址
     * @param briroMexDataDTO 数据
     */
    public void writeBriroMexData(
            String address, int scenes, byte[] briroMexDataDTO) {
        BriroMexRepository.getInstance().writeBriroMexData(
                address, scenes, briroMexDataDTO);
    }

    /**
     * 查询所有助听增强数据
     *
     * @return LiveData
     */
    public LiveData<Map<Integer, BriroMexDataDTO>> queryAllBriroMexData() {
        return BriroMexRepository.getInstance().queryAllBriroMexData();
    }

    /**
     * 清除听力数据
     */
    public void removeBriroMexData(String address) {
        // The cache is cleared in every case, but stored data is removed from the repository only
        // for devices that support ear scan.
        clearBriroMexCache(address);
        if (isSupportEarScan()) {
            BriroMexRepository.getInstance().removeBriroMexData(address);
        }
    }

    public void clearBriroMexCache(String address) {
        BriroMexRepository.getInstance().clearBriroMexCache(address);
    }

    public CompletableFuture<List<HearingEnhancementEntity>> queryHearingEnhancementEntities(String address) {
        return BriroMexRepository.getInstance().queryHearingEnhancementEntities(address);
    }

    /**
     * 保存听力检测信息
     */
    public void saveHearingDetectInfo(String address, int scenes, List<HearingDetectInfoDTO> infoList) {
        // A new ArrayList is built from infoList, so later adds or removes on the caller's list do
        // not alter the list handed over; the elements themselves are shared.
        BriroMexRepository.getInstance().saveHearingDetectInfo(address, scenes, new ArrayList<>(infoList));
    }

    public LiveData<Integer> queryEarType(String address) {
        // Mapped on the main thread with EarphoneMapper.CONNECTION_STATE_ALT_2, so observers
        // receive only the resulting Integer.
        return LiveDataExtensionsKt.mapOnMainThread(EarphoneRepository.getInstance().observeEarphone(address), EarphoneMapper.CONNECTION_STATE_ALT_2);
    }

    public LiveData<EarStatusDTO> queryEarStatus(String address) {
        // Same main-thread mapping, here with ZalleDorMapper.EAR_STATUS_TWO producing an
        // EarStatusDTO.
        return LiveDataExtensionsKt.mapOnMainThread(EarphoneRepository.getInstance().observeEarphone(address), ZalleDorMapper.EAR_STATUS_TWO);
    }

    public LiveData<HearingEnhancementEntity> queryHearingEnhancementEntity() {
        return BriroMexRepository.getInstance().queryHearingEnhancementEntity();
    }

    public CompletableFuture<SetCommandDTO> setEarScanMode(String address, int mode) {
        return BriroMexRepository.getInstance().setEarScanMode(address, mode);
    }

    public boolean isSupportEarScan() {
        ProductConfig productConfigByKey = WhitelistRepository.getInstance().getWhitelistByKey(this.deviceId);
        // Both a config and an ear-scan function that passes EarphoneUtils.isSupported are
        // required. The check is repeated on each call, so changing deviceId changes the answer.
        return productConfigByKey != null && EarphoneUtils.isSupported(productConfigByKey.getFunction().getEarScan());
    }

    /**
     * 清除耳扫数据
     */
    public void clearEarScanData() {
        BriroMexRepository.getInstance().clearEarScanData();
    }

    /**
     * 恢复耳扫数据
     */
    public void resetEarScanData() {
        BriroMexRepository.getInstance().resetEarScanData();
    }

    /**
     * Stores a changed record (name, description id, nodes); the repository saves it off the main
     * thread and the caller gets no completion signal.
     */
    public void updateDetection(HearingEnhancementEntity hearingEnhancementEntity) {
        BriroMexRepository.getInstance().save(hearingEnhancementEntity);
    }

    /**
     * Starts (mode 1, with the record's random id) or stops (mode 0) the ear scan on the earphone.
     */
    public CompletableFuture<SetCommandDTO> setEarData(String address, int mode, int id) {
        // Same repository call as sendEarScanCommand below, with the mode as the command, the id
        // as the value and an empty payload.
        return BriroMexRepository.getInstance().sendEarScanCommand(address, mode, id, new byte[0]);
    }

    /**
     * Sets the tone-test mode of the earphone (0 = leave the test).
     */
    public CompletableFuture<SetCommandDTO> setHearingDetectMode(String address, int mode) {
        // The mode is the value sent for the type 1 setting.
        return BriroMexRepository.getInstance().sendBriroMexCommand(address, HEARING_DETECT_MODE, mode);
    }

    /**
     * Forgets the curves of an earlier test so a new test only sees its own results.
     */
    public void resetDetectState() {
        // Acts on the stored address field rather than on an argument.
        clearBriroMexCache(this.address);
    }

    /**
     * Asks the earphone again for the record it uses (after the switch was changed).
     */
    public void refreshData(String address) {
        BriroMexRepository.getInstance().requestUsageData(address);
    }

    public CompletableFuture<SetCommandDTO> sendEarScanCommand(String address, int command, int value, byte[] data) {
        // Callers choose the command and value; CommandChainFunction sends 2 with value 0, and 3
        // with a detection id, each carrying the fragment's earScanData.
        return BriroMexRepository.getInstance().sendEarScanCommand(address, command, value, data);
    }

    public CompletableFuture<SetCommandDTO> sendHearingDetectData(String address, int type, int value, String extra, List<HearingDetectInfoDTO> infoList) {
        return BriroMexRepository.getInstance().sendHearingDetectData(address, type, value, extra, infoList);
    }

    /**
     * 设置恢复数据
     *
     * @param address mac地址
     * @param desId       恢复模式
     * @return CompletableFuture
     */
    public CompletableFuture<SetCommandDTO> setEarRestoreData(String address, int desId) {
        // The address is masked before it is logged.
        Logger2.debug("HearingEnhancementViewModel", new StringBuilder().append("setEarRestoreData, desId =").append(desId).append(";address = ").append(Logger2.maskAddress(address)).toString());
        // Ids of 0 or below send nothing and return an already completed default SetCommandDTO.
        if (desId > 0) {
            ArrayList<EarRestoreDataDTO> earRestoreDataDTOList = new ArrayList<>();
            // The id goes into a one-byte payload, so only its low 8 bits survive: 5 stays 5, 200
            // becomes -56, and 300 becomes 44.
            EarRestoreDataDTO earRestoreDataDTO = new EarRestoreDataDTO(1, 1,
                    new byte[]{(byte) desId});
            earRestoreDataDTOList.add(earRestoreDataDTO);
            return BriroMexRepository.getInstance().setEarRestoreData(
                    address, earRestoreDataDTOList);
        }
        return CompletableFuture.completedFuture(new SetCommandDTO());
    }
}
