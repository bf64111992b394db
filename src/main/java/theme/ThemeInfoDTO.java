/*
 * A plain mutable bean: one private field and one getter/setter pair per server field, with no
 * logic, no validation and no defaults. Assets come in groups of URL, SHA-256 and size, sometimes
 * with an upload time, and in light and dark variants for the main and preview animations. Tone
 * and preview tone each have one set. Because every number and the activity flag are boxed,
 * callers must check for null before unboxing. For example, getPriority() on a theme sent without
 * a priority returns null, and assigning it to an int throws NullPointerException.
 */
package theme;

import java.util.List;

/**
 * One personal-dress theme as the theme server sends it (per product colour or per series).
 * Numbers are boxed: a field the server leaves out stays null. publishStatus 4 = taken down.
 */
public class ThemeInfoDTO {
    /**
     * id and themeIdentifier are separate strings, and nothing in this class ties one to the
     * other.
     */
    private String id;
    private String themeIdentifier;
    private String title;
    private String summary;
    private String animUrl;
    /**
     * Each asset's checksum and size sit beside its URL. This class stores them but never compares
     * them with anything.
     */
    private String animSHA256;
    private Integer animSize;
    private String animUploadTime;
    private Integer animType;
    /**
     * The dark variant of the main animation has its own URL, checksum, size and upload time. Each
     * stays null when the server leaves it out.
     */
    private String darkAnimUrl;
    private String darkAnimSHA256;
    private Integer darkAnimSize;
    private String darkAnimUploadTime;
    /**
     * Preview assets carry a location, checksum and size but no upload time.
     */
    private String previewAnim;
    private String previewAnimSHA256;
    private Integer previewAnimSize;
    private String darkPreviewAnim;
    private String darkPreviewAnimSHA256;
    private Integer darkPreviewAnimSize;
    /**
     * The two preview images are given by URL only, with no checksum or size.
     */
    private String previewDetailImgUrl;
    private String previewListImgUrl;
    /**
     * The tone follows the same URL, checksum, size and upload-time pattern as the main animation.
     */
    private String toneUrl;
    private String toneSHA256;
    private Integer toneSize;
    private String toneUploadTime;
    /**
     * The preview tone has a URL, checksum and size, like the preview animations.
     */
    private String previewToneUrl;
    private String previewToneSHA256;
    private Integer previewToneSize;
    private Integer materialType;
    /**
     * 4 marks a theme as taken down. This class does not filter on it, so callers decide what a
     * taken-down or null status means.
     */
    private Integer publishStatus;
    /**
     * Boxed like the other numbers, so a theme without a priority returns null, not 0.
     */
    private Integer priority;
    /**
     * The getter returns this same list object and the setter keeps the caller's list, so changes
     * made through either one show up here.
     */
    private List<String> tags;
    /**
     * The card archive has a URL and checksum but no size field.
     */
    private String cardZipUrl;
    private String cardZipSHA256;
    private Integer downloadCount;
    /**
     * Boolean rather than boolean: getActivity returns null, not false, when the server leaves the
     * flag out.
     */
    private Boolean activity;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getThemeIdentifier() { return themeIdentifier; }
    public void setThemeIdentifier(String themeIdentifier) { this.themeIdentifier = themeIdentifier; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public String getAnimUrl() { return animUrl; }
    public void setAnimUrl(String animUrl) { this.animUrl = animUrl; }
    public String getAnimSHA256() { return animSHA256; }
    public void setAnimSHA256(String animSHA256) { this.animSHA256 = animSHA256; }
    public Integer getAnimSize() { return animSize; }
    public void setAnimSize(Integer animSize) { this.animSize = animSize; }
    public String getAnimUploadTime() { return animUploadTime; }
    public void setAnimUploadTime(String animUploadTime) { this.animUploadTime = animUploadTime; }
    public Integer getAnimType() { return animType; }
    public void setAnimType(Integer animType) { this.animType = animType; }
    public String getDarkAnimUrl() { return darkAnimUrl; }
    public void setDarkAnimUrl(String darkAnimUrl) { this.darkAnimUrl = darkAnimUrl; }
    public String getDarkAnimSHA256() { return darkAnimSHA256; }
    public void setDarkAnimSHA256(String darkAnimSHA256) { this.darkAnimSHA256 = darkAnimSHA256; }
    public Integer getDarkAnimSize() { return darkAnimSize; }
    public void setDarkAnimSize(Integer darkAnimSize) { this.darkAnimSize = darkAnimSize; }
    public String getDarkAnimUploadTime() { return darkAnimUploadTime; }
    public void setDarkAnimUploadTime(String darkAnimUploadTime) { this.darkAnimUploadTime = darkAnimUploadTime; }
    public String getPreviewAnim() { return previewAnim; }
    public void setPreviewAnim(String previewAnim) { this.previewAnim = previewAnim; }
    public String getPreviewAnimSHA256() { return previewAnimSHA256; }
    public void setPreviewAnimSHA256(String previewAnimSHA256) { this.previewAnimSHA256 = previewAnimSHA256; }
    public Integer getPreviewAnimSize() { return previewAnimSize; }
    public void setPreviewAnimSize(Integer previewAnimSize) { this.previewAnimSize = previewAnimSize; }
    public String getDarkPreviewAnim() { return darkPreviewAnim; }
    public void setDarkPreviewAnim(String darkPreviewAnim) { this.darkPreviewAnim = darkPreviewAnim; }
    public String getDarkPreviewAnimSHA256() { return darkPreviewAnimSHA256; }
    public void setDarkPreviewAnimSHA256(String darkPreviewAnimSHA256) { this.darkPreviewAnimSHA256 = darkPreviewAnimSHA256; }
    public Integer getDarkPreviewAnimSize() { return darkPreviewAnimSize; }
    public void setDarkPreviewAnimSize(Integer darkPreviewAnimSize) { this.darkPreviewAnimSize = darkPreviewAnimSize; }
    public String getPreviewDetailImgUrl() { return previewDetailImgUrl; }
    public void setPreviewDetailImgUrl(String previewDetailImgUrl) { this.previewDetailImgUrl = previewDetailImgUrl; }
    public String getPreviewListImgUrl() { return previewListImgUrl; }
    public void setPreviewListImgUrl(String previewListImgUrl) { this.previewListImgUrl = previewListImgUrl; }
    public String getToneUrl() { return toneUrl; }
    public void setToneUrl(String toneUrl) { this.toneUrl = toneUrl; }
    public String getToneSHA256() { return toneSHA256; }
    public void setToneSHA256(String toneSHA256) { this.toneSHA256 = toneSHA256; }
    public Integer getToneSize() { return toneSize; }
    public void setToneSize(Integer toneSize) { this.toneSize = toneSize; }
    public String getToneUploadTime() { return toneUploadTime; }
    public void setToneUploadTime(String toneUploadTime) { this.toneUploadTime = toneUploadTime; }
    public String getPreviewToneUrl() { return previewToneUrl; }
    public void setPreviewToneUrl(String previewToneUrl) { this.previewToneUrl = previewToneUrl; }
    public String getPreviewToneSHA256() { return previewToneSHA256; }
    public void setPreviewToneSHA256(String previewToneSHA256) { this.previewToneSHA256 = previewToneSHA256; }
    public Integer getPreviewToneSize() { return previewToneSize; }
    public void setPreviewToneSize(Integer previewToneSize) { this.previewToneSize = previewToneSize; }
    public Integer getMaterialType() { return materialType; }
    public void setMaterialType(Integer materialType) { this.materialType = materialType; }
    public Integer getPublishStatus() { return publishStatus; }
    /**
     * Accepts null, which returns the field to the same state as a status the server never sent.
     */
    public void setPublishStatus(Integer publishStatus) { this.publishStatus = publishStatus; }
    public Integer getPriority() { return priority; }
    public void setPriority(Integer priority) { this.priority = priority; }
    public List<String> getTags() { return tags; }
    public void setTags(List<String> tags) { this.tags = tags; }
    public String getCardZipUrl() { return cardZipUrl; }
    public void setCardZipUrl(String cardZipUrl) { this.cardZipUrl = cardZipUrl; }
    public String getCardZipSHA256() { return cardZipSHA256; }
    public void setCardZipSHA256(String cardZipSHA256) { this.cardZipSHA256 = cardZipSHA256; }
    public Integer getDownloadCount() { return downloadCount; }
    public void setDownloadCount(Integer downloadCount) { this.downloadCount = downloadCount; }
    /**
     * Unboxing this directly in a condition throws NullPointerException when the flag was left
     * out.
     */
    public Boolean getActivity() { return activity; }
    public void setActivity(Boolean activity) { this.activity = activity; }
}
