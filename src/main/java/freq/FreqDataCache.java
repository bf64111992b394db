/*
 * Reassembles frequency data that arrives from earphones split over several packets.
 * onReceiveFreqPacket parses each packet's header and float payload into a FreqPacket. The
 * FreqPacket is kept in earphoneFreqMap, keyed by address and command, until it reports
 * completion. It then moves to finishedFreqMap, keyed by address alone, and is returned.
 * getInstance lazily creates one shared cache backed by concurrent maps.
 */
package freq;

import android.text.TextUtils;

import logging.LogBuilder;

import com.oplus.melody.btsdk.protocol.commands.hearingenhance.FreqPacket;

import app.util.ByteArrays;

import protocol.packet.Packet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FreqDataCache {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    public static volatile FreqDataCache INSTANCE;
    public Map<String, FreqPacket> earphoneFreqMap;
    public Map<String, FreqPacket> finishedFreqMap;

    // Type 1 uses plain maps; any other type uses concurrent maps.
    public FreqDataCache(int mapType) {
        if (mapType != 1) {
            this.earphoneFreqMap = new ConcurrentHashMap<>();
            this.finishedFreqMap = new ConcurrentHashMap<>();
            return;
        }
        this.earphoneFreqMap = new HashMap<>();
        this.finishedFreqMap = new HashMap<>();
    }

    /**
     * Returns a new array in reverse byte order and leaves the input unchanged; an empty array
     * gives an empty array.
     */
    public static byte[] reverseBytes(byte[] nums) {
        int n = nums.length;
        byte[] rev = new byte[n];
        for (int i = 0; i < n; i++) {
            rev[i] = nums[n - i - 1];
        }
        return rev;
    }

    public static FreqDataCache getInstance() {
        if (INSTANCE == null) {
            synchronized (FreqDataCache.class) {
                if (INSTANCE == null) {
                    // Passing 0, which is not 1, gives the shared cache concurrent maps.
                    INSTANCE = new FreqDataCache(0);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * True selects completed packets keyed by address; false selects in-progress ones keyed by
     * address plus command.
     */
    public Map<String, FreqPacket> selectMap(boolean finish) {
        return finish ? finishedFreqMap : earphoneFreqMap;
    }

    public List<FreqPacket> onReceiveFreqPacket(String address, Packet command, byte[] data) {
        ArrayList<FreqPacket> freqPacketList = new ArrayList<>();
        // An empty address or a null command stores nothing and returns an empty list.
        if (!TextUtils.isEmpty(address) && command != null) {
            int cmd = command.getKey();
            String key = FreqPacket.getMapKey(address, cmd);
            FreqPacket freqPacket = this.earphoneFreqMap.get(key);
            if (freqPacket == null) {
                freqPacket = new FreqPacket();
            }
            freqPacket.setAddress(address);
            try {
                ByteBuffer byteBuffer = ByteBuffer.wrap(data);
                ((Buffer) byteBuffer).position(1);
                int uid = byteBuffer.getInt();
                byte version = byteBuffer.get();
                byte[] totalPackageByte = new byte[2];
                byteBuffer.get(totalPackageByte);
                int totalPackage = ByteArrays.readInt(totalPackageByte, 0, 2, true);
                byte currentPackageNum = byteBuffer.get();
                byte enhanceType = byteBuffer.get();
                List<Float> freqDataList = new ArrayList<>();
                if (byteBuffer.hasRemaining()) {
                    int capacity = byteBuffer.remaining();
                    byte[] freqDataByte = new byte[capacity];
                    byteBuffer.get(freqDataByte, 0, capacity);
                    // Each 4-byte group is reversed before big-endian decoding, which makes it a
                    // little-endian float. A tail shorter than 4 bytes is dropped: 10 payload
                    // bytes give two floats.
                    for (int i = 0; i <= capacity - 4; i += 4) {
                        byte[] floatByte = new byte[4];
                        System.arraycopy(freqDataByte, i, floatByte, 0, 4);
                        floatByte = reverseBytes(floatByte);
                        float freqData = ByteBuffer.wrap(floatByte).getFloat();
                        freqDataList.add(freqData);
                    }
                }
                freqPacket.setTotalNum(totalPackage);
                freqPacket.setKey(cmd);
                freqPacket.setUid(uid);
                freqPacket.setEnhanceType(enhanceType);
                freqPacket.addPacket(address, currentPackageNum, version, freqDataList);
                // Type is 1 only when the total count is exactly 384; any other total gives 2.
                freqPacket.setType(totalPackage == 384 ? 1 : 2);
                // A finished packet replaces any earlier finished one for the same address,
                // whatever its command, and leaves the in-progress map.
                if (freqPacket.isComplete()) {
                    this.finishedFreqMap.put(address, freqPacket);
                    this.earphoneFreqMap.remove(key);
                    freqPacketList.add(freqPacket);
                } else {
                    this.earphoneFreqMap.put(key, freqPacket);
                }
            } catch (Exception exception) {
                // A packet shorter than its header, or null data, throws here; nothing is stored
                // or returned, and an in-progress entry keeps its earlier parts.
                LogBuilder.logException("onReceiveHearingProtectionFreqPacket throws Exception:", exception, "FreqDataCache");
            }
            return freqPacketList;
        }
        return freqPacketList;
    }
}
