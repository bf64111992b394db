/*
 * Fills both the regular and the compat fields of a CompatConfig, calls compatToContent, and
 * checks which regular fields were replaced.
 */
package app.zaldario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;

public class CompatConfigTest {
    @Test
    public void compatToContent_copiesOnlyTheSetCompatFields() {
        CompatConfig config = new CompatConfig();
        config.setFeedbackSite("kept");
        config.setVersionCode(1);
        config.setCompatVersionCode(7);
        config.setCompatWhiteList(Collections.emptyList());

        config.compatToContent();

        // A versionCode of 1 is overwritten by the compatVersionCode of 7, while feedbackSite
        // keeps its value because no compat value was given for it.
        assertEquals(7, config.getVersionCode());
        assertEquals("kept", config.getFeedbackSite());
        assertTrue(config.getWhiteList().isEmpty());
    }
}
