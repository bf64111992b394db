package app.livedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;

public class FutureWrapperTest {

    @Test
    public void unansweredCommandTimesOut() throws Exception {
        FutureWrapper<String> future = new FutureWrapper<>(50L, TimeUnit.MILLISECONDS);
        try {
            future.get(5, TimeUnit.SECONDS);
            fail("expected a timeout");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof TimeoutException);
        }
    }

    @Test
    public void mirrorsSourceResultAndFailure() throws Exception {
        CompletableFuture<String> ok = new CompletableFuture<>();
        FutureWrapper<String> okWrapper = new FutureWrapper<>(ok, 5L, TimeUnit.SECONDS);
        ok.complete("done");
        assertEquals("done", okWrapper.get(1, TimeUnit.SECONDS));

        CompletableFuture<String> bad = new CompletableFuture<>();
        FutureWrapper<String> badWrapper = new FutureWrapper<>(bad);
        bad.completeExceptionally(new IllegalStateException("boom"));
        try {
            badWrapper.get(1, TimeUnit.SECONDS);
            fail("expected the source failure");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }
}
