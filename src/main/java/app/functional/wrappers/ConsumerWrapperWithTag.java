/*
 * Wraps a TwoArgFunction, or a Kotlin Function2 converted into one, as a Java BiConsumer. accept
 * switches on the mode fixed at construction, and every branch passes both arguments straight to
 * the wrapped function in order. Modes 4 and 11 read a static field first so that its class is
 * initialized before the call. Modes outside 0 to 14 use the default branch, which only forwards.
 */
package app.functional.wrappers;

import com.oplus.melody.ui.component.detail.dress.custom.CustomDressActivity;

import java.util.function.BiConsumer;

import app.dialogs.RenmeZoDialogHelper;

import function.TwoArgFunction;

import obtatix.ui.NcConstants;

public final class ConsumerWrapperWithTag implements BiConsumer {
    public final int $processing_mode;
    /**
     * Always a TwoArgFunction. The Function2 constructor stores an adapter lambda here, not the
     * Kotlin function itself.
     */
    public final TwoArgFunction function;

    public ConsumerWrapperWithTag(TwoArgFunction function, int mode) {
        $processing_mode = mode;
        this.function = function;
    }

    // Kotlin lambdas (Function2, e.g. PreviewAnimCompleteHandler, InitLoadingDialogAction) pass here too.
    public ConsumerWrapperWithTag(kotlin.jvm.functions.Function2 function, int mode) {
        // The adapter captures the Kotlin function and forwards both arguments to its invoke, so
        // both constructors give the same accept behavior for a given mode.
        this((TwoArgFunction) (first, second) -> function.invoke(first, second), mode);
    }

    @Override
    public final void accept(Object first, Object second) {
        // Example: mode 11 initializes the dialog helper and then invokes the function, while mode
        // 12 or mode 99 just invokes it.
        switch ($processing_mode) {
            case 0:
                // Nothing is caught here, so any exception from the wrapped function propagates to
                // whoever called accept.
                this.function.invoke(first, second);
                return;
            case 1:
                this.function.invoke(first, second);
                return;
            case 2:
                this.function.invoke(first, second);
                return;
            case 3:
                this.function.invoke(first, second);
                return;
            case 4: {
                // Static reads below only trigger class initialization
                int initFlag = NcConstants.INIT_FLAG;
                this.function.invoke(first, second);
                return;
            }
            case 5:
                this.function.invoke(first, second);
                return;
            case 6:
                this.function.invoke(first, second);
                return;
            case 7: {
                this.function.invoke(first, second);
                return;
            }
            case 8: {
                this.function.invoke(first, second);
                return;
            }
            case 9:
                this.function.invoke(first, second);
                return;
            case 10:
                this.function.invoke(first, second);
                return;
            case 11: {
                // Reading INSTANCE makes RenmeZoDialogHelper initialize before the function runs.
                // The local itself is never used.
                RenmeZoDialogHelper dialogHelper = RenmeZoDialogHelper.INSTANCE;
                this.function.invoke(first, second);
                return;
            }
            case 12:
                this.function.invoke(first, second);
                return;
            case 13:
                this.function.invoke(first, second);
                return;
            case 14:
                this.function.invoke(first, second);
                return;
            default:
                this.function.invoke(first, second);
                return;
        }
    }
}
