/*
 * Deferred form of the account bind call that AccountBindSupplier queues while the agent is
 * unbound. run performs bindOrUnbindAccount with the stored arguments and stores its return in the
 * shared AtomicInteger. It then releases the latch the supplier is waiting on.
 */
package capsule;

import com.oplus.melody.model.repository.earphone.EarphoneDTO;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public final class AccountBindTask implements Runnable {
    public final MyDeviceInterfaceAgent agent;
    public final AtomicInteger result;
    public final String accountId;
    public final String accountToken;
    public final EarphoneDTO earphone;
    public final boolean bind;
    public final int deviceType;
    public final int channel;
    public final boolean force;
    public final CountDownLatch latch;

    public AccountBindTask(MyDeviceInterfaceAgent agent, AtomicInteger result, String accountId, String accountToken, EarphoneDTO earphone, boolean bind, int deviceType, int channel, boolean force, CountDownLatch latch) {
        this.agent = agent;
        this.result = result;
        this.accountId = accountId;
        this.accountToken = accountToken;
        this.earphone = earphone;
        this.bind = bind;
        this.deviceType = deviceType;
        this.channel = channel;
        this.force = force;
        this.latch = latch;
    }

    @Override
    public final void run() {
        // The result is written before countDown, so a waiter released by the latch reads the new
        // value instead of the initial 1. If bindOrUnbindAccount throws, countDown is skipped and
        // the waiter returns only when its 18 s wait runs out.
        this.result.set(this.agent.bindOrUnbindAccount(this.accountId, this.accountToken, this.earphone, this.bind, this.deviceType, this.channel, this.force));
        this.latch.countDown();
    }
}
