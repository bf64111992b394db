/*
 * Routes each message that reaches a Handler to the repository that RepositoryCenter holds for the
 * message's what code. If no repository is found, or the repository returns false, a warning is
 * logged and the sender gets an error reply with code 501. A handled message is logged with its
 * handling time in microseconds.
 */
package alive.message;

import android.os.Handler;
import android.os.Message;

import app.livedata.MessengerServerHelper;

import com.oplus.melody.alive.service.MelodyAliveService;

import app.repository.center.RepositoryCenter;

import java.util.concurrent.TimeUnit;

import app.repository.base.BaseRepository;

import util.Logger2;

public final class AliveMessageCallback implements Handler.Callback {

    /**
     * The class holds no state, so one shared instance can serve every Handler that uses it.
     */
    public static final AliveMessageCallback INSTANCE = new AliveMessageCallback();

    @Override
    public final boolean handleMessage(Message message) {
        // The Looper recycles the incoming Message once dispatch returns, so the repository
        // receives a copy that it may keep.
        Message copy = Message.obtain(message);
        long nanoTime = System.nanoTime();
        BaseRepository repository = RepositoryCenter.INSTANCE.getRepository(copy.what);
        if (!(repository != null && repository.handleMessage(copy))) {
            // Level 5 is the value of Log.WARN.
            Logger2.log(5, "MelodyAliveService", "handleMessage fail to handle " + copy.what);
            MessengerServerHelper.INSTANCE.errorMessage(copy, "Unable to handle " + copy.what, 501);
        } else {
            // Elapsed nanoseconds are truncated to microseconds, so 2,500,900 ns logs time=2500.
            Logger2.info("MelodyAliveService", "handleMessage " + copy.what + " time=" + TimeUnit.NANOSECONDS.toMicros(System.nanoTime() - nanoTime));
        }
        // Returning true stops Handler from also calling its own handleMessage, even for failed
        // messages, which have already been answered by the error reply.
        return true;
    }
}
