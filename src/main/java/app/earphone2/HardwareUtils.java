/*
 * Computes, once at class load, whether the hardware name is exactly "qcom".
 */
package app.earphone2;

import android.os.Build;

public class HardwareUtils {

    public static boolean isQualcomm = Build.HARDWARE.matches("qcom");

    public interface Callback {}

}
