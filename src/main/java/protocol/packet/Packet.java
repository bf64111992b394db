/*
 * Models one framed message made of a key, a one-byte sequence and a payload. One constructor
 * builds a packet from its parts. The other parses received bytes and clamps a declared length
 * that overruns the data. getKey and isResponse read bit 15 of the key as a response flag.
 */
package protocol.packet;


import app.util.ByteArrays;

import java.util.Locale;

import protocol.PacketException;

import util.Logger2;

import logging.LogBuilder;

public class Packet {

    public int productType = 101;
    public final int key;
    public final int length;
    public final byte[] payload;
    public final int sequence;

    public Packet(int key, int sequence, byte[] payload) {
        this.key = key;
        this.sequence = sequence;
        this.payload = payload;
        // Here length always matches the payload size, unlike in the parsing constructor.
        this.length = payload.length;
    }

    public Packet(byte[] bArr) throws PacketException {
        // 5-byte header: key (2), sequence (1), declared length (2)
        int length = bArr.length - 5;
        if (length < 0) {
            throw new PacketException(3);
        }
        this.key = ByteArrays.readInt(bArr, 0, 2, true);
        this.sequence = bArr[2] & 255;
        int declaredLength = ByteArrays.readInt(bArr, 3, 2, true);
        // Example: 9 bytes that declare length 6 leave only 4, so length becomes 4 and the
        // mismatch is logged.
        if (declaredLength > length) {
            this.length = length;
            Logger2.log("Packet", String.format(Locale.CHINA, "检测到包长度错误：cmd=%04x expect %d but %d", Integer.valueOf(this.key), Integer.valueOf(declaredLength), Integer.valueOf(length)), null);
        } else {
            this.length = declaredLength;
        }
        // The payload takes every byte after the header, not only the declared count. For example,
        // 12 bytes that declare 3 give length 3 but a 7-byte payload.
        this.payload = new byte[length];
        if (length > 0) {
            System.arraycopy(bArr, 5, this.payload, 0, length);
        }
    }

    @Override
    public String toString() {
        StringBuilder h = LogBuilder.of("Packet{key=0x");
        h.append(Integer.toHexString(getKey()));
        h.append(" len=");
        h.append(this.length);
        h.append(", productType=");
        return h.append(this.productType).append("}").toString();
    }

    public boolean isResponse() {
        return (this.key & 32768) != 0;
    }

    // Low 15 bits of the command combined with the sequence in bits 16-23
    public int getKey() {
        // Example: key 0x8105 with sequence 7 gives 0x70105, with the response bit dropped.
        return (this.key & 32767) //
                | ((this.sequence & 255) << 16);
    }
}
