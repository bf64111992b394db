/*
 * Groups theme series under a product id and colour. Each SeriesData holds one series' ids, a
 * priority, a theme count, banner and colour strings, creation and update times as strings, and
 * the ids of its themes. Both classes are Serializable and extend BeanCopier. The outer list and
 * the two maps are final and only have getters, so callers fill them in place instead of replacing
 * them. themeIdList alone has a setter.
 */
package com.oplus.melody.model.repository.obtatix;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import diagnosis.BeanCopier;

/**
 * The theme series of one product colour. Names and summaries are kept per language tag.
 */
public class DressSeriesDTO extends BeanCopier implements Serializable {
    private String productId;
    private int color;
    /**
     * Never reassigned and starts empty. ObtaTixRepository.requestObtaTixSeries treats a stored
     * DTO with an empty list as not stored and, without force, fetches again.
     */
    private final List<SeriesData> seriesList = new ArrayList<>();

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

    public List<SeriesData> getSeriesList() {
        return seriesList;
    }

    public static class SeriesData extends BeanCopier implements Serializable {
        private int primaryId;
        private int id;
        private String identifyId;
        /**
         * Looking up a language tag that has no entry returns null, so callers reading a name or
         * summary need a fallback for other languages.
         */
        private final Map<String, String> seriesName = new HashMap<>();
        private final Map<String, String> summary = new HashMap<>();
        private int priority;
        private int themeCount;
        private String bannerImgUrl;
        private String createTime;
        private String updateTime;
        private String bottomColor;
        /**
         * Not final, unlike the maps, because setThemeIdList may replace it. That setter swaps
         * null for a new empty list, and the initial value is empty too.
         */
        private List<String> themeIdList = new ArrayList<>();

        public int getPrimaryId() { return primaryId; }
        public void setPrimaryId(int primaryId) { this.primaryId = primaryId; }
        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getIdentifyId() { return identifyId; }
        public void setIdentifyId(String identifyId) { this.identifyId = identifyId; }
        public Map<String, String> getSeriesName() { return seriesName; }
        public Map<String, String> getSummary() { return summary; }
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
        public List<String> getThemeIdList() { return themeIdList; }
        public void setThemeIdList(List<String> themeIdList) { this.themeIdList = themeIdList == null ? new ArrayList<>() : themeIdList; }
    }
}
