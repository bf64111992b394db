/*
 * Error handler for a bind or unbind account call. A failure whose message mentions
 * TimeoutException triggers one retry through reflection, and any other failure posts result 2 to
 * the fragment. The retry's success goes to ResultConsumer case 0 and its failure to ErrorFunction
 * case 0, which posts result 2 without retrying again.
 */
package app.detail;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import app.dispatch.MethodArg;

import app.livedata.ClassLoaderHelper;

import util.Logger2;

public final class BindAccountFunction implements Function {
    public final String accountId;
    public final boolean bind;
    public final DetailMainFragment fragment;
    public final ClassLoaderHelper reflectHelper;

    public BindAccountFunction(DetailMainFragment detailFragment, ClassLoaderHelper classLoaderHelper, String accountId, boolean bind) {
        this.fragment = detailFragment;
        this.reflectHelper = classLoaderHelper;
        this.accountId = accountId;
        this.bind = bind;
    }

    @Override // java.util.function.Function
    public final Object apply(Object value) {
        DetailMainFragment detailFragment = this.fragment;
        ClassLoaderHelper classLoaderHelper = this.reflectHelper;
        String accountId = this.accountId;
        boolean bind = this.bind;
        Throwable error = (Throwable) value;
        int defaultFlag = DetailMainFragment.DEFAULT_FLAG;
        Objects.requireNonNull(detailFragment);
        Logger2.log(5, "DetailMainFragment", "OnBindOrUnbindAccountClick e1", error);
        // A null message counts as a non-timeout failure, e.g. an exception with no message posts
        // 2 at once.
        if (error.getMessage() == null || !error.getMessage().contains("TimeoutException")) {
            detailFragment.postAccountResult(bind, 2);
        } else {
            MethodArg[] methodArgArr = new MethodArg[3];
            methodArgArr[0] = new MethodArg(String.class, detailFragment.viewModel.address);
            methodArgArr[1] = new MethodArg(String.class, accountId);
            methodArgArr[2] = new MethodArg(Boolean.TYPE, Boolean.valueOf(bind));
            // The argument types must match the reflected method's signature of two Strings and a
            // primitive boolean, hence Boolean.TYPE rather than Boolean.class.
            CompletableFuture retryFuture = (CompletableFuture) classLoaderHelper.callMethod("bindOrUnbindAccount", methodArgArr);
            Logger2.debug("DetailMainFragment", "bindOrUnbindAccount ReflectHelper future2 = " + retryFuture);
            // When callMethod returns null, neither a retry result nor an error result is posted.
            if (retryFuture != null) {
                retryFuture.thenAccept(new ResultConsumer(detailFragment, bind, 0)).exceptionally(new ErrorFunction(detailFragment, bind, 0));
            }
        }
        return null;
    }
}
