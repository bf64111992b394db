/*
 * computeFrequencyResponse evaluates a biquad's numerator and denominator on the unit circle
 * through magnitude at each grid frequency and returns a dB curve; mergeDataPoints adds such
 * curves into one running target by matching x values. Summing dB values multiplies the linear
 * gains, so the running sum is the cascade's curve.
 */
package com.oplus.melody.ui.component.hearingenhance.graph;

import java.util.ArrayList;
import java.util.List;

/**
 * Frequency responses of the biquad filters the earphone reports for a hearing-enhancement curve.
 * All responses use the same log-spaced frequency grid, so the responses of a filter cascade can be
 * added point by point.
 */
public final class FrequencyResponse {
    /** Lowest frequency of the grid (Hz). */
    public static final double MIN_FREQUENCY = 20.0d;
    /** Number of grid points between MIN_FREQUENCY and half the sampling frequency. */
    public static final int POINT_COUNT = 256;

    private FrequencyResponse() {
    }

    /**
     * |H(e^jw)| in dB of H(z) = (b0 + b1 z^-1 + b2 z^-2) / (a0 + a1 z^-1 + a2 z^-2) at POINT_COUNT
     * log-spaced frequencies from MIN_FREQUENCY to samplingFrequency / 2; x is the frequency in Hz.
     * Empty for a sampling frequency too low for the grid or coefficient arrays shorter than 3.
     */
    public static List<DataPoint> computeFrequencyResponse(double[] b, double[] a, int samplingFrequency) {
        List<DataPoint> points = new ArrayList<>(POINT_COUNT);
        double nyquist = samplingFrequency / 2.0d;
        if (b == null || a == null || b.length < 3 || a.length < 3 || nyquist <= MIN_FREQUENCY) {
            return points;
        }
        double logMin = Math.log10(MIN_FREQUENCY);
        // At 48000 Hz sampling, nyquist is 24000 and step is (log10 24000 - log10 20) / 255, about
        // 0.01208 decades per point.
        double step = (Math.log10(nyquist) - logMin) / (POINT_COUNT - 1);
        for (int i = 0; i < POINT_COUNT; i++) {
            double frequency = Math.pow(10.0d, logMin + step * i);
            // Angular frequency in radians per sample; at the last point the frequency equals
            // nyquist, so w is pi.
            double w = 2.0d * Math.PI * frequency / samplingFrequency;
            double numerator = magnitude(b, w);
            double denominator = magnitude(a, w);
            // If either magnitude is exactly zero, -Double.MAX_VALUE replaces the dB value, so the
            // curve never holds an infinity or NaN; the point is still added.
            double db = denominator == 0.0d || numerator == 0.0d ? -Double.MAX_VALUE : 20.0d * Math.log10(numerator / denominator);
            points.add(new DataPoint(frequency, db));
        }
        return points;
    }

    /** |c0 + c1 e^-jw + c2 e^-2jw| */
    private static double magnitude(double[] c, double w) {
        double real = c[0] + c[1] * Math.cos(w) + c[2] * Math.cos(2.0d * w);
        double imaginary = -(c[1] * Math.sin(w) + c[2] * Math.sin(2.0d * w));
        return Math.hypot(real, imaginary);
    }

    /**
     * Adds a filter's response to the cascade in target: the first response is copied in, later
     * ones add their y to the point with the same x (points without a partner are kept as they
     * are). target stays sorted by x.
     */
    public static void mergeDataPoints(List<DataPoint> target, List<DataPoint> response) {
        if (target == null || response == null || response.isEmpty()) {
            return;
        }
        if (target.isEmpty()) {
            target.addAll(response);
            return;
        }
        // Each target point scans the whole response, so merging two full lists takes up to 256
        // times 256 = 65536 comparisons.
        for (int i = 0; i < target.size(); i++) {
            DataPoint point = target.get(i);
            for (DataPoint other : response) {
                // Exact equality works because lists built with the same sampling frequency
                // compute identical x values; with another sampling frequency most points find no
                // partner and keep their y.
                if (Double.compare(other.getX(), point.getX()) == 0) {
                    target.set(i, new DataPoint(point.getX(), point.getY() + other.getY()));
                    break;
                }
            }
        }
    }
}
