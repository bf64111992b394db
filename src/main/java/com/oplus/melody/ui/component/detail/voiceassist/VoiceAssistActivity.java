/*
 * Sets the page title from the voice assistant string and shows VoiceAssistFragment in the
 * activity.
 */
package com.oplus.melody.ui.component.detail.voiceassist;

import android.os.Bundle;

import com.coloros.oppopods.R;

import app.settings.VoiceAssistFragment;
import base.BaseActivity;

/**
 * Voice assistant page (route /home/detail/voice_assist, opened by VoiceAssistItem): hosts
 * VoiceAssistFragment with the launching extras (device_mac_info, device_name, product_id).
 */
public class VoiceAssistActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity's setup has to run before the title is set or a fragment is shown.
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.melody_ui_detail_item_voice_assist));
        showFragment(VoiceAssistFragment.class.getName());
    }
}
