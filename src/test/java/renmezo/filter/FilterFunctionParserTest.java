package renmezo.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import diagnosis.ProductConfig;
import util.JsonUtils;

/** Rules of the bundled whitelist: a rule for the device's own name wins over a rule for every device. */
public class FilterFunctionParserTest {

    private static ProductConfig.FilterFunction rule(String name, String type, int minFirm) {
        ProductConfig.FilterFunction function = new ProductConfig.FilterFunction();
        function.setName(name);
        function.setFunctionType(type);
        function.setMinFirmVersion(minFirm);
        return function;
    }

    @Test
    public void ownRuleReplacesGenericRuleOfTheSameType() throws Exception {
        String json = new String(Files.readAllBytes(Paths.get("src/main/assets/melody-model-whitelist/whitelist.json")), StandardCharsets.UTF_8);
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        ProductConfig.FilterFunction[] bundled = JsonUtils.fromJson(root.get("leAllFilterFunctions").toString(), ProductConfig.FilterFunction[].class);
        ProductConfig.FilterFunction own = bundled[0];
        assertEquals("personalTone", own.getFunctionType());
        assertTrue(own.isNeedConnectSpp());

        List<ProductConfig.FilterFunction> all = new ArrayList<>(Arrays.asList(
                rule(null, "personalTone", 9), rule("", "soundRecord", 3), rule("Other", "soundRecord", 5)));
        all.add(own);

        List<ProductConfig.FilterFunction> parsed = FilterFunctionParser.parseFilterFunctions(own.getName(), all);
        assertEquals(2, parsed.size());
        assertEquals("soundRecord", parsed.get(0).getFunctionType());
        assertEquals(3, parsed.get(0).getMinFirmVersion());
        assertEquals(own, parsed.get(1));
        assertTrue(FilterFunctionParser.parseFilterFunctions("", all).isEmpty());
    }
}
