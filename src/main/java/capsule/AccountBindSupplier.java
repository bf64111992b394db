/*
 * Runs an account bind or unbind through MyDeviceInterfaceAgent and returns its integer result,
 * whatever the agent's connection state. When the agent is bound, it calls resetKeepBindTime and
 * then bindOrUnbindAccount directly on the calling thread. When it is not bound, the same
 * arguments go into an AccountBindTask on the agent's pendingTasks queue, the agent is asked to
 * bind, and this thread blocks on a latch shared with that task. The AtomicInteger it also shares
 * with the task carries the answer back.
 */
package capsule;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import logging.LogBuilder;
import util.Logger2;

public final class AccountBindSupplier implements Supplier {
    public final MyDeviceInterfaceAgent agent;
    public final String accountId;
    public final String accountToken;
    public final EarphoneDTO earphone;
    public final boolean bind;
    public final int deviceType;
    public final int channel;
    public final boolean force;

    public AccountBindSupplier(MyDeviceInterfaceAgent agent, String accountId, String accountToken, EarphoneDTO earphone, boolean bind, int deviceType, int channel, boolean force) {
        this.agent = agent;
        this.accountId = accountId;
        this.accountToken = accountToken;
        this.earphone = earphone;
        this.bind = bind;
        this.deviceType = deviceType;
        this.channel = channel;
        this.force = force;
    }

    @Override
    public final Object get() {
        // Starts at 1, so if the queued task has not run when the wait ends, through timeout or
        // interrupt, get returns 1. The holder is written by the task's thread and read here.
        AtomicInteger result = new AtomicInteger(1);
        Integer value;
        if (!this.agent.bound) {
            // Queue the call and wait up to 18 s for it to run once the service connects
            CountDownLatch latch = new CountDownLatch(1);
            Queue<Runnable> queue = this.agent.pendingTasks;
            queue.offer(new AccountBindTask(this.agent, result, this.accountId, this.accountToken, this.earphone, this.bind, this.deviceType, this.channel, this.force, latch));
            // The task is offered before binding is requested, so it is already in the queue when
            // safeBindService runs.
            this.agent.safeBindService();
            try {
                // The boolean returned by await is ignored, so a timeout shows only as the value
                // still being 1. A task that runs after the timeout still sets result, but this
                // call has already returned.
                latch.await(18000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger2.log(5, "MyDeviceInterfaceAgent", "safeBindOrUnbindAccount", e);
            }
            Logger2.debug("MyDeviceInterfaceAgent",
                    LogBuilder.of("safeBindOrUnbindAccount result = ").append(result.get()).toString());
            value = result.get();
        } else {
            // Only the bound path refreshes the keep-bind time before the call.
            this.agent.resetKeepBindTime();
            result.set(this.agent.bindOrUnbindAccount(this.accountId, this.accountToken, this.earphone, this.bind, this.deviceType, this.channel, this.force));
            Logger2.debug("MyDeviceInterfaceAgent", "safeBindOrUnbindAccount result.get() = " + result.get());
            value = result.get();
        }
        return value;
    }
}
