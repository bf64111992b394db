/*
 * The fixed-size list parsers validate the whole body up front through countAt and then read
 * entries at offset + 1 + i * entrySize. The variable-length parsers check each entry header and
 * length as they go, and return null at the first overrun instead of a partial list. Bytes are
 * read unsigned with & 0xFF, except equalizer gains, which keep Java's signed byte value. The
 * logging methods forward unchanged to BtsdkUtils.
 */
package common;

import com.oplus.melody.btsdk.multidevice.DeviceInfoManager;
import com.oplus.melody.btsdk.ota.BatteryInfo;
import com.oplus.melody.btsdk.ota.FeatureSwitchInfo;
import com.oplus.melody.btsdk.ota.VersionInfo;
import com.oplus.melody.btsdk.protocol.commands.BassEngineInfo;
import com.oplus.melody.btsdk.protocol.commands.EarScanResult;
import com.oplus.melody.btsdk.protocol.commands.EqInfo;
import com.oplus.melody.btsdk.protocol.commands.StatusInfo;
import com.oplus.melody.btsdk.protocol.commands.multiconnect.MultiConnectInformationElement;
import com.oplus.melody.btsdk.protocol.commands.multiconnect.MultiConnectInformations;
import com.oplus.melody.btsdk.spp.common.parcel.DeviceInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import btsdk.util.BtsdkUtils;
import app.util.ByteArrays;

/**
 * SDK helpers of the earphone protocol: parsers of the list bodies the earphone sends (battery,
 * ear status, versions, feature switches, multi-connection devices, ear scan results) and the
 * SDK's log calls (written through BtsdkUtils).
 *
 * List bodies start at offset with a count byte N followed by N entries. A body shorter than it
 * claims gives null.
 */
public final class CommonUtils {
    private static final String TAG = "CommandUtil";

    private CommonUtils() {
    }

    /** Entries of two bytes: device type, then level (low 7 bits) with the charging flag (top bit). */
    public static List<BatteryInfo> parseBatteryInfoList(int offset, byte[] payload) {
        // For example, with offset 0, payload {2, a, b, c, d} has length 5, which is at least 0 +
        // 1 + 2 * 2, so the count is 2.
        int count = countAt(payload, offset, 2);
        if (count < 0) {
            BtsdkUtils.logDebugMessage(TAG, "The length of data is not valid when parse battery info");
            return null;
        }
        List<BatteryInfo> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Each entry starts at offset + 1 + i * 2, so with offset 0 the entries start at 1 and
            // 3.
            list.add(new BatteryInfo(offset + 1 + i * 2, payload));
        }
        return list;
    }

    /**
     * Entries of two bytes: device type, then the status bits (bit 0 in ear, bit 1 in the box,
     * bit 2 box cover closed).
     */
    public static List<StatusInfo> parseStatusInfoList(int offset, byte[] payload) {
        int count = countAt(payload, offset, 2);
        if (count < 0) {
            BtsdkUtils.logDebugMessage(TAG, "The length of data is not valid when parse status info");
            return null;
        }
        List<StatusInfo> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int position = offset + 1 + i * 2;
            // The status byte is read unsigned and tested bit by bit, so bits above 2 are ignored.
            int bits = payload[position + 1] & 0xFF;
            StatusInfo info = new StatusInfo();
            info.setDeviceType(payload[position] & 0xFF);
            info.setInEar((bits & 0x01) != 0);
            info.setInBox((bits & 0x02) != 0);
            info.setBoxCoverClosed((bits & 0x04) != 0);
            list.add(info);
        }
        return list;
    }

    /** Entries of device type, version type, text length L and L bytes of ASCII version text. */
    public static List<VersionInfo> parseVersionInfoList(byte[] payload, int offset) {
        // A null payload, or an offset past the end, gives null. A count of 0 gives an empty list.
        if (payload == null || payload.length <= offset) {
            return null;
        }
        int count = payload[offset] & 0xFF;
        List<VersionInfo> list = new ArrayList<>(count);
        int position = offset + 1;
        for (int i = 0; i < count; i++) {
            // The three header bytes must fit before they are read.
            if (position + 3 > payload.length) {
                return null;
            }
            int deviceType = payload[position] & 0xFF;
            int versionType = payload[position + 1] & 0xFF;
            int length = payload[position + 2] & 0xFF;
            position += 3;
            // For example, a version text of length 5 read at position 10 needs a payload of at
            // least 15 bytes.
            if (position + length > payload.length) {
                return null;
            }
            // trim drops leading and trailing spaces and control characters that pad the text.
            String version = new String(payload, position, length, StandardCharsets.US_ASCII).trim();
            position += length;
            list.add(new VersionInfo(deviceType, versionType, version));
        }
        return list;
    }

    /** Entries of two bytes: feature type, status. */
    public static List<FeatureSwitchInfo> parseFeatureSwitchInfoList(int offset, byte[] payload) {
        int count = countAt(payload, offset, 2);
        if (count < 0) {
            return null;
        }
        List<FeatureSwitchInfo> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int position = offset + 1 + i * 2;
            list.add(new FeatureSwitchInfo(payload[position] & 0xFF, payload[position + 1] & 0xFF));
        }
        return list;
    }

    /**
     * The devices the earphone is connected to: entries of the address (6 bytes, least
     * significant first), connection state, flag, name length L and L bytes of UTF-8 name.
     */
    public static MultiConnectInformations parseObveToInformations(String address, int offset, byte[] payload) {
        if (payload == null || payload.length <= offset) {
            return null;
        }
        int count = payload[offset] & 0xFF;
        List<MultiConnectInformationElement> list = new ArrayList<>(count);
        int position = offset + 1;
        for (int i = 0; i < count; i++) {
            // Nine header bytes: 6 for the address, then state, flag and name length.
            if (position + 9 > payload.length) {
                return null;
            }
            String deviceAddress = ByteArrays.toAddressString(payload, position, 6, true);
            int state = payload[position + 6] & 0xFF;
            int flag = payload[position + 7] & 0xFF;
            int length = payload[position + 8] & 0xFF;
            position += 9;
            if (position + length > payload.length) {
                return null;
            }
            String name = new String(payload, position, length, StandardCharsets.UTF_8);
            position += length;
            // The raw name length is stored along with the decoded name.
            list.add(new MultiConnectInformationElement(deviceAddress, state, flag, length, name));
        }
        return new MultiConnectInformations(address, list);
    }

    /** Action (1 byte), unique id (4 bytes, least significant first), then the result bytes. */
    public static EarScanResult parseEarScanResult(int offset, byte[] payload) {
        // The action and id take 5 bytes. A payload of exactly offset + 5 bytes gives an empty
        // result array.
        if (payload == null || payload.length < offset + 5) {
            BtsdkUtils.logDebugMessage(TAG, "The length of data is not valid when parse ear scan result");
            return null;
        }
        int action = payload[offset] & 0xFF;
        int uniqueId = ByteArrays.readInt(payload, offset + 1, 4, true);
        byte[] data = Arrays.copyOfRange(payload, offset + 5, payload.length);
        return new EarScanResult(action, uniqueId, data);
    }

    /**
     * All equalizer presets: a count, then per preset id, selected flag, min and max gain, name
     * length L, L bytes of UTF-8 name, band count N and N bands of frequency (2 bytes, least
     * significant first) and signed gain (1 byte). Null when the data ends early.
     */
    public static List<EqInfo> parseAllEqData(int offset, byte[] payload) {
        if (payload == null || payload.length <= offset) {
            return null;
        }
        int count = payload[offset] & 0xFF;
        List<EqInfo> list = new ArrayList<>(count);
        int position = offset + 1;
        for (int i = 0; i < count; i++) {
            if (position + 5 > payload.length) {
                return null;
            }
            EqInfo info = new EqInfo();
            info.setEqId(payload[position] & 0xFF);
            info.setIsSelected(payload[position + 1] & 0xFF);
            // Min and max keep the signed byte value, so a byte 0xFA becomes -6.
            info.setMinValue(payload[position + 2]);
            info.setMaxValue(payload[position + 3]);
            int nameLength = payload[position + 4] & 0xFF;
            position += 5;
            // The extra 1 reserves the band-count byte, so reading it just below stays in bounds.
            if (position + nameLength + 1 > payload.length) {
                return null;
            }
            info.setNameLength(nameLength);
            info.setName(new String(payload, position, nameLength, StandardCharsets.UTF_8));
            position += nameLength;
            int bands = payload[position] & 0xFF;
            position++;
            // Each band takes 3 bytes, so 5 bands need 15 more bytes from position.
            if (position + bands * 3 > payload.length) {
                return null;
            }
            int[] frequency = new int[bands];
            int[] dbValue = new int[bands];
            for (int b = 0; b < bands; b++) {
                frequency[b] = ByteArrays.readInt(payload, position, 2, true);
                // The gain is a signed byte, so values above 0x7F become negative.
                dbValue[b] = payload[position + 2];
                position += 3;
            }
            info.setFrequency(frequency);
            info.setDbValue(dbValue);
            list.add(info);
        }
        return list;
    }

    /** Bass engine level: current, minimum and maximum value, one byte each. Null when short. */
    public static BassEngineInfo parseBassEngineInfo(int offset, byte[] payload) {
        // All three values are unsigned, in the range 0 to 255.
        if (payload == null || payload.length < offset + 3) {
            return null;
        }
        return new BassEngineInfo(payload[offset] & 0xFF, payload[offset + 1] & 0xFF, payload[offset + 2] & 0xFF);
    }

    /** Product id of the known device at the address; 0 when it is not known. */

    public static int getDeviceIdByName(String address) {
        // Looks up the address in the DeviceInfoManager singleton.
        DeviceInfo info = DeviceInfoManager.getInstance().getDeviceInfo(address);
        return info != null ? info.getProductId() : 0;
    }

    /** count byte at offset when the body holds count entries of entrySize bytes; -1 otherwise. */
    private static int countAt(byte[] payload, int offset, int entrySize) {
        // Shared by the fixed-size parsers. Returning -1 lets callers reject a null payload, a
        // missing count byte or a short body with a single check.
        if (payload == null || payload.length <= offset) {
            return -1;
        }
        int count = payload[offset] & 0xFF;
        // For example, offset 3, count 4 and entrySize 2 need a length of at least 12. With at
        // most 255 entries of 2 bytes, the product cannot overflow.
        return payload.length >= offset + 1 + count * entrySize ? count : -1;
    }

    public static void logDebugMessage(String tag, String msg) {
        BtsdkUtils.logDebugMessage(tag, msg);
    }

    public static void logDebugRaw(String tag, String msg) {
        BtsdkUtils.logDebugRaw(tag, msg);
    }

    public static void logVerboseMessage(String tag, String msg) {
        BtsdkUtils.logVerbose(tag, msg);
    }

    public static void logVerboseWithAddress(String tag, String msg, String address) {
        BtsdkUtils.logDebugWithAddress(tag, msg, address);
    }

    public static void logWithAddress(String tag, String msg, String address) {
        BtsdkUtils.logInfoWithAddress(tag, msg, address);
    }

    public static void logWarn(String tag, String msg) {
        BtsdkUtils.logWarn(tag, msg);
    }

    public static void logErrorMessage(String tag, String msg) {
        BtsdkUtils.logErrorMessage(tag, msg);
    }

    public static void logErrorWithAddress(String tag, String msg, String address) {
        BtsdkUtils.logErrorWithAddress(tag, msg, address);
    }
}
