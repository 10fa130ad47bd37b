/*
 * Checks how LedProbe treats a reading it cannot trust, meaning a voltage that is not a number or
 * that lies far off the diode's curve. After a trusted reading, the probe repeats that current for
 * twenty untrusted reads and then reports zero. A new trusted reading starts the count again. A
 * probe that has never had a trusted reading reports zero straight away.
 */
package com.teltator.morediodes.components.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.patryk3211.powergrid.electricity.sim.ElectricalNetwork;
import org.patryk3211.powergrid.electricity.sim.node.FloatingNode;
import org.patryk3211.powergrid.electricity.sim.special.PNJunctionWire;

class LedProbeTest {
    @Test
    void anUntrustedReadingHoldsTheLastCurrentForTwentyReadsThenDropsToZero() {
        double saturation = LedPhysics.saturationCurrent(1.0, 0.02);
        FloatingNode anode = new FloatingNode();
        PNJunctionWire led = new PNJunctionWire(saturation, 4, 22, 2, 1000, 1e-6, anode, new FloatingNode());
        new ElectricalNetwork().add(led);
        LedProbe probe = new LedProbe(new PNJunctionWire[] {led}, saturation);

        anode.setVoltage(1.0);
        double good = probe.current(0);
        // 1 V is the forward voltage the saturation current was set for, so the probe reads the
        // rated 20 mA.
        assertEquals(0.02, good, 1e-6);
        anode.setVoltage(Double.NaN);
        for (int read = 1; read <= 20; read++) assertEquals(good, probe.current(0), "read " + read);
        // The 21st untrusted read in a row reports zero.
        assertEquals(0, probe.current(0));
        anode.setVoltage(1.0);
        probe.current(0);
        anode.setVoltage(Double.NaN);
        assertEquals(good, probe.current(0), "a trusted reading starts the grace period again");

        // 2 V with 0.24 A through it is far off the curve of a 3 V diode: not trusted, nothing held yet.
        anode.setVoltage(2.0);
        assertEquals(0, new LedProbe(new PNJunctionWire[] {led}, LedPhysics.saturationCurrent(3.0, 0.02)).current(0));
    }
}
