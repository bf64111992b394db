/*
 * Wraps one detail-source network request as a Runnable so that it can be run on an executor. The
 * constructor captures the repository, the request arguments, the product id, the request type and
 * the future. run hands all of them except the arguments to a DetailSourceCallback and sends the
 * request through the shared OkHttpFinal instance.
 */
package app.detail.repository;

import com.oplus.melody.mydevices.detail.DetailSourceCallback;
import com.oplus.melody.mydevices.detail.DetailSourceRepository;
import com.oplus.mydevices.sdk.devResource.bean.request.OafAgs;
import com.oplus.mydevices.sdk.devResource.core.OkHttpFinal;

import app.startup.AppConfig;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

public final class DetailSourceFetchTask implements Runnable {
    public final OafAgs oafArgs;
    public final CompletableFuture future;
    public final String productId;
    public final int requestType;
    public final DetailSourceRepository repository;

    public DetailSourceFetchTask(DetailSourceRepository detailSourceRepository, OafAgs oafAgs, String productId, int requestType, CompletableFuture completableFuture) {
        this.repository = detailSourceRepository;
        this.oafArgs = oafAgs;
        this.productId = productId;
        this.requestType = requestType;
        this.future = completableFuture;
    }

    @Override
    public final void run() {
        DetailSourceRepository detailSourceRepository = this.repository;
        OafAgs oafAgs = this.oafArgs;
        String str = this.productId;
        int i10 = this.requestType;
        CompletableFuture completableFuture = this.future;
        // Throws NullPointerException before any request is made when no repository was given.
        Objects.requireNonNull(detailSourceRepository);
        OkHttpFinal sInstance = OkHttpFinal.Companion.getSInstance();
        // The third argument is true exactly when the build is not a release build, since true ^
        // isRelease() negates the flag.
        sInstance.request(oafAgs, new DetailSourceCallback(detailSourceRepository, str, i10, completableFuture), true ^ AppConfig.getInstance().isRelease());
    }
}
