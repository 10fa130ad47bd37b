// Stand-in for Power Grid's BakedCircuit: a board's baked wires and thermal units, and their saved state.
package org.patryk3211.powergrid.circuits.circuitboard;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;

import org.patryk3211.powergrid.circuits.thermal.ThermalUnit;
import org.patryk3211.powergrid.electricity.sim.ElectricalNetwork;

public class BakedCircuit {
    public final ElectricalNetwork network = new ElectricalNetwork();
    public final List<ThermalUnit> thermalUnits = new ArrayList<>();

    /** Writes a "Thermal" compound: each unit's temperature under its key. */
    public void write(CompoundTag tag) {
        CompoundTag thermal = new CompoundTag();
        for (ThermalUnit unit : thermalUnits) thermal.putFloat(unit.getKey(), unit.getTemperature());
        tag.put("Thermal", thermal);
    }

    void read(CompoundTag tag) {
        CompoundTag thermal = tag.getCompound("Thermal");
        for (ThermalUnit unit : thermalUnits)
            if (thermal.getAllKeys().contains(unit.getKey())) unit.setTemperature(thermal.getFloat(unit.getKey()));
    }
}
