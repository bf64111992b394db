/*
 * Gathers static checks and one dialog for spatial audio and Hi-Res on an earphone. The open-state
 * checks read the EarphoneDTO for an address from EarphoneRepository, and isSupportZendeDex asks
 * the platform spatializer. confirmCloseSpatial shows a single bottom warning dialog and keeps it
 * in the static dialog field, so isSpatialLocked can report it. All state is static and shared by
 * every caller in the process.
 */
package app.melody;

import android.content.Context;
import android.media.AudioManager;
import android.media.Spatializer;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.coloros.oppopods.R;
import com.garberex.appcompat.dialog.app.AlertDialogBuilder;
import com.oplus.melody.model.repository.earphone.EarphoneDTO;
import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import multiselect.ButtonClickListener;
import util.AppContext;
import util.Logger2;

/**
 * Spatial audio and Hi-Res audio exclude each other. This helper knows whether an earphone has one
 * of them on, asks the user before spatial audio is closed for Hi-Res, and keeps the spatializer
 * type the phone reported per earphone.
 */
public final class ConfirmDialogHelper {
    private static final String TAG = "ZendeDexHelper";
    public static final ConfirmDialogHelper INSTANCE = new ConfirmDialogHelper();

    /** Spatializer type reported by the phone, per earphone address. */
    public static final Map<String, Integer> spatialTypes = new ConcurrentHashMap<>();
    /** The confirm dialog while it is showing. */
    public static AppCompatDialog dialog;

    /** Result of the close-spatial-audio dialog. */
    public interface ConfirmCallback {
        void onDialogConfirmed();

        /** Turns spatial audio off; called after the user confirmed. */
        void disableSpatialAsync();

        default void onCancel() {
            Logger2.debug(TAG, "confirmCloseSpatial canceled");
        }
    }

    private ConfirmDialogHelper() {
    }

    /** The phone can render spatial audio (Android 12L spatializer with an immersive level). */
    public static boolean isSupportZendeDex() {
        // The Spatializer API exists from API level 32, so older phones report no support without
        // touching it.
        if (Build.VERSION.SDK_INT < 32) {
            return false;
        }
        AudioManager audioManager = AppContext.context.getSystemService(AudioManager.class);
        if (audioManager == null) {
            return false;
        }
        Spatializer spatializer = audioManager.getSpatializer();
        return spatializer.getImmersiveAudioLevel() != Spatializer.SPATIALIZER_IMMERSIVE_LEVEL_NONE;
    }

    /** Spatial audio of the earphone is on (any type other than 0, closed). */
    public static boolean isSpatialOpen(String address) {
        EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(address);
        // Open when either the spatial sound status or the headset spatial type is positive; an
        // unknown address reads as closed.
        return earphone != null && (earphone.getSpatialSoundStatus() > 0 || earphone.getHeadsetSpatialType() > 0);
    }

    /** Hi-Res is on: the earphone plays with one of the Hi-Res codecs (3 or 8). */
    public static boolean isHiResOpen(String address) {
        EarphoneDTO earphone = EarphoneRepository.getInstance().getEarphoneByAddress(address);
        if (earphone == null) {
            return false;
        }
        int codec = earphone.getCodecType();
        return codec == 3 || codec == 8;
    }

    /** While the confirm dialog is up, the spatial state shown must not be forced. */
    public static boolean isSpatialLocked() {
        // Checks isShowing as well, so a dismissed dialog still held in the field does not lock.
        return dialog != null && dialog.isShowing();
    }

    /**
     * Asks whether spatial audio may be closed (for Hi-Res). Confirm turns it off through the
     * callback; cancel dismisses and tells the callback.
     */
    public static void confirmCloseSpatial(Context context, String address, boolean fromSpatial, ConfirmCallback callback) {
        Logger2.debug(TAG, "confirmCloseSpatial fromSpatial=" + fromSpatial + " " + Logger2.maskAddress(address));
        // Dismisses a dialog still on screen, so only one is shown and tracked at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialogBuilder builder = new AlertDialogBuilder(context, R.style.COUIAlertDialog_BottomWarning);
        builder.setTitle(R.string.melody_ui_spatial_close_for_hires_title);
        builder.setPositiveButton(R.string.melody_ui_common_confirm, (d, which) -> {
            // Cleared before the callbacks run, so isSpatialLocked is already false while they
            // run. Spatial audio is turned off before onDialogConfirmed is told.
            dialog = null;
            if (callback != null) {
                callback.disableSpatialAsync();
                callback.onDialogConfirmed();
            }
        });
        builder.setNegativeButton(R.string.melody_ui_common_cancel, new ButtonClickListener(callback, 6));
        // Not cancelable, so a back press or a tap outside cannot close it; only the two buttons
        // end it.
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        // Stored before show, so isSpatialLocked sees the new dialog as soon as it appears.
        dialog = alertDialog;
        alertDialog.show();
    }
}
