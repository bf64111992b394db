/*
 * Answers questions about the running app's package name and about other installed packages. The
 * package-name checks compare Context.getPackageName with fixed strings, and isPackageInstalled
 * asks PackageManager and turns every failure into false.
 */
package app.headset.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import btsdk.util.BtsdkUtils;

/**
 * 包名封装类
 */
public class PackageUtils {

    /**
     * 按应用包名获取组件安全权限
     * @param context 上下文
     * @return 返回权限字符串
     */
    public static String getComponentSafePermission(Context context) {
        // Three package names are checked in order; any other package gets the last, default
        // permission string.
        if ("com.coloros.oppopods".equals(context.getPackageName())) {
            return "oppo.permission.OPPO_COMPONENT_SAFE";
        }
        if ("com.heytap.headset".equals(context.getPackageName())) {
            return "com.heytap.headset.permission.COMPONENT_SAFE";
        }
        if ("com.oneplus.twspods".equals(context.getPackageName())) {
            return "oneplus.permission.twspods";
        }
        return "oplus.permission.OPLUS_COMPONENT_SAFE";
    }

    /**
     * An exact, case-sensitive comparison with the running app's own package name.
     */
    public static boolean isHeytapHeadset(Context context) {
        return "com.heytap.headset".equals(context.getPackageName());
    }

    /**
     * 是否是 oplus melody 应用
     *
     * @param context 上下文
     * @return true 是
     */
    public static boolean isMelodyApp(Context context) {
        return "com.oplus.melody".equals(context.getPackageName());
    }

    /**
     * 判断app是否已安装
     *
     * @param context     上下文
     * @param packageName 包名
     * @return true 已安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Each guard returns false instead of throwing: for a null context, a null or empty name,
        // or no PackageManager.
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        ApplicationInfo appInfo = null;
        try {
            // Flag 0 asks for no extra metadata. A missing package throws NameNotFoundException,
            // which is logged and reported as not installed.
            appInfo = packageManager.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            BtsdkUtils.logErrorWithThrowable("BtPhoneUtils", "isPkgInstalled: ", e);
            return false;
        }
        boolean isLaunch = appInfo != null;
        BtsdkUtils.logDebugMessage("BtPhoneUtils", "isPkgInstalled: packageName = " + packageName + " install = " + isLaunch);
        return isLaunch;
    }

}
