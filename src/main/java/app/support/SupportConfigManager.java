/*
 * Keeps the earphone product whitelist and a map of SupportDeviceConfig objects built from it, and
 * resolves which ProductConfig matches a device. The whitelist is loaded lazily from
 * EarphoneUtils.getProductConfigs on first use. setWhitelist rebuilds the map, keyed by id and
 * name, and then tells HeadsetCoreService the whitelist changed. Lookups go by product id and
 * name, by address through DeviceInfoManager's device map with a Bluetooth fallback, or by
 * BluetoothDevice, and all of them read through getWhitelist so the list is filled before
 * matching.
 */
package app.support;

import android.bluetooth.BluetoothDevice;

import app.preference.UnsupportedModifyListener;

import com.oplus.melody.btsdk.manager.support.SupportDeviceConfig;
import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.multidevice.HeadsetCoreService;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import app.util.ByteArrays;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import diagnosis.ProductConfig;

import app.livedata.BluetoothHelper;

import util.AppContext;
import util.EarphoneUtils;

import btsdk.util.BtsdkUtils;

public final class SupportConfigManager {
    /**
     * Concurrent collections, so lookups on other threads can read while setWhitelist clears and
     * refills them.
     */
    public final List<ProductConfig> whitelist = new CopyOnWriteArrayList<>();
    public final Map<String, SupportDeviceConfig> configMap = new ConcurrentHashMap<>();

    // Singleton holder
    public static class SingletonHolder {
        /**
         * Created once, when getInstance first touches the holder class; the listener argument is
         * null.
         */
        public static final SupportConfigManager INSTANCE = new SupportConfigManager(null);
    }

    public static SupportConfigManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The listener argument is neither stored nor used.
     */
    public SupportConfigManager(UnsupportedModifyListener unsupportedModifyListener) {
    }

    // ====================== 核心查询方法 ======================

    /**
     * 根据产品ID和设备名称查找支持的配置。
     * @param productId 产品ID
     * @param deviceName 设备名称
     * @return 匹配的支持设备配置，如果未找到则返回null
     */
    public SupportDeviceConfig getSupportConfig(int productId, String deviceName) {
        // Converts the numeric id to the string form that findProductConfig compares against;
        // returns null when no whitelist entry matches or the map has nothing under that entry's
        // key.
        String productIdString = ByteArrays.toIdString(productId);
        ProductConfig productConfig = EarphoneUtils.findProductConfig(getWhitelist(), productIdString, deviceName);
        return productConfig == null ? null : this.configMap.get(keyOf(productConfig));
    }

    /**
     * 根据设备地址查找对应的产品配置。
     * @param deviceAddress 设备地址
     * @return 匹配的产品配置，如果未找到则返回null
     */
    public ProductConfig findDeviceByAddress(String deviceAddress) {
        // 1. 优先从 DeviceInfoManager 中获取
        DeviceInfoManager manager = DeviceInfoManager.getInstance();
        // A null address is looked up under the empty-string key instead of passing null to the
        // map.
        DeviceInfo deviceInfo = manager.deviceInfoMap.get(deviceAddress == null ? "" : deviceAddress);
        if (deviceInfo == null) {
            // An address unknown to DeviceInfoManager is matched through its remote Bluetooth
            // device instead.
            BluetoothDevice device = BluetoothHelper.instance.getRemoteDevice(deviceAddress);
            return findDeviceByBluetooth(device);
        }

        String productIdStr = ByteArrays.toIdString(deviceInfo.getProductId());
        String deviceName = deviceInfo.getDeviceName();
        return EarphoneUtils.findProductConfig(getWhitelist(), productIdStr, deviceName);
    }

    /**
     * 根据蓝牙设备对象查找对应的产品配置。
     * @param device 蓝牙设备对象
     * @return 匹配的产品配置，如果未找到则返回null
     */
    public ProductConfig findDeviceByBluetooth(BluetoothDevice device) {
        return EarphoneUtils.findProductConfig(device, getWhitelist());
    }

    // ====================== 工具 & 配置相关 ======================


    public final String keyOf(ProductConfig hw) {
        // Joins id and name with an underscore, so entries sharing an id but differing in name get
        // separate map entries, while entries with the same id and name collapse to one, the later
        // winning in setWhitelist.
        return hw.getId() + "_" + hw.getName();
    }

    public List<ProductConfig> getWhitelist() {
        // If the loaded list is empty, setWhitelist ignores it and the whitelist stays empty, so
        // the load is retried on the next call.
        if (this.whitelist.isEmpty()) {
            setWhitelist(EarphoneUtils.getProductConfigs(AppContext.context));
        }
        return whitelist;
    }

    public boolean isSppSupported(String address) {
        ProductConfig hw = findDeviceByAddress(address);
        // An address with no matching config counts as not supporting SPP.
        if (hw != null) {
            return hw.getSupportSpp();
        }
        return false;
    }


    public void setWhitelist(List<ProductConfig> list) {
        // A null or empty list leaves the current whitelist and map untouched.
        if (BtsdkUtils.isCollectionNullOrEmpty(list)) {
            BtsdkUtils.logWarn("SupportConfigManager", "setWhitelist whitelist is empty");
            return;
        }
        // An equal list skips the rebuild and the change notification.
        if (whitelist.equals(list)) {
            return;
        }
        BtsdkUtils.logDebugRaw("SupportConfigManager", "setWhitelist size=" + list.size());
        // The map is rebuilt before the whitelist is replaced, and the notification is sent only
        // after both are updated.
        this.configMap.clear();
        for (ProductConfig item : list) {
            SupportDeviceConfig supportDeviceConfig = new SupportDeviceConfig(item.getId(), item.getName(), item.getBrand(), item.getType(), item.getMinRssi(), item.getUuid(), item.getSupportSpp(), item.getDefaultColor());
            this.configMap.put(keyOf(item), supportDeviceConfig);
        }
        this.whitelist.clear();
        this.whitelist.addAll(list);
        HeadsetCoreService.Holder.INSTANCE.onWhitelistChanged();
    }
}
