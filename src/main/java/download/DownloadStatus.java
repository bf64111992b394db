/*
 * Maps each OTA step to the status number sent for it.
 */
package download;

/**
 * Steps of a firmware download and upgrade as the OTA tracking reports them; code is the status
 * number AppTrackHelper.trackFirmwareOta sends for the step (an upgrade result adds its finish
 * status to UPGRADE_SUCCESS's code).
 */
public enum DownloadStatus {
    FOUND_NEW_UPDATE(2),
    DOWNLOAD_SUCCESS(3),
    DOWNLOAD_FAILED(4),
    UPGRADE_START(5),
    UPGRADE_SUCCESS(6);

    /**
     * Codes run 2 to 6 and are not the ordinal, e.g. FOUND_NEW_UPDATE has ordinal 0 but code 2.
     */
    public final int code;

    DownloadStatus(int code) {
        this.code = code;
    }
}
