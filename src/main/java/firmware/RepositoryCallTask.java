/*
 * Runnable that calls startAutoUpgradeInner on the stored repository for the stored address when
 * run. Mode 0 and every other mode value take the same call, so the mode does not change the
 * behaviour.
 */
package firmware;

public final class RepositoryCallTask implements Runnable {
    public final FirmwareRepository repository;
    public final int mode;
    public final String address;

    public RepositoryCallTask(FirmwareRepository repository, String address, int mode) {
        this.mode = mode;
        this.repository = repository;
        this.address = address;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (mode) {
            case 0:
                this.repository.startAutoUpgradeInner(this.address);
                return;
            default:
                this.repository.startAutoUpgradeInner(this.address);
                return;
        }
    }
}
