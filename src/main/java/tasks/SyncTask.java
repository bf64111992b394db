/*
 * One Runnable carries the executor and a kind number and switches on the kind when run. Kind 2
 * runs its work at once on the calling thread. Kinds 19 and 27 first ask
 * TriangleMyDeviceRepository for the supported headsets and continue in the future's callback,
 * logging failures instead of throwing. Kind 19 posts a separate DispatchTask for each address
 * onto the triangle handler, so the per-headset sends run later, one after another, on that
 * handler's thread.
 */
package tasks;

import android.text.TextUtils;

import com.oplus.melody.model.repository.earphone.EarphoneValueMapper;
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository;

import java.util.List;

import app.dispatch2.DispatchTask;
import app.earphone2.ConsumerDispatcher;
import capsule.ActionRunnable;
import sync.triangle.SyncExecutor;
import sync.triangle.TriangleHandler;
import util.Logger2;

/**
 * Host-to-earphone triangle syncs of HostTriangleRepository, posted on the triangle handler; each
 * goes to every headset that supports the triangle link. Kind 2 sends the host triangle version
 * (capsule.ActionRunnable kind 2 does it); kind 19 sends the host's related-device list (one
 * DispatchTask kind 28 per headset); kind 27 sends whether the auto-switch link is opened
 * (ConsumerDispatcher kind 3).
 */
public final class SyncTask implements Runnable {
    public final int kind;
    public final SyncExecutor executor;

    public SyncTask(SyncExecutor executor, int kind) {
        this.kind = kind;
        this.executor = executor;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 2:
                // Runs directly, not posted, so it finishes before this run returns.
                new ActionRunnable(this.executor, 2).run();
                return;
            case 19:
                // thenAccept runs syncRelatedDeviceInfo on whichever thread completes the future,
                // which is not necessarily the triangle handler.
                TriangleMyDeviceRepository.getInstance().getSupportTriangleHeadset()
                        .thenAccept(this::syncRelatedDeviceInfo)
                        .exceptionally(EarphoneValueMapper.syncRelatedDeviceErrorLogger);
                return;
            case 27:
                TriangleMyDeviceRepository.getInstance().getSupportTriangleHeadset()
                        .thenAccept(new ConsumerDispatcher(this.executor, this.executor.deviceAgent.hostDeviceInfo, 3))
                        .exceptionally(e -> {
                            Logger2.log(6, "SyncExecutor", "syncHostIsAutoSwitchLinkOpened", (Throwable) e);
                            return null;
                        });
                return;
            default:
                // An unknown kind only logs at level 5. Nothing is sent.
                Logger2.log(5, "SyncExecutor", "SyncTask unknown kind " + this.kind);
        }
    }

    private void syncRelatedDeviceInfo(List<String> headsets) {
        // A null or empty headset list ends with a debug log and posts nothing.
        if (headsets == null || headsets.isEmpty()) {
            Logger2.debug("SyncExecutor", "syncRelatedDeviceInfo no triangle headset");
            return;
        }
        for (String address : headsets) {
            // Null or empty addresses are skipped. For example, the list ["A", "", "B"] posts two
            // kind-28 tasks.
            if (!TextUtils.isEmpty(address)) {
                TriangleHandler.SingletonHolder.INSTANCE.handler.post(new DispatchTask(this.executor, address, 28));
            }
        }
    }
}
