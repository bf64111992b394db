/*
 * Holds one theme series row as a serializable bean, so it can travel in an intent extra such as
 * series_data. Equality compares every field except createTime, so two rows that differ only in
 * creation time count as the same row. hashCode uses a subset of those fields (id, identifyId,
 * seriesName, priority), which keeps equal rows at equal hashes.
 */
package com.oplus.melody.ui.component.detail.dress;

import java.io.Serializable;
import java.util.Objects;

/**
 * One theme series as a list row; names and summary are already in the current language.
 */
public class PersonalDressSeriesListItem implements Serializable {
    /**
     * Numeric id; identifyId is a separate text key, and both take part in equals and hashCode.
     */
    private int id;
    private String identifyId;
    private String seriesName;
    private String summary;
    /**
     * Part of both equals and hashCode, so changing the priority of a row used as a hash set
     * element or map key changes its hash.
     */
    private int priority;
    private int themeCount;
    private String bannerImgUrl;
    private String createTime;
    private String updateTime;
    private String bottomColor;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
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

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PersonalDressSeriesListItem)) {
            return false;
        }
        PersonalDressSeriesListItem other = (PersonalDressSeriesListItem) o;
        // Rows equal in every field but createTime are equal; rows that differ only in themeCount
        // or summary are not equal, yet they can share a hash code.
        return id == other.id && priority == other.priority && themeCount == other.themeCount
                && Objects.equals(identifyId, other.identifyId) && Objects.equals(seriesName, other.seriesName)
                && Objects.equals(summary, other.summary) && Objects.equals(bannerImgUrl, other.bannerImgUrl)
                && Objects.equals(updateTime, other.updateTime) && Objects.equals(bottomColor, other.bottomColor);
    }

    @Override
    public int hashCode() {
        // Only fields also compared in equals are hashed, so equal rows always hash alike; a null
        // identifyId or seriesName hashes without error.
        return Objects.hash(id, identifyId, seriesName, priority);
    }
}
