/*
 * Builds the voice switch screen from an XML preference resource and keeps it in step with the
 * repository. onCreate reads the device arguments and starts observing the earphone, wrapping each
 * non-null value in a VoiceAssistStatus and passing only changed statuses to ChangeObserver.
 * onCreatePreferences finds the two switches and drops the wake-up one on the command-only page.
 * onPreferenceChange sends each toggle through setDeviceModeAsync and leaves the result to the
 * callback objects.
 */
package app.settings;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;
import androidx.preference.Preference;

import com.coloros.oppopods.R;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.melody.component.discovery.DiscoveryCallbackFunction;
import com.oplus.melody.model.db.CallbackConsumer;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import app.earphone2.ConsumerDispatcher;
import app.headset.ChangeObserver;
import app.livedata.MelodyThreads;
import download.ExceptionHandlingFunction;
import ui.base.BluetoothPreferenceFragment;
import util.Logger2;
import voice.VoiceAssistStatus;

/**
 * Voice assistant settings of one earphone (routes /home/detail/voice_assist and, with only the
 * command switch, /home/detail/voice_assist/voice_order). The switches follow the earphone's
 * VoiceAssistStatus (ChangeObserver's status case) and can be changed only while it is connected.
 * A change is sent at once; when the earphone refuses it or the request fails, the switch is set
 * back (CallbackConsumer / DiscoveryCallbackFunction 6 for voice wake-up, ConsumerDispatcher 5 /
 * ExceptionHandlingFunction 4 for voice commands).
 */
public class VoiceAssistFragment extends BluetoothPreferenceFragment implements Preference.OnPreferenceChangeListener {
    private static final String TAG = "VoiceAssistFragment";
    /** Argument: show only the voice-command switch (the voice order page). */
    public static final String ARG_COMMAND_ONLY = "voice_command_only";
    /** Feature switches of the earphone (EarphoneDTO voice assist / voice command status). */
    public static final int FEATURE_VOICE_ASSIST = 20;
    public static final int FEATURE_VOICE_COMMAND = 25;
    /** ChangeObserver kind of the status observer (its default case). */
    private static final int OBSERVER_VOICE_STATUS = 29;
    /** CallbackConsumer mode of the voice wake-up result (its default case). */
    private static final int CONSUMER_VOICE_WAKE = 4;

    public COUISwitchPreference voiceAssistPref;
    public COUISwitchPreference voiceCommandPref;
    public String address;
    public String productId;
    public String deviceName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields are filled before super.onCreate so they are already set when the base
        // class's setup runs.
        Bundle args = getArguments();
        if (args != null) {
            this.address = args.getString("device_mac_info");
            this.productId = args.getString("product_id");
            this.deviceName = args.getString("device_name");
        }
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Without an address nothing can be observed or sent, so the screen closes and no observer
        // is added.
        if (TextUtils.isEmpty(this.address)) {
            Logger2.log(6, TAG, "onCreate address is empty");
            if (activity != null) {
                activity.finish();
            }
            return;
        }
        // A null earphone (not known yet) leaves the switches as they are.
        MediatorLiveData<VoiceAssistStatus> status = new MediatorLiveData<>();
        status.addSource(EarphoneRepository.getInstance().observeEarphone(this.address), earphone -> {
            if (earphone != null) {
                status.setValue(new VoiceAssistStatus(earphone));
            }
        });
        // distinctUntilChanged drops a status equal to the previous one, so ChangeObserver runs
        // only on real changes. Observing with the fragment as owner stops delivery once the
        // fragment is destroyed.
        Transformations.distinctUntilChanged(status).observe(this, new ChangeObserver(this, OBSERVER_VOICE_STATUS));
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.melody_ui_voice_assist_preference);
        this.voiceAssistPref = (COUISwitchPreference) findPreference("voice_assist_key");
        this.voiceCommandPref = (COUISwitchPreference) findPreference("voice_command_key");
        Bundle args = getArguments();
        // On the command-only page the wake-up switch is removed and its field set to null. The
        // null checks below and the identity test in onPreferenceChange rely on that.
        if (args != null && args.getBoolean(ARG_COMMAND_ONLY, false) && this.voiceAssistPref != null) {
            getPreferenceScreen().removePreference(this.voiceAssistPref);
            this.voiceAssistPref = null;
        }
        if (this.voiceAssistPref != null) {
            this.voiceAssistPref.setOnPreferenceChangeListener(this);
        }
        if (this.voiceCommandPref != null) {
            this.voiceCommandPref.setOnPreferenceChangeListener(this);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects the toggle and the switch keeps its state; this happens for a
        // non-Boolean value or when no address is known.
        if (!(newValue instanceof Boolean) || TextUtils.isEmpty(this.address)) {
            return false;
        }
        Boolean checked = (Boolean) newValue;
        EarphoneRepository repository = EarphoneRepository.getInstance();
        if (preference == this.voiceAssistPref) {
            Logger2.info(TAG, "set voice wake " + checked);
            // The result consumer runs on the main executor. exceptionally is attached after it,
            // so it sees a failed request as well as an exception thrown by the consumer.
            repository.setDeviceModeAsync(this.address, FEATURE_VOICE_ASSIST, checked)
                    .thenAcceptAsync(new CallbackConsumer(this, checked, CONSUMER_VOICE_WAKE), MelodyThreads.SerialExecutors.mainExecutor)
                    .exceptionally(new DiscoveryCallbackFunction(this, checked, 6));
            // Returning true accepts the new state before the earphone answers.
            return true;
        }
        if (preference == this.voiceCommandPref) {
            Logger2.info(TAG, "set voice order " + checked);
            repository.setDeviceModeAsync(this.address, FEATURE_VOICE_COMMAND, checked)
                    .thenAcceptAsync(new ConsumerDispatcher(this, checked, 5), MelodyThreads.SerialExecutors.mainExecutor)
                    .exceptionally(new ExceptionHandlingFunction(this, checked, 4));
            return true;
        }
        // A preference other than the two switches is left unchanged.
        return false;
    }
}
