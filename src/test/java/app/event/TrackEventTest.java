package app.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackEventTest {

    @Test
    public void commitSendsOnceAndDefaultMaskDropsGivenParams() {
        TrackEvent event = new TrackEvent("melody_fun_click", "10610001",
                Collections.singletonMap("stale", "1"), 4);
        assertTrue(event.params.isEmpty());
        event.put("fun_type", 53).put("status_value", null);
        assertEquals("53", event.params.get("fun_type"));
        assertTrue(event.params.containsKey("status_value"));
        assertTrue(event.commit());
        assertFalse(event.commit());
        assertFalse(new TrackEvent("", "10610001").commit());
    }
}
