/*
 * Feeds odd and even values into a MutableLiveData and reads the filtered LiveData after each one.
 * The test runs under Robolectric so that setValue runs on a main thread.
 */
package app.livedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** filter drops failing values, so observers keep the last value that passed. */
@RunWith(RobolectricTestRunner.class)
public class LiveDataExtensionsTest {
    @Test
    public void filterKeepsLastPassingValue() {
        MutableLiveData<Integer> source = new MutableLiveData<>();
        LiveData<Integer> even = LiveDataExtensionsKt.filter(source, value -> value % 2 == 0);
        // The empty observer makes even active, so it receives values from source.
        even.observeForever(value -> { });
        source.setValue(3);
        // 3 fails before any value has passed, so the value is still unset.
        assertNull(even.getValue());
        source.setValue(4);
        assertEquals(Integer.valueOf(4), even.getValue());
        source.setValue(5);
        assertEquals(Integer.valueOf(4), even.getValue());
    }
}
