/*
 * Carries a product's zen-mode package between components as a Parcelable: the root path kept by
 * EarDeviceInfo, three resource descriptors and a default scene. The parcel constructor must read
 * the values in exactly the order writeToParcel writes them, because a Parcel holds no field
 * names. That order is root path, guide video, white noise, music, then scene. The descriptors go
 * through one shared Gson instance. The SceneInfo travels as a nested Parcelable and is rebuilt
 * with its own class loader.
 */
package com.oplus.melody.model.repository.zenmode;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.oplus.melody.model.zipdata.MelodyResourceDO;

import app.model.card.EarDeviceInfo;
import scene.SceneInfo;

/**
 * Zen-mode resource package of a product, unpacked under rootPath: the guide video, the default
 * white noise and music, and the default scene of the v2 scene list. Travels in an intent as the
 * "resZipConfig" extra.
 */
public class ZenZipConfigDO extends EarDeviceInfo implements Parcelable {
    /**
     * One Gson instance serves every read and write of every parcel; Gson keeps no per-call state,
     * so sharing it needs no locking.
     */
    private static final Gson GSON = new Gson();

    private MelodyResourceDO guideVideo;
    private MelodyResourceDO defaultWhiteNoise;
    private MelodyResourceDO defaultMusic;
    private SceneInfo defaultSceneV2;

    public ZenZipConfigDO() {
    }

    protected ZenZipConfigDO(Parcel in) {
        setRootPath(in.readString());
        // Gson turns the "null" text back into null, so a resource that was unset when written
        // stays unset after the round trip.
        guideVideo = GSON.fromJson(in.readString(), MelodyResourceDO.class);
        defaultWhiteNoise = GSON.fromJson(in.readString(), MelodyResourceDO.class);
        defaultMusic = GSON.fromJson(in.readString(), MelodyResourceDO.class);
        // SceneInfo's class loader lets the nested object be found and rebuilt. A null scene
        // written by writeParcelable reads back as null.
        defaultSceneV2 = in.readParcelable(SceneInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The root path is written first because the parcel constructor reads it first and hands
        // it to setRootPath.
        dest.writeString(getRootPath());
        // The resource descriptors are plain beans: they cross as JSON ("null" for an unset one).
        dest.writeString(GSON.toJson(guideVideo));
        dest.writeString(GSON.toJson(defaultWhiteNoise));
        dest.writeString(GSON.toJson(defaultMusic));
        dest.writeParcelable(defaultSceneV2, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this public static CREATOR by name when it rebuilds a ZenZipConfigDO from a
     * Parcel, including arrays of them.
     */
    public static final Creator<ZenZipConfigDO> CREATOR = new Creator<ZenZipConfigDO>() {
        @Override
        public ZenZipConfigDO createFromParcel(Parcel in) {
            return new ZenZipConfigDO(in);
        }

        @Override
        public ZenZipConfigDO[] newArray(int size) {
            return new ZenZipConfigDO[size];
        }
    };

    public MelodyResourceDO getGuideVideo() { return guideVideo; }
    public void setGuideVideo(MelodyResourceDO guideVideo) { this.guideVideo = guideVideo; }
    public MelodyResourceDO getDefaultWhiteNoise() { return defaultWhiteNoise; }
    public void setDefaultWhiteNoise(MelodyResourceDO defaultWhiteNoise) { this.defaultWhiteNoise = defaultWhiteNoise; }
    public MelodyResourceDO getDefaultMusic() { return defaultMusic; }
    public void setDefaultMusic(MelodyResourceDO defaultMusic) { this.defaultMusic = defaultMusic; }
    public SceneInfo getDefaultSceneV2() { return defaultSceneV2; }
    public void setDefaultSceneV2(SceneInfo defaultSceneV2) { this.defaultSceneV2 = defaultSceneV2; }
}
