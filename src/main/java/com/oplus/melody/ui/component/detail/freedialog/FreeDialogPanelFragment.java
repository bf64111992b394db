/*
 * Builds its panel views in code: a title and one radio button per entry of RECOVERY_TIMES, with
 * the current time checked. A new pick is sent as a single byte, and the reply goes to the main
 * thread through ResultDispatcher. The address and current time travel in the fragment arguments.
 * The callback is set only by show, so a fragment rebuilt by the system has no callback.
 */
package com.oplus.melody.ui.component.detail.freedialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.coloros.oppopods.R;
import com.garberex.appcompat.panel.COUIBottomSheetDialogFragment;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.util.concurrent.CompletionException;

import app.earphone2.ResultDispatcher;
import app.livedata.MelodyException;
import app.livedata.MelodyThreads;
import util.Logger2;

/**
 * Panel of the free-dialog feature (inside a COUIBottomSheetDialogFragment): picks after how many
 * seconds the music resumes once the conversation ends (EarphoneDTO.getBrivoLioRecoveryTime; set
 * with headset command 4133 through EarphoneRepository.setDeviceByteValue). ResultDispatcher case 8
 * takes the result: without a callback the panel closes; a failure is reported to the callback.
 */
public class FreeDialogPanelFragment extends Fragment {
    private static final String TAG = "FreeDialogPanelFragment";
    public static final String ARG_ADDRESS = "device_mac_info";
    public static final String ARG_RECOVERY_TIME = "recovery_time";
    /** The recovery times offered, in seconds. */
    public static final int[] RECOVERY_TIMES = {3, 5, 10};

    /** Told when the earphone refuses or misses the new recovery time. */
    public interface Callback {
        void onFailure();
    }

    public Callback callback;
    public String address;
    /**
     * Read from the arguments in onCreate; 0 when absent, which matches no offered time.
     */
    public int recoveryTime;

    /** Shows the panel for the earphone at address with its current recovery time. */
    public static COUIBottomSheetDialogFragment show(FragmentManager manager, String address, int recoveryTime, Callback callback) {
        FreeDialogPanelFragment panel = new FreeDialogPanelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ADDRESS, address);
        args.putInt(ARG_RECOVERY_TIME, recoveryTime);
        panel.setArguments(args);
        // Held only as a field and not in the Bundle, so it is lost if the fragment is recreated.
        panel.callback = callback;
        COUIBottomSheetDialogFragment sheet = new COUIBottomSheetDialogFragment();
        // The panel is shown inside the sheet, so the sheet is what the caller gets back and can
        // dismiss.
        sheet.setMainPanelFragment(panel);
        sheet.show(manager, TAG);
        return sheet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.address = args.getString(ARG_ADDRESS);
            // A missing argument gives 0, so no button starts checked and any pick counts as a
            // change.
            this.recoveryTime = args.getInt(ARG_RECOVERY_TIME, 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.melody_ui_free_dialog_panel_padding);
        root.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(requireContext());
        title.setText(R.string.melody_ui_free_dialog_recovery_time_title);
        root.addView(title);
        RadioGroup group = new RadioGroup(requireContext());
        for (int seconds : RECOVERY_TIMES) {
            RadioButton button = new RadioButton(requireContext());
            // RadioGroup.check needs a real view id, and buttons built in code have none until one
            // is generated.
            button.setId(View.generateViewId());
            // The listener reads the seconds back from this tag instead of relying on the button
            // position.
            button.setTag(seconds);
            button.setText(getString(R.string.melody_ui_free_dialog_recovery_time_seconds, seconds));
            group.addView(button);
            // The initial check happens before the listener is attached, so opening the panel
            // sends no command.
            if (seconds == this.recoveryTime) {
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            View checked = radioGroup.findViewById(checkedId);
            // The tag check skips any checked view that carries no seconds value.
            if (checked != null && checked.getTag() instanceof Integer) {
                setRecoveryTime((Integer) checked.getTag());
            }
        });
        root.addView(group);
        return root;
    }

    /** Sends the new recovery time; a status other than 0 counts as a failure. */
    public void setRecoveryTime(int seconds) {
        // Example: the current time is 5 and the user picks 5, so nothing is sent; with no
        // address, a pick is never sent.
        if (this.address == null || seconds == this.recoveryTime) {
            return;
        }
        Logger2.info(TAG, "setRecoveryTime " + seconds);
        // The field is updated before the reply arrives, so picking the same value again while a
        // request is pending sends nothing.
        this.recoveryTime = seconds;
        // The offered times of 3, 5 and 10 all fit in a signed byte unchanged.
        EarphoneRepository.getInstance().setDeviceByteValue(this.address, (byte) seconds)
                .thenAccept(result -> {
                    if (result == null || result.getSetCommandStatus() != 0) {
                        // Throwing inside thenAccept completes the stage exceptionally, so a
                        // refusal reaches the dispatcher just as a transport error does.
                        throw new CompletionException(MelodyException.create("recovery time refused"));
                    }
                })
                .whenCompleteAsync(new ResultDispatcher(this, 8), MelodyThreads.SerialExecutors.mainExecutor);
    }
}
