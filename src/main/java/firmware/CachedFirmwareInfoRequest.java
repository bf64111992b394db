/*
 * Decides whether a firmware info lookup reuses an earlier TimedFuture or issues a new network
 * query. It is given a key string, used only in log lines, and the previous TimedFuture, which may
 * be null. The old one is returned while its deadline has not passed and it has not failed.
 * Otherwise fetchStatus is called with the six stored query values, and the result, mapped by
 * ResourceQueryFunction, is wrapped in a new TimedFuture.
 */
package firmware;

import com.oplus.melody.model.net.NetApiService;
import com.oplus.melody.model.net.ResourceQueryFunction;
import util.Logger2;

import java.util.function.BiFunction;

public final class CachedFirmwareInfoRequest implements BiFunction {
    public final String productId;
    public final String hardwareVersion;
    public final String softwareVersion;
    public final String vendorCode;
    public final String region;
    public final String language;

    public CachedFirmwareInfoRequest(String productId, String hardwareVersion, String softwareVersion, String vendorCode, String region, String language) {
        this.productId = productId;
        this.hardwareVersion = hardwareVersion;
        this.softwareVersion = softwareVersion;
        this.vendorCode = vendorCode;
        this.region = region;
        this.language = language;
    }

    @Override
    public final Object apply(Object obj, Object obj2) {
        String productId = this.productId;
        String hardwareVersion = this.hardwareVersion;
        String softwareVersion = this.softwareVersion;
        String vendorCode = this.vendorCode;
        String region = this.region;
        String language = this.language;
        String str = (String) obj;
        FirmwareUpgradeManager.TimedFuture timedFuture = (FirmwareUpgradeManager.TimedFuture) obj2;
        // Reuse the cached request unless it failed or has expired
        if (timedFuture == null || timedFuture.future.isCompletedExceptionally() || System.nanoTime() - timedFuture.deadline > 0) {
            Logger2.debug("FirmwareRepository", "requestFirmwareInfo REAL " + str, null);
            NetApiService instance = NetApiService.getInstance();
            return new FirmwareUpgradeManager.TimedFuture(instance.fetchStatus(productId, hardwareVersion, softwareVersion, vendorCode, region, language).thenApply(new ResourceQueryFunction(instance, 0)));
        }
        Logger2.debug("FirmwareRepository", "requestFirmwareInfo CACHE " + str, null);
        return timedFuture;
    }
}
