package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Addresses, names and keys never reach the log in clear. */
public class Logger2MaskTest {

    @Test
    public void macAddressKeepsOnlyLastTwoOctets() {
        assertEquals("**:**:**:**:9A:BC", Logger2.maskAddress("12:34:56:78:9A:BC"));
        assertEquals("**-**-**-**-9a-bc", Logger2.maskAddress("12-34-56-78-9a-bc"));
        assertEquals("****5678", Logger2.maskAddress("12345678"));
        assertEquals("***", Logger2.maskAddress("abc"));
        assertNull(Logger2.maskAddress(null));
    }

    @Test
    public void namesAndKeysKeepOnlyTheirEnds() {
        assertEquals("E*****2", Logger2.maskName("Enco X2"));
        assertEquals("A*", Logger2.maskName("AB"));
        assertEquals("0123****89ab", Logger2.maskKey("0123456789ab"));
        assertEquals("********", Logger2.maskKey("01234567"));
    }

    @Test
    public void addressesInsideTextAreMasked() {
        String text = "connect 12:34:56:78:9A:BC then AA:BB:CC:DD:EE:FF done";
        String masked = Logger2.maskSensitive(text);
        assertEquals("connect **:**:**:**:9A:BC then **:**:**:**:EE:FF done", masked);
        assertFalse(masked.contains("12:34"));
        assertEquals("null", Logger2.maskSensitive(null));
    }
}
