/*
 * Asks the repository for triangle-capable headsets and, once the future completes, passes the
 * list to HostScreenOnConsumer with the stored flag; failures go to a shared error logger.
 */
package sync.triangle;

import com.oplus.melody.model.repository.earphone.EarphoneValueMapper;
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository;

public final class TriangleSupportTask implements Runnable {
    public final boolean enabled;

    public TriangleSupportTask(boolean enabled) {
        this.enabled = enabled;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean enabled = this.enabled;
        TriangleMyDeviceRepository.getInstance().getSupportTriangleHeadset().thenAccept(new HostScreenOnConsumer(enabled)).exceptionally(EarphoneValueMapper.syncHostScreenErrorLogger);
    }
}
