/*
 * Plain Room row for the personal_dress table: one field per column, each with a plain getter and
 * setter and no logic. Downloadable assets come in groups of url, SHA256 and size, some with an
 * upload time, and each dark variant mirrors its light group. Rows are keyed by a generated
 * primaryId, not by id or themeId.
 */
package com.oplus.melody.model.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import diagnosis.BeanCopier;

import java.util.List;

/**
 * One personal-dress theme of a product colour as merged from the server theme list (ObtaTixUpdater).
 * title and summary hold JSON bundles keyed by language tag; the anim/tone/preview groups are the
 * theme's downloadable files with their SHA-256 and size. themeId "1" is the default theme.
 */
@Entity(tableName = "personal_dress")
public class ObtaTixEntity extends BeanCopier {
    /**
     * Room treats 0 as unset and lets SQLite assign the next key on insert, so a new row should
     * keep the default 0.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "primaryId")
    private int primaryId;
    /**
     * Not the key, so several rows can carry the same id; it is text, while primaryId is an int.
     */
    @ColumnInfo(name = "id")
    private String id;
    /**
     * The field keeps its m prefix but maps to the column productId; its accessors are
     * getMProductId and setMProductId.
     */
    @ColumnInfo(name = "productId")
    private String mProductId;
    @ColumnInfo(name = "colorId")
    private int mColorId;
    /**
     * Held as text, so compare it with equals; the default theme is the string "1", not a number.
     */
    @ColumnInfo(name = "themeId")
    private String themeId;
    /**
     * One JSON string covers all languages, so showing a title means parsing it and picking the
     * entry for the wanted language tag.
     */
    @ColumnInfo(name = "title")
    private String title;
    @ColumnInfo(name = "summary")
    private String summary;
    /**
     * The main animation group: url, digest, byte size and upload time describe one file and
     * belong together.
     */
    @ColumnInfo(name = "animUrl")
    private String animUrl;
    @ColumnInfo(name = "animSHA256")
    private String animSHA256;
    /**
     * Sizes are ints, so they hold byte counts up to 2,147,483,647; an unset size reads as 0.
     */
    @ColumnInfo(name = "animSize")
    private int animSize;
    /**
     * Upload times are kept as text rather than as numbers, so sorting by them sorts the strings.
     */
    @ColumnInfo(name = "animUploadTime")
    private String animUploadTime;
    @ColumnInfo(name = "animStatic")
    private int animStatic;
    /**
     * Dark-mode counterpart of the anim group, with the same four fields.
     */
    @ColumnInfo(name = "darkAnimUrl")
    private String darkAnimUrl;
    @ColumnInfo(name = "darkAnimSHA256")
    private String darkAnimSHA256;
    @ColumnInfo(name = "darkAnimSize")
    private int darkAnimSize;
    @ColumnInfo(name = "darkAnimUploadTime")
    private String darkAnimUploadTime;
    /**
     * The preview animation group has url, digest and size but no upload time; its dark variant
     * has the same shape.
     */
    @ColumnInfo(name = "previewAnim")
    private String previewAnim;
    @ColumnInfo(name = "previewAnimSHA256")
    private String previewAnimSHA256;
    @ColumnInfo(name = "previewAnimSize")
    private int previewAnimSize;
    @ColumnInfo(name = "darkPreviewAnim")
    private String darkPreviewAnim;
    @ColumnInfo(name = "darkPreviewAnimSHA256")
    private String darkPreviewAnimSHA256;
    @ColumnInfo(name = "darkPreviewAnimSize")
    private int darkPreviewAnimSize;
    /**
     * Plain image urls, with no digest or size beside them.
     */
    @ColumnInfo(name = "previewDetailImgUrl")
    private String previewDetailImgUrl;
    @ColumnInfo(name = "previewListImgUrl")
    private String previewListImgUrl;
    /**
     * The tone group follows the anim layout, and the tonePreview group below it again has no
     * upload time.
     */
    @ColumnInfo(name = "toneUrl")
    private String toneUrl;
    @ColumnInfo(name = "toneSHA256")
    private String toneSHA256;
    @ColumnInfo(name = "toneSize")
    private int toneSize;
    @ColumnInfo(name = "toneUploadTime")
    private String toneUploadTime;
    @ColumnInfo(name = "tonePreviewUrl")
    private String tonePreviewUrl;
    @ColumnInfo(name = "tonePreviewSHA256")
    private String tonePreviewSHA256;
    @ColumnInfo(name = "tonePreviewSize")
    private int tonePreviewSize;
    /**
     * materialType, publishStatus and priority are plain ints with no range checks here, and each
     * reads as 0 when unset.
     */
    @ColumnInfo(name = "materialType")
    private int materialType;
    @ColumnInfo(name = "publishStatus")
    private int publishStatus;
    @ColumnInfo(name = "priority")
    private int priority;
    /**
     * Room can store a List<String> column only through a type converter.
     */
    @ColumnInfo(name = "tags")
    private List<String> tags;
    /**
     * The card zip has a url and digest but no size field.
     */
    @ColumnInfo(name = "cardZipUrl")
    private String cardZipUrl;
    @ColumnInfo(name = "cardZipSHA256")
    private String cardZipSHA256;
    @ColumnInfo(name = "downloadCount")
    private int downloadCount;
    /**
     * Room stores this boolean as an INTEGER, 0 or 1.
     */
    @ColumnInfo(name = "activity")
    private boolean activity;

    /**
     * Returns the generated key; it is 0 until the row is loaded from the table or the key is set.
     */
    public int getPrimaryId() {
        return this.primaryId;
    }

    /**
     * Setting a non-zero value makes an insert use that key instead of generating one, and the
     * dao's conflict rule then decides what happens if that key already exists.
     */
    public void setPrimaryId(int primaryId) {
        this.primaryId = primaryId;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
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

    public String getThemeId() {
        return this.themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    /**
     * Returns the raw JSON bundle, not a display string.
     */
    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getAnimUrl() {
        return this.animUrl;
    }

    public void setAnimUrl(String animUrl) {
        this.animUrl = animUrl;
    }

    public String getAnimSHA256() {
        return this.animSHA256;
    }

    public void setAnimSHA256(String animSHA256) {
        this.animSHA256 = animSHA256;
    }

    public int getAnimSize() {
        return this.animSize;
    }

    public void setAnimSize(int animSize) {
        this.animSize = animSize;
    }

    public String getAnimUploadTime() {
        return this.animUploadTime;
    }

    public void setAnimUploadTime(String animUploadTime) {
        this.animUploadTime = animUploadTime;
    }

    public int getAnimStatic() {
        return this.animStatic;
    }

    public void setAnimStatic(int animStatic) {
        this.animStatic = animStatic;
    }

    public String getDarkAnimUrl() {
        return this.darkAnimUrl;
    }

    public void setDarkAnimUrl(String darkAnimUrl) {
        this.darkAnimUrl = darkAnimUrl;
    }

    public String getDarkAnimSHA256() {
        return this.darkAnimSHA256;
    }

    public void setDarkAnimSHA256(String darkAnimSHA256) {
        this.darkAnimSHA256 = darkAnimSHA256;
    }

    public int getDarkAnimSize() {
        return this.darkAnimSize;
    }

    public void setDarkAnimSize(int darkAnimSize) {
        this.darkAnimSize = darkAnimSize;
    }

    public String getDarkAnimUploadTime() {
        return this.darkAnimUploadTime;
    }

    public void setDarkAnimUploadTime(String darkAnimUploadTime) {
        this.darkAnimUploadTime = darkAnimUploadTime;
    }

    public String getPreviewAnim() {
        return this.previewAnim;
    }

    public void setPreviewAnim(String previewAnim) {
        this.previewAnim = previewAnim;
    }

    public String getPreviewAnimSHA256() {
        return this.previewAnimSHA256;
    }

    public void setPreviewAnimSHA256(String previewAnimSHA256) {
        this.previewAnimSHA256 = previewAnimSHA256;
    }

    public int getPreviewAnimSize() {
        return this.previewAnimSize;
    }

    public void setPreviewAnimSize(int previewAnimSize) {
        this.previewAnimSize = previewAnimSize;
    }

    public String getDarkPreviewAnim() {
        return this.darkPreviewAnim;
    }

    public void setDarkPreviewAnim(String darkPreviewAnim) {
        this.darkPreviewAnim = darkPreviewAnim;
    }

    public String getDarkPreviewAnimSHA256() {
        return this.darkPreviewAnimSHA256;
    }

    public void setDarkPreviewAnimSHA256(String darkPreviewAnimSHA256) {
        this.darkPreviewAnimSHA256 = darkPreviewAnimSHA256;
    }

    public int getDarkPreviewAnimSize() {
        return this.darkPreviewAnimSize;
    }

    public void setDarkPreviewAnimSize(int darkPreviewAnimSize) {
        this.darkPreviewAnimSize = darkPreviewAnimSize;
    }

    public String getPreviewDetailImgUrl() {
        return this.previewDetailImgUrl;
    }

    public void setPreviewDetailImgUrl(String previewDetailImgUrl) {
        this.previewDetailImgUrl = previewDetailImgUrl;
    }

    public String getPreviewListImgUrl() {
        return this.previewListImgUrl;
    }

    public void setPreviewListImgUrl(String previewListImgUrl) {
        this.previewListImgUrl = previewListImgUrl;
    }

    public String getToneUrl() {
        return this.toneUrl;
    }

    public void setToneUrl(String toneUrl) {
        this.toneUrl = toneUrl;
    }

    public String getToneSHA256() {
        return this.toneSHA256;
    }

    public void setToneSHA256(String toneSHA256) {
        this.toneSHA256 = toneSHA256;
    }

    public int getToneSize() {
        return this.toneSize;
    }

    public void setToneSize(int toneSize) {
        this.toneSize = toneSize;
    }

    public String getToneUploadTime() {
        return this.toneUploadTime;
    }

    public void setToneUploadTime(String toneUploadTime) {
        this.toneUploadTime = toneUploadTime;
    }

    public String getTonePreviewUrl() {
        return this.tonePreviewUrl;
    }

    public void setTonePreviewUrl(String tonePreviewUrl) {
        this.tonePreviewUrl = tonePreviewUrl;
    }

    public String getTonePreviewSHA256() {
        return this.tonePreviewSHA256;
    }

    public void setTonePreviewSHA256(String tonePreviewSHA256) {
        this.tonePreviewSHA256 = tonePreviewSHA256;
    }

    public int getTonePreviewSize() {
        return this.tonePreviewSize;
    }

    public void setTonePreviewSize(int tonePreviewSize) {
        this.tonePreviewSize = tonePreviewSize;
    }

    public int getMaterialType() {
        return this.materialType;
    }

    public void setMaterialType(int materialType) {
        this.materialType = materialType;
    }

    public int getPublishStatus() {
        return this.publishStatus;
    }

    public void setPublishStatus(int publishStatus) {
        this.publishStatus = publishStatus;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Returns the stored list itself, so changes made to it show in this entity.
     */
    public List<String> getTags() {
        return this.tags;
    }

    /**
     * Keeps the given list without copying it, so later changes by the caller show here.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getCardZipUrl() {
        return this.cardZipUrl;
    }

    public void setCardZipUrl(String cardZipUrl) {
        this.cardZipUrl = cardZipUrl;
    }

    public String getCardZipSHA256() {
        return this.cardZipSHA256;
    }

    public void setCardZipSHA256(String cardZipSHA256) {
        this.cardZipSHA256 = cardZipSHA256;
    }

    public int getDownloadCount() {
        return this.downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    /**
     * Named getActivity rather than isActivity; returns false until the field is set or loaded.
     */
    public boolean getActivity() {
        return this.activity;
    }

    public void setActivity(boolean activity) {
        this.activity = activity;
    }
}
