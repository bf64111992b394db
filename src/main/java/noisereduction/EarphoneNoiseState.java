/*
 * Snapshot of an earphone's noise reduction state, built once from an EarphoneDTO. The constructor
 * copies connection state, mode indexes, ear status, noise reduction info and capability
 * readiness, and derives ear status support from the capability list. The mode list comes from the
 * product's whitelist config. Fields are private with getters only, so the state is fixed after
 * construction.
 */
package noisereduction;

import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarStatusDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.NoiseReductionInfoDTO;

import app.zaldario.WhitelistRepository;
import btsdk.util.BtsdkUtils;
import diagnosis.BeanCopier;
import diagnosis.ProductConfig;

import java.util.ArrayList;
import java.util.List;

public final class EarphoneNoiseState extends BeanCopier {
    private int mConnectionState;
    private int mCurrentNoiseReductionModeIndex;
    private EarStatusDTO mEarStatus;
    private int mIntelligentNoiseReductionModeIndex;
    private boolean mIsCapabilityReady;
    private List<ProductConfig.NoiseReductionMode> mNoiseReductionModeList;
    private NoiseReductionInfoDTO mSupportNoiseReductionInfo;
    private boolean mSupportEarStatus;
    private NoiseReductionInfoDTO mSwitchNoiseReductionInfo;

    public EarphoneNoiseState(EarphoneDTO earphoneDTO) {
        // These defaults are all overwritten from the DTO below. Only the empty mode list can
        // survive, when no whitelist config or no function config is found.
        this.mCurrentNoiseReductionModeIndex = -1;
        this.mIntelligentNoiseReductionModeIndex = -1;
        this.mConnectionState = 0;
        this.mNoiseReductionModeList = new ArrayList();
        this.mSupportNoiseReductionInfo = null;
        this.mEarStatus = earphoneDTO.getEarStatus();
        this.mCurrentNoiseReductionModeIndex = earphoneDTO.getNoiseReductionModeIndex();
        this.mIntelligentNoiseReductionModeIndex = earphoneDTO.getIntelligentNoiseReductionModeIndex();
        this.mConnectionState = earphoneDTO.getConnectionState();
        this.mSupportNoiseReductionInfo = earphoneDTO.getSupportNoiseReductionInfo();
        this.mSwitchNoiseReductionInfo = earphoneDTO.getSwitchNoiseReductionInfo();
        this.mIsCapabilityReady = earphoneDTO.isCapabilityReady();
        List<Integer> earCapability = earphoneDTO.getEarCapability();
        // With a null or empty capability list the flag keeps its default of false, so ear status
        // counts as unsupported.
        if (!BtsdkUtils.isEmptyOrNull(earCapability)) {
            this.mSupportEarStatus = EarCapabilityUtils.supportsEarStatus(earCapability);
        }
        // The whitelist lookup uses product id and name together. When a function config exists,
        // the field holds whatever list it returns in place of the empty default.
        ProductConfig whitelistByKey = WhitelistRepository.getInstance().getWhitelistByKey(earphoneDTO.getProductId(), earphoneDTO.getName());
        if (whitelistByKey != null) {
            ProductConfig.FunctionConfig function = whitelistByKey.getFunction();
            this.mNoiseReductionModeList = function != null ? function.getNoiseReductionMode() : this.mNoiseReductionModeList;
        }
    }

    public int getConnectionState() {
        return this.mConnectionState;
    }

    public int getCurrentNoiseReductionModeIndex() {
        return this.mCurrentNoiseReductionModeIndex;
    }

    public EarStatusDTO getEarStatus() {
        return this.mEarStatus;
    }

    public int getIntelligentNoiseReductionModeIndex() {
        return this.mIntelligentNoiseReductionModeIndex;
    }

    public List<ProductConfig.NoiseReductionMode> getNoiseReductionModeList() {
        return this.mNoiseReductionModeList;
    }

    public NoiseReductionInfoDTO getSupportNoiseReductionInfo() {
        return this.mSupportNoiseReductionInfo;
    }

    /** The mode type and the levels (protocol index bit mask) the earphone switches between. */
    public NoiseReductionInfoDTO getSwitchNoiseReductionInfo() {
        return this.mSwitchNoiseReductionInfo;
    }

    public boolean isCapabilityReady() {
        return this.mIsCapabilityReady;
    }

    public boolean isSupportEarStatus() {
        return this.mSupportEarStatus;
    }
}
