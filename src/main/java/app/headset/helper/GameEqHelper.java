/*
 * Looks up the game equalizer package list in the product configuration matched to a device
 * address.
 */
package app.headset.helper;

import java.util.Collections;
import java.util.List;

import app.support.SupportConfigManager;
import diagnosis.ProductConfig;

/**
 * 游戏均衡器工具类
 */
public class GameEqHelper {

    public static List<String> getGameEqPackages(String address) {
        ProductConfig deviceConfig = SupportConfigManager.SingletonHolder.INSTANCE.findDeviceByAddress(address);
        if (deviceConfig != null) {
            ProductConfig.FunctionConfig functionConfig = deviceConfig.getFunction();
            if (functionConfig != null && functionConfig.getGameEqPkgList() != null) {
                return functionConfig.getGameEqPkgList();
            }
        }
        // An immutable empty list stands in for any missing config level, so callers never get
        // null.
        return Collections.emptyList();
    }

}
