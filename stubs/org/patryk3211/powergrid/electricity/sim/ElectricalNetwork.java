// Stand-in for Power Grid's electrical network: the wires baked into a board. It is not solved: pin voltages are input.
package org.patryk3211.powergrid.electricity.sim;

import java.util.ArrayList;
import java.util.List;

public class ElectricalNetwork {
    private final List<ElectricWire> wires = new ArrayList<>();

    public void add(ElectricWire wire) {
        wires.add(wire);
        wire.setNetwork(this);
    }

    public List<ElectricWire> wires() {
        return wires;
    }
}
