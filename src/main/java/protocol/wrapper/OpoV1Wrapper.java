/*
 * Builds and reads frames of a byte protocol in which each frame holds a 0xAA start byte, a
 * little-endian base-128 length of everything after the length field, a control byte whose low two
 * bits mark single (0), first (1), middle (2) or end (3), a zero byte, a sequence byte in
 * multi-frame messages, and then the payload. splitData picks a frame size from the device type
 * and packet header, then cuts outgoing data into frames. spliceMtuPackage gathers incoming chunks
 * into whole frames, which after() hands out, and parseResponsePacket strips the header of one
 * whole frame. Reassembly state lives in the fields, so the chunks of one stream must reach one
 * instance in order.
 */
package protocol.wrapper;


import app.frame.FrameData;

import btsdk.util.BtsdkUtils;

import app.util.ByteArrays;

import codec.HexUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import link.PacketWrapper;


import logging.LogBuilder;

import util.Logger2;

public class OpoV1Wrapper implements PacketWrapper, Cloneable {
    /**
     * Whole frames finished by spliceMtuPackage that after() has not yet returned; each clone gets
     * its own list.
     */
    public List<byte[]> mFrameList;
    /**
     * Frame size chosen by the last splitData call and returned by getMaxLength; it is 20 until
     * splitData runs.
     */
    public int mFrameSize;
    public int mBaseFrameSize;
    /**
     * Set from byte 9 of a packet whose first two bytes read 768, and kept across calls, so such a
     * packet decides whether later packets with a 770 header use the 12388-byte size.
     */
    public boolean isAckMode;
    public int mDeviceMaxFrameSize;

    public int mDeviceType;

    public int mLeftDataLen = 0;

    /**
     * Full length of the frame being reassembled, from its start byte to its last payload byte; 0
     * means the next chunk should start a frame, and mLeftDataLen counts the bytes still missing.
     */
    public int mTotalDataLen = 0;

    public byte[] drainData;

    public OpoV1Wrapper() {
        mFrameList = new ArrayList<>();
        mFrameSize = 20;
        mBaseFrameSize = 20;
        mDeviceMaxFrameSize = 2000;
        mDeviceType = -1;
    }

    /**
     * Returns null for empty input, otherwise the frames in order. Example: 100 bytes with a
     * 660-byte size give one 104-byte frame: 0xAA, length 102, control 0, 0x00, then the 100
     * bytes.
     */
    @Override
    public List<byte[]> splitData(byte[] data) {
        if (data.length == 0) {
            return null;
        }
        // 最终的分割帧列表
        List<byte[]> nFrameList = new ArrayList<>();
        // 剩余未处理的数据长度
        int remainLen = data.length;

        // 分割帧的最大长度减去帧头、长度字段和两个控制字节后的长度
        int payloadSizeAndFSNSize;
        // 分割帧中记录数据内容的长度
        int curFramePayloadSize = 0;

        // 当前最新的FSN序号
        int curFSNID = 0;
        // 是否携带FSN序号标志 0-不携带 1-携带
        int hasFSN;
        // 0单个 1第一个 2中间帧 3最后一个
        int controlFSNInfo = 0;//ONE_SHOT
        // 扩展FSN序号，默认不携带扩展
        int extFSN = 0;

        // 当前已处理到的数据内容下标标志
        int dataContentIndex = 0;
        // 上一次的分割类型
        int preControlFSNInfo;
        // 当前分割帧的所有内容，包括头部和数据内容
        byte[] curFrameDataBytes;
        // 当前分割帧中的数据内容，不包括头部
        byte[] curFrameContentBytes;
        // Bytes are signed, so data[1] << 8 | data[0] matches only when data[0] is below 0x80; a
        // larger low byte sign-extends and never matches.
        if (data.length >= 10 && (data[1] << 8 | data[0]) == 768) {
            this.isAckMode = data[9] == 0x03;
        }
        // Device type 102 takes precedence over the header checks: 660 bytes for a 770 header, 500
        // otherwise. For other devices a 770 header in ack mode gets 12388, and all other data
        // 660.
        if (this.mDeviceType == 102) {
            if (isSupportedHeader(data)) {
                this.mFrameSize = 660;
            } else {
                this.mFrameSize = 500;
            }
            this.mDeviceMaxFrameSize = mFrameSize;
        } else if (data.length > 2 && (data[1] << 8 | data[0]) == 770 && this.isAckMode) {
            this.mFrameSize = 12388;
            this.mDeviceMaxFrameSize = this.mFrameSize;
        } else if (isSupportedHeader(data)) {
            this.mFrameSize = 660;
            this.mDeviceMaxFrameSize = this.mFrameSize;
        } else {
            this.mFrameSize = 660;
            this.mDeviceMaxFrameSize = this.mFrameSize;
        }
        // Each pass emits one frame. The length field gets 2 bytes once the encoded length can
        // reach 128: for a first frame when remainLen exceeds 125 (payload + 2), and for later
        // frames when it exceeds 124 (payload + 3).
        while (remainLen > 0) {
            // 长度字段采用变长整数编码，占1或2个字节
            int linkDataLen = (((this.mDeviceMaxFrameSize > 129)
                    && (curFSNID == 0 ? remainLen > 125 : remainLen > 124)) ? 2 : 1);

            // Space left for the payload plus the optional sequence byte once the length field,
            // start byte, control byte and zero byte are taken out; for 660 with a 2-byte length
            // this is 655.
            payloadSizeAndFSNSize = this.mDeviceMaxFrameSize - linkDataLen - 1 - 2 - 0;
            Logger2.debug("OPOv1Wrapper", LogBuilder.build("getFrameList, lengthSize = ", linkDataLen, ", payloadSizeAndFSNSize = ",
                    payloadSizeAndFSNSize, ", mDeviceMaxFrameSize = ").append(this.mDeviceMaxFrameSize).toString());
            preControlFSNInfo = controlFSNInfo;

            // Example: with 1500 bytes and a 660-byte size, the frames carry 654 bytes (control
            // 1), 654 (control 2) and 192 (control 3); the first two frames are exactly 660 bytes
            // long and the last 198.
            if (curFSNID == 0) {
                // 第1个数据包
                if (remainLen <= payloadSizeAndFSNSize) {
                    // 只有一个数据包
                    curFramePayloadSize = remainLen;
                    controlFSNInfo = 0;//ONE_SHOT
                    hasFSN = 0;
                } else {
                    // 有多个数据包
                    curFramePayloadSize = payloadSizeAndFSNSize - 1;
                    controlFSNInfo = 1;//FIRST
                    hasFSN = 1;
                }
            } else if (curFSNID > 0) {
                curFramePayloadSize = payloadSizeAndFSNSize - 1;
                if (remainLen > curFramePayloadSize) {
                    // 不是最后一个数据包
                    controlFSNInfo = 2; //MIDDLE
                    hasFSN = 1;
                } else {
                    // 后续的帧数据
                    curFramePayloadSize = remainLen;
                    controlFSNInfo = 3; //END
                    hasFSN = 1;
                }
            } else {
                controlFSNInfo = preControlFSNInfo;
                hasFSN = 1;
            }

            controlFSNInfo = controlFSNInfo | extFSN;
            BtsdkUtils.logV("OPOv1Wrapper", "hasFSN = " + ((hasFSN == 1) ? "true" : "false") + "  , curFramePayloadSize = " + curFramePayloadSize);

            // 链路层数据长度
            int totalLength;
            // totalLength is the value written into the length field: control and zero bytes, the
            // sequence byte if there is one, and the payload.
            if (hasFSN == 1) {
                // link data with fsn (controlFSNInfo, SN)
                totalLength = curFramePayloadSize + 2 + 1;
            } else {
                // link data with fsn(controlFSNInfo)
                totalLength = curFramePayloadSize + 2;
            }

            // 帧头 + 长度字段 + 链路层数据
            curFrameDataBytes = new byte[totalLength + 1 + linkDataLen + 0];

            // 帧头 SOF
            curFrameDataBytes[0] = (byte) 0xAA;
            // 先计算出链路层数据长度的变长表示。
            byte[] totalPayloadLengthVarint;
            if (totalLength == 0) {
                totalPayloadLengthVarint = new byte[]{0x00};
            } else {
                int totalPayloadLength = totalLength;
                int numLengthBytes = 0;
                while (totalPayloadLength != 0) {
                    numLengthBytes++;
                    totalPayloadLength = totalPayloadLength >>> 7;
                }

                totalPayloadLengthVarint = new byte[numLengthBytes];
                int i = 0;
                totalPayloadLength = totalLength;
                while (i < numLengthBytes) {
                    if (i == numLengthBytes - 1) {
                        // The low 7 bits go first, and every byte but the last has 0x80 set; 657
                        // is written as 0x91 0x05.
                        totalPayloadLengthVarint[i] = (byte) (totalPayloadLength & 0x7F);
                    } else {
                        totalPayloadLengthVarint[i] = (byte) ((totalPayloadLength & 0x7F) | 0x80);
                    }
                    totalPayloadLength = totalPayloadLength >>> 7;
                    i++;
                }
            }

            for (int i = 0; i < totalPayloadLengthVarint.length; i++) {
                curFrameDataBytes[1 + i] = totalPayloadLengthVarint[i];
            }
            int curIndex = linkDataLen + 1;
            // 添加 byte1
            curFrameDataBytes[curIndex] = (byte) controlFSNInfo;

            // The byte after the control byte is always 0, and parseResponsePacket skips it
            // without reading it.
            curFrameDataBytes[curIndex + 1] = 0x00;

            curIndex = curIndex + 2;

            // link data with fsn. byte2
            if (hasFSN == 1) {
                // The cast keeps only the low 8 bits, so after 255 the sequence byte wraps to 0.
                curFrameDataBytes[curIndex] = (byte) curFSNID;
                curIndex++;
            }

            // 拼接分割包数据内容,填充curFrameDataBytes
            curFrameContentBytes = Arrays.copyOfRange(data, dataContentIndex, dataContentIndex + curFramePayloadSize);
            for (int i = 0; i < curFrameContentBytes.length; i++) {
                curFrameDataBytes[curIndex + i] = curFrameContentBytes[i];
            }
            dataContentIndex += curFramePayloadSize;
            nFrameList.add(curFrameDataBytes);
            curFSNID++;
            remainLen = remainLen - curFramePayloadSize;
        }
        return nFrameList;
    }

    @Override
    public Object clone() {
        try {
            OpoV1Wrapper newBean = (OpoV1Wrapper) super.clone();
            // 重新初始化新对象中的mFrameList属性
            newBean.mFrameList = new ArrayList<>();
            return newBean;
        } catch (CloneNotSupportedException e) {
            BtsdkUtils.logE("OPOv1Wrapper", "clone throws CloneNotSupportedException:" + e);
            return null;
        }
    }

    @Override
    public int getMaxLength() {
        return this.mFrameSize;
    }

    @Override
    public void reset() {
        this.mTotalDataLen = 0;
        this.mLeftDataLen = 0;
    }

    @Override
    public int getTimeout() {
        return this.mBaseFrameSize;
    }

    /**
     * Reads one whole frame and returns null for fewer than 4 bytes, a length field that runs past
     * the end, a start byte other than 0xAA, or a header longer than the data.
     */
    @Override
    public FrameData parseResponsePacket(byte[] data) {
        BtsdkUtils.logD("OPOv1Wrapper", LogBuilder.of("Enter parseResponsePacket().dataContent.length =").append(data.length).toString());
        FrameData frameData = new FrameData();

        if (data.length < 4) {
            BtsdkUtils.logW("OPOv1Wrapper", LogBuilder.of("parseResponsePacket, length is invalid with data = ").append(HexUtils.toHex(data)).toString());
            return null;
        }
        int linkDataLen = countLengthByteUse(data, 1);
        if (linkDataLen < 0) {
            BtsdkUtils.logW("OPOv1Wrapper", LogBuilder.of("parseResponsePacket, length field is invalid with data = ").append(HexUtils.toHex(data)).toString());
            return null;
        }
        // 控制字节位于帧头和长度字段之后
        int controlIndex = (linkDataLen > 127 ? 2 : 1) + 1;
        // One length byte is assumed up to 127 and two above it, as splitData sizes the field.
        // Example: AA 66 00 00 … gives length 102, control index 2 and type 0, and the payload
        // starts at index 4.
        int controlFSNInfo = data[controlIndex] & 3;

        // 判断SOF是否合法
        if (data[0] != (byte) 0xAA) {
            BtsdkUtils.logW("OPOv1Wrapper", LogBuilder.of("strDataContentHex length is invalid with data = ").append(HexUtils.toHex(data)).toString());
            return null;
        }
        int payloadIndex = controlIndex + 2 + (controlFSNInfo == 0 ? 0 : 1);
        if (payloadIndex > data.length) {
            BtsdkUtils.logW("OPOv1Wrapper", LogBuilder.of("parseResponsePacket, length is invalid with data = ").append(HexUtils.toHex(data)).toString());
            return null;
        }
        // 分割包是单个包还是多个包
        if (controlFSNInfo == 0) {
            BtsdkUtils.logD("OPOv1Wrapper", "controlFSNInfo is Single package.");
            // 单个包：长度小于设备最大长度
            frameData.connected = (false);
            // AA+length+control+0x00+payload
            frameData.data = (Arrays.copyOfRange(data, controlIndex + 2, data.length));
            frameData.ready = (true);
            frameData.enabled = (true);
        } else {
            BtsdkUtils.logD("OPOv1Wrapper", "controlFSNInfo is multi package.");
            // 多个包：长度大于设备最大长度
            frameData.connected = (true);
            // AA+length+control+0x00+FSN+payload
            frameData.data = (Arrays.copyOfRange(data, controlIndex + 2 + 1, data.length));

            // 检查是否接收完毕所有数据
            if (3 == controlFSNInfo) {
                BtsdkUtils.logD("OPOv1Wrapper", "Receive all frame.");
                // ControlFSNInfo = END, 判断是否接收到最后一帧。收到则读取所有数据
                frameData.enabled = (true);
                frameData.ready = (true);
            } else {
                // Only the end frame (3) sets ready and enabled; first and middle frames leave
                // ready at its default and enabled false, and each call returns just that one
                // frame's payload.
                frameData.enabled = (false);
            }
        }
        return frameData;
    }

    /**
     * Takes one transport chunk and returns every frame it completes, possibly none; a partial
     * frame waits in drainData until later chunks supply its missing bytes.
     */
    @Override
    public List<byte[]> spliceMtuPackage(byte[] dataContent) {
        int dataLen = dataContent.length;
        if (Logger2.DEBUG) {
            BtsdkUtils.logD("OPOv1Wrapper", LogBuilder.of("Enter spliceMTUPackage(). data=").append(HexUtils.toHex(dataContent)).toString());
            BtsdkUtils.logD("OPOv1Wrapper", "mLeftDataLen = " + mLeftDataLen + "mTotalDataLen = " + mTotalDataLen + ", mDataContentBytes.length = " + (drainData == null ? "null" : drainData.length) + ", dataLen = " + dataLen);
        }
        if (dataLen == 0) {
            return after();
        }
        if (((byte) 0xAA == dataContent[0]) && mTotalDataLen == 0) {
            BtsdkUtils.logD("OPOv1Wrapper", "Enter dataContent[0] == SOF");
            // A chunk that starts a frame must hold at least 9 bytes, or it is dropped with no
            // state change.
            if (dataLen < 9) {
                BtsdkUtils.logW("OPOv1Wrapper", LogBuilder.of("spliceMTUPackage strDataContentHex length is invalid with data = ").append(HexUtils.toHex(dataContent)).toString());
                return after();
            }
            int linkDataLen = countLengthByteUse(dataContent, 1);
            BtsdkUtils.logD("OPOv1Wrapper", "spliceMTUPackage,linkDataLen= " + linkDataLen);
            if (linkDataLen < 0) {
                BtsdkUtils.logW("OPOv1Wrapper", LogBuilder.of("spliceMTUPackage length field is invalid with data = ").append(HexUtils.toHex(dataContent)).toString());
                return after();
            }
            // The total is the encoded length plus the start byte and one or two length bytes; for
            // length 102 that is 104.
            int numLengthBytes = 1 + ((linkDataLen > 127 ? 2 : 1));
            int frameLength = linkDataLen + numLengthBytes;
            if (frameLength == dataContent.length) {
                BtsdkUtils.logD("OPOv1Wrapper", "spliceMTUPackage,frameLength == dataContent");
                mFrameList.add(dataContent);
                return after();
            } else if (frameLength < dataContent.length) {
                BtsdkUtils.logD("OPOv1Wrapper", "spliceMTUPackage,frameLength < dataContent " + frameLength + " < " + dataContent.length);
                byte[] a = Arrays.copyOf(dataContent, frameLength);
                mFrameList.add(a);
                byte[] b = Arrays.copyOfRange(dataContent, frameLength, dataContent.length);
                mTotalDataLen = 0;
                mLeftDataLen = 0;
                if ((byte) 0xAA == b[0]) {
                    return spliceMtuPackage(b);
                } else {
                    return after();
                }
            } else {
                // Example: a 20-byte chunk of a 104-byte frame sets mTotalDataLen to 104 and
                // mLeftDataLen to 84; four more 20-byte chunks bring the count to 4, and a 4-byte
                // chunk completes the frame.
                BtsdkUtils.logD("OPOv1Wrapper", "spliceMTUPackage,frameLength > dataContent");
                this.drainData = dataContent;
                this.mTotalDataLen = frameLength;
                mLeftDataLen = this.mTotalDataLen - dataContent.length;
            }
        } else {
            // A continuation chunk that starts with 0xAA and is not exactly the missing length
            // counts as a new frame, so the buffered bytes are dropped; a 0xAA-first chunk of
            // exactly mLeftDataLen bytes is still taken as the tail.
            if (dataLen != mLeftDataLen && (byte) 0xAA == dataContent[0]) {//mLeftDataLen 期望读出来的数据包
                BtsdkUtils.logW("OPOv1Wrapper", LogBuilder.of("pre mtu data content invalid, drop it. pre data=").append(HexUtils.toHex(drainData)).toString());
                mTotalDataLen = 0;
                mLeftDataLen = 0;
                this.drainData = null;
                return spliceMtuPackage(dataContent);
            }
            // 全局缓存器 this.drainData
            if (this.drainData != null) {
                this.drainData = ByteArrays.concat(this.drainData, dataContent);
            }
            if (dataLen >= mLeftDataLen) {
                // Exact fit: the buffer holds the whole frame, so it is queued and the lengths
                // return to 0.
                if (dataLen == mLeftDataLen) {
                    BtsdkUtils.logD("OPOv1Wrapper", "data content len equal mLeftDataLen.");
                    mTotalDataLen = 0;
                    mLeftDataLen = 0;
                    if (drainData != null) {
                        mFrameList.add(drainData);
                    }
                    return after();
                } else {
                    BtsdkUtils.logD("OPOv1Wrapper", "data content len more than mLeftDataLen.");
                    // Overshoot: the first mTotalDataLen buffered bytes form the frame, and the
                    // remainder is parsed again only if it begins with 0xAA.
                    if (this.drainData != null) {
                        byte[] a = Arrays.copyOf(this.drainData, mTotalDataLen);
                        mFrameList.add(a);
                        byte[] b = Arrays.copyOfRange(this.drainData, mTotalDataLen, drainData.length);

                        mTotalDataLen = 0;
                        mLeftDataLen = 0;
                        if ((byte) 0xAA == b[0]) {
                            return spliceMtuPackage(b);
                        }
                    }
                    return after();
                }
            } else {
                BtsdkUtils.logD("OPOv1Wrapper", "data content len less than mLeftDataLen.");
                mLeftDataLen -= dataLen;
            }
        }

        return after();
    }

    // 通过连续数据的最高位为1来确定Linkdatalen的长度
    public final int countLengthByteUse(byte[] data, int start) {
        // Decodes the base-128 length at start, low group first, and stops at the first byte
        // without 0x80; it returns -1 when the data ends inside the field. 0x66 gives 102, and
        // 0x91 0x05 gives 17 + 5 * 128 = 657.
        int i = 0;
        int totalPayloadLength = 0;
        while (start + i < data.length) {
            if ((data[start + i] & 0x80) == 0) {
                return (data[start + i] & 0x7F) << i * 7 | totalPayloadLength;
            }
            totalPayloadLength |= (data[start + i] & 0x7F) << i * 7;
            i++;
        }
        return -1;
    }

    /**
     * 返回剩余帧列表
     *
     * @return 剩余帧列表
     */
    public final List<byte[]> after() {
        // Returns a copy of the queued frames and empties the queue, so each frame is handed out
        // once.
        if (mFrameList == null) {
            return null;
        }
        List<byte[]> result = new ArrayList<>(mFrameList);
        mFrameList.clear();
        return result;
    }

    public final boolean isSupportedHeader(byte[] data) {
        return data.length > 2 && (data[1] << 8 | data[0]) == 770;
    }

    @Override
    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

}
