package com.coloros.oppopods;

import static org.junit.Assert.assertTrue;

import com.oplus.melody.component.discovery.DiscoveryDialogActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The discovery popup's Connect to an earphone that refuses the link: the popup offers Retry. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryRetryTest {
    @Test
    public void aRefusedConnectOffersRetry() {
        StartHost host = new StartHost();
        DiscoveryDialogActivity popup = DiscoveryConnectTest.popup(host);
        assertTrue(host.clickDialogButton("Connect"));
        assertTrue("a refused connect offers Retry", host.waitForText(popup, "Could not connect " + DiscoveryConnectTest.NAME)
                && host.texts(popup).contains("Retry"));
    }
}
