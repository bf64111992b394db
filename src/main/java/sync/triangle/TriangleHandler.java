/*
 * Holds one Handler bound to a dedicated background HandlerThread, shared through SingletonHolder
 * for triangle sync work.
 */
package sync.triangle;

import android.os.Handler;
import android.os.HandlerThread;

public class TriangleHandler {
    public Handler handler;

    public static class SingletonHolder {
        public static final TriangleHandler INSTANCE = new TriangleHandler();
    }

    public TriangleHandler() {
        HandlerThread handlerThread = new HandlerThread("TriangleThread", 10);
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper());
    }
}
