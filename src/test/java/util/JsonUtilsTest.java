package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The JSON key of a Java member field mName is "name"; both directions use it. */
public class JsonUtilsTest {
    static class Bean {
        private String mName;
        private List<Integer> mIds;
        private int mode;
    }

    static class Clash {
        private String mName;
        private String name;
    }

    @Test
    public void memberPrefixIsDroppedFromKeys() {
        Bean bean = JsonUtils.fromJson("{\"name\":\"a\",\"ids\":[1,2],\"mode\":3}", Bean.class);
        assertEquals("a", bean.mName);
        assertEquals(Arrays.asList(1, 2), bean.mIds);
        assertEquals(3, bean.mode);
        assertEquals("{\"name\":\"a\",\"ids\":[1,2],\"mode\":3}", JsonUtils.toJson(bean));
    }

    @Test
    public void prefixStaysWhenTheClassHasBothNames() {
        Clash clash = JsonUtils.fromJson("{\"mName\":\"x\",\"name\":\"y\"}", Clash.class);
        assertEquals("x", clash.mName);
        assertEquals("y", clash.name);
        assertNull(JsonUtils.fromJson("", Clash.class));
    }
}
