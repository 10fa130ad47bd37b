// Stand-in for Power Grid's circuit Component: a part with a footprint and properties, baked into a board's circuit.
package org.patryk3211.powergrid.circuits.components;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.patryk3211.powergrid.circuits.circuitboard.ComponentCircuitBuilder;
import org.patryk3211.powergrid.circuits.components.properties.ComponentProperty;
import org.patryk3211.powergrid.circuits.schematic.ComponentFootprint;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;
import org.patryk3211.powergrid.circuits.thermal.ThermalBuilder;

public abstract class Component {
    public static final ComponentProperty<String> LABEL = new ComponentProperty<>("powergrid", "label", "");

    private final ComponentFootprint footprint;
    private List<ComponentProperty<?>> properties;

    protected Component(ComponentFootprint footprint) {
        this.footprint = footprint;
    }

    public ComponentFootprint getFootprint() {
        return footprint;
    }

    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
    }

    public List<ComponentProperty<?>> getProperties() {
        if (properties == null) {
            ImmutableList.Builder<ComponentProperty<?>> builder = ImmutableList.builder();
            addProperties(builder);
            properties = builder.build();
        }
        return properties;
    }

    public abstract void bake(PlacedComponent placed, ComponentCircuitBuilder builder, ThermalBuilder.IEmitter thermals);

    /** Runs every tick on both copies of the placed component. */
    public boolean tick(PlacedComponent placed) {
        return false;
    }
}
