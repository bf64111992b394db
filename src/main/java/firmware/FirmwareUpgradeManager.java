/*
 * Defines the firmware repository contract, per Bluetooth address, together with a lazily created
 * process-wide singleton. getInstance picks FirmwareRepository in the main process and
 * FirmwareServiceClient in any other process, and keeps that choice for the life of the process.
 * isSupported gates features by device restriction and build configuration. TimedFuture pairs a
 * pending product-info future with a fixed deadline.
 */
package firmware;

import app.helper.MelodyPackageUtils;
import app.process.ProcessUtils;
import app.repository.base.BaseRepository;
import app.startup.AppConfig;
import com.oplus.melody.btsdk.spp.common.parcel.UpgradeStateInfo;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.firmware.FirmwareDTO;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;
import livedata.EarphoneLiveData;
import response.ProductInfoResponse;
import util.AppContext;
import util.DeviceCheck;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public abstract class FirmwareUpgradeManager extends BaseRepository {
    /**
     * volatile is required for the double-checked locking in getInstance, so other threads never
     * see a partly constructed instance.
     */
    public static volatile FirmwareUpgradeManager instance;

    public FirmwareUpgradeManager() {
        super(16000);
    }

    public static FirmwareUpgradeManager getInstance() {
        // The unlocked first check skips synchronization once the instance exists; the second
        // check inside the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (FirmwareUpgradeManager.class) {
                if (instance == null) {
                    // The main process uses the repository directly, other processes go through the client
                    if (ProcessUtils.isMainProcess(AppContext.context)) {
                        instance = new FirmwareRepository();
                    } else {
                        instance = new FirmwareServiceClient();
                    }
                }
            }
        }
        return instance;
    }

    public abstract CompletableFuture<Void> upgradeFirmware(String address, FirmwareDTO firmwareDTO, String filePath, ZenModeListener listener);

    public abstract CompletableFuture<FirmwareDTO> requestFirmwareInfo(String address, String productId, String currentVersion, String targetVersion, String channel);

    public abstract EarphoneLiveData<FirmwareDTO> queryFirmware(String address);

    public abstract androidx.lifecycle.LiveData<FirmwareStatus> queryUpgradeInfo(String address);

    public abstract void updateZalleDor(String address, EarphoneDTO earphoneDTO);

    public abstract void startUpgrade(String address);

    public abstract void cancelUpgrade(String address);

    public abstract boolean isUpgrading(String address);

    public abstract int getUpgradeProgress(String address);

    public abstract int getUpgradeState(String address);

    public abstract void onUpgradeStart(UpgradeStateInfo upgradeStateInfo);

    public abstract void onUpgradeStateChanged(UpgradeStateInfo upgradeStateInfo);

    public abstract void notifyUpgradeState(UpgradeStateInfo upgradeStateInfo);

    public abstract boolean isUpgradeAvailable(String address);

    public abstract void setUpgradeEnabled(String address, boolean enabled);

    /**
     * A restricted device returns false for every type. Otherwise type 0 is false and type 1 is
     * true, and any other type depends on config: under isPall it is true only off ColorOS, else
     * it follows isRcOrTrail. For example, type 2 under isPall on ColorOS gives false.
     */
    public boolean isSupported(int type) {
        if (DeviceCheck.isRestricted(AppContext.context)) {
            return false;
        }
        switch (type) {
            case 0:
                return false;
            case 1:
                return true;
            default:
                if (AppConfig.getInstance().isPall()) {
                    return !MelodyPackageUtils.isColorOs();
                }
                return AppConfig.getInstance().isRcOrTrail();
        }
    }

    /** Holds a pending result that expires one minute after creation. */
    public static final class TimedFuture {
        public final CompletableFuture<ProductInfoResponse> future;
        /**
         * Fixed when the object is built, as System.nanoTime() plus 60,000,000,000 ns; compare it
         * only with later System.nanoTime() readings, never with wall-clock time.
         */
        public final long deadline = System.nanoTime() + TimeUnit.MINUTES.toNanos(1);

        public TimedFuture(CompletableFuture<ProductInfoResponse> future) {
            this.future = future;
        }
    }
}
