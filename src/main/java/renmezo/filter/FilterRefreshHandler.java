/*
 * One BiConsumer class serves two completions, picked by mode. target, first, second and third are
 * cast to different types in each branch, so whoever builds it must pass them in the order that
 * mode expects. Any mode other than 0 takes the firmware branch.
 */
package renmezo.filter;

import android.content.Context;

import com.coloros.oppopods.R;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.io.File;
import java.util.function.BiConsumer;

import firmware.FirmwareRepository;
import firmware.FirmwareStatusHolder;
import util.Logger2;

/**
 * Completion of an LE audio step, on the main executor. Mode 0 (RenmeZoFilterHelper
 * .refreshFilterAsync): when the function must be hidden under LE audio a dialog offers the
 * device's LE audio settings (DialogClickHandler type 0); otherwise the callback continues.
 * Mode 1 (firmware auto upgrade): once SPP over LE is switched on, the upgrade starts.
 */
public final class FilterRefreshHandler implements BiConsumer<Object, Throwable> {
    private static final String TAG = "m_bt_le.RenmeZoFilterFunHelper";
    public final Object target;
    public final String address;
    public final Object first;
    public final Object second;
    public final Object third;
    public final int mode;

    public FilterRefreshHandler(Object target, String address, Object first, Object second, Object third, int mode) {
        this.target = target;
        this.address = address;
        this.first = first;
        this.second = second;
        this.third = third;
        this.mode = mode;
    }

    @Override
    public void accept(Object result, Throwable error) {
        if (this.mode == 0) {
            // Mode 0 expects a RenmeZoFilterHelper, the funType string, a callback and a Context,
            // where the last two may be null. A wrong type fails here with ClassCastException.
            RenmeZoFilterHelper helper = (RenmeZoFilterHelper) this.target;
            String funType = (String) this.first;
            RenmeZoFilterHelper.CompletionCallback callback = (RenmeZoFilterHelper.CompletionCallback) this.second;
            Context context = (Context) this.third;
            // An error is only logged. The flow goes on below with whatever result came with it.
            if (error != null) {
                Logger2.log(6, TAG, "refreshFilterAsync " + funType, error);
            }
            // Boolean.TRUE.equals is false for null or non-Boolean results, so only an explicit
            // TRUE with a context shows the dialog.
            if (Boolean.TRUE.equals(result) && context != null) {
                AlertDialogBuilder builder = new AlertDialogBuilder(context);
                builder.setMessage(R.string.melody_ui_detail_item_unavailable_le_audio);
                builder.setPositiveButton(R.string.melody_ui_common_go_setting, new DialogClickHandler(helper, this.address, context));
                builder.setNegativeButton(R.string.melody_ui_common_cancel, null);
                builder.show();
                // Returning here means the callback is not run when the dialog is shown.
                return;
            }
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        // Mode 1 expects a FirmwareRepository, the firmware File, a FirmwareStatusHolder and an
        // EarphoneDTO.
        FirmwareRepository repository = (FirmwareRepository) this.target;
        File file = (File) this.first;
        FirmwareStatusHolder holder = (FirmwareStatusHolder) this.second;
        EarphoneDTO earphone = (EarphoneDTO) this.third;
        // A result that is not a SetCommandDTO counts as status -1, and only status 0 with no
        // error goes on.
        int status = result instanceof SetCommandDTO ? ((SetCommandDTO) result).getSetCommandStatus() : -1;
        // On failure it only logs and returns, so the upgrade does not start and no caller is
        // told.
        if (error != null || status != 0) {
            // The holder and earphone may be null; the log then shows -1 and null instead of
            // throwing.
            Logger2.log(6, "FirmwareRepository", "startAutoUpgradeInner connect spp over le failed, status=" + status
                    + " type=" + (holder != null ? holder.upgradeType : -1) + " device=" + (earphone != null ? earphone.getName() : null), error);
            return;
        }
        repository.startAutoUpgradeAfterLoading(this.address, file);
    }
}
