/*
 * Static helpers over EarphoneDTO and the earphone's raw reports. All capability checks go through
 * hasCapability, which tests whether a command id is in the list and treats a null list as having
 * no capabilities. Version reports are first merged per part by convertVersionList. findMainDevice
 * then picks the part that stands for the earphone, and getFirmwareVersion prefers the device
 * version list over the headset one. The battery helpers use isSpp to choose between the SPP and
 * headset levels, and they treat a level of 0 or less as unknown.
 */
package com.oplus.melody.model.repository.earphone;

import android.text.TextUtils;

import com.oplus.melody.btsdk.ota.BatteryInfo;
import com.oplus.melody.btsdk.ota.VersionInfo;
import com.oplus.melody.btsdk.protocol.commands.StatusInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what an earphone can do and what it reports: its capability list (the command ids the
 * earphone answers), its firmware versions, batteries, ear and box status. Also the string forms
 * the statistics events carry.
 */
public final class EarCapabilityUtils {
    /** A dotted version number such as "1.2.37". */
    public static final Pattern PATTERN = Pattern.compile("\\d+(\\.\\d+)*");

    /** Capability (command) ids the checks below look for. */
    public static final int CAPABILITY_OBVE_TO = 274;
    public static final int CAPABILITY_EAR_STATUS = 276;
    public static final int CAPABILITY_EAR_TONE = 289;
    public static final int CAPABILITY_BASS_ENGINE = 1051;
    public static final int CAPABILITY_ZENDE_DEX = 1054;
    public static final int CAPABILITY_GAME_SET = 1056;
    public static final int CAPABILITY_GAME_SOUND = 1059;

    /** Part types of versions, batteries and ear status: left bud, right bud, box. */
    public static final int DEVICE_LEFT = 1;
    public static final int DEVICE_RIGHT = 2;
    public static final int DEVICE_BOX = 3;

    /** VersionInfo version types. */
    public static final int VERSION_TYPE_HARDWARE = 1;
    public static final int VERSION_TYPE_RUNNING = 2;
    public static final int VERSION_TYPE_VENDOR = 3;

    /**
     * The class holds only static members and cannot be instantiated.
     */
    private EarCapabilityUtils() {
    }

    /**
     * The int id is autoboxed, so contains compares by Integer.equals. A null list gives false
     * instead of throwing.
     */
    public static boolean hasCapability(List<Integer> capability, int id) {
        return capability != null && capability.contains(id);
    }

    /**
     * True once the earphone reported any capability at all.
     */
    public static boolean hasCapability(List<Integer> capability) {
        return capability != null && !capability.isEmpty();
    }

    /**
     * Each wrapper below tests one id from the table above. A null or empty capability list makes
     * every one of them false.
     */
    public static boolean supportsEarStatus(List<Integer> capability) {
        return hasCapability(capability, CAPABILITY_EAR_STATUS);
    }

    public static boolean supportsBassEngine(List<Integer> capability) {
        return hasCapability(capability, CAPABILITY_BASS_ENGINE);
    }

    public static boolean isZendeDexSupported(List<Integer> capability) {
        return hasCapability(capability, CAPABILITY_ZENDE_DEX);
    }

    public static boolean isGameSetCapable(List<Integer> capability) {
        return hasCapability(capability, CAPABILITY_GAME_SET);
    }

    public static boolean isObveToCapable(List<Integer> capability) {
        return hasCapability(capability, CAPABILITY_OBVE_TO);
    }

    public static boolean isSupportGameSound(List<Integer> capability) {
        return hasCapability(capability, CAPABILITY_GAME_SOUND);
    }

    public static boolean isSupportEarTone(List<Integer> capability) {
        return hasCapability(capability, CAPABILITY_EAR_TONE);
    }

    /**
     * SPP link to the earphone is up, so the SPP battery levels and commands are valid.
     */
    public static boolean isSpp(EarphoneDTO earphone) {
        // Only the main connection state counts here. A connected headset or A2DP profile alone
        // gives false, unlike isConnected.
        return earphone != null && earphone.getConnectionState() == 2;
    }

    /**
     * Connected over SPP or over one of the audio profiles.
     */
    public static boolean isConnected(EarphoneDTO earphone) {
        // Any one of the three states being 2 is enough. The ACL, RenmeZo and SPP-over-GATT states
        // are never read.
        return earphone != null && (earphone.getConnectionState() == 2 || earphone.getHeadsetConnectionState() == 2
                || earphone.getA2dpConnectionState() == 2);
    }

    /**
     * Box status value of an open cover, as EarStatusDTO stores it.
     */
    public static boolean isBoxOpen(int boxStatus) {
        // Only the exact value 4 counts. Any other box status, including 0, is treated as closed.
        return boxStatus == EarStatusDTO.BOX_COVER_OPEN;
    }

    /**
     * Bud status bits of one StatusInfo: 2 when in the ear, plus 1 when in the box.
     */
    public static int toEarStatus(StatusInfo statusInfo) {
        // Example: a bud in the ear but not in the box gives 2, in both gives 3, in neither gives
        // 0. statusInfo must not be null.
        int status = 0;
        if (statusInfo.isInEar()) {
            status |= EarStatusDTO.STATUS_IN_EAR;
        }
        if (statusInfo.isInBox()) {
            status |= EarStatusDTO.STATUS_IN_BOX;
        }
        return status;
    }

    /**
     * Headset profile state as the repository publishes it: unknown (null) and failed (5) count as
     * disconnected (3); 1 connecting, 2 connected and 4 disconnecting stay.
     */
    public static int toHeadsetConnectionState(Integer state) {
        // Example: 1 stays 1, while null and 5 both become 3. Any other value, including 0, is
        // returned unchanged.
        if (state == null || state == 5) {
            return 3;
        }
        return state;
    }

    /**
     * One DeviceVersionDTO per part, filled from the hardware, running and vendor versions the
     * earphone reported for it. Parts keep the order of their first entry.
     */
    public static List<DeviceVersionDTO> convertVersionList(List<VersionInfo> versionInfoList) {
        // Null or empty input gives a new mutable empty list, never null.
        if (versionInfoList == null || versionInfoList.isEmpty()) {
            return new ArrayList<>();
        }
        // The LinkedHashMap merges entries of the same device type into one DTO and keeps parts in
        // the order they first appear. computeIfAbsent creates a part's DTO the first time its
        // type is seen.
        Map<Integer, DeviceVersionDTO> byType = new LinkedHashMap<>();
        for (VersionInfo info : versionInfoList) {
            if (info == null) {
                continue;
            }
            DeviceVersionDTO dto = byType.computeIfAbsent(info.getDeviceType(), type -> {
                DeviceVersionDTO created = new DeviceVersionDTO();
                created.setDeviceType(type);
                return created;
            });
            // A later entry of the same type overwrites an earlier one. Example: entries (left,
            // hardware, "A") and (left, running, "B") give one left-part DTO with hardware "A" and
            // running "B".
            switch (info.getVersionType()) {
                case VERSION_TYPE_HARDWARE:
                    dto.setHardware(info.getVersion());
                    break;
                case VERSION_TYPE_VENDOR:
                    dto.setVendorCode(info.getVersion());
                    break;
                // Every type other than 1 and 3, not only 2, is stored as the running version.
                default:
                    dto.setRunning(info.getVersion());
                    break;
            }
        }
        // Returns a new list of the map's values, so callers can change the list without affecting
        // the map.
        return new ArrayList<>(byType.values());
    }

    /**
     * The part whose firmware stands for the whole earphone: the left (main) bud, else the first
     * part with a running version. Null when the list holds none.
     */
    public static DeviceVersionDTO findMainDevice(String address, List<DeviceVersionDTO> versionList) {
        if (versionList == null || versionList.isEmpty()) {
            return null;
        }
        DeviceVersionDTO fallback = null;
        for (DeviceVersionDTO dto : versionList) {
            if (dto == null) {
                continue;
            }
            // A left part is returned at once even when its running version is empty. In that case
            // getMainDeviceVersion gives that empty or null value.
            if (dto.getDeviceType() == DEVICE_LEFT) {
                return dto;
            }
            // Only the first part with a non-empty running version is kept, and later parts cannot
            // replace it. Example: type 3 (running "X") followed by type 2 (running "Y"), with no
            // left part, gives the type 3 entry.
            if (fallback == null && !TextUtils.isEmpty(dto.getRunning())) {
                fallback = dto;
            }
        }
        return fallback;
    }

    /**
     * Running version of the main part, or null when there is none.
     */
    public static String getMainDeviceVersion(String address, List<DeviceVersionDTO> versionList) {
        DeviceVersionDTO main = findMainDevice(address, versionList);
        return main != null ? main.getRunning() : null;
    }

    /**
     * Firmware version of the earphone as statistics and the firmware screens show it; "" when
     * the earphone is unknown or has not reported a version.
     */
    public static String getFirmwareVersion(EarphoneDTO earphone) {
        if (earphone == null) {
            return "";
        }
        // The headset list is used only when the first lookup gives null or empty, so a non-empty
        // device version always wins.
        String version = getMainDeviceVersion(earphone.getMacAddress(), earphone.getDeviceVersionList());
        if (TextUtils.isEmpty(version)) {
            version = getMainDeviceVersion(earphone.getMacAddress(), earphone.getHeadsetVersionList());
        }
        // When both lookups give null the result is "", so callers never see null here.
        return version != null ? version : "";
    }

    /**
     * The dotted version number inside a version name, for example "V1.2.37_beta" gives
     * "1.2.37"; a name without one is returned as it is.
     */
    public static String formatVersionByName(String versionName) {
        // Null input gives null, unlike getFirmwareVersion, which turns a missing version into "".
        if (versionName == null) {
            return null;
        }
        // find takes the first match anywhere in the name. For "V2_1.0" it returns "2", because
        // "_" ends the first run of digits.
        Matcher matcher = PATTERN.matcher(versionName);
        return matcher.find() ? matcher.group() : versionName;
    }

    /**
     * Level of one part (1 left, 2 right, 3 box) in a battery report; -1 when it is not listed.
     */
    public static int getBatteryLevel(int deviceType, List<BatteryInfo> batteryInfoList) {
        if (batteryInfoList != null) {
            for (BatteryInfo info : batteryInfoList) {
                // The first matching entry wins and null entries are skipped. A listed level of 0
                // is returned as 0, not -1.
                if (info != null && info.mDeviceType == deviceType) {
                    return info.mLevel;
                }
            }
        }
        return -1;
    }

    /**
     * Battery report of the earphone for a capsule: left, right and box, each only when its level
     * is known. Uses the SPP levels while SPP is up, else the headset profile levels.
     */
    public static List<BatteryInfo> getBatteryInfoList(EarphoneDTO earphone) {
        if (earphone == null) {
            // Collections.emptyList is immutable, unlike the list built below, so callers must not
            // add to the result for a null earphone.
            return Collections.emptyList();
        }
        // One source is chosen for all three levels, so SPP and headset readings are never mixed.
        boolean spp = isSpp(earphone);
        int left = spp ? earphone.getLeftBattery() : earphone.getHeadsetLeftBattery();
        int right = spp ? earphone.getRightBattery() : earphone.getHeadsetRightBattery();
        int box = spp ? earphone.getBoxBattery() : earphone.getHeadsetBoxBattery();
        List<BatteryInfo> list = new ArrayList<>();
        // Levels of 0 or less are left out, so the list can have fewer than three entries or be
        // empty. Example: with SPP up and left 80, right 0, box 55, the list holds (1, 80) and (3,
        // 55).
        if (left > 0) {
            list.add(new BatteryInfo(DEVICE_LEFT, left));
        }
        if (right > 0) {
            list.add(new BatteryInfo(DEVICE_RIGHT, right));
        }
        if (box > 0) {
            list.add(new BatteryInfo(DEVICE_BOX, box));
        }
        return list;
    }

    /**
     * Battery levels for statistics: "left,right,box" with -1 for a level that is not known.
     */
    public static String getBatteryStatus(EarphoneDTO earphone) {
        if (earphone == null) {
            return "";
        }
        boolean spp = isSpp(earphone);
        int left = spp ? earphone.getLeftBattery() : earphone.getHeadsetLeftBattery();
        int right = spp ? earphone.getRightBattery() : earphone.getHeadsetRightBattery();
        int box = spp ? earphone.getBoxBattery() : earphone.getHeadsetBoxBattery();
        // Example: left 90, right 0 and box 40 give "90,-1,40".
        return (left > 0 ? left : -1) + "," + (right > 0 ? right : -1) + "," + (box > 0 ? box : -1);
    }
}
