/*
 * Decides, for a device address and its reported component versions, which upgrade entries to hand
 * back through a callback. checkUpgrade first gates on the type value it gets for the address,
 * then buildUpgradeList groups the version list with groupByType and asks UpgradeStorage for an
 * entry per group. A group for which storage yields no entry has its versions written through
 * saveVersionInfo instead of being returned. The only shared state is the context and the manager
 * fetched once in the constructor.
 */
package com.coloros.oppopods.protocol.upgrade;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.oppopods.f.a.ConnectionStateManager;
import com.coloros.oppopods.f.a.DeviceTypeUtil;
import com.coloros.oppopods.g.DeviceInfo2;
import com.coloros.oppopods.g.UpgradeInfo;
import com.coloros.oppopods.g.VersionUtil;
import com.coloros.oppopods.i.LogUtils;
import com.coloros.oppopods.i.UpgradeStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class UpgradeChecker {

    private static final String TAG = "UpgradeChecker";

    private ConnectionStateManager upgradeManager;
    private Context context;

    public UpgradeChecker(Context ctx) {
        context = ctx;
        upgradeManager = ConnectionStateManager.b();
    }

    /**
     * The callback is called synchronously on the caller's thread, once for any non-null callback;
     * a null callback gets no answer at all. The result is null when the type check fails or the
     * version list is null or empty, and an empty list when every group was dropped or had no
     * stored entry.
     */
    public void checkUpgrade(String mac, List<DeviceInfo2> deviceInfoList, UpgradeCallback cb) {
        if (cb == null) {
            LogUtils.b(TAG, "startUpgradeCheck parm calllback is null!");
            return;
        }
        // This value is both the gate below and the first argument later passed to UpgradeStorage
        // for every group.
        int deviceType = upgradeManager.b(mac);
        if (!DeviceTypeUtil.d(deviceType)) {
            LogUtils.c((Object) TAG, "We only support headset ota now.");
            cb.onCheckFinished(mac, null);
            return;
        }
        cb.onCheckFinished(mac, buildUpgradeList(deviceType, deviceInfoList));
    }

    private List<UpgradeInfo> buildUpgradeList(int deviceType, List<DeviceInfo2> deviceInfoList) {
        if ((deviceInfoList == null) || deviceInfoList.isEmpty()) {
            LogUtils.b(TAG, "Version information list is not valid");
            return null;
        }
        HashMap<Integer, List<DeviceInfo2>> map = groupByType(deviceInfoList);
        // groupByType returns null only for null or empty input, which is already rejected above,
        // so the map is non-null here, though it can be empty when its only group was dropped.
        if (map == null) {
            LogUtils.b(TAG, "The device info map is null.");
            return null;
        }

        List<UpgradeInfo> upgradeList = new ArrayList<>();
        Set<Integer> keys = map.keySet();
        for (Integer type : keys) {
            List<DeviceInfo2> deviceInfos = map.get(type);

            // A null result sends the group's versions to storage rather than into the returned
            // list, so a group appears in the result only when storage already yields an entry for
            // it.
            UpgradeInfo upgradeInfo = UpgradeStorage.a(context, deviceType, type, deviceInfos);
            if (upgradeInfo == null) {
                saveVersionInfo(deviceType, type, deviceInfos);
            } else {
                upgradeList.add(upgradeInfo);
            }
        }
        return upgradeList;
    }

    /**
     * Buckets entries by the key VersionUtil.a derives from each entry. Buckets other than key 1
     * keep every entry in input order; bucket 1 keeps one entry per d() value, merging or dropping
     * later duplicates by that value. Example: two key-1 entries with d() 4 and versions "A" and
     * "B" mark bucket 1, and the whole bucket is gone from the returned map.
     */
    public HashMap<Integer, List<DeviceInfo2>> groupByType(List<DeviceInfo2> deviceInfoList) {
        if (deviceInfoList == null || deviceInfoList.isEmpty()) {
            return null;
        }
        ArrayList<Integer> downgradeList = new ArrayList<>();
        HashMap<Integer, List<DeviceInfo2>> map = new HashMap<>();

        for (DeviceInfo2 deviceInfo : deviceInfoList) {
            int deviceType = VersionUtil.a(deviceInfo.a());
            ArrayList<DeviceInfo2> infos = (ArrayList) map.get(deviceType);
            if (infos == null) {
                infos = new ArrayList<>();
                map.put(deviceType, infos);
            }
            if (deviceType != 1) {
                infos.add(deviceInfo);
            } else {
                int compType = deviceInfo.d();
                DeviceInfo2 customer = findInfoByType(infos, compType);
                if (customer == null) {
                    infos.add(deviceInfo);
                } else {
                    // A duplicate with any d() value other than 2, 3 or 4 is discarded and leaves
                    // the kept entry unchanged.
                    switch (compType) {
                        case 2:
                        case 3:
                            // Keep the entry with the newer version
                            if (VersionUtil.a(customer.c(), deviceInfo.c()) > 0) {
                                // The merge happens on the entry already in the list, so the list
                                // does not grow.
                                customer.a(deviceInfo);
                            }
                            break;
                        case 4:
                            if (!TextUtils.equals(customer.c(), deviceInfo.c())) {
                                LogUtils.c((Object) TAG,
                                        "Former vendor version and current is not the same. Former: " +
                                                customer.c() + ", Current" + deviceInfo.c());
                                // The same key may be recorded several times; the repeated
                                // removals below are harmless.
                                downgradeList.add(deviceType);
                            }
                            break;
                    }
                }
            }
        }

        // Removal waits until after the loop; removing inside it would let a later key-1 entry
        // recreate the bucket and survive the mismatch.
        for (Integer type : downgradeList) {
            map.remove(type);
        }
        return map;
    }

    /**
     * Returns the first match in list order, or null when no entry has that d() value; it scans
     * linearly, so grouping a bucket costs time quadratic in its size.
     */
    private final DeviceInfo2 findInfoByType(List<DeviceInfo2> infoList, int type) {
        for (DeviceInfo2 info : infoList) {
            if (info.d() == type) {
                return info;
            }
        }
        return null;
    }


    /**
     * Nothing is stored when DeviceInfo2.a yields an empty or null string for the group; the log
     * prints the outer type in hex.
     */
    private void saveVersionInfo(int deviceType, int upgradeType, List<DeviceInfo2> deviceInfos) {
        String key = UpgradeStorage.a(deviceType, upgradeType, deviceInfos);
        String value = DeviceInfo2.a(deviceInfos);

        if (TextUtils.isEmpty(value)) {
            LogUtils.b(TAG, "version is empty for " + Integer.toHexString(deviceType) + ", type "
                    + upgradeType);
            return;
        }

        UpgradeStorage.b(context, key, value);
    }

    /**
     * Receives the address passed to checkUpgrade plus either null or the list built above.
     */
    public interface UpgradeCallback {
        void onCheckFinished(String mac, List<UpgradeInfo> result);
    }
}
