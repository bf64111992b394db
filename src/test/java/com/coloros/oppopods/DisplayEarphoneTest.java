/*
 * Calls the compatibility dialog's click handler directly, with the positive button and the
 * earphone address. It resolves the activity intent the handler started through the package
 * manager and starts that class, then expects the page to show the bonded earphone's name.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import renmezo.filter.DialogClickHandler;
import state.CompactDialogState;

/** The earphone page opened by the display action of the compatibility dialog. */
@RunWith(RobolectricTestRunner.class)
public class DisplayEarphoneTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void actionOpensThePageOfTheDeviceExtra() {
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        CompactDialogState state = new CompactDialogState();
        // 1: the dialog's positive button shows the earphone page.
        state.value = 1;
        new DialogClickHandler(state, ADDRESS, host.app).onClick(null, DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        ResolveInfo resolved = host.app.getPackageManager().resolveActivity(intent, 0);
        // The copy of the intent gets the resolved activity name as its explicit class, so
        // startNext gets a concrete activity to create.
        Activity page = host.startNext(new Intent(intent).setClassName(host.app, resolved.activityInfo.name));
        assertTrue(host.waitForText(page, "Example Earbuds"));
    }
}
