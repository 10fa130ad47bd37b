// Stand-in for Power Grid's ThermalUnit: settles at 20 degrees + rise * (heat / max power) and calls back above its overheat temperature.
package org.patryk3211.powergrid.circuits.thermal;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.patryk3211.powergrid.electricity.sim.ElectricWire;

public class ThermalUnit {
    static final float AMBIENT = 20f;

    private final UUID id;
    private final String key;
    float maxPower;
    float rise;
    float overheatTemperature = Float.MAX_VALUE;
    Runnable overheatCallback;
    final List<ElectricWire> heatSources = new ArrayList<>();
    private float temperature = AMBIENT;

    public ThermalUnit(UUID id, String key) {
        this.id = id;
        this.key = key;
    }

    public UUID getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    /** One server tick: settle at the temperature of the heat the sources give off, then check for overheating. */
    public void tick() {
        double heat = 0;
        for (ElectricWire source : heatSources) heat += Math.abs(source.current() * source.potentialDifference());
        temperature = maxPower > 0 ? AMBIENT + rise * (float) (heat / maxPower) : AMBIENT;
        if (temperature > overheatTemperature && overheatCallback != null) overheatCallback.run();
    }
}
