/*
 * Builds outgoing packets with per-string sequence numbers and turns a request into its response.
 * The single shared instance comes from double-checked locking on LOCK with a volatile field.
 */
package protocol.packet;

import java.util.HashMap;

public class PacketFactory {

    public static final byte[] EMPTY_PAYLOAD = new byte[0];
    public static final Object LOCK = new Object();
    public static volatile PacketFactory instance = null;

    public HashMap<String, Integer> sequences = new HashMap<>();

    public static PacketFactory getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new PacketFactory();
                }
            }
        }

        return instance;
    }

    // Sequence numbers are tracked per string key and wrap to 0 after 255
    public Packet create(String str, int key, byte[] bArr) {
        int nextSequence;
        synchronized (this) {
            Integer seq = this.sequences.get(str);
            if (seq == null) {
                seq = 0;
            }
            // The first call for a string yields 0. A stored 255 is returned and 0 is stored, so
            // the next packet reuses 0.
            nextSequence = seq;

            seq = seq + 1;

            this.sequences.put(str,
                    seq.intValue() <= 255 ? seq.intValue() : 0);
        }

        return new Packet(key, nextSequence, bArr);
    }

    public Packet toResponse(Packet packet, byte[] payload) {
        // Sets bit 15 and keeps the sequence, so the response has isResponse true and the same
        // getKey as the request. For example, 0x0105 with sequence 7 becomes 0x8105, and both give
        // 0x70105.
        return new Packet( //
                packet.key & 32767 | 32768, //
                packet.sequence & 255, //
                payload);
    }
}
