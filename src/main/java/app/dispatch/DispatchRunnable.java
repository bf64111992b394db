/*
 * Bundles another set of deferred actions into one Runnable: the constructor stores a kind and
 * three untyped operands, and run() switches on the kind, casts the operands and performs the
 * action. Kinds 0 to 7 cover query logging, forwarding a Bluetooth broadcast, sending a Messenger
 * message, a transactional encrypted-device update, a firmware auto-upgrade, a zen-mode name save,
 * a child-view expand animation and failure handling for a noise-reduction action. Any other kind
 * delivers an OkHttp response or cancellation. A non-null operand of the wrong type for its kind
 * makes run() throw ClassCastException.
 */
package app.dispatch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.DeadObjectException;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.coloros.oppopods.R;
import com.oplus.melody.model.db.ConnectedDeviceEncryptDao;
import com.oplus.melody.model.db.MelodyDatabase;
import com.oplus.melody.model.repository.zenmode.ZenModeListener;
import com.oplus.melody.model.repository.zenmode.ZenModeRepository2;

import animation.AnimatorFuture;
import app.bluetooth.receiver2.BtStateReceiver2;
import firmware.FirmwareRepository;
import app.helper.MelodyPreferences;
import app.listener.ViewAnimatorListener;
import app.livedata.MessengerClient;
import btsdk.util.BtsdkUtils;
import function.TwoArgFunction;
import kotlin.Lazy;
import renmezo.filter.LambdaBiConsumer;
import noisereduction.EarphoneNoiseState;
import noisereduction.ItemExpandListener;
import noisereduction.NoiseReductionChildItem;
import noisereduction.NoiseReductionChildModeManager;
import androidx.sqlite.db.SupportSQLiteQuery;
import util.AppContext;
import util.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

public final class DispatchRunnable implements Runnable {
    /**
     * kind picks the branch in run(), and first, second and third are operands whose types depend
     * on kind.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchRunnable(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        // Every case returns after its own work; none falls through.
        switch (this.kind) {
            case 0: {
                // Passes the query's SQL and its bound arguments to the query callback after all
                // three operands are checked for null.
                SearchHelper searchHelper = (SearchHelper) this.first;
                SupportSQLiteQuery queryRequest = (SupportSQLiteQuery) this.second;
                QueryInterceptorProgram queryInterceptorProgram = (QueryInterceptorProgram) this.third;

                BtsdkUtils.requireNonNullArg(searchHelper, "this$0");
                BtsdkUtils.requireNonNullArg(queryRequest, "$query");
                BtsdkUtils.requireNonNullArg(queryInterceptorProgram, "$queryInterceptorProgram");
                searchHelper.queryCallback.onQuery(queryRequest.getSql(), queryInterceptorProgram.bindArgs);
                return;
            }
            case 1: {
                // Forwards the context and intent unchanged to the receiver's asynchronous
                // handler.
                BtStateReceiver2 btStateReceiver2 = (BtStateReceiver2) this.first;
                Context context = (Context) this.second;
                Intent intent = (Intent) this.third;

                int zeroState = BtStateReceiver2.ZERO_STATE;
                btStateReceiver2.onReceiveAsync(context, intent);
                return;
            }
            case 2: {
                // Sends a message to a remote Messenger and logs how long it took, counted from
                // the time the callback holds.
                Message msg = (Message) this.first;
                Messenger messenger = (Messenger) this.second;
                MessengerClient.FutureCallback futureCallback = (MessengerClient.FutureCallback) this.third;

                MessengerClient client = MessengerClient.INSTANCE;
                BtsdkUtils.requireNonNullArg(msg, "$first");
                BtsdkUtils.requireNonNullArg(messenger, "$messenger");
                BtsdkUtils.requireNonNullArg(futureCallback, "$second");
                // replyTo is set to the client's lazily created messenger so the remote side has a
                // return address.
                msg.replyTo = (Messenger) ((Lazy) MessengerClient.clientMessenger).getValue();

                try {
                    messenger.send(msg);
                } catch (DeadObjectException e) {
                    // A dead remote process ends this process at once through System.exit(0); the
                    // throw after it is only reached if exit returns.
                    System.exit(0);
                    throw new RuntimeException("System.exit returned normally, while it was supposed to halt JVM.");
                } catch (RemoteException e) {
                    // Other remote failures are logged and the timing log still runs.
                    Logger2.log(6, "MelodyMessengerClientHelper", "sendMessages", e);
                }

                // With a callback time of 1000 ms and uptime of 1250 ms, the log shows time=250.
                long elapsed = SystemClock.uptimeMillis() - futureCallback.getTimeMillis();
                if (Logger2.debugEnabled) {
                    Logger2.debug("MelodyMessengerClientHelper", "sendMessage " + msg.what + " id=" + msg.arg1 + "_" + msg.arg2 + " time=" + elapsed);
                }

                return;
            }
            case 3: {
                // Replaces encrypted connected-device rows inside one database transaction.
                ConnectedDeviceEncryptDao connectedDeviceEncryptDao = (ConnectedDeviceEncryptDao) this.first;
                List oldEncryptEntities = (List) this.second;
                List newEncryptEntities = (List) this.third;

                Objects.requireNonNull(connectedDeviceEncryptDao);
                MelodyDatabase detailSourceEntity = MelodyDatabase.getInstance(AppContext.context);
                if (detailSourceEntity != null) {
                    // Delete and insert share a transaction, so both apply or neither does; with
                    // no database or no delegate nothing is written.
                    detailSourceEntity.runInTransaction(() -> {
                        if (connectedDeviceEncryptDao.mDelegate != null) {
                            connectedDeviceEncryptDao.mDelegate.delete(oldEncryptEntities);
                            connectedDeviceEncryptDao.mDelegate.insert(newEncryptEntities);
                        }
                    });
                }
                return;
            }
            case 4: {
                // Starts the automatic upgrade for the product id using the firmware file given.
                FirmwareRepository firmwareRepository = (FirmwareRepository) this.first;
                String productId = (String) this.second;
                File firmwarePath = (File) this.third;

                Pattern pattern = FirmwareRepository.filePattern;
                firmwareRepository.startAutoUpgradeAfterLoading(productId, firmwarePath);
                return;
            }
            case 5: {
                // Saves the name under its key in the zenmode preferences and then notifies the
                // listener with that key.
                String str = (String) this.first;
                String str2 = (String) this.second;
                ZenModeListener zenModeListener = (ZenModeListener) this.third;

                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the listener can read the new value right away.
                MelodyPreferences.getNamedPreferences("zenmode").edit().putString(str, str2).apply();
                zenModeListener.onNameEvent(str);
                return;
            }
            case 6: {
                // Expands the current child view with an animation and chains the switch callback
                // to its end.
                NoiseReductionChildModeManager manager = (NoiseReductionChildModeManager) this.first;
                kotlin.jvm.internal.Ref.ObjectRef currentChild = (kotlin.jvm.internal.Ref.ObjectRef) this.second;
                ViewGroup viewGroup = (ViewGroup) this.third;

                BtsdkUtils.requireNonNullArg(manager, "this$0");
                BtsdkUtils.requireNonNullArg(currentChild, "$currentChild");
                BtsdkUtils.requireNonNullArg(viewGroup, "$this_apply");
                // A previous animation still running is cancelled first, so only one expansion at
                // a time drives the view.
                CompletableFuture<Integer> animFuture = manager.getAnimFuture();
                if (animFuture != null) {
                    animFuture.cancel(true);
                }

                manager.getAnimType().set(2);
                Object childView = currentChild.element;
                BtsdkUtils.checkNotNull(childView);
                View view = (View) childView;
                view.measure(-1, -2);
                // Expand the child view from zero to its measured height.
                ValueAnimator animator = ValueAnimator.ofFloat(0.0F, view.getMeasuredHeight());
                animator.setDuration(417L);
                // Over 417 ms the height follows a cubic Bezier curve through (0.3, 0) and (0.1,
                // 1), so it starts slow, speeds up, and eases into the end.
                animator.setInterpolator(new PathInterpolator(0.3F, 0.0F, 0.1F, 1.0F));
                animator.addUpdateListener(new ViewAnimatorListener(view, 1));
                // The animator is wrapped in a future that ItemExpandListener completes when the
                // animation ends.
                CompletableFuture future = new AnimatorFuture(animator);
                animator.addListener(new ItemExpandListener(view, future, animator));
                animator.start();
                // The new future is stored so the next expansion can cancel this one.
                manager.setAnimFuture(future);
                manager.setCurrentView((View) currentChild.element);
                NoiseReductionChildModeManager.SwitchFromEmptyCallback switchCallback =
                        new NoiseReductionChildModeManager.SwitchFromEmptyCallback(manager, viewGroup, currentChild);
                // The switch callback runs once the future completes, getting the result and the
                // error, one of which is null.
                future.whenComplete((result, error) -> switchCallback.invoke((Integer) result, (Throwable) error));
                return;
            }
            case 7: {
                // Handles a failed noise-reduction mode action on a child item.
                NoiseReductionChildModeManager manager = (NoiseReductionChildModeManager) this.first;
                Throwable throwable = (Throwable) this.second;
                NoiseReductionChildItem childItem = (NoiseReductionChildItem) this.third;

                BtsdkUtils.requireNonNullArg(manager, "this$0");
                BtsdkUtils.requireNonNullArg(childItem, "$childItem");
                EarphoneNoiseState currentEarphoneNoiseState = manager.getNoiseState();
                // The child item is unbound from the current noise state only when the manager has
                // one.
                if (currentEarphoneNoiseState != null) {
                    childItem.onUnbind(currentEarphoneNoiseState);
                }

                // A failure whose cause is a CancellationException is silent; any other failure
                // shows the set-failed toast and is logged.
                if (!(throwable.getCause() instanceof CancellationException)) {
                    BtsdkUtils.showToastRes(manager.getContext(), R.string.melody_ui_detail_main_set_noise_reduction_failed);
                    Logger2.log(6, "NoiseReductionChildModeManager", "onModeActionClick", throwable);
                }

                return;
            }
            default: {
                // Any other kind delivers an OkHttp response: first is the call, second the
                // callback and third the response.
                okhttp3.Call call = (okhttp3.Call) this.first;
                okhttp3.Callback callback = (okhttp3.Callback) this.second;
                okhttp3.Response response = (okhttp3.Response) this.third;
                // A call cancelled after the response arrived is reported as a failure with the
                // message Canceled, and the response is not delivered.
                if (call.isCanceled()) {
                    callback.onFailure(call, new IOException("Canceled"));
                } else {
                    try {
                        callback.onResponse(call, response);
                    } catch (IOException e) {
                        callback.onFailure(call, e);
                    }
                }
                return;
            }
        }
    }
}
