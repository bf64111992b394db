/*
 * Colour conversion helpers between packed ARGB ints, HSL and CIE XYZ, plus alpha compositing.
 * colorToXyz reuses one double[3] per thread through a ThreadLocal, so each call on a thread
 * overwrites the previous values. Whenever a result goes back to a colour int, each channel is
 * rounded and clamped to 0..255.
 */
package graphics;

import android.graphics.Color;


public final class ColorUtils {
    public static final ThreadLocal<double[]> XYZ_BUFFER = new ThreadLocal<>();

    /**
     * Returns min when the value is below it, otherwise the smaller of value and max.
     */
    public static int clampInt(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    // Fills the thread's XYZ buffer for the color and returns its relative luminance (Y / 100)
    public static double colorToXyz(int color) {
        ThreadLocal<double[]> threadLocal = XYZ_BUFFER;
        double[] outXyz = threadLocal.get();
        if (outXyz == null) {
            outXyz = new double[3];
            threadLocal.set(outXyz);
        }
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        if (outXyz.length == 3) {
            double redValue = red / 255.0d;
            // Each 0..255 channel is linearised with the sRGB transfer curve. Values below 0.04045
            // are divided by 12.92, and others use ((v + 0.055) / 1.055) ^ 2.4. Example: 255 gives
            // 1.0 and 0 gives 0.
            double linearRed = redValue < 0.04045d ? redValue / 12.92d : Math.pow((redValue + 0.055d) / 1.055d, 2.4d);
            double greenValue = green / 255.0d;
            double linearGreen = greenValue < 0.04045d ? greenValue / 12.92d : Math.pow((0.055d + greenValue) / 1.055d, 2.4d);
            double blueValue = blue / 255.0d;
            double linearBlue = blueValue < 0.04045d ? blueValue / 12.92d : Math.pow((0.055d + blueValue) / 1.055d, 2.4d);
            // Linear RGB is mapped to XYZ scaled to 0..100, so white gives Y = 100 and a return
            // value of 1.0, while black gives 0.
            outXyz[0] = ((0.1805d * linearBlue) + ((0.3576d * linearGreen) + (0.4124d * linearRed))) * 100.0d;
            outXyz[1] = ((0.0722d * linearBlue) + ((0.7152d * linearGreen) + (0.2126d * linearRed))) * 100.0d;
            outXyz[2] = ((0.9505d * linearBlue) + ((0.1192d * linearGreen) + (0.0193d * linearRed))) * 100.0d;
            return outXyz[1] / 100.0d;
        }
        throw new IllegalArgumentException("outXyz must have a length of 3.");
    }

    /**
     * Blends one channel. The foreground is weighted by its alpha, and the background by its alpha
     * times what the foreground leaves uncovered, then the sum is divided by the combined alpha. A
     * combined alpha of 0 returns 0 instead of dividing by zero.
     */
    public static int compositeChannel(int foreground, int foregroundAlpha, int background, int backgroundAlpha, int alpha) {
        if (alpha == 0) {
            return 0;
        }
        return ((foregroundAlpha * foreground * 255) + ((255 - foregroundAlpha) * background * backgroundAlpha)) / (alpha * 255);
    }

    public static int compositeColors(int foreground, int background) {
        int backgroundAlpha = Color.alpha(background);
        int foregroundAlpha = Color.alpha(foreground);
        // Combined alpha is 255 minus the product of both transparencies. Example: two colours at
        // alpha 128 give 255 - (127 * 127) / 255 = 255 - 63 = 192.
        int alpha = 255 - (((255 - foregroundAlpha) * (255 - backgroundAlpha)) / 255);
        return Color.argb(alpha, compositeChannel(Color.red(foreground), foregroundAlpha, Color.red(background), backgroundAlpha, alpha), compositeChannel(Color.green(foreground), foregroundAlpha, Color.green(background), backgroundAlpha, alpha), compositeChannel(Color.blue(foreground), foregroundAlpha, Color.blue(background), backgroundAlpha, alpha));
    }

    public static int hslToColor(float[] hsl) {
        int red;
        int green;
        int blue;
        float hue = hsl[0];
        float saturation = hsl[1];
        float lightness = hsl[2];
        // Chroma C = (1 - |2L - 1|) * S, base m = L - C / 2, and X = C * (1 - |(H / 60) mod 2 -
        // 1|). Example: H 0, S 1, L 0.5 gives C 1, m 0 and X 0, which is pure red.
        float chroma = (1.0f - Math.abs((2.0f * lightness) - 1.0f)) * saturation;
        float base = lightness - (0.5f * chroma);
        float secondary = (1.0f - Math.abs(((hue / 60.0f) % 2.0f) - 1.0f)) * chroma;
        // The 60-degree sector picks which channel gets C and which gets X. Hue 360 lands in
        // sector 6 and is treated like sector 5, and any other sector gives black.
        switch (((int) hue) / 60) {
            case 0:
                red = Math.round((chroma + base) * 255.0f);
                green = Math.round((secondary + base) * 255.0f);
                blue = Math.round(base * 255.0f);
                break;
            case 1:
                red = Math.round((secondary + base) * 255.0f);
                green = Math.round((chroma + base) * 255.0f);
                blue = Math.round(base * 255.0f);
                break;
            case 2:
                red = Math.round(255.0f * base);
                green = Math.round((chroma + base) * 255.0f);
                blue = Math.round((secondary + base) * 255.0f);
                break;
            case 3:
                red = Math.round(255.0f * base);
                green = Math.round((secondary + base) * 255.0f);
                blue = Math.round((chroma + base) * 255.0f);
                break;
            case 4:
                red = Math.round((secondary + base) * 255.0f);
                green = Math.round(255.0f * base);
                blue = Math.round((chroma + base) * 255.0f);
                break;
            case 5:
            case 6:
                red = Math.round((chroma + base) * 255.0f);
                green = Math.round(255.0f * base);
                blue = Math.round((secondary + base) * 255.0f);
                break;
            default:
                blue = 0;
                green = 0;
                red = 0;
                break;
        }
        return Color.rgb(clampInt(red, 0, 255), clampInt(green, 0, 255), clampInt(blue, 0, 255));
    }

    public static int setAlphaComponent(int color, int alpha) {
        if (alpha < 0 || alpha > 255) {
            throw new IllegalArgumentException("alpha must be between 0 and 255.");
        }
        // Keeps the low 24 RGB bits (16777215 is 0xFFFFFF) and places alpha in the top byte.
        return (color & 16777215) | (alpha << 24);
    }

    public static int xyzToColor(double x, double y, double z) {
        // Inverse of colorToXyz: XYZ on the 0..100 scale goes to linear RGB, then through the
        // inverse sRGB curve, which is linear at or below 0.0031308. Out-of-gamut channels are
        // clipped by the final clamp rather than rejected.
        double linearRed = ((3.2406d * x) + ((-1.5372d) * y) + ((-0.4986d) * z)) / 100.0d;
        double linearGreen = (((-0.9689d) * x) + (1.8758d * y) + (z * 0.0415d)) / 100.0d;
        double linearBlue = ((0.0557d * x) + ((-0.204d) * y) + (z * 1.057d)) / 100.0d;
        double red = linearRed > 0.0031308d ? (Math.pow(linearRed, 1.0d / 2.4d) * 1.055d) - 0.055d : linearRed * 12.92d;
        double green = linearGreen > 0.0031308d ? (Math.pow(linearGreen, 1.0d / 2.4d) * 1.055d) - 0.055d : linearGreen * 12.92d;
        double blue = linearBlue > 0.0031308d ? (Math.pow(linearBlue, 1.0d / 2.4d) * 1.055d) - 0.055d : linearBlue * 12.92d;
        return Color.rgb(clampInt((int) Math.round(red * 255.0d), 0, 255), clampInt((int) Math.round(green * 255.0d), 0, 255), clampInt((int) Math.round(blue * 255.0d), 0, 255));
    }

    public static float clampFloat(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static void colorToHsl(int color, float[] outHsl) {
        float hue;
        float saturation;
        int red = Color.red(color);
        float redValue = red / 255.0f;
        int green = Color.green(color);
        float greenValue = green / 255.0f;
        int blue = Color.blue(color);
        float blueValue = blue / 255.0f;
        float max = Math.max(redValue, Math.max(greenValue, blueValue));
        float min = Math.min(redValue, Math.min(greenValue, blueValue));
        float delta = max - min;
        float lightness = (max + min) / 2.0f;
        if (max == min) {
            hue = 0.0f;
            saturation = 0.0f;
        } else {
            // Hue is measured in sixths of a turn from whichever channel is largest. The red case
            // goes negative when blue exceeds green, and the mod 360 step below moves that back
            // into range.
            hue = max == redValue ? ((greenValue - blueValue) / delta) % 6.0f : max == greenValue ? ((blueValue - redValue) / delta + 2.0f) : ((redValue - greenValue) / delta + 4.0f);
            // The denominator is zero only when lightness is 0 or 1, and in both cases max equals
            // min, which the branch above already handles.
            saturation = delta / (1.0f - Math.abs((2.0f * lightness) - 1.0f));
        }
        float degrees = hue * 60.0f;
        float normalized = degrees % 360.0f;
        if (normalized < 0.0f) {
            normalized += 360.0f;
        }
        outHsl[0] = clampFloat(normalized, 0.0f, 360.0f);
        outHsl[1] = clampFloat(saturation, 0.0f, 1.0f);
        outHsl[2] = clampFloat(lightness, 0.0f, 1.0f);
    }
}
