/*
 * Plain holder with no logic of its own: two strings set and read through accessors with no checks
 * on either, so a url or hash that was never set reads back as null.
 */
package resource;

import diagnosis.BeanCopier;

/**
 * A product resource file as the cloud sends it (payload of NetApiService.DeviceInfoResponse):
 * where to download it and its SHA-256.
 */
public class FetchResourceDTO extends BeanCopier {
    private String resourceUrl;
    private String sha256;

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public String getSha256() {
        return sha256;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }
}
