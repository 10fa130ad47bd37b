// Stand-in for Power Grid's OrientableComponent: a component with an orientation that rotate() turns.
package org.patryk3211.powergrid.circuits.components;

import com.google.common.collect.ImmutableCollection;

import org.patryk3211.powergrid.circuits.components.properties.ComponentProperty;
import org.patryk3211.powergrid.circuits.components.properties.EnumProperty;
import org.patryk3211.powergrid.circuits.components.properties.Orientation;
import org.patryk3211.powergrid.circuits.schematic.ComponentFootprint;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;

public abstract class OrientableComponent extends Component {
    public static final EnumProperty<Orientation> ORIENTATION = new EnumProperty<>("powergrid", "orientation",
            Orientation.class, Orientation.values(), Orientation.RIGHT);

    protected OrientableComponent(ComponentFootprint footprint) {
        super(footprint);
    }

    @Override
    protected void addProperties(ImmutableCollection.Builder<ComponentProperty<?>> properties) {
        properties.add(ORIENTATION);
    }

    /** Turns the component a quarter; true when it turned. */
    public boolean rotate(PlacedComponent placed, boolean counterClockwise) {
        Orientation[] all = Orientation.values();
        int turn = counterClockwise ? 1 : all.length - 1;
        placed.set(ORIENTATION, all[(placed.get(ORIENTATION).ordinal() + turn) % all.length]);
        return true;
    }
}
