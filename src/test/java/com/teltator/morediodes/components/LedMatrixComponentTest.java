/*
 * Exercises the advanced 5 x 5 LED matrix. After a warm-up, each rising edge of conduction toggles
 * a diode's STATE bit. A supply above what the part takes sets every BURNT bit until the part is
 * repaired. The state helper applies the given pins and runs exactly one tick before reading
 * STATE, so each assertion sees the effect of a single tick.
 */
package com.teltator.morediodes.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LedMatrixComponentTest {
    private static int state(Bench b, String pins) {
        return b.run(pins, 1).client(LedMatrixComponent.STATE);
    }

    @Test
    void afterWarmUpARisingEdgeTogglesADiodeUntilSupplyLossOrClear() throws Exception {
        // 5 V supply; only diode 7 (anode row pin 6, cathode column pin 2) conducts, from the bake on.
        Bench b = new Bench("led_matrix_advanced").run("10=5 0=2.5 1=2.5 3=2.5 4=2.5 6=2.5", 10);
        assertEquals(0, state(b, ""), "conducting through the warm-up is no edge");
        // Pulling the row pin to 0 stops conduction, so the next 2.5 V counts as a rising edge.
        state(b, "6=0");
        assertEquals(1 << 7, state(b, "6=2.5"));
        assertEquals(1 << 7, state(b, ""));
        // A falling edge on its own changes nothing; only the next rise toggles the diode off.
        assertEquals(1 << 7, state(b, "6=0"));
        assertEquals(0, state(b, "6=2.5"));
        state(b, "6=0");
        assertEquals(1 << 7, state(b, "6=2.5"));
        assertEquals(1 << 7, state(b, "10=0"), "one tick of supply loss is tolerated");
        // A second tick with the supply still at 0 clears the state.
        assertEquals(0, state(b, ""));
        // Restoring 5 V while the row pin is low prepares a fresh rising edge.
        state(b, "10=5 6=0");
        assertEquals(1 << 7, state(b, "6=2.5"));
        assertEquals(0, state(b, "11=5"), "CLEAR high");
    }

    @Test
    void anOverVoltageSupplyBurnsTheWholeMatrixAndRepairCoolsTheSupplyLoad() throws Exception {
        Bench b = new Bench("led_matrix_advanced").run("10=5", 1);
        assertEquals(0, b.client(LedMatrixComponent.BURNT));
        b.run("10=7", 1);
        assertEquals(LedMatrixComponent.ALL, b.client(LedMatrixComponent.BURNT));
        assertEquals("25 of 25 diodes burnt", b.use(false, false));
        assertEquals("Repaired 25 diodes", b.run("10=5", 0).use(true, true));
        // Temperatures 0-24 belong to the diodes, so index 25 is the extra unit that the repair
        // cools to 20.
        assertEquals(20f, b.temperatures()[25], "supply load unit");
        assertEquals(0, b.run("", 1).client(LedMatrixComponent.BURNT));
    }
}
