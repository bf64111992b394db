/*
 * Immutable record of one zen-mode file, built from its size, type and raw name bytes. The name is
 * decoded again on every getFileName call, and the object crosses processes as a Parcel.
 */
package com.oplus.melody.btsdk.protocol.commands.zenmode;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;

/**
 * The zen-mode audio file an earphone holds (response 33049 / event 1048628): its size, its type,
 * which is the file id, and the file name bytes (UTF-8). A file counts as well when it has data.
 */
public class ZenModeFileInformation implements Parcelable {
    private final int mFileSize;
    private final int mFileType;
    private final byte[] mFileData;

    public ZenModeFileInformation(int fileSize, int fileType, byte[] fileData) {
        this.mFileSize = fileSize;
        this.mFileType = fileType;
        // A null byte array becomes an empty one, so getFileName and writeToParcel never see null,
        // and a parceled null array also comes back empty.
        this.mFileData = fileData == null ? new byte[0] : fileData;
    }

    protected ZenModeFileInformation(Parcel in) {
        this(in.readInt(), in.readInt(), in.createByteArray());
    }

    public int getFileSize() {
        return mFileSize;
    }

    public int getFileId() {
        return mFileType;
    }

    public String getFileName() {
        // trim() drops leading and trailing characters up to U+0020, which includes NUL padding. A
        // fixed-width field holding "rain" followed by zero bytes therefore reads as "rain".
        return new String(mFileData, StandardCharsets.UTF_8).trim();
    }

    public boolean isFileWell() {
        // Only the size decides. A file of size 0 that still has name bytes does not count as
        // present.
        return mFileSize > 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mFileSize);
        dest.writeInt(mFileType);
        dest.writeByteArray(mFileData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ZenModeFileInformation> CREATOR = new Creator<ZenModeFileInformation>() {
        @Override
        public ZenModeFileInformation createFromParcel(Parcel in) {
            return new ZenModeFileInformation(in);
        }

        @Override
        public ZenModeFileInformation[] newArray(int size) {
            return new ZenModeFileInformation[size];
        }
    };

    @Override
    public String toString() {
        return "ZenModeFileInformation{id=" + mFileType + ", size=" + mFileSize + ", name=" + getFileName() + "}";
    }
}
