// Stand-in for Power Grid's ElectricWire: a resistor between two nodes, its current by Ohm's law.
package org.patryk3211.powergrid.electricity.sim;

import org.patryk3211.powergrid.electricity.sim.node.FloatingNode;

public class ElectricWire {
    private float resistance;
    private final FloatingNode node1;
    private final FloatingNode node2;
    private ElectricalNetwork network;

    public ElectricWire(float resistance, FloatingNode node1, FloatingNode node2) {
        this.resistance = resistance;
        this.node1 = node1;
        this.node2 = node2;
    }

    public double potentialDifference() {
        return node1.getVoltage() - node2.getVoltage();
    }

    public double current() {
        return potentialDifference() / resistance;
    }

    public float getResistance() {
        return resistance;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public FloatingNode getNode1() {
        return node1;
    }

    public FloatingNode getNode2() {
        return node2;
    }

    public ElectricalNetwork getNetwork() {
        return network;
    }

    void setNetwork(ElectricalNetwork network) {
        this.network = network;
        node1.setNetwork(network);
        node2.setNetwork(network);
    }
}
