/*
 * Checks the discovery popup with two bonded earphones that share a name. The first earphone's
 * A2DP connection starts the popup, and the second one's adds a page to the popup's pager. Connect
 * then links only the earphone on the page shown. Both earphones refuse the app's link until the
 * chosen one is allowed, so neither links by itself. The first earphone's connect count at the end
 * shows that Connect acted on the page that was selected.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.oplus.melody.component.discovery.DiscoveryDialogActivity;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Two earphones connect one after the other: the open discovery popup lists both, and Connect connects the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryChoiceTest {
    private static final String FIRST = "12:34:56:78:9A:BC";
    private static final String SECOND = "12:34:56:78:9A:BD";
    private static final String NAME = "Example Earbuds";

    @Test
    public void aSecondEarphoneIsListedAndCanBeChosen() {
        StartHost host = new StartHost();
        host.bondEarphone(SECOND, NAME);
        host.bondEarphone(FIRST, NAME);
        // Neither earphone lets the app's link in until the user connects one.
        host.earphone(FIRST).refuseLink = true;
        host.earphone(SECOND).refuseLink = true;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow adapter reports exactly these two addresses as its bonded devices.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(adapter.getRemoteDevice(FIRST), adapter.getRemoteDevice(SECOND))));
        host.app.sendBroadcast(a2dpConnected(FIRST));
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it took, since a lambda cannot
        // assign a local variable; taking it also removes it from the started-activity list.
        host.waitFor(() -> (next[0] = shadowOf(host.app).getNextStartedActivity()) != null);
        DiscoveryDialogActivity popup = (DiscoveryDialogActivity) host.startNext(next[0]);
        assertTrue("the popup offers Connect", host.waitForText(popup, "Connect"));

        host.app.sendBroadcast(a2dpConnected(SECOND));
        assertTrue("both earphones are listed", host.waitFor(() -> popup.viewPager.getAdapter().getItemCount() == 2));
        // The test does not fix the pager's order, so it looks up where SECOND sits: index 0 when
        // the first discovery item holds it, otherwise 1.
        int second = popup.viewModel.discoveryItems.getValue().get(0).getMacAddress().equals(SECOND) ? 0 : 1;
        popup.viewPager.setCurrentItem(second);
        host.idle();
        // The popup shows the chosen earphone once its snapshot has come (Connect acts on the shown one).
        assertTrue(host.waitFor(() -> popup.getCurrentDevice() != null && SECOND.equals(popup.getCurrentDevice().getId()))
                && host.waitForText(popup, "Connect"));
        host.earphone(SECOND).refuseLink = false;
        assertTrue(host.clickDialogButton("Connect"));
        assertTrue("the chosen earphone connects", host.waitForLink(SECOND));
        // The first earphone's shadow device records no connect, so Connect acted only on the
        // selected page.
        assertEquals(0, shadowOf(adapter.getRemoteDevice(FIRST)).getConnectCount());
    }

    private static Intent a2dpConnected(String address) {
        return new Intent("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address))
                .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothProfile.EXTRA_PREVIOUS_STATE, BluetoothProfile.STATE_CONNECTING);
    }
}
