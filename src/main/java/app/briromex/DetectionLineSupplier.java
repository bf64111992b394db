/*
 * Builds the sampled detection curve for the complete screen. When the owner's freqType is 2, get
 * splits the left and right coefficient lists into groups of six floats and computes each group's
 * frequency response at the owner's samplingFrequency. It merges every response into one shared
 * list of points. It then walks FREQUENCY_ARRAY against those points and picks, for each
 * frequency, the y of the nearer neighbouring point. That y is forced non-positive and scaled by
 * the frequency's gain into a drawing value of at least 2. The unscaled value is also stored in
 * the owner's left or right curve map, and the elapsed time is logged.
 */
package app.briromex;

import com.oplus.melody.ui.component.hearingenhance.graph.DataPoint;
import com.oplus.melody.ui.component.hearingenhance.graph.FrequencyResponse;

import btsdk.util.BtsdkUtils;
import util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

public final class DetectionLineSupplier implements Supplier {
    public final HearingEnhancementDetectCompleteFragment fragment;
    public final List leftPoints;
    public final List rightPoints;
    public final boolean isLeft;

    public DetectionLineSupplier(HearingEnhancementDetectCompleteFragment hearingEnhancementDetectCompleteFragment, List leftPoints, List rightPoints, boolean isLeft) {
        this.fragment = hearingEnhancementDetectCompleteFragment;
        this.leftPoints = leftPoints;
        this.rightPoints = rightPoints;
        this.isLeft = isLeft;
    }

    @Override
    public final Object get() {
        HearingEnhancementDetectCompleteFragment owner = this.fragment;
        List leftList = this.leftPoints;
        List rightList = this.rightPoints;
        boolean left = this.isLeft;
        float[] frequencies = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY;
        Objects.requireNonNull(owner);
        ArrayList points = new ArrayList();
        long startTime = System.currentTimeMillis();
        // Only freqType 2 fills points; for any other type the list stays empty and get returns an
        // empty curve.
        if (owner.freqType == 2) {
            // Every six values form two coefficient triples of one filter.
            for (int i = 0; i < leftList.size(); ) {
                // The index advances by six per pass, so each list must hold a multiple of six
                // values; a shorter trailing group makes get throw IndexOutOfBoundsException.
                double[] firstCoefficients = new double[3];
                double[] secondCoefficients = new double[3];
                int second = i + 1;
                // Elements must be Float; each is widened to double for the response computation.
                firstCoefficients[0] = ((Float) leftList.get(i)).floatValue();
                int third = second + 1;
                firstCoefficients[1] = ((Float) leftList.get(second)).floatValue();
                int fourth = third + 1;
                firstCoefficients[2] = ((Float) leftList.get(third)).floatValue();
                int fifth = fourth + 1;
                secondCoefficients[0] = ((Float) leftList.get(fourth)).floatValue();
                int sixth = fifth + 1;
                secondCoefficients[1] = ((Float) leftList.get(fifth)).floatValue();
                i = sixth + 1;
                secondCoefficients[2] = ((Float) leftList.get(sixth)).floatValue();
                // Every group's response goes into the same points list, so left and right
                // responses end up combined before sampling.
                FrequencyResponse.mergeDataPoints(points, FrequencyResponse.computeFrequencyResponse(firstCoefficients, secondCoefficients, owner.samplingFrequency));
            }
            // The right list is optional; when it is null or empty, only the left groups form the
            // curve. The isLeft flag does not change which lists are read.
            if (!BtsdkUtils.isEmptyOrNull(rightList)) {
                for (int j = 0; j < rightList.size(); ) {
                    double[] firstRightCoefficients = new double[3];
                    double[] secondRightCoefficients = new double[3];
                    int secondIndex = j + 1;
                    firstRightCoefficients[0] = ((Float) rightList.get(j)).floatValue();
                    int thirdIndex = secondIndex + 1;
                    firstRightCoefficients[1] = ((Float) rightList.get(secondIndex)).floatValue();
                    int fourthIndex = thirdIndex + 1;
                    firstRightCoefficients[2] = ((Float) rightList.get(thirdIndex)).floatValue();
                    int fifthIndex = fourthIndex + 1;
                    secondRightCoefficients[0] = ((Float) rightList.get(fourthIndex)).floatValue();
                    int sixthIndex = fifthIndex + 1;
                    secondRightCoefficients[1] = ((Float) rightList.get(fifthIndex)).floatValue();
                    j = sixthIndex + 1;
                    secondRightCoefficients[2] = ((Float) rightList.get(sixthIndex)).floatValue();
                    FrequencyResponse.mergeDataPoints(points, FrequencyResponse.computeFrequencyResponse(firstRightCoefficients, secondRightCoefficients, owner.samplingFrequency));
                }
            }
        }
        ArrayList curve = new ArrayList();
        if (!points.isEmpty()) {
            int pointIndex = 0;
            int frequencyIndex = 0;
            // Two-index walk in which both indices only move forward, so each frequency is matched
            // against the first point, in list order, whose x is at or above it.
            do {
                Float frequency = HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY[frequencyIndex];
                DataPoint dataPoint = (DataPoint) points.get(pointIndex);
                if (frequency.floatValue() <= dataPoint.getX()) {
                    if (pointIndex == 0) {
                        // Values are forced non-positive: a y of 3 becomes -3, while -3 stays -3.
                        double negativeY = dataPoint.getY() > 0.0d ? -dataPoint.getY() : dataPoint.getY();
                        // With a gain of 6 for this frequency, y -3 maps to -3*10/6+10 = 5. Every
                        // FREQUENCY_ARRAY value needs a FREQUENCY_GAIN_MAP entry, or unboxing the
                        // missing gain throws NullPointerException.
                        double scaledY = (((negativeY * 10.0d) / ((Float) ((HashMap) HearingEnhancementDetectCompleteFragment.FREQUENCY_GAIN_MAP).get(frequency)).floatValue()) + 10.0d);
                        // Clamped from below: y -9 with a gain of 10 gives 1, which is drawn as 2.
                        if (scaledY < 2.0d) {
                            scaledY = 2.0d;
                        }
                        curve.add(new DataPoint(frequency.floatValue(), scaledY));
                        // The map keeps the unscaled non-positive value, and the flag only chooses
                        // which map is written.
                        if (left) {
                            owner.leftCurveMap.put(frequency, Double.valueOf(negativeY));
                        } else {
                            owner.rightCurveMap.put(frequency, Double.valueOf(negativeY));
                        }
                    } else {
                        DataPoint previousPoint = (DataPoint) points.get(pointIndex - 1);
                        // Between two points the frequency takes the y of the nearer one, and on
                        // equal distance the current point wins. For example, 1000 between points
                        // at 900 and 1200 takes the 900 point's y.
                        double previousDistance = Math.abs(frequency.floatValue() - previousPoint.getX());
                        double currentDistance = Math.abs(frequency.floatValue() - dataPoint.getX());
                        double nearestY = previousDistance < currentDistance ? previousPoint.getY() : dataPoint.getY();
                        if (nearestY > 0.0d) {
                            nearestY = -nearestY;
                        }
                        double scaledValue = (((nearestY * 10.0d) / ((Float) ((HashMap) HearingEnhancementDetectCompleteFragment.FREQUENCY_GAIN_MAP).get(frequency)).floatValue()) + 10.0d);
                        if (scaledValue < 2.0d) {
                            scaledValue = 2.0d;
                        }
                        curve.add(new DataPoint(frequency.floatValue(), scaledValue));
                        if (left) {
                            owner.leftCurveMap.put(frequency, Double.valueOf(nearestY));
                        } else {
                            owner.rightCurveMap.put(frequency, Double.valueOf(nearestY));
                        }
                    }
                    // Only a matched frequency advances, so several frequencies can share one
                    // point. Once the points run out, the remaining frequencies get no curve
                    // entry.
                    frequencyIndex++;
                } else {
                    pointIndex++;
                }
            } while (pointIndex < points.size() && frequencyIndex < HearingEnhancementDetectCompleteFragment.FREQUENCY_ARRAY.length);
        }
        // The logged cost covers both the response computation and the sampling walk.
        Logger2.debug("HearingEnhancementDetectCompleteFragment", "drawDetectionLine, cost time: " + (System.currentTimeMillis() - startTime));
        return curve;
    }
}
