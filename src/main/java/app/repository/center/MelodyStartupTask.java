/*
 * Runnable that requests a fixed list of integer keys from RepositoryCenter.INSTANCE in order,
 * then logs the uptime elapsed since the captured start time together with the caller's source
 * string.
 */
package app.repository.center;

import android.os.SystemClock;

import com.oplus.melody.model.db.MelodyDbUtils;

import util.Logger2;

public final class MelodyStartupTask implements Runnable {
    /**
     * Uptime in milliseconds, subtracted from SystemClock.uptimeMillis() when the run finishes.
     */
    public final long startTime;
    public final String from;

    public MelodyStartupTask(long startTime, String from) {
        this.startTime = startTime;
        this.from = from;
    }

    @Override
    public void run() {
        long startTime = this.startTime;
        String from = this.from;
        for (Integer integer : MelodyDbUtils.listOf(new Integer[]{3000, 6000, 8000, 10000, 18000, 20000, 22000, 25000, 26000})) {
            RepositoryCenter.INSTANCE.getRepository(integer);
        }
        Logger2.log(5, "MelodyRepositoryCenter", "onCreate time=" + (SystemClock.uptimeMillis() - startTime) + " by " + from);
    }
}
