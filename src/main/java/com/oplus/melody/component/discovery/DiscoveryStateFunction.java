/*
 * Provides Function steps for the dialog's state changes, each holding the activity, the from and
 * to states and the flags. Kind 0 delegates to moveToStateImpl and returns its result. Any other
 * kind completes a move: it records the previous and current state, clears the pending state, sets
 * view visibility and binds the new state's presenter to the current device. It then schedules
 * onStateEntered after the transition future and returns the presenter's enter future, or a
 * completed future holding the new state.
 */
package com.oplus.melody.component.discovery;

import android.view.View;

import app.livedata.MelodyThreads;
import util.Logger2;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

public final class DiscoveryStateFunction implements Function {
    public final int kind;
    public final DiscoveryDialogActivity activity;
    public final int fromState;
    public final int toState;
    public final int flags;

    public DiscoveryStateFunction(DiscoveryDialogActivity discoveryDialogActivity, int fromState, int toState, int flags, int kind) {
        this.kind = kind;
        this.activity = discoveryDialogActivity;
        this.fromState = fromState;
        this.toState = toState;
        this.flags = flags;
    }

    @Override
    public final Object apply(Object value) {
        switch (this.kind) {
            case 0:
                DiscoveryDialogActivity discoveryDialogActivity = this.activity;
                int from = this.fromState;
                int to = this.toState;
                int stateFlags = this.flags;
                View[] sharedViews = DiscoveryDialogActivity.sharedViews;
                return discoveryDialogActivity.moveToStateImpl(from, to, stateFlags);
            default:
                DiscoveryDialogActivity targetActivity = this.activity;
                int previous = this.fromState;
                int next = this.toState;
                int enterFlags = this.flags;
                Integer result = (Integer) value;
                int itemCount = targetActivity.adapter.getItemCount();
                Logger2.debug("DiscoveryDialogActivity", "moveToState from " + previous + " to " + next + " itemCount=" + itemCount);
                // Order matters: previousState must take the old currentState before currentState
                // is overwritten with next.
                targetActivity.previousState = targetActivity.currentState;
                targetActivity.currentState = next;
                targetActivity.pendingState = null;
                // In state 2 the views are shown only when the adapter holds more than one item,
                // and one item leaves them as they were; every other state hides them.
                if (next == 2) {
                    if (itemCount > 1) {
                        targetActivity.setViewsVisible(true, false);
                    }
                } else {
                    targetActivity.setViewsVisible(false, false);
                }
                DiscoveryDialogActivity.DiscoveryItemPresenter discoveryItemPresenter = targetActivity.presenters.get(next);
                if (discoveryItemPresenter != null) {
                    DiscoveryDevice currentDevice = targetActivity.getCurrentDevice();
                    if (currentDevice != null) {
                        discoveryItemPresenter.bind(currentDevice);
                    }
                }
                // onStateEntered runs on the main executor once the transition future completes,
                // separately from the future this method returns.
                targetActivity.getTransitionFuture().thenAcceptAsync(ignored -> targetActivity.onStateEntered(next), MelodyThreads.SerialExecutors.mainExecutor);
                CompletableFuture future;
                if (discoveryItemPresenter != null) {
                    Logger2.debug("DiscoveryDialogActivity", "moveToState ENTER " + discoveryItemPresenter + " with flags=0x" + Integer.toHexString(enterFlags));
                    future = discoveryItemPresenter.enter(enterFlags);
                } else {
                    // With no presenter registered for next, the chain still gets a value: a
                    // future already completed with next, for example 3.
                    future = CompletableFuture.completedFuture(next);
                }
                return future;
        }
    }
}
