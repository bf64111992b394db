/*
 * Process-wide source of increasing long IDs. getInstance lazily creates one shared instance with
 * double-checked locking, and nextId increments under the same LOCK.
 */
package bluetooth.util;

import java.security.SecureRandom;

public class IdGenerator {
    public static final Object LOCK = new Object();
    /**
     * volatile, so the unsynchronized first read in getInstance sees a fully constructed object.
     */
    public static volatile IdGenerator instance;
    public long sequence;

    public IdGenerator() {
        SecureRandom secureRandom = new SecureRandom();
        long abs = secureRandom.nextLong();
        if (abs == Long.MIN_VALUE) {
            abs = 0;
        }
        Math.abs(abs);
        sequence = -1L;
    }

    public static IdGenerator getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new IdGenerator();
                }
            }
        }
        return instance;
    }

    /**
     * The first call returns 0 because sequence starts at -1. After 2^61 - 1 the next value is 1,
     * so 0 is handed out only once.
     */
    public long nextId() {
        synchronized (LOCK) {
            sequence++;
            // Wrap around to 1 once the sequence passes 2^61 - 1
            if (sequence > 2305843009213693951L/*0x1fffffffffffffff*/){
                sequence = 1;
            }
            return sequence;
        }
    }
}
