/*
 * Checks the bargraph part's LEVELS client property, which holds a two-bit brightness level for
 * each of its ten LEDs, set by the fraction of the rated current that LED carries. A Bench sets
 * pin voltages, runs ticks and reads the synced property. The second test shows that the rated
 * current is taken from ConfigFile when the board is baked, not on each tick. That test changes
 * shared config, so it restores the value in a finally block.
 */
package com.teltator.morediodes.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teltator.morediodes.components.functions.LedPhysics;
import com.teltator.morediodes.registry.ConfigFile;

import org.junit.jupiter.api.Test;

class LedBargraphComponentTest {
    @Test
    void eachLedsLevelCountsTheFractionsOfRatedCurrentItReaches() throws Exception {
        // The pairs 0.045/0.055, 0.39/0.41 and 0.74/0.76 sit on either side of the level
        // boundaries implied by the expected levels. Those boundaries are near 5%, 40% and 75%,
        // and 1.5 shows that overdrive stays at level 3.
        double[] fraction = {0, 0.045, 0.055, 0.39, 0.41, 0.74, 0.76, 1.5, 0.5, 0.03};
        int[] level = {0, 0, 1, 1, 2, 2, 3, 3, 2, 0};
        double saturation = LedPhysics.saturationCurrent(1.0, 0.02);
        Bench b = new Bench("led_bargraph");
        int expected = 0;
        for (int i = 0; i < 10; i++) {
            // LED i runs from anode pin i to cathode pin 10 + i; both are lifted 1 V.
            b.pin(i, 1 + LedPhysics.voltageAt(fraction[i] * 0.02, saturation)).pin(10 + i, 1);
            // Each LED takes two bits, with LED i at bits 2i and 2i+1. For example, LED 6 at level
            // 3 adds 3 << 12.
            expected |= level[i] << 2 * i;
        }
        assertEquals(expected, b.run("", 1).client(LedBargraphComponent.LEVELS));
    }

    @Test
    void aRatedCurrentChangedBeforeABakeChangesTheLevel() throws Exception {
        // 0.8 V drives 8% of 20 mA (level 1), but 57% of 100 mA (level 2).
        Bench b = new Bench("led_bargraph").run("0=0.8", 1);
        assertEquals(1, b.client(LedBargraphComponent.LEVELS));
        ConfigFile.BAR_DIODE_CURRENT_MA.set(100.0);
        try {
            assertEquals(1, b.run("", 1).client(LedBargraphComponent.LEVELS), "read at bake only");
            // Setting the board's own schematic again produces a fresh bake, and the 100 mA rating
            // applies from that point on.
            b.board.setSchematic(b.board.getSchematic());
            assertEquals(2, b.run("", 1).client(LedBargraphComponent.LEVELS));
        } finally {
            // Puts back the 20 mA rating that the other tests' voltages are computed against.
            ConfigFile.BAR_DIODE_CURRENT_MA.set(20.0);
        }
    }
}
