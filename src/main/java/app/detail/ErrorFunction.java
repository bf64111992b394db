/*
 * Failure handler for CompletableFuture.exceptionally, with caseId choosing the body: case 0 logs
 * a bind or unbind account error and posts result 2 to DetailMainFragment, and any other id
 * delegates to FreeDialogItem.onSetCommandError with the stored flag.
 */
package app.detail;

import com.oplus.melody.ui.component.detail.freedialog.FreeDialogItem;

import java.util.Objects;
import java.util.function.Function;

import util.Logger2;

public final class ErrorFunction implements Function {
    // Selects which of the merged function bodies runs.
    public final int caseId;
    /**
     * Must be a DetailMainFragment for case 0 and a FreeDialogItem otherwise, or the cast throws.
     */
    public final Object target;
    public final boolean checked;

    public ErrorFunction(Object target, boolean checked, int caseId) {
        this.caseId = caseId;
        this.target = target;
        this.checked = checked;
    }

    @Override // java.util.function.Function
    public final Object apply(Object value) {
        switch (this.caseId) {
            case 0:
                DetailMainFragment detailFragment = (DetailMainFragment) this.target;
                boolean bind = this.checked;
                Throwable error = (Throwable) value;
                int defaultFlag = DetailMainFragment.DEFAULT_FLAG;
                Objects.requireNonNull(detailFragment);
                Logger2.log(5, "DetailMainFragment", "OnBindOrUnbindAccountClick e2", error);
                detailFragment.postAccountResult(bind, 2);
                // Returning null makes the future from exceptionally complete with null.
                return null;
            default:
                return FreeDialogItem.onSetCommandError((FreeDialogItem) this.target, this.checked, (Throwable) value);
        }
    }
}
