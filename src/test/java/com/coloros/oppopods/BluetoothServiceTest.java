/*
 * Bonds an earphone in a StartHost and then queries a content URI through the app's own resolver
 * to read the provider's profile-connected answer. It reads the answer twice: once while the
 * earphone's profiles are turned off, and again after a real connect.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another app asks the alive provider whether the earphone's audio profiles are connected (code 8006). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void anEarphoneIsConnectedOnlyWhenItsAllowedProfilesAre() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        // Media audio and calls turned off for the earphone: no profile to be connected on.
        ShadowEarphoneDevice.PROFILES_TURNED_OFF.add(ADDRESS);
        assertEquals("false", profilesConnected(host));
        // The address comes out of the static set before the connect, so the connect, and any
        // later test, sees the profiles as allowed again.
        ShadowEarphoneDevice.PROFILES_TURNED_OFF.remove(ADDRESS);
        assertTrue(host.connectEarphone(ADDRESS));
        assertEquals("true", profilesConnected(host));
    }

    private static String profilesConnected(StartHost host) {
        Uri uri = Uri.parse("content://com.coloros.oppopods.alive.RepositoryProvider/8006?arg1=" + ADDRESS);
        try (Cursor cursor = host.app.getContentResolver().query(uri, null, null, null, null)) {
            // The answer is read from the first column of the first row; a null cursor or an empty
            // result returns null, which fails both equality checks.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
