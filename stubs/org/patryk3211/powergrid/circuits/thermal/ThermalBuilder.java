// Stand-in for Power Grid's ThermalBuilder: sets up one thermal unit.
package org.patryk3211.powergrid.circuits.thermal;

import org.patryk3211.powergrid.electricity.sim.ElectricWire;

public class ThermalBuilder {
    private final ThermalUnit unit;

    public ThermalBuilder(ThermalUnit unit) {
        this.unit = unit;
    }

    /** At {@code power} watts of heat the unit settles {@code rise} degrees above ambient. */
    public ThermalBuilder setMaxPower(float power, float rise) {
        unit.maxPower = power;
        unit.rise = rise;
        return this;
    }

    public ThermalBuilder setOverheatTemperature(float temperature) {
        unit.overheatTemperature = temperature;
        return this;
    }

    /** The unit settles at once, so its thermal mass is not kept. */
    public ThermalBuilder setThermalMass(float mass) {
        return this;
    }

    public ThermalBuilder withOverheatCallback(Runnable callback) {
        unit.overheatCallback = callback;
        return this;
    }

    public ThermalBuilder addHeatSource(ElectricWire wire) {
        unit.heatSources.add(wire);
        return this;
    }

    /** Hands out one new thermal unit per call. */
    @FunctionalInterface
    public interface IEmitter {
        ThermalBuilder builder();
    }
}
