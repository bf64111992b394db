/*
 * A mutable bean with no logic and no base class: ten fields, each with a one-line getter and
 * setter.
 */
package bean;

/**
 * One theme series as the theme server sends it (a page of NetApiService.ItemPageResponse).
 * seriesName and summary are in the requested language.
 */
public class SeriesRecord {
    /**
     * An Integer, so an absent id stays null, unlike priority and themeCount, which default to 0.
     */
    private Integer id;
    private String identifyId;
    private String seriesName;
    private String summary;
    /**
     * These primitive ints read 0 when no value is set, so a missing value cannot be told apart
     * from a real 0.
     */
    private int priority;
    private int themeCount;
    private String bannerImgUrl;
    /**
     * Both timestamps are kept as the strings received; nothing here parses them.
     */
    private String createTime;
    private String updateTime;
    /**
     * Kept as the string received; no colour parsing happens here.
     */
    private String bottomColor;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getIdentifyId() { return identifyId; }
    public void setIdentifyId(String identifyId) { this.identifyId = identifyId; }
    public String getSeriesName() { return seriesName; }
    public void setSeriesName(String seriesName) { this.seriesName = seriesName; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public int getPriority() { return priority; }
    public void setPriority(int priority) { this.priority = priority; }
    public int getThemeCount() { return themeCount; }
    public void setThemeCount(int themeCount) { this.themeCount = themeCount; }
    public String getBannerImgUrl() { return bannerImgUrl; }
    public void setBannerImgUrl(String bannerImgUrl) { this.bannerImgUrl = bannerImgUrl; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public String getUpdateTime() { return updateTime; }
    public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
    public String getBottomColor() { return bottomColor; }
    public void setBottomColor(String bottomColor) { this.bottomColor = bottomColor; }
}
