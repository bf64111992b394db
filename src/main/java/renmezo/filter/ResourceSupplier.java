/*
 * Supplies a value in one of two modes: mode 0 returns needFilter on the helper for key and
 * argument, and mode 1 returns a looping media player for a scene's cached file in the zen-mode
 * repository. The player branch reuses the repository's current player when it already plays that
 * file under the same key. Otherwise it stops and releases that player, then swaps in a new one
 * with compareAndSet on playerRef.
 */
package renmezo.filter;

import android.net.Uri;
import android.text.TextUtils;

import com.oplus.melody.model.repository.zenmode.SceneDownloadCallback;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import scene.SceneInfo;
import util.Logger2;
import util.MediaPlayerHolder;
import util.UriMediaPlayer;

/** Shared Supplier for several callbacks; {@code mode} selects which one runs. */
public final class ResourceSupplier implements Supplier {

    /**
     * 0 runs needFilter and any other value runs the player branch; each constructor fixes it.
     */
    public final int mode;

    public final Object target;

    public final Object argument;

    public final String key;

    @Override // java.util.function.Supplier
    public final Object get() {
        switch (this.mode) {
            case 0:
                return ((RenmeZoFilterHelper) this.target).needFilter(this.key, (String) this.argument);
            default:
                ZenModeRepository2 zenModeRepository2 = (ZenModeRepository2) this.target;
                SceneInfo sceneInfo = (SceneInfo) this.argument;
                String key = this.key;
                MediaPlayerHolder mediaPlayerHolder = zenModeRepository2.playerRef.get();
                Uri fromFile = Uri.fromFile(zenModeRepository2.getCacheFile(sceneInfo));
                // Reuse the current player when it already plays this file for this key
                if (mediaPlayerHolder != null && fromFile.equals(mediaPlayerHolder.uri) && TextUtils.equals(key, zenModeRepository2.currentKey)) {
                    return mediaPlayerHolder;
                }
                if (mediaPlayerHolder != null) {
                    // Listeners are cleared only when the old player belongs to the same key; a
                    // player for another key keeps its listeners when it is stopped and released.
                    if (TextUtils.equals(key, zenModeRepository2.currentKey)) {
                        mediaPlayerHolder.listeners.clear();
                    }
                    mediaPlayerHolder.stopPlayer();
                    mediaPlayerHolder.releasePlayer();
                }
                zenModeRepository2.markPlaying(key, sceneInfo.getResId());
                MediaPlayerHolder uriMediaPlayer = new UriMediaPlayer(fromFile);
                uriMediaPlayer.listeners.add(new SceneDownloadCallback(zenModeRepository2, key, sceneInfo));
                // The new player is published only if init succeeds and playerRef still holds the
                // old holder; otherwise it is released, and playerRef is cleared only if it still
                // points at the old one, so a player set by another caller is kept.
                if (!uriMediaPlayer.init() || !((AtomicReference) zenModeRepository2.playerRef).compareAndSet(mediaPlayerHolder, uriMediaPlayer)) {
                    uriMediaPlayer.releasePlayer();
                    ((AtomicReference) zenModeRepository2.playerRef).compareAndSet(mediaPlayerHolder, null);
                    Logger2.log(6, "ZenModeRepository", "startPlayV2 RELEASED " + Logger2.mask(key));
                } else {
                    zenModeRepository2.currentKey = key;
                    uriMediaPlayer.setLooping(true);
                    uriMediaPlayer.startPlayer();
                    Logger2.debug("ZenModeRepository", "startPlayV2 PREPARED " + Logger2.mask(key));
                }
                // The new player is returned on the failure path too, after it has already been
                // released.
                return uriMediaPlayer;
        }
    }

    public ResourceSupplier(ZenModeRepository2 target, SceneInfo argument, String key) {
        this.mode = 1;
        this.target = target;
        this.argument = argument;
        this.key = key;
    }

    /**
     * key becomes needFilter's first argument and argument its second.
     */
    public ResourceSupplier(RenmeZoFilterHelper target, String key, String argument) {
        this.mode = 0;
        this.target = target;
        this.key = key;
        this.argument = argument;
    }
}
