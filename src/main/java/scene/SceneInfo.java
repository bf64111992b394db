/*
 * Plain data holder that can also travel as a Parcelable: the Parcel constructor and writeToParcel
 * move all twelve fields in one fixed order, and CREATOR rebuilds instances from a Parcel. The
 * accessors store and return values without checks.
 */
package scene;

import android.os.Parcel;
import android.os.Parcelable;

import diagnosis.BeanCopier;

/**
 * One zen-mode sound scene of a product (server list, DB row, local file): its id, names, picture,
 * the scene audio (url, SHA-256, size) and when it was created/updated.
 */
public class SceneInfo extends BeanCopier implements Parcelable {
    private String resId;
    private String name;
    private String nameEn;
    private String description;
    private String imgUrl;
    private String audioUrl;
    private String audioSha256;
    private long audioDownloadSize;
    private String productId;
    private int colorId;
    private long createTime;
    private long updateTime;

    public SceneInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field on one side only shifts every later value, for example an int read where
     * a long was written.
     */
    protected SceneInfo(Parcel in) {
        // readString yields null where null was written, so unset strings survive the round trip.
        resId = in.readString();
        name = in.readString();
        nameEn = in.readString();
        description = in.readString();
        imgUrl = in.readString();
        audioUrl = in.readString();
        audioSha256 = in.readString();
        // Numeric fields have no null form: an unset size, colour or time travels as 0.
        audioDownloadSize = in.readLong();
        productId = in.readString();
        colorId = in.readInt();
        createTime = in.readLong();
        updateTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(resId);
        dest.writeString(name);
        dest.writeString(nameEn);
        dest.writeString(description);
        dest.writeString(imgUrl);
        dest.writeString(audioUrl);
        dest.writeString(audioSha256);
        dest.writeLong(audioDownloadSize);
        dest.writeString(productId);
        dest.writeInt(colorId);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR; createFromParcel goes through
     * the protected constructor, and newArray only allocates an empty array of the given size.
     */
    public static final Creator<SceneInfo> CREATOR = new Creator<SceneInfo>() {
        @Override
        public SceneInfo createFromParcel(Parcel in) {
            return new SceneInfo(in);
        }

        @Override
        public SceneInfo[] newArray(int size) {
            return new SceneInfo[size];
        }
    };

    /**
     * The accessors below store and return values unchanged; none of them validates urls, hashes
     * or ids.
     */
    public String getResId() { return resId; }
    public void setResId(String resId) { this.resId = resId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNameEn() { return nameEn; }
    public void setNameEn(String nameEn) { this.nameEn = nameEn; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public String getAudioUrl() { return audioUrl; }
    public void setAudioUrl(String audioUrl) { this.audioUrl = audioUrl; }
    public String getAudioSha256() { return audioSha256; }
    public void setAudioSha256(String audioSha256) { this.audioSha256 = audioSha256; }
    public long getAudioDownloadSize() { return audioDownloadSize; }
    public void setAudioDownloadSize(long audioDownloadSize) { this.audioDownloadSize = audioDownloadSize; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public int getColorId() { return colorId; }
    public void setColorId(int colorId) { this.colorId = colorId; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
}
