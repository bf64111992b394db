/*
 * Holds the product's id, name and update text plus a list of ContentItem entries, all behind
 * plain accessors with no checks. Each ContentItem stands alone with its name, url, size, hash and
 * its own update text, and has no link back to the product. Nothing here parses the item names.
 */
package response;

import java.util.List;

import diagnosis.BeanCopier;

/**
 * The firmware product info the cloud sends (payload of NetApiService.ConfigResponse): the product,
 * its update text and one content item per firmware file. Item names carry the hardware version,
 * software version and vendor code that FirmwareInfoConverter matches.
 */
public class ProductInfoResponse extends BeanCopier {
    private String productId;
    private String name;
    private String updateInfo;
    /**
     * The list is kept and returned by reference, not copied, so a caller that changes it changes
     * this object; it stays null until setContent is called.
     */
    private List<ContentItem> content;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(String updateInfo) {
        this.updateInfo = updateInfo;
    }

    public List<ContentItem> getContent() {
        return content;
    }

    public void setContent(List<ContentItem> content) {
        this.content = content;
    }

    /** One firmware file: name, download url, size in bytes and SHA-256, and its own update text. */
    public static class ContentItem extends BeanCopier {
        /**
         * The only field that holds the versions and vendor code; ContentItem has no separate
         * fields for them.
         */
        private String name;
        private String url;
        /**
         * A primitive, so an item whose size was never set reports 0 rather than null.
         */
        private long size;
        private String firmwareSHA256;
        private String updateInfo;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public String getFirmwareSHA256() {
            return firmwareSHA256;
        }

        public void setFirmwareSHA256(String firmwareSHA256) {
            this.firmwareSHA256 = firmwareSHA256;
        }

        public String getUpdateInfo() {
            return updateInfo;
        }

        public void setUpdateInfo(String updateInfo) {
            this.updateInfo = updateInfo;
        }
    }
}
