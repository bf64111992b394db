/*
 * Audio focus callback shared by two kinds of target, chosen by kind. With kind 0 the target is a
 * ZenModeSceneFragment, and the change is posted to the main thread as a FocusChangeTask. With any
 * other kind the target is a MelodyVideoAnimationView, which gives up its focus when focus is
 * lost.
 */
package com.oplus.melody.ui.component.detail.zenmode.scene;

import android.media.AudioManager;

import focus.FocusChangeTask;
import app.livedata.MelodyThreads;

import com.oplus.melody.ui.widget.MelodyVideoAnimationView;

import util.AudioFocusManager;
import util.Logger2;

import java.util.Objects;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Decides how target is cast; a target of the wrong type fails with ClassCastException.
     */
    public final int kind;

    public final Object target;

    public AudioFocusListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        switch (this.kind) {
            case 0:
                ZenModeSceneFragment zenModeSceneFragment = (ZenModeSceneFragment) this.target;
                int resId = ZenModeSceneFragment.DEFAULT_SCENE;
                Objects.requireNonNull(zenModeSceneFragment);
                MelodyThreads.runOnMainThread(new FocusChangeTask(zenModeSceneFragment, focusChange, 2));
                return;
            default:
                MelodyVideoAnimationView melodyVideoAnimationView = (MelodyVideoAnimationView) this.target;
                int res = MelodyVideoAnimationView.DEFAULT_TYPE;
                Objects.requireNonNull(melodyVideoAnimationView);
                // These are AudioManager's focus-loss values (transient with ducking, transient,
                // and permanent); gain values are ignored.
                if (focusChange == -3 || focusChange == -2 || focusChange == -1) {
                    // Focus is abandoned only while the view still has a player, and the view's
                    // own audioFocusListener is passed, not this object.
                    if (melodyVideoAnimationView.player != null) {
                        Logger2.info("MelodyVideoAnimationView", "abandonAudioFocus");
                        AudioFocusManager.Holder.INSTANCE.abandonFocus(melodyVideoAnimationView.audioFocusListener, "MelodyVideoAnimationView");
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
