/*
 * A mutable bean that extends BeanCopier and has no logic beyond field access. Its four string
 * fields pair each zip URL with its hash, and all of them start null.
 */
package bean;

import diagnosis.BeanCopier;

/**
 * A pop-up animation resource of a product colour as the cloud sends it (payload of
 * NetApiService.ItemResponse): the normal and the dark-mode zip, each with its SHA-256.
 */
public class AnimResourceInfo extends BeanCopier {
    /**
     * animUrl pairs with animSHA256 and darkAnimUrl with darkAnimSHA256; the setters are
     * independent, so setting one without the other leaves the pair out of step.
     */
    private String animUrl;
    private String animSHA256;
    private String darkAnimUrl;
    private String darkAnimSHA256;

    public String getAnimUrl() {
        return animUrl;
    }

    public void setAnimUrl(String animUrl) {
        this.animUrl = animUrl;
    }

    public String getAnimSHA256() {
        return animSHA256;
    }

    public void setAnimSHA256(String animSHA256) {
        this.animSHA256 = animSHA256;
    }

    public String getDarkAnimUrl() {
        return darkAnimUrl;
    }

    public void setDarkAnimUrl(String darkAnimUrl) {
        this.darkAnimUrl = darkAnimUrl;
    }

    public String getDarkAnimSHA256() {
        return darkAnimSHA256;
    }

    public void setDarkAnimSHA256(String darkAnimSHA256) {
        this.darkAnimSHA256 = darkAnimSHA256;
    }
}
