/*
 * Maps a bind or unbind result code to a toast message: 4 picks the success text, 5 the later2
 * text, 6 the try-after-login text, and any other code, including the 2 posted for errors, the
 * failure text.
 */
package app.detail;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.coloros.oppopods.R;

/**
 * Shows a toast describing a bind or unbind result once the fragment has a non-null getContext().
 */
public final class BindAccountToastRunnable implements Runnable {
    public final boolean bind;
    public final DetailMainFragment fragment;
    public final int resultCode;

    public BindAccountToastRunnable(DetailMainFragment detailFragment, boolean bind, int resultCode) {
        this.fragment = detailFragment;
        this.bind = bind;
        this.resultCode = resultCode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int messageId;
        Fragment detailFragment = this.fragment;
        boolean bind = this.bind;
        int resultCode = this.resultCode;
        int defaultFlag = DetailMainFragment.DEFAULT_FLAG;
        // When getContext() is null nothing is shown and the result is dropped.
        if (detailFragment.getContext() != null) {
            if (bind) {
                // Codes are tested in the order 4, 5, 6; e.g. bind with code 6 falls past 4 and 5
                // and yields melody_common_try_after_login.
                if (resultCode != 4) {
                    if (resultCode != 5) {
                        if (resultCode != 6) {
                            messageId = R.string.melody_common_bind_account_failed;
                        } else {
                            messageId = R.string.melody_common_try_after_login;
                        }
                    } else {
                        messageId = R.string.melody_common_bind_account_later2;
                    }
                } else {
                    messageId = R.string.melody_common_bind_account_success;
                }
            } else if (resultCode != 4) {
                if (resultCode != 5) {
                    if (resultCode != 6) {
                        messageId = R.string.melody_common_unbind_account_failed;
                    } else {
                        messageId = R.string.melody_common_unbind_try_after_login;
                    }
                } else {
                    messageId = R.string.melody_common_bind_account_later2;
                }
            } else {
                messageId = R.string.melody_common_unbind_account_success;
            }
            // Duration 0 is Toast.LENGTH_SHORT.
            Toast.makeText(detailFragment.getContext(), messageId, 0).show();
        }
    }
}
