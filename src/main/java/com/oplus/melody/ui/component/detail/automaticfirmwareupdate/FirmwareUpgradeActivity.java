/*
 * Decides on create whether the firmware fragment can be shown directly or the statement screen
 * must come first.
 */
package com.oplus.melody.ui.component.detail.automaticfirmwareupdate;

import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.oplus.melody.component.statement.StatementActivity;

import app.helper.MelodyPreferences;
import app.inputcontent.CallbackAdapter;
import app.ui.firmware.FirmwareUpgradeFragment;
import base.BaseActivity;

/**
 * Firmware page (route /home/detail/firmware_upgrade, action <package>.action.FIRMWARE_UPGRADE of
 * the update notification): hosts FirmwareUpgradeFragment with the launching extras
 * (device_mac_info, device_name, product_id, product_color, auto_firmware_update).
 * Until the user statement is accepted it first opens the statement screen; its result
 * (CallbackAdapter case 10) continues with onStatementAccepted() or finishes the page.
 */
public class FirmwareUpgradeActivity extends BaseActivity {
    /**
     * Registered as a field initializer so it exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> statementLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new CallbackAdapter(this, 10));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance goes straight to the fragment without asking again.
        if (savedInstanceState != null || MelodyPreferences.isPrivacyStatementAccepted()) {
            onStatementAccepted();
            return;
        }
        Intent intent = new Intent(this, StatementActivity.class);
        if (getIntent().getExtras() != null) {
            // The launching extras go along so the statement screen gets the same device details.
            intent.putExtras(getIntent().getExtras());
        }
        statementLauncher.launch(intent);
    }

    /** The user statement is accepted: shows the firmware page. */
    public void onStatementAccepted() {
        // Called directly from onCreate and from the statement result; both go through
        // showFragment with the fragment's class name.
        showFragment(FirmwareUpgradeFragment.class.getName());
    }
}
