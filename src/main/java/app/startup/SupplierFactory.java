/*
 * Supplies data for async tasks through four shared instances, and get picks the work by kind.
 * Kind 0 returns the settings preferences, which AppConfig loads at startup. Kinds 1 and 2 scan
 * the current device info list and return the addresses of devices in connect state 2 that pass a
 * triangle or related-support check. Any other kind returns the current value of the account-bond
 * address list live data. Both scans first filter devices, then map them to addresses, keeping the
 * device list order.
 */
package app.startup;

import app.detail.DetailMainFragment;
import app.helper.MelodyPreferences;

import autoswitch.AccountBondManager;

import collections.CollectionUtils;

import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import diagnosis.ProductConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import app.zaldario.WhitelistRepository;

import sync.triangle.RelatedDeviceUtils;

import util.EarphoneUtils;
import util.Logger2;

public final class SupplierFactory implements Supplier {
    public static final SupplierFactory PRIMARY_SUPPLIER = new SupplierFactory(0);
    public static final SupplierFactory TRIANGLE_SUPPLIER = new SupplierFactory(1);
    public static final SupplierFactory RELATED_SUPPLIER = new SupplierFactory(2);
    public static final SupplierFactory FALLBACK_SUPPLIER = new SupplierFactory(3);
    /**
     * Set by the static instances; values other than 0, 1 and 2 fall to the default branch.
     */
    public final int kind;

    @Override
    public final Object get() {
        switch (this.kind) {
            case 0: {
                return MelodyPreferences.getSettingsPreferences();
            }
            default: {
                int defaultFlag = DetailMainFragment.DEFAULT_FLAG;
                return AccountBondManager.getInstance().getAccountBondDeviceAdrListLiveData().getValue();
            }
            case 2: {
                List<DeviceInfo> deviceInfos = DeviceInfoManager.getInstance().getDeviceInfoList();
                Collection collection = new ArrayList();
                for (DeviceInfo deviceInfo : deviceInfos) {
                    boolean supportRelated = RelatedDeviceUtils.supportsRelated(deviceInfo);
                    Logger2.debug("TriangleMyDeviceRepository", "getSupportRelatedHeadset deviceConnectState=" + deviceInfo.getDeviceConnectState() + ", supportRelated=" + supportRelated + ", addr=" + Logger2.maskAddress(deviceInfo.getDeviceAddress()));
                    // Both related support and connect state 2 are required, so a supporting
                    // device in any other state is dropped.
                    if (!supportRelated || deviceInfo.getDeviceConnectState() != 2) continue;
                    collection.add(deviceInfo);
                }
                Iterable iterable = (Iterable)collection;
                // The initial capacity comes from sizeOrDefault, with 10 as the fallback.
                List result = new ArrayList(CollectionUtils.sizeOrDefault(iterable, 10));
                for (Object item : iterable) {
                    result.add(((DeviceInfo)item).getDeviceAddress());
                }
                return result;
            }
            case 1: {
                List<DeviceInfo> deviceInfos = DeviceInfoManager.getInstance().getDeviceInfoList();
                Collection collection = new ArrayList();
                for (DeviceInfo deviceInfo : deviceInfos) {
                    boolean supportTriangle;
                    // A null entry is logged and skipped, so it never reaches the address list.
                    if (deviceInfo == null) {
                        Logger2.log(6, "RelatedDeviceUtils", "supportTriangle deviceInfo is null return");
                        supportTriangle = false;
                        continue;
                    } else {
                        ProductConfig config = WhitelistRepository.getInstance().getWhitelistByType(deviceInfo.getProductId(), deviceInfo.getDeviceName());
                        Logger2.log(5, "RelatedDeviceUtils", "supportTriangle deviceInfo.getDeviceName() = " + Logger2.maskName(deviceInfo.getDeviceName()));
                        // Whitelist support needs a product config with a function block whose
                        // related value EarphoneUtils.isSupport accepts.
                        boolean configSupport = config != null && config.getFunction() != null && EarphoneUtils.isSupport(config.getFunction().getRelated());
                        boolean headsetSupport = deviceInfo.getSupportTriangle();
                        Logger2.debug("RelatedDeviceUtils", "supportTriangle configSupport:" + configSupport + " headsetSupport:" + headsetSupport + " address:" + Logger2.maskAddress(deviceInfo.getDeviceAddress()));
                        // Both the whitelist and the headset must allow it: for example,
                        // configSupport true with headsetSupport false gives false, and the device
                        // is skipped.
                        supportTriangle = configSupport && headsetSupport;
                    }
                    Logger2.debug("TriangleMyDeviceRepository", "getSupportTriangleHeadset deviceConnectState=" + deviceInfo.getDeviceConnectState() + ", supportTriangle=" + supportTriangle + ", addr=" + Logger2.maskAddress(deviceInfo.getDeviceAddress()));
                    if (!supportTriangle || deviceInfo.getDeviceConnectState() != 2) continue;
                    collection.add(deviceInfo);
                }
                Iterable iterable = (Iterable)collection;
                List result = new ArrayList(CollectionUtils.sizeOrDefault(iterable, 10));
                for (Object item : iterable) {
                    result.add(((DeviceInfo)item).getDeviceAddress());
                }
                return result;
            }
        }
    }

    public SupplierFactory(int n) {
        this.kind = n;
    }
}
