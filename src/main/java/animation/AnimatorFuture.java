/*
 * Wraps an Animator in a CompletableFuture through a weak reference. Cancelling with interruption
 * allowed also stops the animator if it is still reachable and running, then cancels the future
 * itself.
 */
package animation;

import android.animation.Animator;

import java.lang.ref.WeakReference;
import java.util.concurrent.CompletableFuture;

public final class AnimatorFuture extends CompletableFuture<Integer> {
    public final WeakReference<Animator> animatorRef;

    public AnimatorFuture(Animator animator) {
        this.animatorRef = new WeakReference<>(animator);
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        Animator animator;
        if (mayInterruptIfRunning && (animator = this.animatorRef.get()) != null && animator.isRunning()) {
            animator.cancel();
        }
        return super.cancel(mayInterruptIfRunning);
    }
}
