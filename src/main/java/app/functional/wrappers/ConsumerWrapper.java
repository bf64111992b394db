/*
 * Adapts a two-argument TwoArgFunction to Java's BiConsumer so it can be passed wherever a
 * BiConsumer is expected. The mode given at construction picks a switch branch, but every branch
 * ends by calling the function with both arguments in the order received. Mode 1 reads a static
 * field first. Any mode outside 0 to 8 takes the default branch, which behaves the same way.
 */
package app.functional.wrappers;

import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity;

import java.util.function.BiConsumer;

import app.livedata.MessengerClient;

import function.TwoArgFunction;

public final class ConsumerWrapper implements BiConsumer {
    public final int $processing_mode;
    /**
     * Receives both accept arguments unchanged. A null function causes a NullPointerException on
     * the first accept, not at construction.
     */
    public final TwoArgFunction function;

    public ConsumerWrapper(TwoArgFunction function, int mode) {
        $processing_mode = mode;
        this.function = function;
    }

    @Override
    public final void accept(Object first, Object second) {
        // The mode changes only whether a static read happens before the call. The arguments and
        // their order are the same in all modes.
        switch ($processing_mode) {
            case 0:
                this.function.invoke(first, second);
                return;
            case 1: {
                // Static reads below only trigger class initialization
                MessengerClient messengerClient = MessengerClient.INSTANCE;
                this.function.invoke(first, second);
                return;
            }
            case 2:
                this.function.invoke(first, second);
                return;
            case 3:
                this.function.invoke(first, second);
                return;
            case 4:
                this.function.invoke(first, second);
                return;
            case 5: {
                this.function.invoke(first, second);
                return;
            }
            case 6: {
                this.function.invoke(first, second);
                return;
            }
            case 7:
                this.function.invoke(first, second);
                return;
            case 8:
                this.function.invoke(first, second);
                return;
            default:
                this.function.invoke(first, second);
                return;
        }
    }
}
