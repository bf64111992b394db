/*
 * Holds the themes offered for one product colour as a list of ObtaTixData records. Each record
 * flatly lists a theme's ids, texts and download data (url, SHA-256 and size) for animations,
 * previews, tone and card zip, plus material type, publish status, priority, tags and counters.
 * ObtaTixRepository.fillDressData copies server values into these records and turns null numbers
 * into 0. applyTone later reads the theme id and the tone url and hash from them. The two
 * isXSupported helpers derive what a theme offers from materialType alone.
 */
package com.oplus.melody.model.repository.obtatix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import diagnosis.BeanCopier;

/**
 * The personal-dress themes of one product colour, as the repository hands them to the screens
 * (ObtaTixUpdater builds it from the server list, without taken-down themes).
 */
public class ObtaTixDTO extends BeanCopier implements Serializable {
    private String productId;
    private int color;
    /**
     * Both the initial value and setObtaTixData avoid null, so callers can iterate without a null
     * check.
     */
    private List<ObtaTixData> obtaTixData = new ArrayList<>();

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public List<ObtaTixData> getObtaTixData() {
        return obtaTixData;
    }

    /**
     * The given list is kept as it is, not copied, so later changes the caller makes to it show up
     * here.
     */
    public void setObtaTixData(List<ObtaTixData> obtaTixData) {
        this.obtaTixData = obtaTixData == null ? new ArrayList<>() : obtaTixData;
    }

    /**
     * One theme. materialType: 0 pop-up animation only, 1 tone only, 2 both. title and summary are
     * already resolved for the current language.
     */
    public static class ObtaTixData extends BeanCopier implements Serializable {
        /**
         * fillDressData puts "-1" here when the server sends no id. themeId is the value applyTone
         * parses as the numeric tone id.
         */
        private String id;
        private String themeId;
        private String title;
        private String summary;
        private String animUrl;
        private String animSHA256;
        private int animSize;
        /**
         * Filled from the server theme's anim type in fillDressData.
         */
        private int animStatic;
        private String darkAnimUrl;
        private String darkAnimSHA256;
        private int darkAnimSize;
        private String previewAnim;
        private String previewAnimSHA256;
        private int previewAnimSize;
        private String darkPreviewAnim;
        private String darkPreviewAnimSHA256;
        private int darkPreviewAnimSize;
        private String previewDetailImgUrl;
        private String previewListImgUrl;
        /**
         * applyTone downloads this url, checks the file against toneSHA256, and only then asks the
         * earphone to take it.
         */
        private String toneUrl;
        private String toneSHA256;
        private int toneSize;
        private String tonePreviewUrl;
        private String tonePreviewSHA256;
        private int tonePreviewSize;
        /**
         * A missing server value becomes 0, which counts as pop-up only. Any value other than 0, 1
         * or 2 makes both isPopSupported and isToneSupported false.
         */
        private int materialType;
        private int publishStatus;
        private int priority;
        /**
         * Has no default, and the setter stores null as given, so unlike the outer list this may
         * be null.
         */
        private List<String> tags;
        private String cardZipUrl;
        private String cardZipSHA256;
        private int downloadCount;
        /**
         * fillDressData stores true only for Boolean.TRUE, so a missing server value becomes
         * false.
         */
        private boolean activity;

        /**
         * Example: materialType 2 gives true here and in isToneSupported. 1 gives false here and
         * true there. 0 gives true here only.
         */
        public boolean isPopSupported() {
            return materialType == 0 || materialType == 2;
        }

        public boolean isToneSupported() {
            return materialType == 1 || materialType == 2;
        }

        /**
         * Includes the fields that decide whether and where a theme shows, and leaves out urls and
         * hashes; fillDressData writes it to the debug log.
         */
        public String logMessage() {
            return "themeId=" + themeId + " title=" + title + " materialType=" + materialType
                    + " priority=" + priority + " publishStatus=" + publishStatus;
        }

        public String getId() { return id; }
        public void setId(String id) { this.id = id; }
        public String getThemeId() { return themeId; }
        public void setThemeId(String themeId) { this.themeId = themeId; }
        public String getTitle() { return title; }
        public void setTitle(String title) { this.title = title; }
        public String getSummary() { return summary; }
        public void setSummary(String summary) { this.summary = summary; }
        public String getAnimUrl() { return animUrl; }
        public void setAnimUrl(String animUrl) { this.animUrl = animUrl; }
        public String getAnimSHA256() { return animSHA256; }
        public void setAnimSHA256(String animSHA256) { this.animSHA256 = animSHA256; }
        public int getAnimSize() { return animSize; }
        public void setAnimSize(int animSize) { this.animSize = animSize; }
        public int getAnimStatic() { return animStatic; }
        public void setAnimStatic(int animStatic) { this.animStatic = animStatic; }
        public String getDarkAnimUrl() { return darkAnimUrl; }
        public void setDarkAnimUrl(String darkAnimUrl) { this.darkAnimUrl = darkAnimUrl; }
        public String getDarkAnimSHA256() { return darkAnimSHA256; }
        public void setDarkAnimSHA256(String darkAnimSHA256) { this.darkAnimSHA256 = darkAnimSHA256; }
        public int getDarkAnimSize() { return darkAnimSize; }
        public void setDarkAnimSize(int darkAnimSize) { this.darkAnimSize = darkAnimSize; }
        public String getPreviewAnim() { return previewAnim; }
        public void setPreviewAnim(String previewAnim) { this.previewAnim = previewAnim; }
        public String getPreviewAnimSHA256() { return previewAnimSHA256; }
        public void setPreviewAnimSHA256(String previewAnimSHA256) { this.previewAnimSHA256 = previewAnimSHA256; }
        public int getPreviewAnimSize() { return previewAnimSize; }
        public void setPreviewAnimSize(int previewAnimSize) { this.previewAnimSize = previewAnimSize; }
        public String getDarkPreviewAnim() { return darkPreviewAnim; }
        public void setDarkPreviewAnim(String darkPreviewAnim) { this.darkPreviewAnim = darkPreviewAnim; }
        public String getDarkPreviewAnimSHA256() { return darkPreviewAnimSHA256; }
        public void setDarkPreviewAnimSHA256(String darkPreviewAnimSHA256) { this.darkPreviewAnimSHA256 = darkPreviewAnimSHA256; }
        public int getDarkPreviewAnimSize() { return darkPreviewAnimSize; }
        public void setDarkPreviewAnimSize(int darkPreviewAnimSize) { this.darkPreviewAnimSize = darkPreviewAnimSize; }
        public String getPreviewDetailImgUrl() { return previewDetailImgUrl; }
        public void setPreviewDetailImgUrl(String previewDetailImgUrl) { this.previewDetailImgUrl = previewDetailImgUrl; }
        public String getPreviewListImgUrl() { return previewListImgUrl; }
        public void setPreviewListImgUrl(String previewListImgUrl) { this.previewListImgUrl = previewListImgUrl; }
        public String getToneUrl() { return toneUrl; }
        public void setToneUrl(String toneUrl) { this.toneUrl = toneUrl; }
        public String getToneSHA256() { return toneSHA256; }
        public void setToneSHA256(String toneSHA256) { this.toneSHA256 = toneSHA256; }
        public int getToneSize() { return toneSize; }
        public void setToneSize(int toneSize) { this.toneSize = toneSize; }
        public String getTonePreviewUrl() { return tonePreviewUrl; }
        public void setTonePreviewUrl(String tonePreviewUrl) { this.tonePreviewUrl = tonePreviewUrl; }
        public String getTonePreviewSHA256() { return tonePreviewSHA256; }
        public void setTonePreviewSHA256(String tonePreviewSHA256) { this.tonePreviewSHA256 = tonePreviewSHA256; }
        public int getTonePreviewSize() { return tonePreviewSize; }
        public void setTonePreviewSize(int tonePreviewSize) { this.tonePreviewSize = tonePreviewSize; }
        public int getMaterialType() { return materialType; }
        public void setMaterialType(int materialType) { this.materialType = materialType; }
        public int getPublishStatus() { return publishStatus; }
        public void setPublishStatus(int publishStatus) { this.publishStatus = publishStatus; }
        public int getPriority() { return priority; }
        public void setPriority(int priority) { this.priority = priority; }
        public List<String> getTags() { return tags; }
        public void setTags(List<String> tags) { this.tags = tags; }
        public String getCardZipUrl() { return cardZipUrl; }
        public void setCardZipUrl(String cardZipUrl) { this.cardZipUrl = cardZipUrl; }
        public String getCardZipSHA256() { return cardZipSHA256; }
        public void setCardZipSHA256(String cardZipSHA256) { this.cardZipSHA256 = cardZipSHA256; }
        public int getDownloadCount() { return downloadCount; }
        public void setDownloadCount(int downloadCount) { this.downloadCount = downloadCount; }
        public boolean getActivity() { return activity; }
        public void setActivity(boolean activity) { this.activity = activity; }
    }
}
