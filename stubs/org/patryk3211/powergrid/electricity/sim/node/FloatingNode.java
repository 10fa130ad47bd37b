// Stand-in for Power Grid's FloatingNode: a node whose voltage the driver sets.
package org.patryk3211.powergrid.electricity.sim.node;

import org.patryk3211.powergrid.electricity.sim.ElectricalNetwork;

public class FloatingNode {
    private double voltage;
    private ElectricalNetwork network;

    public double getVoltage() {
        return voltage;
    }

    public void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public ElectricalNetwork getNetwork() {
        return network;
    }

    public void setNetwork(ElectricalNetwork network) {
        this.network = network;
    }
}
