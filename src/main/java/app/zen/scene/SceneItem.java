/*
 * An immutable value that bundles one scene with four pieces of row state. It is built whole
 * through the constructor and read through getters. equals and hashCode cover all five fields,
 * including the scene through its own equals. toString names the scene only by resId.
 */
package app.zen.scene;

import java.util.Objects;

import scene.SceneInfo;

/**
 * Snapshot of one row of the zen scene list: the scene, whether it is the device's active scene,
 * whether it is playing on the earphone, whether its audio is downloaded, and the download percent
 * (-1 when no download runs). Equal snapshots mean the row needs no redraw.
 */
public final class SceneItem {
    private final SceneInfo data;
    private final boolean active;
    private final boolean playing;
    private final boolean downloaded;
    private final int downloadProgress;

    public SceneItem(SceneInfo data, boolean active, boolean playing, boolean downloaded, int downloadProgress) {
        this.data = data;
        this.active = active;
        this.playing = playing;
        this.downloaded = downloaded;
        this.downloadProgress = downloadProgress;
    }

    public SceneInfo getData() {
        return data;
    }

    public boolean getActive() {
        return active;
    }

    public boolean getPlaying() {
        return playing;
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SceneItem)) {
            return false;
        }
        SceneItem other = (SceneItem) o;
        // The primitive flags and progress are compared before the scene; a null scene equals only
        // another null scene.
        return active == other.active && playing == other.playing && downloaded == other.downloaded
                && downloadProgress == other.downloadProgress && Objects.equals(data, other.data);
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, so equal items always hash alike.
        return Objects.hash(data, active, playing, downloaded, downloadProgress);
    }

    @Override
    public String toString() {
        // Only the scene's resId is printed, and a null scene prints as null.
        return "SceneItem(resId=" + (data == null ? null : data.getResId()) + ", active=" + active + ", playing=" + playing
                + ", downloaded=" + downloaded + ", downloadProgress=" + downloadProgress + ')';
    }
}
