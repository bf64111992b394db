package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.oplus.melody.component.statement.StatementActivity;
import com.oplus.melody.ui.component.detail.DetailMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

/** A new user on a phone of the vendor family opens the device page: the statement comes first. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";

    @Test
    public void statementFirstThenAgreeShowsTheDevicePage() {
        ShadowBuild.setBrand("OPPO");
        StartHost host = new StartHost();
        host.bondEarphone(ADDRESS, "Example Earbuds");
        Activity detail = host.open("/home/detail", ADDRESS, "Example Earbuds");
        assertTrue(detail instanceof DetailMainActivity);
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        assertNotNull("the statement is asked for", request);
        assertEquals(1001, request.requestCode);
        Activity statement = host.startNext(request.intent);
        assertTrue(statement instanceof StatementActivity);
        assertTrue(host.clickDialogButton(R.string.melody_common_agree));
        assertTrue(statement.isFinishing());
        host.returnResult(detail, statement, request.intent);
        assertFalse("agreeing keeps the device page", detail.isFinishing());
    }
}
