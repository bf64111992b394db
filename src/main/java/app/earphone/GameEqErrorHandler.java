/*
 * Logs a failed game-EQ enable call at level 6 with its throwable and returns null. The fragment
 * passed to the constructor is not kept.
 */
package app.earphone;

import java.util.function.Function;

import util.Logger2;

public class GameEqErrorHandler implements Function {
    public GameEqErrorHandler(CustomEqFragment customEqFragment) {
    }

    @Override  // java.util.function.Function
    public Object apply(Object obj) {
        Logger2.log(6, "CustomEqFragment", "setGameEqualizerEnable", (Throwable) obj);
        return null;
    }
}
