/*
 * Routes a command result to a receiver chosen by a kind number.
 */
package event;

import com.oplus.melody.model.repository.earphone.SetCommandDTO;

import java.util.function.Consumer;

import app.gamesound.GameSoundMutexHelper;
import util.Logger2;

/**
 * Consumer of a command result; kind picks the receiver: 14 GameSoundMutexHelper.MutexNoticeCallback
 * (game sound turned off after the mutex notice).
 */
public final class ResultConsumer implements Consumer<Object> {
    public final Object target;
    public final int kind;

    public ResultConsumer(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Object value) {
        switch (this.kind) {
            case 14:
                ((GameSoundMutexHelper.MutexNoticeCallback) this.target).onResult((SetCommandDTO) value);
                return;
            default:
                // Any other kind only logs a warning, and the value is dropped.
                Logger2.log(5, "ResultConsumer", "unknown kind " + this.kind);
        }
    }
}
