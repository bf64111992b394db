/*
 * Records that a device at a given MAC address was connected. run looks for an entry with that
 * address in the repository's in-memory connectedDevices list. If none exists it builds a new
 * entry; otherwise it overwrites only the fields passed as non-null. It then stamps the current
 * time, fills gaps in name, id, type or brand from a whitelist lookup, and writes the entity
 * through the repository's dao when one is set. Only for a newly built entry, and only under the
 * "com.heytap.headset" package outside the export region, does it schedule a task keyed by the
 * encrypted address.
 */
package app.devices;

import android.content.Context;
import android.text.TextUtils;

import app.earphone.state2.ScheduledTaskHelper;
import app.zaldario.WhitelistRepository;
import app.startup.AppConfig;

import btsdk.util.BtsdkUtils;

import com.oplus.melody.model.db.ConnectedDeviceDao;
import com.oplus.melody.model.db.DeviceAddressCrypto;
import com.oplus.melody.model.db.DeviceInfoEntity;

import diagnosis.ProductConfig;

import java.util.Iterator;
import java.util.List;

import util.AppContext;
import util.DeviceCheck;

public final class SaveConnectedDeviceTask implements Runnable {
    /**
     * Supplies both the list that is searched and the dao that persists the result.
     */
    public final ConnectedDeviceRepository repository;
    public final String address;
    public final String deviceName;
    public final String deviceId;
    public final String coverImage;

    /**
     * Only captures the arguments; all lookup and writing happen later in run. A null name, id or
     * cover means "keep the stored value" for a known device.
     */
    public SaveConnectedDeviceTask(final ConnectedDeviceRepository repository, final String address, final String deviceName, final String deviceId, final String coverImage) {
        this.repository = repository;
        this.address = address;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.coverImage = coverImage;
    }

    @Override
    public final void run() {
        final ConnectedDeviceRepository repository = this.repository;
        final String targetAddress = this.address;
        final String name = this.deviceName;
        final String id = this.deviceId;
        final String cover = this.coverImage;
        // Only the repository and the address are required; name, id and cover may be null.
        BtsdkUtils.requireNonNullArg(repository, "this$0");
        BtsdkUtils.requireNonNullArg(targetAddress, "$address");
        DeviceInfoEntity deviceInfoEntity;
        DeviceInfoEntity found = null;
        // Becomes 1 only when no stored entry matches, and that later gates the scheduled task.
        int isNew = 0;
        final Iterator<DeviceInfoEntity> iterator = repository.connectedDevices.iterator();
        BtsdkUtils.requireNonNullParam(iterator, "iterator(...)");
        while (iterator.hasNext()) {
            final DeviceInfoEntity next = iterator.next();
            // The first entry whose MAC matches wins, so any later duplicate stays untouched.
            if (BtsdkUtils.equalsNullSafe(next.getMacAddress(), targetAddress)) {
                found = next;
                break;
            }
        }
        if (found == null) {
            isNew = 1;
            deviceInfoEntity = new DeviceInfoEntity();
            deviceInfoEntity.setMacAddress(targetAddress);
            deviceInfoEntity.setName(name);
            deviceInfoEntity.setId(id);
            deviceInfoEntity.setCoverImage(cover);
        } else {
            deviceInfoEntity = found;
            // Only null leaves a stored field alone. An empty string overwrites it and then
            // triggers the whitelist fill below.
            if (name != null) {
                found.setName(name);
            }
            if (id != null) {
                found.setId(id);
            }
            if (cover != null) {
                found.setCoverImage(cover);
            }
        }
        // New and updated entries alike get the current wall-clock time in milliseconds.
        deviceInfoEntity.setTime(System.currentTimeMillis());
        // Fill in missing product details from the whitelist.
        if (TextUtils.isEmpty(deviceInfoEntity.getName()) || TextUtils.isEmpty(deviceInfoEntity.getId()) || TextUtils.isEmpty(deviceInfoEntity.getType()) || TextUtils.isEmpty(deviceInfoEntity.getBrand())) {
            final WhitelistRepository instance = WhitelistRepository.getInstance();
            // The lookup takes this task's id and name, not the merged entity values, so updating
            // a known device with both null passes nulls. A match overwrites all four fields,
            // including ones that are already filled.
            final ProductConfig whitelist = instance.createWhitelist(instance.getWhitelistList(), id, name);
            if (whitelist != null) {
                deviceInfoEntity.setName(whitelist.getName());
                deviceInfoEntity.setId(whitelist.getId());
                deviceInfoEntity.setType(whitelist.getType());
                deviceInfoEntity.setBrand(whitelist.getBrand());
            }
        }
        final ConnectedDeviceDao dao = repository.dao;
        // Without a dao nothing is persisted, although a found entry has already been changed in
        // memory.
        if (dao != null) {
            dao.insertSource(deviceInfoEntity);
        }
        if (isNew != 0) {
            final Context context = AppContext.context;
            // The context must be initialised before run; throw null ends this path even if the
            // helper call returns.
            if (context == null) {
                BtsdkUtils.throwUninitialized("context");
                throw null;
            }
            final List<String> entries = DeviceCheck.entries;
            // The MAC address is encrypted before it is handed to the scheduler.
            if ("com.heytap.headset".equals(context.getPackageName()) && !AppConfig.getInstance().isExportRegion()) {
                final ScheduledTaskHelper taskHelper = ScheduledTaskHelper.instance;
                String encrypt_address = DeviceAddressCrypto.encrypt(deviceInfoEntity.getMacAddress());
                taskHelper.scheduleTask(4, 1, encrypt_address);
            }
        }
    }
}
