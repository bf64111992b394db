/*
 * Parses version controls with Gson and checks that VersionDescComparator orders them by
 * getVersion, largest first.
 */
package app.listener;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import diagnosis.ProductConfig;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VersionDescComparatorTest {

    // Key controls parsed from the product config are tried from the newest firmware version down.
    @Test
    public void sortsVersionControlsNewestFirst() {
        ProductConfig.VersionControl[] parsed = new Gson().fromJson(
                "[{\"version\":3},{\"version\":12},{\"mVersion\":5},{\"version\":0}]", ProductConfig.VersionControl[].class);
        List<ProductConfig.VersionControl> controls = new ArrayList<>(Arrays.asList(parsed));
        controls.sort(VersionDescComparator.INSTANCE);
        List<Integer> versions = new ArrayList<>();
        for (ProductConfig.VersionControl control : controls) {
            versions.add(control.getVersion());
        }
        assertEquals(Arrays.asList(12, 5, 3, 0), versions);
    }
}
