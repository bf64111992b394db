/*
 * Logs a failed attempt to set game mode at level 6 under the GameSetFragment tag, adding the
 * enable flag captured at construction, and always returns null.
 */
package app.gamesound;

import java.util.function.Function;

import util.Logger2;

public final class EnableErrorHandler implements Function {
    public final boolean enable;

    public EnableErrorHandler(boolean enable) {
        this.enable = enable;
    }

    @Override
    public final Object apply(Object obj) {
        boolean enable = this.enable;
        Logger2.log(6, "GameSetFragment", "setGameModeEnable enable:" + enable, (Throwable) obj);
        return null;
    }
}
