/*
 * Room entity for a stored scene audio resource, with two converters between it and the SceneInfo
 * the rest of the app works with. One converter merges a server scene into the stored row; the
 * other turns a row back into a scene. Times and the colour are text in the table but numbers in
 * SceneInfo, so conversions use String.valueOf in one direction and parseLong in the other. Room
 * reads and writes the public fields directly.
 */
package com.oplus.melody.model.db;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import diagnosis.BeanCopier;
import scene.SceneInfo;

/**
 * A downloaded zen mode (scene) audio resource of one product and colour, table
 * zenmode_resource_info, keyed by its resource id.
 */
@Entity(tableName = "zenmode_resource_info")
public class ZenModeResource extends BeanCopier {
    /**
     * Primary key and non-null: inserting two rows with the same resid conflicts, and a row
     * without a resid cannot be stored.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "resid")
    public String mResId;
    @ColumnInfo(name = "randomid")
    public String mRandomId;
    @ColumnInfo(name = "name_cn")
    public String mNameCN;
    @ColumnInfo(name = "name_en")
    public String mNameEN;
    @ColumnInfo(name = "imgurl")
    public String mImgUrl;
    @ColumnInfo(name = "audiourl")
    public String mAudioUrl;
    @ColumnInfo(name = "audiobinurl")
    public String mAudioBinUrl;
    /**
     * The converters fill this column with the scene's SHA-256 value.
     */
    @ColumnInfo(name = "audiobinmd5")
    public String mMD5;
    @ColumnInfo(name = "createtime")
    public String mCreateTime;
    @ColumnInfo(name = "updatetime")
    public String mUpdateTime;
    /** 1 once the audio file is on the device. */
    @ColumnInfo(name = "audioexist")
    public int mAudioExist;
    @ColumnInfo(name = "productId")
    public String mProductId;
    @ColumnInfo(name = "color")
    public String mColor;

    /**
     * Room builds rows through this no-argument constructor and then sets the public fields.
     */
    public ZenModeResource() {
    }

    /**
     * The argument order differs from the field order: randomId comes before resId, so a call with
     * the two swapped still compiles but stores the wrong key.
     */
    public ZenModeResource(String randomId, String resId, String nameCn, String nameEn, String imgUrl, String audioUrl, String audioBinUrl, String md5,
            String createTime, String updateTime, int audioExist, String productId, String color) {
        this.mRandomId = randomId;
        this.mResId = resId;
        this.mNameCN = nameCn;
        this.mNameEN = nameEn;
        this.mImgUrl = imgUrl;
        this.mAudioUrl = audioUrl;
        this.mAudioBinUrl = audioBinUrl;
        this.mMD5 = md5;
        this.mCreateTime = createTime;
        this.mUpdateTime = updateTime;
        this.mAudioExist = audioExist;
        this.mProductId = productId;
        this.mColor = color;
    }

    public String getResId() {
        return this.mResId;
    }

    public String getRandomId() {
        return this.mRandomId;
    }

    public String getNameCN() {
        return this.mNameCN;
    }

    public String getNameEN() {
        return this.mNameEN;
    }

    public String getImgUrl() {
        return this.mImgUrl;
    }

    public String getAudioUrl() {
        return this.mAudioUrl;
    }

    public String getAudioBinUrl() {
        return this.mAudioBinUrl;
    }

    public String getMD5() {
        return this.mMD5;
    }

    public String getCreateTime() {
        return this.mCreateTime;
    }

    public String getUpdateTime() {
        return this.mUpdateTime;
    }

    public int getAudioExist() {
        return this.mAudioExist;
    }

    public String getProductId() {
        return this.mProductId;
    }

    public String getColor() {
        return this.mColor;
    }

    /**
     * The stored resource refreshed from the server scene it belongs to: texts, urls and times come
     * from the scene, the local random id, product and colour stay. The audio counts as present only
     * while the scene's update time is unchanged, so a newer scene is downloaded again.
     */
    public static ZenModeResource covertToZenModeInformationEntity(SceneInfo sceneInfo, ZenModeResource resource) {
        // Compared as text: a stored "5" and a scene update time of 5 match, and audioExist is
        // kept; any other pair resets it to 0.
        String updateTime = String.valueOf(sceneInfo.getUpdateTime());
        int audioExist = TextUtils.equals(updateTime, resource.getUpdateTime()) ? resource.getAudioExist() : 0;
        // A product and colour already stored win; the scene fills them only when the row had
        // none.
        String productId = resource.getProductId() != null ? resource.getProductId() : sceneInfo.getProductId();
        String color = resource.getColor() != null ? resource.getColor() : String.valueOf(sceneInfo.getColorId());
        // Both audio url columns receive the scene's audio url.
        return new ZenModeResource(resource.getRandomId(), sceneInfo.getResId(), sceneInfo.getName(), sceneInfo.getNameEn(), sceneInfo.getImgUrl(),
                sceneInfo.getAudioUrl(), sceneInfo.getAudioUrl(), sceneInfo.getAudioSha256(), String.valueOf(sceneInfo.getCreateTime()),
                updateTime, audioExist, productId, color);
    }

    /** The scene shown for a stored resource (times parsed back from text, unparsable ones as 0). */
    public static SceneInfo covertToZenModeInfoDO(ZenModeResource resource) {
        SceneInfo sceneInfo = new SceneInfo();
        sceneInfo.setResId(resource.getResId());
        sceneInfo.setName(resource.getNameCN());
        sceneInfo.setNameEn(resource.getNameEN());
        sceneInfo.setImgUrl(resource.getImgUrl());
        sceneInfo.setAudioUrl(resource.getAudioUrl());
        sceneInfo.setAudioSha256(resource.getMD5());
        sceneInfo.setProductId(resource.getProductId());
        // Colour text such as "3" becomes 3. A null or non-numeric colour becomes 0, and the int
        // cast keeps only the low 32 bits of a larger value.
        sceneInfo.setColorId((int) parseLong(resource.getColor()));
        sceneInfo.setCreateTime(parseLong(resource.getCreateTime()));
        sceneInfo.setUpdateTime(parseLong(resource.getUpdateTime()));
        return sceneInfo;
    }

    /**
     * Trims first, so " 12 " parses as 12; null, empty and non-numeric text give 0 instead of an
     * exception.
     */
    private static long parseLong(String text) {
        if (text == null) {
            return 0L;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
