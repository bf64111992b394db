/*
 * Checks MelodyTypeConverters.toStringList on a string array, a number array, null and malformed
 * text.
 */
package com.oplus.melody.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MelodyTypeConvertersTest {

    // Stored string lists come back as strings, even where the JSON holds numbers; bad or
    // missing text gives null, which readers turn into an empty list.
    @Test
    public void toStringListKeepsStringElements() {
        assertEquals(Arrays.asList("a", "b"), MelodyTypeConverters.toStringList("[\"a\",\"b\"]"));
        List<String> ids = MelodyTypeConverters.toStringList("[101,202]");
        // Numbers come back as their decimal text: 101 becomes "101", not a number.
        assertEquals(Arrays.asList("101", "202"), ids);
        assertNull(MelodyTypeConverters.toStringList(null));
        // Unparseable text gives null, the same as null input, rather than an exception or an
        // empty list.
        assertNull(MelodyTypeConverters.toStringList("{not json"));
    }
}
