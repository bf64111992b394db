/*
 * Shell activity that shows the game sound fragment by class name and leaves the action bar title
 * alone.
 */
package com.oplus.melody.ui.component.detail.gamemode;

import android.os.Bundle;

import app.gamesound.GameSoundFragment;
import base.BaseActivity;

/**
 * Game sound page (route /home/detail/game_sound): hosts GameSoundFragment with the launching
 * extras (device_mac_info, device_name, product_id).
 */
public class GameSetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(GameSoundFragment.class.getName());
    }
}
