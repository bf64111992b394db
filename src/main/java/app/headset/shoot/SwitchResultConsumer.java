/*
 * Handles the result of the binaural recording set command on the main executor. A failure is an
 * exception, a null result, or a non-zero status on a result for this fragment's address. On
 * failure the switch is set back to the opposite of the requested value; any other result only
 * logs success.
 */
package app.headset.shoot;

import android.text.TextUtils;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.function.BiConsumer;

import util.Logger2;

public final class SwitchResultConsumer implements BiConsumer {
    public final HeadSetShootFragment fragment;
    public final boolean flag;

    public SwitchResultConsumer(HeadSetShootFragment headSetShootFragment, boolean z) {
        this.fragment = headSetShootFragment;
        this.flag = z;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        HeadSetShootFragment headSetShootFragment = this.fragment;
        boolean z = this.flag;
        SetCommandDTO setCommandDTO = (SetCommandDTO) obj;
        if (((Throwable) obj2) != null || setCommandDTO == null || (TextUtils.equals(headSetShootFragment.address, setCommandDTO.getAddress()) && setCommandDTO.getSetCommandStatus() != 0)) {
            Logger2.debug("HeadSetShootFragment", headSetShootFragment.binauralRecordPref.getKey() + " set switch failed ");
            // The preference already shows z, so !z restores the state from before the tap.
            headSetShootFragment.binauralRecordPref.setChecked(!z);
            return;
        }
        Logger2.debug("HeadSetShootFragment", headSetShootFragment.binauralRecordPref.getKey() + " set successful");
    }
}
