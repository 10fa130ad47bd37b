/*
 * Checks LedPhysics. saturationCurrent places the rated 20 mA at the given forward voltage.
 * currentAt and voltageAt invert each other from 10 µA to 0.5 A, and a reverse voltage gives no
 * current.
 */
package com.teltator.morediodes.components.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LedPhysicsTest {
    @Test
    void currentAtAndVoltageAtAreInversesThroughTheRatedPoint() {
        for (double forward : new double[] {1.0, 2.1, 3.2}) {
            double saturation = LedPhysics.saturationCurrent(forward, 0.02);
            assertEquals(0.02, LedPhysics.currentAt(forward, saturation), 1e-9, "rated current at " + forward + " V");
            for (double current : new double[] {1e-5, 1e-3, 0.02, 0.5})
                assertEquals(current, LedPhysics.currentAt(LedPhysics.voltageAt(current, saturation), saturation), current * 1e-9);
            assertEquals(0, LedPhysics.currentAt(-1, saturation));
        }
    }
}
