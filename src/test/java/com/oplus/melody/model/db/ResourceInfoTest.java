/*
 * Checks ResourceInfo.needRequest against the one-day refetch rule, using request times five
 * minutes either side of the limit.
 */
package com.oplus.melody.model.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

public class ResourceInfoTest {

    // Resources are fetched again once the last request is more than a day old.
    @Test
    public void needRequestAfterOneDay() {
        ResourceInfo info = new ResourceInfo();
        assertTrue(info.needRequest()); // never requested
        long now = System.currentTimeMillis();
        long day = TimeUnit.DAYS.toMillis(1);
        // A request made 23 h 55 min ago is still fresh.
        info.setRequestTime(now - day + TimeUnit.MINUTES.toMillis(5));
        assertFalse(info.needRequest());
        // A request made 24 h 05 min ago is due again; the five-minute margin keeps the result
        // independent of when exactly needRequest reads the clock.
        info.setRequestTime(now - day - TimeUnit.MINUTES.toMillis(5));
        assertTrue(info.needRequest());
    }
}
