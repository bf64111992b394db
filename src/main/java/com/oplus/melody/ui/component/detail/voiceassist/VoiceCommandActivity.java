/*
 * Reuses VoiceAssistFragment in command-only mode: the launching extras are copied into new
 * arguments and the ARG_COMMAND_ONLY flag is added.
 */
package com.oplus.melody.ui.component.detail.voiceassist;

import android.os.Bundle;

import com.coloros.oppopods.R;

import app.settings.VoiceAssistFragment;
import base.BaseActivity;

/**
 * Voice order page (route /home/detail/voice_assist/voice_order): VoiceAssistFragment showing only
 * the voice-command switch, with the launching extras (device_mac_info, device_name, product_id).
 */
public class VoiceCommandActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.melody_ui_voice_command_title));
        Bundle extras = getIntent().getExtras();
        // Copying into a new Bundle leaves the intent's extras unchanged. Without extras the
        // fragment still receives the flag.
        Bundle args = extras != null ? new Bundle(extras) : new Bundle();
        args.putBoolean(VoiceAssistFragment.ARG_COMMAND_ONLY, true);
        showFragment(VoiceAssistFragment.class.getName(), args);
    }
}
