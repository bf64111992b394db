/*
 * Holds one earphone's data for display: identity strings, the product's control items, its key
 * functions, firmware versions, noise-reduction info and three int states, each reached through a
 * plain getter and setter. ControlInfo.of turns one ProductConfig.ControlItem into the nested bean
 * by copying its five int values. No setter checks or copies its argument, so a list passed in
 * stays shared with the caller.
 */
package app.listener;

import com.oplus.melody.model.repository.earphone.DeviceVersionDTO;
import com.oplus.melody.model.repository.earphone.KeyFunctionInfoDTO;
import com.oplus.melody.model.repository.earphone.NoiseReductionInfoDTO;

import java.util.List;

import diagnosis.BeanCopier;
import diagnosis.ProductConfig;

/**
 * What the ear-control page shows for one earphone: the product's control items (from the
 * whitelist, per firmware version) and the earphone's current key functions and noise modes.
 */
public class ZaldaRioVO extends BeanCopier {
    private String id;
    private String brand;
    private String name;
    private String type;
    private String address;
    /**
     * Null until setControl is called; the list object passed in is kept as it is, not copied.
     */
    private List<ControlInfo> control;
    private List<KeyFunctionInfoDTO> keyFunctions;
    private List<DeviceVersionDTO> deviceVersionList;
    /**
     * Typed as NoiseReductionInfoDTO despite the VO in its name; null until set.
     */
    private NoiseReductionInfoDTO noiseReductionInfoVO;
    /**
     * Starts at 0 like the two int states below, so an index that was never set reads the same as
     * an index set to 0.
     */
    private int noiseReductionModeIndex;
    private int connectState;
    private int accountBindingState;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getBrand() { return brand; }
    public void setBrand(String brand) { this.brand = brand; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public List<ControlInfo> getControl() { return control; }
    public void setControl(List<ControlInfo> control) { this.control = control; }
    public List<KeyFunctionInfoDTO> getKeyFunctions() { return keyFunctions; }
    public void setKeyFunctions(List<KeyFunctionInfoDTO> keyFunctions) { this.keyFunctions = keyFunctions; }
    public List<DeviceVersionDTO> getDeviceVersionList() { return deviceVersionList; }
    public void setDeviceVersionList(List<DeviceVersionDTO> deviceVersionList) { this.deviceVersionList = deviceVersionList; }
    public NoiseReductionInfoDTO getNoiseReductionInfoVO() { return noiseReductionInfoVO; }
    public void setNoiseReductionInfoVO(NoiseReductionInfoDTO noiseReductionInfoVO) { this.noiseReductionInfoVO = noiseReductionInfoVO; }
    public int getNoiseReductionModeIndex() { return noiseReductionModeIndex; }
    public void setNoiseReductionModeIndex(int noiseReductionModeIndex) { this.noiseReductionModeIndex = noiseReductionModeIndex; }
    public int getConnectState() { return connectState; }
    public void setConnectState(int connectState) { this.connectState = connectState; }
    public int getAccountBindingState() { return accountBindingState; }
    public void setAccountBindingState(int accountBindingState) { this.accountBindingState = accountBindingState; }

    /**
     * One control item: the button action, the functions it supports (bit flags of
     * ControlFunctionUtils.FUNCTION_FLAGS), and the ear it is shown for (0 left, 1 right, 2 both).
     */
    public static class ControlInfo extends BeanCopier {
        private int action;
        private int support;
        private int ear;
        /**
         * Copied separately from ear, so the ear an item applies to and the ear it is shown for
         * may differ.
         */
        private int showEar;
        private int minSelectCount;

        /**
         * Returns null for a null item instead of throwing, so a caller mapping items through it
         * must expect null results.
         */
        public static ControlInfo of(ProductConfig.ControlItem item) {
            if (item == null) {
                return null;
            }
            // Each value is copied, so the result keeps no reference to item and later changes to
            // item are not seen here; no value is range-checked on the way.
            ControlInfo info = new ControlInfo();
            info.action = item.getAction();
            info.support = item.getSupport();
            info.ear = item.getEar();
            info.showEar = item.getShowEar();
            info.minSelectCount = item.getMinSelectCount();
            return info;
        }

        public int getAction() { return action; }
        public void setAction(int action) { this.action = action; }
        public int getSupport() { return support; }
        public void setSupport(int support) { this.support = support; }
        public int getEar() { return ear; }
        public void setEar(int ear) { this.ear = ear; }
        public int getShowEar() { return showEar; }
        public void setShowEar(int showEar) { this.showEar = showEar; }
        public int getMinSelectCount() { return minSelectCount; }
        public void setMinSelectCount(int minSelectCount) { this.minSelectCount = minSelectCount; }
    }
}
