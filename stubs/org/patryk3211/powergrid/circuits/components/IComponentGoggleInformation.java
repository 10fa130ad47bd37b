// Stand-in for Power Grid's IComponentGoggleInformation: a component's goggle tooltip.
package org.patryk3211.powergrid.circuits.components;

import java.util.List;

import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;

public interface IComponentGoggleInformation {
    boolean addToGoggleTooltip(PlacedComponent placed, List<net.minecraft.network.chat.Component> tooltip, boolean isPlayerSneaking);
}
