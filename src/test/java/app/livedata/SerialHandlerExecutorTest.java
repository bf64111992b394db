/*
 * Posts fifty numbered tasks and then a latch task to one SerialHandlerExecutor. It checks that
 * the tasks ran in post order, all on a single thread other than the test's, and that the thread
 * carries the name given to the constructor.
 */
package app.livedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SerialHandlerExecutorTest {

    @Test
    public void runsTasksInPostOrderOnItsOwnThread() throws InterruptedException {
        SerialHandlerExecutor executor = new SerialHandlerExecutor("test_serial");
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        List<Integer> expected = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            int n = i;
            expected.add(n);
            executor.execute(() -> {
                order.add(n);
                threads.add(Thread.currentThread());
            });
        }
        // Because the latch task is posted last, it counts down only after every earlier task has
        // run, so the test waits on it and needs no sleep.
        CountDownLatch done = new CountDownLatch(1);
        executor.execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(expected, order);
        // A single entry in the set means all fifty tasks shared one worker thread.
        assertEquals(1, threads.size());
        Thread worker = threads.iterator().next();
        assertNotSame(Thread.currentThread(), worker);
        assertEquals("test_serial", worker.getName());
        // Quitting the looper ends the worker thread so it does not outlive the test; quitSafely
        // still lets messages that are already due finish.
        executor.getLooper().quitSafely();
    }
}
