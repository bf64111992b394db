/*
 * Plain mutable bean with no checks of its own: Gson fills it from config JSON field by field, and
 * ZenZipConfigDO writes it out the same way.
 */
package com.oplus.melody.model.zipdata;

/**
 * One resource file of a downloaded resource zip (image, video, lottie or audio), as its config
 * JSON names it: the path inside the zip root (may hold a "{NIGHT}" placeholder, see
 * ByteArrays.resolveFile), the kind of resource, and for background images the average luminance
 * measured after unpacking.
 */
public class MelodyResourceDO {
    private String path;
    /**
     * Stays 0 when the JSON has no type, since Gson leaves absent primitive fields at their
     * default.
     */
    private int type;
    /**
     * Boxed so that an image never measured reads as null rather than as a luminance of 0.0.
     */
    private Double luminance;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Double getLuminance() {
        return luminance;
    }

    public void setLuminance(Double luminance) {
        this.luminance = luminance;
    }

    @Override
    public String toString() {
        return "MelodyResourceDO{path=" + path + ", type=" + type + ", luminance=" + luminance + "}";
    }
}
