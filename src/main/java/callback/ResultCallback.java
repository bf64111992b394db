/*
 * Receives the boolean outcome of a permission request and acts on it according to kind. Only the
 * zen-page phone-state case is handled; any other kind is logged at level 5 and dropped.
 */
package callback;

import android.telephony.PhoneStateListener;

import androidx.activity.result.ActivityResultCallback;

import app.zenmode.ZenModeFragment;
import util.Logger2;

/**
 * Result of a runtime permission request of a screen. Kind 13: the zen page's READ_PHONE_STATE
 * request — it records whether the system still wants a rationale afterwards and, when granted,
 * starts listening to the call state (a ringing call turns zen mode off).
 */
public final class ResultCallback implements ActivityResultCallback<Boolean> {
    public static final int KIND_ZEN_PHONE_STATE = 13;
    private static final String READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

    public final Object target;
    public final int kind;

    public ResultCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        if (kind != KIND_ZEN_PHONE_STATE) {
            Logger2.log(5, "ResultCallback", "unknown kind " + kind);
            return;
        }
        ZenModeFragment fragment = (ZenModeFragment) target;
        // A result that arrives after the fragment is detached is ignored, so no call-state
        // listener is registered for a page that is gone.
        if (!fragment.isAdded()) {
            return;
        }
        // Stored in a static field so it outlives this fragment instance; read right after the
        // request, a false value together with a denial usually means the user chose not to be
        // asked again.
        ZenModeFragment.readPhoneStateRationaleAfterReq = fragment.shouldShowRequestPermissionRationale(READ_PHONE_STATE);
        Logger2.debug("ZenModeFragment", "onReadPhoneStateResult granted=" + granted);
        // Boolean.TRUE.equals treats a null result as denied, and listening for the call state
        // needs this permission, so registration happens only after a grant.
        if (Boolean.TRUE.equals(granted) && fragment.telephonyManager != null) {
            fragment.telephonyManager.listen(fragment.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
