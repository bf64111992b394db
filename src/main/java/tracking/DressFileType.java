/*
 * NONE reports 0 and each file type has a fixed number from 1 up; the value field, not the
 * ordinal, is what gets sent.
 */
package tracking;

/**
 * File type of the picture or video a user picked for a custom theme ("dress"), as sent in the
 * statistics field "custom_theme_type". NONE when no file was picked.
 */
public enum DressFileType {
    NONE(0),
    JPG(1),
    PNG(2),
    BMP(3),
    GIF(4),
    MP4(5),
    AVI(6);

    public final int value;

    DressFileType(int value) {
        this.value = value;
    }
}
