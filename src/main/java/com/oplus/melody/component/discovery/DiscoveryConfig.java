/*
 * Holds the popup config that Gson fills from the config file: on top of the EarDeviceInfo fields
 * it adds the discovery states, the video resource and the background settings.
 */
package com.oplus.melody.component.discovery;

import com.google.gson.annotations.SerializedName;
import com.oplus.melody.model.zipdata.MelodyResourceDO;

import app.model.card.DiscoveryStates;
import app.model.card.EarDeviceInfo;

/**
 * The popup config of a product colour (or of a personal dress), read from the config file of
 * its unpacked resource zip: the background video and colour, and per popup state the title,
 * pictures and video segment. rootPath is the directory the zip was unpacked into; resources are
 * resolved against it.
 */
public class DiscoveryConfig extends EarDeviceInfo {
    /** Stands for "no config"; has no discovery states, so every lookup falls back to defaults. */
    public static final DiscoveryConfig EMPTY = new DiscoveryConfig();

    /**
     * Null when the file has no discoveryStates entry, as in EMPTY; callers check for this before
     * looking up a state.
     */
    @SerializedName("discoveryStates")
    private DiscoveryStates mDiscoveryStates;

    /**
     * Null when the config has no video; DiscoveryDialogActivity.startSegment then plays nothing.
     */
    @SerializedName("videoRes")
    private MelodyResourceDO mVideoRes;

    /** "video" when the video is the whole background, anything else keeps the picture. */
    @SerializedName("bgType")
    private String mBgType;

    /** "#RRGGBB" background colour behind the video, null for none. */
    @SerializedName("bgColor")
    private String mBgColor;

    /**
     * Optional night variant of bgColor.
     */
    @SerializedName("nightBgColor")
    private String mNightBgColor;

    public DiscoveryStates getDiscoveryStates() {
        return mDiscoveryStates;
    }

    public void setDiscoveryStates(DiscoveryStates discoveryStates) {
        mDiscoveryStates = discoveryStates;
    }

    public MelodyResourceDO getVideoRes() {
        return mVideoRes;
    }

    public void setVideoRes(MelodyResourceDO videoRes) {
        mVideoRes = videoRes;
    }

    public String getBgType() {
        return mBgType;
    }

    public void setBgType(String bgType) {
        mBgType = bgType;
    }

    public boolean isVideoBackground() {
        // Exact, case-sensitive match; a null bgType counts as not video.
        return "video".equals(mBgType);
    }

    public String getBgColor(boolean night) {
        // Falls back to the day colour when there is no night colour; for example, night=true with
        // only bgColor "#000000" set returns "#000000".
        return night && mNightBgColor != null ? mNightBgColor : mBgColor;
    }

    public void setBgColor(String bgColor) {
        mBgColor = bgColor;
    }

    public void setNightBgColor(String nightBgColor) {
        mNightBgColor = nightBgColor;
    }
}
