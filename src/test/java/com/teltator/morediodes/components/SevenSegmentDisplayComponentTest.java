/*
 * Checks that a seven-segment display maps each of its eight segment LEDs to a two-bit level by
 * the fraction of its 20 mA rating it carries. It runs for both the common-cathode and
 * common-anode parts. The sign parameter flips each segment's voltage about the common pin 8, so
 * on the anode part each segment pin sits below the common pin.
 */
package com.teltator.morediodes.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teltator.morediodes.components.functions.LedPhysics;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class SevenSegmentDisplayComponentTest {
    @ParameterizedTest(name = "{0}")
    @CsvSource({"seven_segment_cathode, 0, 1", "seven_segment_anode, 2, -1"})
    void eachSegmentsLevelCountsTheFractionsOfRatedCurrentItReaches(String id, double com, int sign) throws Exception {
        // These are the bargraph test's boundary pairs, cut to eight entries for the eight
        // segments.
        double[] fraction = {0, 0.045, 0.055, 0.39, 0.41, 0.74, 0.76, 1.5};
        int[] level = {0, 0, 1, 1, 2, 2, 3, 3};
        double saturation = LedPhysics.saturationCurrent(1.0, 0.02);
        Bench b = new Bench(id).pin(8, com);
        int expected = 0;
        for (int i = 0; i < 8; i++) {
            b.pin(i, com + sign * LedPhysics.voltageAt(fraction[i] * 0.02, saturation));
            // Segment i's level occupies bits 2i and 2i+1.
            expected |= level[i] << 2 * i;
        }
        assertEquals(expected, b.run("", 1).client(SevenSegmentDisplayComponent.LEVELS));
    }
}
