/*
 * Shows and changes an earphone's game mode and game sound from three view-model streams.
 * onCreatePreferences reads the device arguments, closes the page when there is no address, and
 * connects both switches to write requests. onViewCreated then subscribes to the low-latency
 * state, the game sound state and the game sound info; each update sets the switches again or
 * rebuilds the type rows. Writes return GameSetViewModel futures whose results go to callbacks
 * such as GameSoundSetCallback and LowLatencyCallback. mGameLowLatencyDisabled is shared state:
 * the low-latency observer sets it and LowLatencyCallback clears it.
 */
package app.gamesound;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceGroup;
import androidx.preference.TwoStatePreference;

import com.coloros.oppopods.R;
import com.oplus.melody.btsdk.protocol.commands.GameSoundInfo;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;
import com.oplus.melody.ui.widget.MelodyRadioPreference;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import app.track.AppTrackHelper;
import app.ui.preference.DeferredActionRunnable;
import app.ui.preference.PreferenceChangeDispatcher;
import app.livedata.MelodyThreads;
import function.OneArgFunction;
import ui.base.BluetoothPreferenceFragment;
import util.Logger2;

/**
 * Game sound page (route /home/detail/game_sound): the game mode (low latency) switch, the game
 * sound switch and the game sound types the earphone supports, one radio row each (key = type).
 * Rows follow the game sound switch; type 0 needs low latency.
 */
public class GameSoundFragment extends BluetoothPreferenceFragment {
    private static final String TAG = "GameSetFragment";
    public static final int DEFAULT_VALUE = 0;
    public static final int MODE = 0;
    public static final String KEY_GAME_MODE_SWITCH = "key_game_mode_switch";
    public static final String KEY_GAME_SOUND_SWITCH = "key_game_sound_switch";
    public static final String KEY_GAME_SOUND_CATEGORY = "key_game_sound_category";

    /**
     * Read from the arguments in onCreatePreferences; every later read or write of the earphone
     * depends on this, so an empty value ends the page there.
     */
    public String mAddress;
    public String mProductId;
    public String mDeviceName;
    public GameSetViewModel mGameSetVM;
    public PreferenceGroup mGameSoundCategory;
    public TwoStatePreference mGameModeSwitch;
    public TwoStatePreference mGameSoundSwitch;
    /** True while the game mode (low latency) is off: type 0 then needs it turned on first. */
    public boolean mGameLowLatencyDisabled;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.melody_ui_game_sound_preference, rootKey);
        Bundle args = getArguments();
        if (args != null) {
            mAddress = args.getString("device_mac_info");
            mProductId = args.getString("product_id");
            mDeviceName = args.getString("device_name");
        }
        mGameSoundCategory = findPreference(KEY_GAME_SOUND_CATEGORY);
        mGameModeSwitch = findPreference(KEY_GAME_MODE_SWITCH);
        mGameSoundSwitch = findPreference(KEY_GAME_SOUND_SWITCH);
        // This runs after the three findPreference calls but before the view model is created, so
        // on this early return mGameSetVM stays null and onViewCreated skips every subscription.
        if (TextUtils.isEmpty(mAddress)) {
            Logger2.log(6, TAG, "onCreatePreferences: no address, finish");
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        mGameSetVM = new androidx.lifecycle.ViewModelProvider(this).get(GameSetViewModel.class);
        if (TextUtils.isEmpty(mProductId) && mGameSetVM.getEarphone(mAddress) != null) {
            // Opened from its route without the product extra: the earphone's record has it (as
            // GameSoundSetCallback reads the record for the firmware version).
            mProductId = mGameSetVM.getEarphone(mAddress).getProductId();
        }
        if (mGameModeSwitch != null) {
            mGameModeSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
                boolean enable = (Boolean) newValue;
                setLowLatencyAsync(mAddress, mProductId, enable);
                // Returning true lets the switch flip at once; the low-latency observer later sets
                // it to the state the earphone reports.
                return true;
            });
        }
        if (mGameSoundSwitch != null) {
            mGameSoundSwitch.setOnPreferenceChangeListener((preference, newValue) -> {
                setGameSoundEnable((Boolean) newValue);
                return true;
            });
        }
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(R.string.melody_ui_detail_item_game_set);
            }
        }
        if (mGameSetVM == null) {
            return;
        }
        // setChecked from code does not call the change listeners above, so this update does not
        // send another write request.
        mGameSetVM.observeLowLatency(mAddress).observe(getViewLifecycleOwner(), state -> {
            mGameLowLatencyDisabled = !state.gameModeMainEnabled();
            if (mGameModeSwitch != null) {
                mGameModeSwitch.setChecked(state.gameModeMainEnabled());
            }
            // A report that the earphone is no longer connected closes the whole page, not only
            // this fragment.
            if (!state.isConnected() && getActivity() != null) {
                getActivity().finish();
            }
        });
        mGameSetVM.observeGameSound(mAddress).observe(getViewLifecycleOwner(), state -> {
            if (mGameSoundSwitch != null) {
                mGameSoundSwitch.setChecked(state.gameSoundEnabled());
            }
            new DeferredActionRunnable(this, state, 4).run();
        });
        mGameSetVM.observeGameSoundInfo(mAddress).observe(getViewLifecycleOwner(), this::updateGameSoundTypes);
    }

    /** One radio row per supported type, the selected one checked. */
    public void updateGameSoundTypes(GameSoundInfo info) {
        if (info == null || mGameSoundCategory == null) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        // Rows are cleared before the null check on the types, so info without supported types
        // leaves the category empty.
        mGameSoundCategory.removeAll();
        int[] types = info.getSupportTypes();
        if (types == null) {
            return;
        }
        // Rows are usable only while the game sound switch is on; with no switch in the layout
        // they are always enabled. The rows are built only here, so toggling the switch does not
        // change them until the next info arrives.
        boolean enabled = mGameSoundSwitch == null || mGameSoundSwitch.isChecked();
        for (int type : types) {
            MelodyRadioPreference preference = new MelodyRadioPreference(context);
            // The key holds the type number as text; setGameSoundEnable parses it back with
            // Integer.parseInt, so keys must stay numeric.
            preference.setKey(String.valueOf(type));
            preference.setTitle(context.getString(R.string.melody_ui_game_sound_type, type));
            // Not persisted, because the checked row always comes from the earphone's selected
            // type and not from saved preferences.
            preference.setPersistent(false);
            preference.setChecked(type == info.getSelectType());
            preference.setEnabled(enabled);
            preference.setOnPreferenceChangeListener(new PreferenceChangeDispatcher(this, 2));
            mGameSoundCategory.addPreference(preference);
        }
    }

    /** Turns the game mode (low latency) on or off; the productId goes to the click tracking. */
    public CompletableFuture<SetCommandDTO> setLowLatencyAsync(String address, String productId, boolean enable) {
        if (mGameSetVM == null || TextUtils.isEmpty(address)) {
            // Returns null instead of a future when there is no view model or address; the switch
            // listener ignores the return value.
            return null;
        }
        Logger2.info(TAG, "setLowLatencyAsync enable:" + enable);
        CompletableFuture<SetCommandDTO> future = mGameSetVM.setGameModeEnable(address, enable);
        future.thenAccept(result -> {
            // Tracking is recorded only when the command status is 0, so a failed or missing
            // result leaves no click event.
            if (result != null && result.getSetCommandStatus() == 0) {
                AppTrackHelper.trackFunClick(productId, address, "", 40, enable ? "1" : "0");
            }
        });
        return future;
    }

    /** Turns game sound on (the selected type) or off; the rows follow once the earphone agrees. */
    public void setGameSoundEnable(boolean enable) {
        if (mGameSetVM == null) {
            return;
        }
        // When no row is checked, type 0 (DEFAULT_VALUE) is sent. When more than one is checked,
        // the last in list order wins. For example, with rows 1 and 3 both checked, 3 is sent.
        int type = DEFAULT_VALUE;
        if (mGameSoundCategory != null) {
            for (int i = 0; i < mGameSoundCategory.getPreferenceCount(); i++) {
                androidx.preference.Preference preference = mGameSoundCategory.getPreference(i);
                if (preference instanceof MelodyRadioPreference && ((MelodyRadioPreference) preference).isChecked()) {
                    type = Integer.parseInt(preference.getKey());
                }
            }
        }
        OneArgFunction<SetCommandDTO, kotlin.Unit> callback = new GameSoundSetCallback(this, enable, mProductId, mAddress);
        // The callback gets this fragment together with the enable flag, productId and address as
        // they are at the time of the call.
        mGameSetVM.setGameSoundState(mAddress, type, enable).thenAccept(callback::invoke);
    }

    /** Result of turning low latency on for type 0: the type row is selectable again. */
    public static final class LowLatencyCallback implements Consumer<SetCommandDTO> {
        public final GameSoundFragment fragment;

        public LowLatencyCallback(GameSoundFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void accept(SetCommandDTO result) {
            if (result == null || result.getSetCommandStatus() != 0) {
                Logger2.info(TAG, "setLowLatency failed");
                return;
            }
            // The flag is also written by the low-latency observer; here the write is handed to
            // MelodyThreads.runOnMainThread and not done on the callback's thread.
            MelodyThreads.runOnMainThread(() -> fragment.mGameLowLatencyDisabled = false);
        }
    }
}
