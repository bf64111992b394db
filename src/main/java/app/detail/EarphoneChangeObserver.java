/*
 * Observes values for a detail fragment, with the mode choosing the value type. Mode 0 gets a
 * Boolean init-complete signal and, when it is true, posts TaskRunnable mode 2 to the main handler
 * to run one second later. Any other mode gets an earphone record. It refreshes the fragment's
 * device info when the name changed, and its options menu when the account key differs from the
 * stored one.
 */
package app.detail;

import android.text.TextUtils;

import app.wellevel.TaskRunnable;
import app.livedata.MelodyThreads;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import util.Logger2;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public final class EarphoneChangeObserver implements androidx.lifecycle.Observer {

    public final int mode;
    public final DetailMainFragment fragment;

    public EarphoneChangeObserver(DetailMainFragment detailFragment, int mode) {
        this.mode = mode;
        this.fragment = detailFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.mode) {
            case 0:
                DetailMainFragment detailFragment = this.fragment;
                Boolean bool = (Boolean) obj;
                int flag = DetailMainFragment.DEFAULT_FLAG;
                Objects.requireNonNull(detailFragment);
                Logger2.debug("DetailMainFragment", "m_bt_le.RenmeZoDialogHelper.getInitCmdCompleted, completed = " + bool);
                if (bool) {
                    // TimeUnit turns the 1 second delay into 1000 ms for postDelayed.
                    MelodyThreads.SerialExecutors.mainHandler.postDelayed(new TaskRunnable(detailFragment, 2), TimeUnit.SECONDS.toMillis(1));
                    return;
                }
                return;
            default:
                DetailMainFragment detailFragment2 = this.fragment;
                EarphoneDTO earphoneDTO = (EarphoneDTO) obj;
                int flag2 = DetailMainFragment.DEFAULT_FLAG;
                Objects.requireNonNull(detailFragment2);
                if (earphoneDTO != null) {
                    if (!TextUtils.equals(detailFragment2.deviceName, earphoneDTO.getName())) {
                        // The new name is stored before refreshDeviceInfo runs, so the refresh
                        // sees it.
                        detailFragment2.deviceName = earphoneDTO.getName();
                        detailFragment2.refreshDeviceInfo();
                    }
                    // The account key is only compared here and not stored. A differing key
                    // triggers the menu refresh.
                    if (!TextUtils.equals(detailFragment2.accountKey, earphoneDTO.getAccountKey())) {
                        detailFragment2.refreshOptionsMenu();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
