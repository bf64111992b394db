/*
 * Checks ColorUtils: HSL and XYZ round trips back to the same ARGB int, known hue values, alpha
 * compositing and the alpha range check.
 */
package graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColorUtilsTest {

    // Red-, green- and blue-dominant colours, a negative hue (magenta) and a grey survive HSL and back.
    @Test
    public void hslRoundTrip() {
        int[] colors = {0xFFFF0000, 0xFF33CC66, 0xFF3366CC, 0xFFFF00FF, 0xFF808080};
        float[] hsl = new float[3];
        for (int color : colors) {
            ColorUtils.colorToHsl(color, hsl);
            assertEquals(Integer.toHexString(color), color, ColorUtils.hslToColor(hsl));
        }
        ColorUtils.colorToHsl(0xFF33CC66, hsl);
        // For 0x33CC66 green is the largest channel, so hue = 60 * ((B - R) / (max - min) + 2) =
        // 60 * (51 / 153 + 2) = 140.
        assertEquals(140f, hsl[0], 0.01f);
        ColorUtils.colorToHsl(0xFFFF00FF, hsl);
        // For magenta red is the largest channel and (G - B) / delta = -1, so the hue must wrap to
        // 360 - 60 = 300.
        assertEquals(300f, hsl[0], 0.01f);
        // Hue 360 is accepted and lands on red, the same as 0.
        assertEquals(0xFFFF0000, ColorUtils.hslToColor(new float[] {360f, 1f, 0.5f}));
    }

    @Test
    public void xyzRoundTrip() {
        // colorToXyz returns 1.0 for white and leaves all three components where XYZ_BUFFER.get()
        // reads them on the next lines.
        assertEquals(1.0, ColorUtils.colorToXyz(0xFFFFFFFF), 1e-3);
        ColorUtils.colorToXyz(0xFF336699);
        double[] xyz = ColorUtils.XYZ_BUFFER.get();
        assertEquals(0xFF336699, ColorUtils.xyzToColor(xyz[0], xyz[1], xyz[2]));
    }

    @Test
    public void compositeAndAlpha() {
        // Half-transparent white over opaque black gives opaque mid grey.
        assertEquals(0xFF808080, ColorUtils.compositeColors(0x80FFFFFF, 0xFF000000));
        // Two fully transparent colours composite to 0 in every channel and in alpha.
        assertEquals(0, ColorUtils.compositeColors(0x00FFFFFF, 0x00000000));
        assertEquals(0x80336699, ColorUtils.setAlphaComponent(0xFF336699, 128));
        // 256 is outside the 0 to 255 alpha range and throws.
        assertThrows(IllegalArgumentException.class, () -> ColorUtils.setAlphaComponent(0xFF336699, 256));
    }
}
