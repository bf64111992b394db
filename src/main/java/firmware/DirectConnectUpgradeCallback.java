/*
 * Handles the result of the direct-connect command sent before an upgrade. A missing result counts
 * as status -1. An exception or any status other than 0 logs a warning and moves the holder from
 * status 1 to 4. On success, a DispatchRunnable is posted to the serial handler two seconds later
 * to continue with the repository, address and file. In both cases one LE-connect tracking event
 * is recorded, with 1 for status 0 and -1 for anything else.
 */
package firmware;

import app.dispatch.DispatchRunnable;
import app.livedata.MelodyThreads;
import app.track.AppTrackHelper;
import com.oplus.melody.model.repository.earphone.EarCapabilityUtils;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import util.Logger2;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

public final class DirectConnectUpgradeCallback implements BiConsumer {
    public final String address;
    public final FirmwareStatusHolder callback;
    public final EarphoneDTO earphone;
    public final File file;
    public final FirmwareRepository repository;

    public DirectConnectUpgradeCallback(FirmwareRepository firmwareRepository, String address, File file, FirmwareStatusHolder firmwareStatusHolder, EarphoneDTO earphoneDTO) {
        this.repository = firmwareRepository;
        this.address = address;
        this.file = file;
        this.callback = firmwareStatusHolder;
        this.earphone = earphoneDTO;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        FirmwareRepository repository = this.repository;
        String address = this.address;
        File file = this.file;
        FirmwareStatusHolder callback = this.callback;
        EarphoneDTO earphone = this.earphone;
        SetCommandDTO setCommandDTO = (SetCommandDTO) obj;
        Throwable th = (Throwable) obj2;
        Objects.requireNonNull(repository);
        // Using -1 for a missing result object makes both the failure test below and the tracking
        // value treat it as a failure.
        int status = setCommandDTO != null ? setCommandDTO.getSetCommandStatus() : -1;
        if (th != null || status != 0) {
            Logger2.log(5, "FirmwareRepository", "m_spp_le.directConnectSpp error, commandStatus: " + status + ", addr:" + address, th);
            // The status changes only if it is still 1, so a status already moved by another path
            // is left untouched.
            callback.compareAndSetStatus(1, 4);
        } else {
            // Posting to the serial handler orders the follow-up after other work queued there;
            // the delay is 2 seconds converted to 2000 milliseconds.
            MelodyThreads.getSerialHandler().postDelayed(new DispatchRunnable(repository, address, file, 4), TimeUnit.SECONDS.toMillis(2));
        }
        AppTrackHelper.trackLeConnectSpp(earphone.getProductId(), earphone.getMacAddress(), EarCapabilityUtils.getFirmwareVersion(earphone), 111, 1, status == 0 ? 1 : -1);
    }
}
