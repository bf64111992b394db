/*
 * Three shared Runnable instances each perform one action chosen by type. Type 0 shows a toast
 * with the melody_common_spp_over_le_connected_failed_tips text, type 1 may ask the user to sign
 * in to an account, and any other type sets AccountBondManager's statement-request flag.
 */
package renmezo.filter;

import android.content.Context;

import com.coloros.oppopods.R;
import com.oplus.melody.triangle.repository.TriangleMyDeviceRepository;

import app.account.AccountRepository;
import app.detail.DetailMainFragment;
import app.helper.MelodyPreferences;
import autoswitch.AccountBondManager;

import btsdk.util.BtsdkUtils;

import util.AppContext;

public final class ActionRunnable implements Runnable {
    public static final ActionRunnable ACCOUNT_ACTION;
    public static final ActionRunnable SETTINGS_ACTION;
    public static final ActionRunnable TIP_ACTION;
    public final int type;

    static {
        ActionRunnable actionRunnable = new ActionRunnable(0);
        TIP_ACTION = actionRunnable;
        ActionRunnable actionRunnable2 = new ActionRunnable(1);
        ACCOUNT_ACTION = actionRunnable2;
        ActionRunnable actionRunnable3 = new ActionRunnable(2);
        SETTINGS_ACTION = actionRunnable3;
    }

    public ActionRunnable(int type) {
        this.type = type;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i10 = this.type;
        // Type 0 skips both branches and reaches the toast at the end, type 1 takes the sign-in
        // branch, and every other value, including SETTINGS_ACTION's 2, sets the flag and returns.
        if (i10 != 0) {
            if (i10 != 1) {
                int i12 = DetailMainFragment.DEFAULT_FLAG;
                // Runs right after the user statement of the device card app was opened: the
                // statement request is now in progress until its result comes back.
                AccountBondManager.getInstance().setMyDeviceStatementRqing(true);
                return;
            }
            // Sign-in is requested only when account binding is supported, nobody is logged in and
            // the stored time allows it; in every other case nothing happens.
            if (TriangleMyDeviceRepository.getInstance().isSupportBindAccount()) {
                boolean z = false;
                if (!AccountRepository.getInstance().isLoggedIn()) {
                    long j10 = MelodyPreferences.getSettingsPreferences().getLong("last_request_sign_in_account_time", 0L);
                    // ask again only once a day
                    if (j10 == 0 || Math.abs(System.currentTimeMillis() - j10) > 86400000) {
                        z = true;
                    }
                    if (z) {
                        // The timestamp is saved before sign-in is requested, so a repeat run
                        // within the interval stays quiet whatever the sign-in result.
                        MelodyPreferences.getSettingsPreferences().edit().putLong("last_request_sign_in_account_time", System.currentTimeMillis()).apply();
                        AccountRepository.getInstance().requestSignIn();
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
        Context context = AppContext.context;
        // Without an app context no toast can be shown, and if throwUninitialized returns, throw
        // null still ends the run with a NullPointerException.
        if (context == null) {
            BtsdkUtils.throwUninitialized("context");
            throw null;
        }
        BtsdkUtils.showToastText(context, context.getString(R.string.melody_common_spp_over_le_connected_failed_tips));
    }
}
