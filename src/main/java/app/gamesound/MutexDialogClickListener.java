/*
 * Handles the confirming click on the game-sound mutex dialog. After a double-click guard, it
 * dismisses and clears the dialog stored in GameSoundMutexHelper. It then starts a future that
 * turns off game mode or game sound. The outcome goes to MutexNoticeCallback together with the
 * conflicting feature and the address. Which closing request is sent depends on the running
 * package and on the lowLatencyDisabled flag captured at construction.
 */
package app.gamesound;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDialog;

import com.oplus.melody.model.repository.earphone.EarphoneRepository;

import java.util.concurrent.CompletableFuture;

import app.detail2.ValueMapper;
import event.ResultConsumer;
import app.helper.OperatorClickGuard;
import util.AppContext;
import util.Logger2;

public final class MutexDialogClickListener implements DialogInterface.OnClickListener {
    public final GameSetViewModel viewModel;
    public final String address;
    public final boolean lowLatencyDisabled;
    public final GameSoundMutexHelper.MutexDialogListener mutexDialogCallback;
    public final int mutexWith;

    public MutexDialogClickListener(GameSetViewModel viewModel, String address, boolean lowLatencyDisabled, GameSoundMutexHelper.MutexDialogListener mutexDialogCallback, int mutexWith) {
        this.viewModel = viewModel;
        this.address = address;
        this.lowLatencyDisabled = lowLatencyDisabled;
        this.mutexDialogCallback = mutexDialogCallback;
        this.mutexWith = mutexWith;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        CompletableFuture future;
        GameSetViewModel viewModel = this.viewModel;
        String address = this.address;
        boolean lowLatencyDisabled = this.lowLatencyDisabled;
        GameSoundMutexHelper.MutexDialogListener mutexDialogCallback = this.mutexDialogCallback;
        int mutexWith = this.mutexWith;
        // A rapid second tap returns before the shared dialog is cleared or any request is sent.
        if (OperatorClickGuard.isFastDoubleClick()) {
            Logger2.log(5, "GameSoundMutexHelper", "isFastDoubleClick return");
            return;
        }
        AppCompatDialog dialog = GameSoundMutexHelper.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        // The static field is set to null even when it was already null, so it never keeps
        // pointing at a dismissed dialog.
        GameSoundMutexHelper.dialog = null;
        Logger2.debug("GameSoundMutexHelper", "dealMutexNoticeDialog setPositiveButton");
        Logger2.debug("GameSetViewModel", "safeCloseGameSound lowLatencyDisabled:" + lowLatencyDisabled);
        Context context = AppContext.context;
        // The com.oneplus.twspods package always takes this main-switch-only path and ignores
        // lowLatencyDisabled.
        if ("com.oneplus.twspods".equals(context.getPackageName())) {
            CompletableFuture mainEnableFuture = EarphoneRepository.getInstance().setGameModeMainEnable(address, 40, false, false);
            future = mainEnableFuture;
        } else {
            // The main game-mode switch is turned off first; SafeCloseGameSoundCallback runs only
            // after that future completes, through thenCompose, so the two requests go out in
            // sequence rather than at once.
            if (lowLatencyDisabled) {
                CompletableFuture mainEnableFuture = EarphoneRepository.getInstance().setGameModeMainEnable(address, 40, false, false);
                SafeCloseGameSoundCallback closeGameSoundCallback = new SafeCloseGameSoundCallback(viewModel, address);
                CompletableFuture composedFuture = mainEnableFuture.thenCompose(new ValueMapper(closeGameSoundCallback, 14));
                future = composedFuture;
            } else {
                // This branch sends only the game-sound state change, setting it to 0 through the
                // view model, and no main-switch request.
                CompletableFuture gameSoundFuture = viewModel.setGameSoundState(address, 0, true);
                future = gameSoundFuture;
            }
        }
        // A future that completes exceptionally (e.g. no answer in time) reaches the callback as a
        // null result, which it reports as a failure.
        future.exceptionally(error -> null).thenAccept(new ResultConsumer(new GameSoundMutexHelper.MutexNoticeCallback(mutexDialogCallback, mutexWith, address), 14));
    }
}
