package app.earphone;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import diagnosis.ProductConfig;

public class EqTypeResolverTest {
    private static ProductConfig.EqModeInfo mode(int type) {
        return new Gson().fromJson("{\"modeType\":" + type + "}", ProductConfig.EqModeInfo.class);
    }

    @Test
    public void reportedTypeResolvesOnlyWhenOffered() {
        List<ProductConfig.EqModeInfo> modes = Arrays.asList(mode(1), mode(5));
        assertEquals(5, EqTypeResolver.getEqType(modes, 5, 0));
        assertEquals(0, EqTypeResolver.getEqType(modes, 3, 0));
        assertEquals(7, EqTypeResolver.getEqType(null, 3, 7));
    }
}
