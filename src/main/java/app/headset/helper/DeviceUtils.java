/*
 * Static helpers for headset data. They turn battery entries of an AT-argument map into
 * percentages, pad numeric version strings, read an installed package's version code, test model
 * strings by prefix and remap connection-type codes. getBatteryLevel looks up its type as a boxed
 * Integer key, so a map from parseAtArgsToMap matches only if its key objects are Integers.
 */
package app.headset.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

import btsdk.util.BtsdkUtils;

/**
 * 设备帮助类
 */
public class DeviceUtils {

    /**
     * 根据返回的HashMap转换为对应的电量。
     * 整数值大于1000时取其除以1000的余数，否则按(值+1)*10计算，结果不在1~100之间时返回0；
     * 值为"s"时返回1；没有对应类型时返回0。
     *
     * @param map  HashMap
     * @param type 类型
     * @return 电量
     */
    public static int getBatteryLevel(HashMap map, int type) {
        if (map.containsKey(type)) {
            Object o = map.get(type);
            if (o instanceof Integer) {
                int value = ((Integer) o).intValue();
                // Examples: 1085 gives 85; 9 gives (9+1)*10 = 100; 1000 is not above 1000, so it
                // gives 10010 and is rejected; -1 gives 0 and is rejected.
                int batteryLevel = value > 1000 ? (value % 1000) : ((value + 1) * 10);
                if (batteryLevel <= 100 && batteryLevel >= 1) {
                    return batteryLevel;
                } else {
                    // After logging, control falls through; an Integer never matches the String
                    // check, so 0 is returned.
                    BtsdkUtils.logErrorMessage("Utils", " battery exception , reset to 0 , type = " + type + " , level = " + batteryLevel);
                }
            }
            if (o instanceof String) {
                String value = (String) o;
                // Lowercasing first means "S" also yields 1; any other string, or a null stored
                // value, yields 0.
                if (TextUtils.equals("s", value.toLowerCase())) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * 纯数字时格式化为三位数字样式
     *
     * @param versionCode 版本值
     * @return 格式化值
     */
    public static String padNumericString(String versionCode) {
        // Examples: "7" becomes "007", "0042" becomes "042", and "1234" stays "1234". A digit
        // string beyond int range makes Integer.valueOf throw NumberFormatException.
        if (versionCode.matches("[0-9]+")) {
            return String.format(Locale.ENGLISH, "%03d", Integer.valueOf(versionCode));
        }
        return versionCode;
    }

    /**
     * 获取对应包名的版本号。
     *
     * @param context 上下文
     * @param pkgName 包名
     * @return 版本号
     */
    public static int getAppVersionCode(Context context, String pkgName) {
        // Stays -1 when the package is not found.
        int versionCode = -1;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(pkgName, 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            BtsdkUtils.logErrorWithThrowable("Utils", "getAppVersionCode", e);
        }
        return versionCode;
    }

    /**
     * 解析AT命令参数。
     *
     * @param args 参数
     * @return HashMap
     */
    public static HashMap parseAtArgsToMap(Object[] args) {
        HashMap map = new HashMap();
        // args[0] is the pair count n, and the array must hold exactly 2n+1 items; for example [2,
        // k1, v1, k2, v2] has length 5. An empty array fails before args[0] is read, and a
        // non-Integer first item throws ClassCastException.
        if (!((args.length > 0) && (((Integer) args[0]).intValue() > 0)
                && ((((Integer) args[0]).intValue() * 2) + 1 == args.length))) {
            BtsdkUtils.logErrorMessage("Utils", "get version vode by AT args error !");
            return map;
        }
        for (int i = 1; i < args.length; i += 2) {
            BtsdkUtils.logDebugMessage("Utils", new StringBuilder().append("getKeyMapByATCommand key is ").append(args[i]).append(", value is ").append(args[(i + 1)]).toString());
            // A repeated key keeps the value of its last pair.
            map.put(args[i], args[(i + 1)]);
        }
        return map;
    }

    /**
     * 是否时Realme的型号
     *
     * @param model 型号
     * @return 是否
     */
    public static boolean isRealModel(String model) {
        // Case-sensitive prefix test; null and empty strings give false.
        return !TextUtils.isEmpty(model) && model.startsWith("real");
    }

    /**
     * 转换连接方式类型。
     *
     * @param type 连接类型
     * @return 结果
     */
    public static int mapConnectType(int type) {
        // Maps 1 to 1, 2 to 2 and 3 to 4; every other value, 4 included, becomes 3.
        if (type == 2) {
            return 2;
        } else if (type == 1) {
            return 1;
        } else if (type == 3) {
            return 4;
        }
        return 3;
    }
}
