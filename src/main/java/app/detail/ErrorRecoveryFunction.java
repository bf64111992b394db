/*
 * Error handlers for future chains, each logging a failure tagged with the product ID and colour
 * ID. Modes 0 and 1 log the throwable under the main view model tag and return null. Any other
 * mode logs only the throwable's cause under the hearing enhancement tag and returns an empty
 * Optional, so a chain that expects an Optional keeps a usable value.
 */
package app.detail;

import util.Logger2;

import java.util.Optional;
import java.util.function.Function;

public final class ErrorRecoveryFunction implements Function {

    public final int mode;
    public final String productId;
    public final int colorId;

    public ErrorRecoveryFunction(String productId, int colorId, int mode) {
        this.mode = mode;
        this.productId = productId;
        this.colorId = colorId;
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.mode) {
            case 0:
                String product = this.productId;
                int color = this.colorId;
                Logger2.log(6, "DetailMainViewModel", "requestAllSource, productId: " + product + " colorId: " + color, (Throwable) obj);
                return null;
            case 1:
                String product2 = this.productId;
                int color2 = this.colorId;
                Logger2.log(6, "DetailMainViewModel", "requestAllSource, productId: " + product2 + " colorId: " + color2, (Throwable) obj);
                return null;
            default:
                String product3 = this.productId;
                int color3 = this.colorId;
                Throwable throwable = (Throwable) obj;
                // Only getCause() is logged. When the throwable is a CompletionException wrapping
                // the real error, that wrapped error is what appears in the log.
                Logger2.log(6, "HearingEnhancementViewModel", "requestControlSource failed " + product3 + "_" + color3, throwable.getCause());
                return Optional.empty();
        }
    }
}
