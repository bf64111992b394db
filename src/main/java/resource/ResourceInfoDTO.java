/*
 * Holds three strings behind plain getters and setters that store values exactly as given. Nothing
 * validates them, no field depends on another, and any field never set reads back as null.
 */
package resource;

import diagnosis.BeanCopier;

/**
 * A single resource as the cloud sends it (payload of NetApiService.StatusResponse): the file url,
 * the animation url used for "control" resources, and the SHA-256 of the file.
 */
public class ResourceInfoDTO extends BeanCopier {
    private String url;
    private String animUrl;
    private String sha256;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAnimUrl() {
        return animUrl;
    }

    public void setAnimUrl(String animUrl) {
        this.animUrl = animUrl;
    }

    public String getSha256() {
        return sha256;
    }

    public void setSha256(String sha256) {
        this.sha256 = sha256;
    }
}
