// Stand-in for the MyDevices SDK (com.oplus.mydevices.sdk, part of another app; no registry serves it).
package com.oplus.mydevices.sdk.device;

import java.util.ArrayList;
import java.util.List;

/**
 * One device card as the MyDevices app shows it. It travels as JSON (Gson), so the field names are
 * the wire names. The long constructor takes every field in declaration order.
 */
public class DeviceInfo {
    private String deviceId;
    private String macAddress;
    private String modelId;
    private String name;
    private DeviceType type;
    private Integer deviceSecondaryType;
    private Connection connection;
    private List<BatteryInfo> batteryInfoList = new ArrayList<>();
    private UseState useState = UseState.UNUSED;
    private boolean supportNoiseReduction;
    private int noiseReductionMode;
    private String noiseReductionExtra;
    private int feature;
    private int bondStatus;
    private int category;
    private String iconUrl;
    private String videoUrl;
    private int priority;
    private int sortIndex;
    private List<ShortcutMenu> shortcuts = new ArrayList<>();
    private List<SwitchMenu> switchMenuList = new ArrayList<>();
    private int linkageVersion;
    private boolean autoSwitch;
    private ConnectState mConnectState = ConnectState.DISCONNECTED;
    private String accountKey;
    private String ssoid;
    private int batteryLevel = -1;
    private String boxImageUrl;
    private String colorId;
    private int bindState;
    private long updateTime;
    private boolean supportRelated;
    private boolean supportMultiConnect;
    private String hostAddress;
    private boolean supportLinkage;
    private List<ActionMenu> actionMenus = new ArrayList<>();
    private List<Integer> batteryValues = new ArrayList<>();
    private int capability;
    private int version;
    private String extraData;
    private int mDeviceIcon;
    private String mAuthority;

    public DeviceInfo() {
    }

    public DeviceInfo(String deviceId, String macAddress, String modelId, String name, DeviceType type,
            Integer deviceSecondaryType, Connection connection, List<BatteryInfo> batteryInfoList, UseState useState,
            boolean supportNoiseReduction, int noiseReductionMode, String noiseReductionExtra, int feature,
            int bondStatus, int category, String iconUrl, String videoUrl, int priority, int sortIndex,
            List<ShortcutMenu> shortcuts, List<SwitchMenu> switchMenuList, int linkageVersion, boolean autoSwitch,
            ConnectState connectState, String accountKey, String ssoid, int batteryLevel, String boxImageUrl,
            String colorId, int bindState, long updateTime, boolean supportRelated, boolean supportMultiConnect,
            String hostAddress, boolean supportLinkage, List<ActionMenu> actionMenus, List<Integer> batteryValues,
            int capability, int version, String extraData) {
        this.deviceId = deviceId;
        this.macAddress = macAddress;
        this.modelId = modelId;
        this.name = name;
        this.type = type;
        this.deviceSecondaryType = deviceSecondaryType;
        this.connection = connection;
        this.batteryInfoList = batteryInfoList;
        this.useState = useState;
        this.supportNoiseReduction = supportNoiseReduction;
        this.noiseReductionMode = noiseReductionMode;
        this.noiseReductionExtra = noiseReductionExtra;
        this.feature = feature;
        this.bondStatus = bondStatus;
        this.category = category;
        this.iconUrl = iconUrl;
        this.videoUrl = videoUrl;
        this.priority = priority;
        this.sortIndex = sortIndex;
        this.shortcuts = shortcuts;
        this.switchMenuList = switchMenuList;
        this.linkageVersion = linkageVersion;
        this.autoSwitch = autoSwitch;
        this.mConnectState = connectState;
        this.accountKey = accountKey;
        this.ssoid = ssoid;
        this.batteryLevel = batteryLevel;
        this.boxImageUrl = boxImageUrl;
        this.colorId = colorId;
        this.bindState = bindState;
        this.updateTime = updateTime;
        this.supportRelated = supportRelated;
        this.supportMultiConnect = supportMultiConnect;
        this.hostAddress = hostAddress;
        this.supportLinkage = supportLinkage;
        this.actionMenus = actionMenus;
        this.batteryValues = batteryValues;
        this.capability = capability;
        this.version = version;
        this.extraData = extraData;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getModelId() {
        return modelId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public Integer getDeviceSecondaryType() {
        return deviceSecondaryType;
    }

    public void setDeviceSecondaryType(Integer deviceSecondaryType) {
        this.deviceSecondaryType = deviceSecondaryType;
    }

    public Connection getConnection() {
        return connection;
    }

    /** Also moves the card's connect state to the new connection's state. */
    public void setConnection(Connection connection) {
        this.connection = connection;
        if (connection != null) {
            this.mConnectState = connection.getConnectState();
        }
    }

    public List<BatteryInfo> getBatteryInfoList() {
        return batteryInfoList == null ? new ArrayList<>() : batteryInfoList;
    }

    public void setBatteryInfoList(List<BatteryInfo> list) {
        this.batteryInfoList = list;
    }

    public UseState getUseState() {
        return useState;
    }

    public void setUseState(UseState useState) {
        this.useState = useState;
    }

    public boolean isSupportNoiseReduction() {
        return supportNoiseReduction;
    }

    public int getFeature() {
        return feature;
    }

    public void setFeature(int feature) {
        this.feature = feature;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public List<ShortcutMenu> getShortcuts() {
        return shortcuts;
    }

    public void setShortcuts(List<ShortcutMenu> shortcuts) {
        this.shortcuts = shortcuts;
    }

    public List<SwitchMenu> getSwitchMenuList() {
        return switchMenuList;
    }

    public void setSwitchMenuList(List<SwitchMenu> switchMenuList) {
        this.switchMenuList = switchMenuList;
    }

    public int getLinkageVersion() {
        return linkageVersion;
    }

    public void setLinkageVersion(int linkageVersion) {
        this.linkageVersion = linkageVersion;
    }

    public boolean getAutoSwitch() {
        return autoSwitch;
    }

    public void setAutoSwitch(boolean autoSwitch) {
        this.autoSwitch = autoSwitch;
    }

    public ConnectState getMConnectState() {
        return mConnectState;
    }

    public void setMConnectState(ConnectState connectState) {
        this.mConnectState = connectState;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public String getSsoid() {
        return ssoid;
    }

    public String getBoxImageUrl() {
        return boxImageUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean getSupportRelated() {
        return supportRelated;
    }

    public boolean getSupportMultiConnect() {
        return supportMultiConnect;
    }

    public boolean getSupportLinkage() {
        return supportLinkage;
    }

    public List<ActionMenu> getActionMenus() {
        return actionMenus;
    }

    public List<Integer> getBatteryValues() {
        return batteryValues;
    }

    public int getCapability() {
        return capability;
    }

    public int getMDeviceIcon() {
        return mDeviceIcon;
    }

    public void setMDeviceIcon(int deviceIcon) {
        this.mDeviceIcon = deviceIcon;
    }

    public String getMAuthority() {
        return mAuthority;
    }

    public void setMAuthority(String authority) {
        this.mAuthority = authority;
    }

    @Override
    public String toString() {
        return "DeviceInfo(name=" + name + ", type=" + type + ", state=" + mConnectState + ")";
    }
}
