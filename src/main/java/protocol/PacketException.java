/*
 * A checked exception that carries a numeric reason; code 3, for example, gives the message
 * "packet error 3".
 */
package protocol;

/** A packet that cannot be read; the code says why (3 = shorter than the 5-byte header). */
public class PacketException extends Exception {
    public final int code;

    public PacketException(int code) {
        super("packet error " + code);
        this.code = code;
    }
}
