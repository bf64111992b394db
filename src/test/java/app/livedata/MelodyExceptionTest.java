/*
 * Drives MelodyException.codeOf with a wrapped chain, an unrelated exception and null, checking
 * the code it pulls out of each.
 */
package app.livedata;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.CompletionException;

import org.junit.Test;

/** The error code of a failed request is taken from the first MelodyException in the cause chain. */
public class MelodyExceptionTest {
    @Test
    public void codeComesFromFirstMelodyExceptionInChain() {
        MelodyException inner = MelodyException.createWithCode("timeout", 404);
        // The 404 sits two wrappers deep, under a CompletionException and a RuntimeException, so a
        // lookup that stopped at the outer cause would not find it.
        assertEquals(404, MelodyException.codeOf(new CompletionException(new RuntimeException(inner))));
        // A chain with no MelodyException, and a null argument, both give 0.
        assertEquals(0, MelodyException.codeOf(new IllegalStateException("other")));
        assertEquals(0, MelodyException.codeOf(null));
    }
}
