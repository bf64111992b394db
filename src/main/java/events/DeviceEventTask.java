/*
 * Prepares the capsule icon and picture files for a device. It then asks the triangle device
 * repository to show a low-battery capsule carrying the name, a fixed low-battery text and the
 * reported battery info.
 */
package events;

import android.text.TextUtils;

import com.coloros.oppopods.R;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository;

import app.helper.CapsuleHelper;
import capsule.CapsuleData;
import capsule.CapsuleShowType;
import capsule.CapsuleType2;
import diagnosis.ProductConfig;
import util.AppContext;
import util.Logger2;

/**
 * Shows the low-battery capsule of a triangle headset once its battery dropped to 10 or below
 * (ChangeObserver case 11, event 1048588): the product colour's capsule icon and picture, the
 * device name and a low-battery line, with the battery levels the earphone reported.
 */
public final class DeviceEventTask implements Runnable {
    private static final String TAG = "TriangleHeadsetRepository";
    public final DeviceInfo deviceInfo;
    public final ProductConfig productConfig;
    public final String productId;

    public DeviceEventTask(DeviceInfo deviceInfo, ProductConfig productConfig, String productId) {
        this.deviceInfo = deviceInfo;
        this.productConfig = productConfig;
        this.productId = productId;
    }

    @Override
    public void run() {
        String address = deviceInfo.getDeviceAddress();
        // Each path is built from the address, product id and colour id. An empty path skips file
        // preparation but is still passed into the capsule.
        String iconPath = CapsuleHelper.buildCapsuleIconPath(address, productId, deviceInfo.getColorId());
        if (!TextUtils.isEmpty(iconPath)) {
            CapsuleHelper.prepareFile(iconPath);
        }
        String imagePath = CapsuleHelper.buildCapsuleImagePath(address, productId, deviceInfo.getColorId());
        if (!TextUtils.isEmpty(imagePath)) {
            CapsuleHelper.prepareFile(imagePath);
        }
        // TextUtils.isEmpty covers both null and empty, so either case falls back to the product
        // config's name.
        String name = !TextUtils.isEmpty(deviceInfo.getDeviceName()) ? deviceInfo.getDeviceName() : productConfig.getName();
        // Only a masked form of the address reaches the log.
        Logger2.info(TAG, "show low battery capsule, address:" + Logger2.maskAddress(address));
        // The call is synchronous, so the capsule request is made before run returns, using the
        // battery info object exactly as the device reported it.
        TriangleMyDeviceRepository.getInstance().syncShowCapsule(new CapsuleData(CapsuleType2.LOW_BATTERY, CapsuleShowType.CAPSULE, address, iconPath, imagePath, name,
                AppContext.context.getString(R.string.melody_ui_capsule_low_battery), deviceInfo.getBatteryInfo()));
    }
}
