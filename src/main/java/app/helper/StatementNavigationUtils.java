/*
 * Opens the privacy statement screen with an intent whose action is the app's package name plus
 * .intent.action.STATEMENT, restricted to the same package. Before starting it, the code checks
 * isRejectDialog (jump path only), the shared click debounce on key 0, and, when asked to, whether
 * the discovery dialog is showing; any of these returns false without starting. When
 * appSwitchObserver receives an activity exit whose target is StatementActivity, it runs
 * statementExitCallback if one is set. Extra product, flag and bundle data are added to the intent
 * in a fixed order, and true means a start was attempted.
 */
package app.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import logging.LogBuilder;
import app.livedata.ClassLoaderHelper;

import com.oplus.melody.common.addon.MelodyAppEnterInfo;
import com.oplus.melody.common.addon.MelodyAppExitInfo;
import com.oplus.melody.common.addon.MelodyOnAppSwitchObserver;

import util.DeviceCheck;
import util.IntentUtils;
import util.Logger2;
import util.ReceiverRegistrar;

public class StatementNavigationUtils {
    public static final MelodyOnAppSwitchObserver appSwitchObserver = new MelodyOnAppSwitchObserver() {
        @Override
        public void onActivityEnter(MelodyAppEnterInfo melodyAppEnterInfo) {
            Logger2.debug(StatementNavigationUtils.TAG, "onActivityEnter , info = " + melodyAppEnterInfo);
        }

        @Override
        public void onActivityExit(MelodyAppExitInfo melodyAppExitInfo) {
            Logger2.debug(StatementNavigationUtils.TAG, "onActivityExit , info = " + melodyAppExitInfo);
            if (TextUtils.equals(melodyAppExitInfo.getTargetName(), "com.oplus.melody.component.statement.StatementActivity")) {
                // Read into a local once, so a callback cleared by another thread between the null
                // check and run is not dereferenced as null.
                Runnable callback = StatementNavigationUtils.statementExitCallback;
                if (callback != null) {
                    callback.run();
                }
            }
        }

        @Override
        public void onAppEnter(MelodyAppEnterInfo melodyAppEnterInfo) {
        }

        @Override
        public void onAppExit(MelodyAppExitInfo melodyAppExitInfo) {
        }
    };

    private static final String MELODY_INTENT_STATEMENT = ".intent.action.STATEMENT";
    private static final String TAG = "StatementNavigationUtils";
    /**
     * Run on each StatementActivity exit while it is non-null; it is never cleared here.
     */
    public static Runnable statementExitCallback;

    public static boolean jumpToStatementActivity(@NonNull Context context) {
        return jumpToStatementActivityWithProduct(context, null, 0);
    }

    /**
     * Product extras are added only for a non-empty product id. The colour is passed as its
     * decimal string, so 3 becomes "3".
     */
    public static boolean jumpToStatementActivityWithProduct(@NonNull Context context, String str, int i10) {
        if (DeviceCheck.isRejectDialog(context, 32)) {
            Logger2.log(5, TAG, "jumpToStatementActivity rejected by isRejectDialog");
            return false;
        }
        return startStatementActivity(context, str, i10, 0, null, true);
    }

    /**
     * The click debounce runs first and records the click, so a call later refused by the
     * discovery check still blocks another call within 600 ms.
     */
    public static boolean startStatementActivity(@NonNull Context context, String str, int i10, int i11, Bundle bundle, boolean z10) {
        if (OperatorClickGuard.isFastDoubleClick()) {
            Logger2.log(5, TAG, "jumpToStatementActivity rejected by isFastDoubleClick");
            return false;
        }
        // The discovery manager is reached by reflection. Only a Boolean TRUE from
        // isDiscoveryShowing blocks the start; null or any other result lets it continue.
        ClassLoaderHelper discoveryManager = ClassLoaderHelper.forName("com.oplus.melody.component.coveraction.DiscoveryActionManager");
        discoveryManager.target = discoveryManager.invoke("getInstance");
        Object invoke2 = discoveryManager.invoke("isDiscoveryShowing");
        if (z10 && (invoke2 instanceof Boolean) && ((Boolean) invoke2).booleanValue()) {
            Logger2.log(5, TAG, "jumpToStatementActivity rejected by isDiscoveryShowing");
            return false;
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent(LogBuilder.concat(packageName, MELODY_INTENT_STATEMENT));
        intent.setPackage(packageName);
        // These fixed flags are set before IntentUtils adds the caller's flags from the fourth
        // argument.
        intent.addFlags(805306368);
        if (!TextUtils.isEmpty(str)) {
            intent.putExtra("product_id", str);
            intent.putExtra("product_color", String.valueOf(i10));
        }
        if (bundle != null) {
            // The bundle's extras are merged after the product extras, so a product_id or
            // product_color key in the bundle replaces them.
            intent.putExtras(bundle);
        }
        IntentUtils.addFlags(intent, i11);
        // Returns true once the start has been handed to startActivitySafely, whatever that call
        // does with it.
        ReceiverRegistrar.startActivitySafely(context, intent);
        return true;
    }
}
