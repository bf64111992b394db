package codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HexUtilsTest {
    @Test
    public void hexTextAndLittleEndianInts() {
        assertEquals("00AB7F", HexUtils.toHex(new byte[]{0x00, (byte) 0xAB, 0x7F}));
        assertArrayEquals(new byte[]{0x0A, (byte) 0xBC}, HexUtils.fromHex("0xabc"));
        assertArrayEquals(new byte[]{0x04, 0x03, 0x02, 0x01}, HexUtils.intToBytes(0x01020304));
        assertEquals(0x0201, HexUtils.readInt(new byte[]{0x00, 0x01, 0x02}, 1));
        assertEquals("060C14", HexUtils.intToHex(0x060C14));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsNonHexText() {
        HexUtils.fromHex("12zz");
    }
}
