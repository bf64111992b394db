/*
 * Runs the first start of the device page under Robolectric. setUp opens the page through
 * StartHost and catches the statement activity the page starts for result. It then launches that
 * activity and keeps the page, the statement and the request intent in fields for the tests. Each
 * test presses one dialog button and hands the statement's result back with returnResult. It then
 * checks whether the page survives and which consent flags MelodyPreferences holds. returnResult
 * has to follow the click, once the statement has set its result code.
 */
package com.coloros.oppopods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.helper.MelodyPreferences;

import com.oplus.melody.component.statement.StatementActivity;
import com.oplus.melody.ui.component.detail.DetailMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;

/** A new user on a phone of the vendor family opens the device page: the statement comes first. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String ADDRESS = "12:34:56:78:9A:BC";
    private static final String NAME = "Example Earbuds";

    private StartHost host;
    private Activity detail;
    private Activity statement;
    private Intent requestIntent;

    @Before
    public void openTheDevicePage() {
        // The brand is set before the page opens, so anything that reads the build brand while
        // starting sees this value; the exit test's outcome is named for phones of this brand.
        ShadowBuild.setBrand("OPPO");
        host = new StartHost();
        host.bondEarphone(ADDRESS, NAME);
        detail = host.open("/home/detail", ADDRESS, NAME);
        assertTrue(detail instanceof DetailMainActivity);
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        // Request code 1001 ties the statement's result back to this request when returnResult
        // delivers it.
        assertEquals("the statement is asked for", 1001, request.requestCode);
        statement = host.startNext(request.intent);
        assertTrue(statement instanceof StatementActivity);
        requestIntent = request.intent;
    }

    @Test
    public void agreeShowsTheDevicePageWithItsNameAndNotConnectedState() {
        assertTrue(host.clickDialogButton(R.string.melody_common_agree));
        assertTrue(statement.isFinishing());
        // The page's finishing state is only checked after this call, because the page decides
        // whether to stay from the returned result.
        host.returnResult(detail, statement, requestIntent);
        assertFalse("agreeing keeps the device page", detail.isFinishing());
        // The page shows the not-connected string because only bondEarphone ran in setUp and
        // connectEarphone never did.
        assertTrue(host.waitForText(detail, NAME));
        assertTrue(host.waitForText(detail, detail.getString(R.string.melody_ui_unconnect)));
    }

    @Test
    public void backRefusesAndLeavesWithoutThePage() {
        assertTrue(host.clickDialogButton("back"));
        // Back leaves result code 2: the page then finishes and no privacy consent is stored.
        assertEquals(2, shadowOf(statement).getResultCode());
        host.returnResult(detail, statement, requestIntent);
        assertTrue(detail.isFinishing());
        assertFalse(MelodyPreferences.isPrivacyStatementAccepted());
    }

    @Test
    public void exitOnAPhoneOfTheFamilyKeepsBasicFunctionsOnly() {
        assertTrue(host.clickDialogButton(R.string.melody_ui_common_exit));
        // Exit leaves result code 1: the page stays, privacy consent stays off and only basic
        // functions are marked accepted.
        assertEquals(1, shadowOf(statement).getResultCode());
        host.returnResult(detail, statement, requestIntent);
        assertFalse(detail.isFinishing());
        assertFalse(MelodyPreferences.isPrivacyStatementAccepted());
        assertTrue(MelodyPreferences.isBasicFunctionsAccepted());
    }
}
