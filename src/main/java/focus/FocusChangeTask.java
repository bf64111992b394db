/*
 * Runnable carrying a target, a focus-change value and a kind, and run() dispatches on the kind.
 * For KIND_ZEN_SCENE the target must be a ZenModeSceneFragment or the cast throws; any other kind
 * does nothing.
 */
package focus;

import com.oplus.melody.ui.component.detail.zenmode.scene.ZenModeSceneFragment;

/**
 * Hands an audio-focus change to its screen on the main thread. The kind names the screen; 2 is the
 * zen scene screen (its scene preview), the one kind posted so far.
 */
public final class FocusChangeTask implements Runnable {
    public static final int KIND_ZEN_SCENE = 2;

    public final Object target;
    public final int focusChange;
    public final int kind;

    public FocusChangeTask(Object target, int focusChange, int kind) {
        this.target = target;
        this.focusChange = focusChange;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == KIND_ZEN_SCENE) {
            ((ZenModeSceneFragment) target).onAudioFocusChange(focusChange);
        }
    }
}
