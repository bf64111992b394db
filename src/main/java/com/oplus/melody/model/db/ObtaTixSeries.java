/*
 * Room entity: each instance is one row, and every field is bound to the column named in its
 * ColumnInfo. The DAO reads and writes rows through the plain getters and setters. SQLite cannot
 * hold the Map and List fields directly, so Room needs type converters registered on the database
 * to store each of them as one column. The getters hand out the stored Map and List objects
 * themselves, so a caller that edits them also edits the entity.
 */
package com.oplus.melody.model.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import diagnosis.BeanCopier;

import java.util.List;
import java.util.Map;

/**
 * One personal-dress series of a product colour, table persnoal_dress_series (the table name is
 * kept as the stored databases have it). Names and summaries are per language tag; themeIdList
 * holds the identifiers of the series' themes in display order.
 */
@Entity(tableName = "persnoal_dress_series")
public class ObtaTixSeries extends BeanCopier {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "primaryId")
    private int primaryId;
    /**
     * Separate from primaryId. No index or constraint here makes it unique, so the table may hold
     * several rows with the same id.
     */
    @ColumnInfo(name = "id")
    private int id;
    @ColumnInfo(name = "productId")
    private String mProductId;
    @ColumnInfo(name = "colorId")
    private int mColorId;
    @ColumnInfo(name = "identifyId")
    private String identifyId;
    /**
     * Looked up by language tag, like summary; the entity holds no fallback for a tag that has no
     * entry.
     */
    @ColumnInfo(name = "seriesName")
    private Map<String, String> seriesName;
    @ColumnInfo(name = "summary")
    private Map<String, String> summary;
    @ColumnInfo(name = "priority")
    private int priority;
    /**
     * A column of its own: nothing in this class keeps it equal to the size of themeIdList.
     */
    @ColumnInfo(name = "themeCount")
    private int themeCount;
    @ColumnInfo(name = "bannerImgUrl")
    private String bannerImgUrl;
    /**
     * Both times are text columns, so sorting or comparing them in SQL compares strings, not
     * numbers.
     */
    @ColumnInfo(name = "createTime")
    private String createTime;
    @ColumnInfo(name = "updateTime")
    private String updateTime;
    @ColumnInfo(name = "bottomColor")
    private String bottomColor;
    /**
     * Stored and returned exactly as given; nothing here sorts the list or removes duplicates.
     */
    @ColumnInfo(name = "themeIdList")
    private List<String> themeIdList;

    public int getPrimaryId() {
        return this.primaryId;
    }

    public void setPrimaryId(int primaryId) {
        this.primaryId = primaryId;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMProductId() {
        return this.mProductId;
    }

    public void setMProductId(String mProductId) {
        this.mProductId = mProductId;
    }

    public int getMColorId() {
        return this.mColorId;
    }

    public void setMColorId(int mColorId) {
        this.mColorId = mColorId;
    }

    public String getIdentifyId() {
        return this.identifyId;
    }

    public void setIdentifyId(String identifyId) {
        this.identifyId = identifyId;
    }

    public Map<String, String> getSeriesName() {
        return this.seriesName;
    }

    public void setSeriesName(Map<String, String> seriesName) {
        this.seriesName = seriesName;
    }

    public Map<String, String> getSummary() {
        return this.summary;
    }

    public void setSummary(Map<String, String> summary) {
        this.summary = summary;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getThemeCount() {
        return this.themeCount;
    }

    public void setThemeCount(int themeCount) {
        this.themeCount = themeCount;
    }

    public String getBannerImgUrl() {
        return this.bannerImgUrl;
    }

    public void setBannerImgUrl(String bannerImgUrl) {
        this.bannerImgUrl = bannerImgUrl;
    }

    public String getCreateTime() {
        return this.createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return this.updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getBottomColor() {
        return this.bottomColor;
    }

    public void setBottomColor(String bottomColor) {
        this.bottomColor = bottomColor;
    }

    /**
     * The stored list itself, not a copy; it is null on a new entity until it is set.
     */
    public List<String> getThemeIdList() {
        return this.themeIdList;
    }

    public void setThemeIdList(List<String> themeIdList) {
        this.themeIdList = themeIdList;
    }
}
