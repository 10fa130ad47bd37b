// Stand-in for Power Grid's ComponentCircuitBuilder: builds one placed component's wires into the board's network.
package org.patryk3211.powergrid.circuits.circuitboard;

import java.util.function.IntFunction;

import org.patryk3211.powergrid.electricity.sim.ElectricWire;
import org.patryk3211.powergrid.electricity.sim.ElectricalNetwork;
import org.patryk3211.powergrid.electricity.sim.node.FloatingNode;

public class ComponentCircuitBuilder {
    private final ElectricalNetwork network;
    private final IntFunction<FloatingNode> terminals;

    public ComponentCircuitBuilder(ElectricalNetwork network, IntFunction<FloatingNode> terminals) {
        this.network = network;
        this.terminals = terminals;
    }

    /** The node of the component's pin. */
    public FloatingNode terminalNode(int pin) {
        return terminals.apply(pin);
    }

    public void add(ElectricWire wire) {
        network.add(wire);
    }

    /** Adds a resistor wire between two nodes. */
    public ElectricWire connect(float resistance, FloatingNode a, FloatingNode b) {
        ElectricWire wire = new ElectricWire(resistance, a, b);
        add(wire);
        return wire;
    }
}
