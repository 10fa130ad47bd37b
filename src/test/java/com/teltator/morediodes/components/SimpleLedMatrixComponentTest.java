/*
 * Checks the plain LED matrix's lighting threshold: a diode's STATE bit is set once it carries
 * about a tenth of its 20 mA rating.
 */
package com.teltator.morediodes.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teltator.morediodes.components.functions.LedPhysics;

import org.junit.jupiter.api.Test;

class SimpleLedMatrixComponentTest {
    @Test
    void aDiodeLightsFromATenthOfItsRatedCurrent() throws Exception {
        // Row 1 (anode pin 6) at 2 V; each column's cathode (pins 0-4) leaves its diode this fraction.
        double[] fraction = {0.11, 0.09, 0, 0.5, 0.099};
        double saturation = LedPhysics.saturationCurrent(1.0, 0.02);
        Bench b = new Bench("led_matrix").pin(6, 2);
        for (int c = 0; c < 5; c++) b.pin(c, 2 - LedPhysics.voltageAt(fraction[c] * 0.02, saturation));
        // Row 1 occupies bits 5-9. Column 0 at 11% is bit 5 and column 3 at 50% is bit 8, while 9%
        // and 9.9% stay dark.
        assertEquals(1 << 5 | 1 << 8, b.run("", 1).client(LedMatrixComponent.STATE));
    }
}
