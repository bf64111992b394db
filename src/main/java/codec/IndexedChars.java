/*
 * Holds three shared lookup arrays, a character table and two index lists, behind an eagerly
 * created singleton.
 */
package codec;

/**
 * Index tables from which app.util.ByteArrays.getOsVersionCode builds a fallback class and method
 * name when com.oplus.os.OplusBuild is absent: each name is alphabet[index] for its indices.
 * The first commit does not carry the tables themselves, so they are empty here: the fallback name
 * is then empty, the reflective lookup fails and the version reads as 0 (no vendor OS).
 */
public final class IndexedChars {
    /**
     * Created once when the class loads; the private constructor makes getInstance the only source
     * of an instance.
     */
    private static final IndexedChars INSTANCE = new IndexedChars();

    public static final char[] alphabet = new char[0];
    public static final int[] classNameIndices = new int[0];
    public static final int[] methodNameIndices = new int[0];

    private IndexedChars() {
    }

    public static IndexedChars getInstance() {
        return INSTANCE;
    }
}
