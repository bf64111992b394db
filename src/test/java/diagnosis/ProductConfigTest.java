package diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import btsdk.util.BtsdkUtils;
import util.JsonUtils;

/** A whitelist entry read from its JSON, its product id matched, and a deep copy that stays apart. */
public class ProductConfigTest {
    private static final String ENTRY = "{\"id\":\"060C14\",\"name\":\"Enco X\",\"brand\":\"OPPO\",\"supportSpp\":true,"
            + "\"minRssi\":70,\"function\":{\"fastDiscovery\":1,\"gameEqPkgList\":[\"com.game\"],"
            + "\"noiseReductionMode\":[{\"modeType\":3,\"protocolIndex\":2,\"childrenMode\":[{\"modeType\":4,\"protocolIndex\":5}]}]}}";

    @Test
    public void readsWhitelistEntryAndMatchesItsProductId() {
        ProductConfig config = JsonUtils.fromJson(ENTRY, ProductConfig.class);
        assertEquals("Enco X", config.getName());
        assertTrue(config.getSupportSpp());
        assertEquals(70, config.getMinRssi());
        assertEquals(1, config.getFunction().getFastDiscovery() & 1);
        List<ProductConfig.NoiseReductionMode> modes = config.getFunction().getNoiseReductionMode();
        assertEquals(2, modes.get(0).getProtocolIndex());
        assertEquals(5, modes.get(0).getChildrenMode().get(0).getProtocolIndex());

        // product ids are hex text: 0x060C14 == 396308
        assertTrue(BtsdkUtils.matchesHash(396308, config.getId()));
        assertTrue(BtsdkUtils.matchesHash(396308, "0x060c14"));
        assertFalse(BtsdkUtils.matchesHash(394258, config.getId()));
        assertFalse(BtsdkUtils.matchesHash(396308, "AA:BB:CC:DD:EE:FF"));

        ProductConfig copy = BeanCopier.copyOf(config, ProductConfig.class);
        assertEquals(config, copy);
        assertNotSame(config.getFunction().getGameEqPkgList(), copy.getFunction().getGameEqPkgList());
        copy.getFunction().getGameEqPkgList().add("com.other");
        assertEquals(1, config.getFunction().getGameEqPkgList().size());
        assertFalse(config.equals(copy));
    }
}
