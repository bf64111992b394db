/*
 * Receives the firmware file produced by the auto-upgrade chain and starts the upgrade for one
 * earphone address. If both the feature check and the per-address check pass, it first sends an
 * asynchronous device setting. FilterRefreshHandler then continues with the repository, address,
 * file, status holder and earphone once that setting completes. If either check fails, the file
 * goes straight to the repository's startAutoUpgradeAfterLoading.
 */
package firmware;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import app.util.BitUtils;
import renmezo.filter.FilterRefreshHandler;
import bluetooth.util.BluetoothUtil;
import util.Logger2;

import java.io.File;
import java.util.Objects;
import java.util.function.Consumer;

public final class AutoUpgradeFileConsumer implements Consumer {
    public final String address;
    public final FirmwareStatusHolder callback;
    public final EarphoneDTO earphone;
    public final FirmwareRepository repository;

    public AutoUpgradeFileConsumer(FirmwareRepository firmwareRepository, String address, FirmwareStatusHolder firmwareStatusHolder, EarphoneDTO earphoneDTO) {
        this.repository = firmwareRepository;
        this.address = address;
        this.callback = firmwareStatusHolder;
        this.earphone = earphoneDTO;
    }

    @Override
    public final void accept(Object obj) {
        FirmwareRepository firmwareRepository = this.repository;
        String str = this.address;
        FirmwareStatusHolder firmwareStatusHolder = this.callback;
        EarphoneDTO earphoneDTO = this.earphone;
        // The consumed value must be a File; any other type fails this cast with
        // ClassCastException before anything is logged or sent.
        File file = (File) obj;
        Objects.requireNonNull(firmwareRepository);
        if (Logger2.enabled) {
            Logger2.debug("FirmwareRepository", "startAutoUpgradeInner startUpgrade. file=" + file + " mac=" + str, null);
        }
        // Both checks must be true for the device-setting step; if either is false, no setting is
        // sent and the upgrade starts at once.
        if (BitUtils.isRenmeZoSupported() && BluetoothUtil.isRenmeZoOpen(str)) {
            EarphoneRepository.getInstance().setDeviceTwoIntsAsync(str, 1, 1).whenComplete(new FilterRefreshHandler(firmwareRepository, str, file, firmwareStatusHolder, earphoneDTO, 1));
        } else {
            firmwareRepository.startAutoUpgradeAfterLoading(str, file);
        }
    }
}
