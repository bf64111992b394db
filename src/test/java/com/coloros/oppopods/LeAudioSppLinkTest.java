/*
 * Connects the earphone and asks EarphoneRepository to set auto connect. It waits for the returned
 * future and expects status 0 and an SPP-over-GATT state of 2. It then closes the SPP connection
 * and waits until the earphone reports no link.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oplus.melody.model.repository.earphone.EarphoneRepository;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SPP link beside LE audio (RenmeZoSppConnector's setDeviceAutoConnect / setSppConnection) reaches the earphone. */
@RunWith(RobolectricTestRunner.class)
public class LeAudioSppLinkTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void theSppLinkOpensForTheAddressAndCloses() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        assertTrue(host.connectEarphone(ADDRESS));
        CompletableFuture<SetCommandDTO> connect = EarphoneRepository.getInstance().setDeviceAutoConnect(ADDRESS, true);
        // Waiting for isDone first means join below returns at once instead of blocking while the
        // looper is not advanced.
        assertTrue(host.waitFor(connect::isDone));
        assertEquals(0, connect.join().getSetCommandStatus());
        assertEquals(2, EarphoneRepository.getInstance().getEarphoneByAddress(ADDRESS).getSppOverGattConnectionState());
        // false closes the SPP connection that auto connect opened, which the wait below sees as
        // the earphone unlinked.
        EarphoneRepository.getInstance().setSppConnection(ADDRESS, false);
        assertTrue(host.waitFor(() -> !host.earphone(ADDRESS).isLinked()));
    }
}
