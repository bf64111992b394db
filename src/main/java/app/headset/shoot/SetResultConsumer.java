/*
 * Applies the outcome of an asynchronous set command to the switch that requested it, reverting
 * the switch when the command failed. The instance is passed to whenCompleteAsync, which calls
 * accept with either a SetCommandDTO or a Throwable. A failure is an exception, a null result, or
 * a non-zero status on a result whose address matches the fragment. Any other result, including
 * one for a different address, only logs success.
 */
package app.headset.shoot;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.widget.Toast;

import com.coloros.oppopods.R;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.Objects;
import java.util.function.BiConsumer;

import ui.base.BluetoothPreferenceFragment;

import util.Logger2;

import solvoRia.SolvoRiaFragment;

/**
 * In mode 0 the target is a HeadSetShootFragment and flag is the requested take-photo value; any
 * other mode expects a SolvoRiaFragment and the requested smart-pause value.
 */
public final class SetResultConsumer implements BiConsumer {
    /**
     * Selects which fragment type target is cast to in accept.
     */
    public final int mode;
    public final Object target;
    /**
     * The value the user requested; on failure the switch is set to its opposite, which is the
     * state it had before the change was accepted.
     */
    public final boolean flag;

    public SetResultConsumer(BluetoothPreferenceFragment bluetoothPreferenceFragment, boolean z, int mode) {
        this.mode = mode;
        this.target = bluetoothPreferenceFragment;
        this.flag = z;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                HeadSetShootFragment headSetShootFragment = (HeadSetShootFragment) this.target;
                boolean z = this.flag;
                SetCommandDTO setCommandDTO = (SetCommandDTO) obj;
                // Short-circuit order matters: the address and status are read only after the
                // result is known to be non-null.
                if (((Throwable) obj2) != null || setCommandDTO == null || (TextUtils.equals(headSetShootFragment.address, setCommandDTO.getAddress()) && setCommandDTO.getSetCommandStatus() != 0)) {
                    Logger2.debug("HeadSetShootFragment", headSetShootFragment.takePhotoPref.getKey() + " set switch failed ");
                    // onPreferenceChange already accepted the new value, so setting !z restores
                    // the switch to its previous position.
                    headSetShootFragment.takePhotoPref.setChecked(!z);
                    return;
                }
                Logger2.debug("HeadSetShootFragment", headSetShootFragment.takePhotoPref.getKey() + " set successful");
                return;
            default:
                SolvoRiaFragment solvoRiaFragment = (SolvoRiaFragment) this.target;
                boolean z2 = this.flag;
                SetCommandDTO setCommandDTO2 = (SetCommandDTO) obj;
                Throwable th = (Throwable) obj2;
                int i = SolvoRiaFragment.DEFAULT_VALUE;
                Objects.requireNonNull(solvoRiaFragment);
                if (th != null || setCommandDTO2 == null || (TextUtils.equals(solvoRiaFragment.macAddress, setCommandDTO2.getAddress()) && setCommandDTO2.getSetCommandStatus() != 0)) {
                    Logger2.error("SolvoRiaFragment", "set wear detection failed " + setCommandDTO2, th);
                    Context context = solvoRiaFragment.getContext();
                    Activity activity = null;
                    // Unwrap context wrappers until the hosting activity is found
                    while (true) {
                        if (!(context instanceof ContextWrapper)) {
                            break;
                        } else if (!Activity.class.isInstance(context)) {
                            context = ((ContextWrapper) context).getBaseContext();
                        } else {
                            if (context instanceof Activity) {
                                activity = (Activity) context;
                            }
                            break;
                        }
                    }
                    // The switch and toasts are touched only while the hosting activity is alive;
                    // otherwise the failure is just logged.
                    boolean z3 = activity != null && !activity.isFinishing() && !activity.isDestroyed();
                    if (z3) {
                        solvoRiaFragment.smartPausePreference.setChecked(!z2);
                        // Status 14 shows the need-to-wear message; a null result, an exception or
                        // any other status shows the general failure message.
                        if (setCommandDTO2 == null || setCommandDTO2.getSetCommandStatus() != 14) {
                            Toast.makeText(solvoRiaFragment.context, R.string.melody_ui_detail_main_set_noise_reduction_failed, 0).show();
                            return;
                        }
                        Toast.makeText(solvoRiaFragment.context, R.string.melody_ui_detail_main_need_wear_earphone2, 0).show();
                        return;
                    }
                    return;
                }
                Logger2.debug("SolvoRiaFragment", "set wear detection successful");
                return;
        }
    }
}
