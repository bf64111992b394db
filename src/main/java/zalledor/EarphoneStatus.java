/*
 * Snapshot of an earphone's state for firmware update checks, built once from an EarphoneDTO and
 * the product's whitelist config. The constructor takes spp support, earphone type and the minimum
 * OTA battery from the config, with a default of 30. It also copies the version lists, turning
 * null into empty, along with the ids, the ignored version, the connection state and the auto OTA
 * switch. From these it works out whether the battery is too low for an update. The getters return
 * these stored values; only isOtaAutoCheckOn asks FirmwareUpgradeManager again on each call.
 */
package zalledor;

import com.oplus.melody.model.repository.earphone.DeviceVersionDTO;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.List;

import btsdk.util.BtsdkUtils;
import diagnosis.BeanCopier;
import diagnosis.ProductConfig;
import app.zaldario.WhitelistRepository;
import firmware.FirmwareUpgradeManager;
import util.EarphoneUtils;

public class EarphoneStatus extends BeanCopier {
    private final int mAutoOTASwitch;
    private final List<DeviceVersionDTO> mDeviceVersionList;
    private final String mEarphoneType;
    private final List<DeviceVersionDTO> mHeadsetVersionList;
    private final boolean mIsSpp;
    private final String mMacAddress;
    private final String mProductId;
    private final String mVersionIgnored;
    private final boolean mVersionReceived;
    private final boolean mConnected;
    /**
     * Worked out once in the constructor, so it reflects the battery levels at the moment of the
     * snapshot.
     */
    private final boolean mOtaBatteryLow;

    public EarphoneStatus(EarphoneDTO earphoneDTO) {
        // The OTA battery threshold: a config value of 50 replaces it, while 0, a negative value
        // or a missing function keeps 30.
        int n10 = 30;
        ProductConfig dLCConfig = WhitelistRepository.getInstance().getWhitelistByKey(earphoneDTO.getProductId(), earphoneDTO.getName());
        // Without a config the earphone counts as not spp, with an empty type and a threshold of
        // 30.
        if (dLCConfig != null) {
            this.mIsSpp = dLCConfig.getSupportSpp();
            this.mEarphoneType = dLCConfig.getType();
            if (dLCConfig.getFunction() != null && dLCConfig.getFunction().getMinOtaBattery() > 0) {
                n10 = dLCConfig.getFunction().getMinOtaBattery();
            }
        } else {
            this.mIsSpp = false;
            this.mEarphoneType = "";
        }
        this.mVersionReceived = earphoneDTO.isVersionListReceived();
        this.mDeviceVersionList = BtsdkUtils.nullToEmptyList(earphoneDTO.getDeviceVersionList());
        this.mHeadsetVersionList = BtsdkUtils.nullToEmptyList(earphoneDTO.getHeadsetVersionList());
        this.mProductId = earphoneDTO.getProductId();
        this.mMacAddress = earphoneDTO.getMacAddress();
        this.mVersionIgnored = earphoneDTO.getFirmwareVersionIgnored();
        // Only connection state 2 counts as connected.
        this.mConnected = earphoneDTO.getConnectionState() == 2;
        this.mAutoOTASwitch = earphoneDTO.getAutoOTASwitch();
        // The config may be null here when the product has no whitelist entry.
        boolean singleBattery = EarphoneUtils.isSingleDevice(dLCConfig);
        if (singleBattery) {
            // A single device compares one battery: the left battery for spp, the headset left
            // battery otherwise. With a threshold of 30, a level of 25 is low and 30 is not.
            this.mOtaBatteryLow = (this.mIsSpp ? earphoneDTO.getLeftBattery() : earphoneDTO.getHeadsetLeftBattery()) < n10;
        } else {
            boolean z10;
            if (this.mIsSpp) {
                // For two sides either one below the threshold is enough: left 80 and right 20
                // against 30 gives low.
                z10 = earphoneDTO.getLeftBattery() < n10 || earphoneDTO.getRightBattery() < n10;
            } else {
                z10 = earphoneDTO.getHeadsetLeftBattery() < n10 || earphoneDTO.getHeadsetRightBattery() < n10;
            }
            this.mOtaBatteryLow = z10;
        }
    }

    public int getAutoOTASwitch() {
        return this.mAutoOTASwitch;
    }

    public List<DeviceVersionDTO> getDeviceVersionList() {
        return this.mDeviceVersionList;
    }

    public String getEarphoneType() {
        return this.mEarphoneType;
    }

    public List<DeviceVersionDTO> getHeadsetVersionList() {
        return this.mHeadsetVersionList;
    }

    public boolean getIsSpp() {
        return this.mIsSpp;
    }

    public String getMacAddress() {
        return this.mMacAddress;
    }

    public String getProductId() {
        return this.mProductId;
    }

    public String getVersionIgnored() {
        return this.mVersionIgnored;
    }

    public boolean isConnected() {
        return this.mConnected;
    }

    public boolean isOtaAutoCheckOn() {
        // Checked against the manager on each call rather than stored, unlike the other flags.
        return FirmwareUpgradeManager.getInstance().isSupported(this.mAutoOTASwitch);
    }

    public boolean isOtaBatteryLow() {
        return this.mOtaBatteryLow;
    }

    public boolean isVersionReceived() {
        return this.mVersionReceived;
    }
}
