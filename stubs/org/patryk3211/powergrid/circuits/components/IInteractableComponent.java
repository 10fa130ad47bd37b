// Stand-in for Power Grid's IInteractableComponent: a component a player can click.
package org.patryk3211.powergrid.circuits.components;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.patryk3211.powergrid.circuits.circuitboard.CircuitBoardBlockEntity;
import org.patryk3211.powergrid.circuits.schematic.ComponentFootprint;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;

public interface IInteractableComponent {
    VoxelShape getShape(PlacedComponent placed);

    InteractionResult use(CircuitBoardBlockEntity be, PlacedComponent placed, Player player);

    /** The footprint's box at the component's place on the board's top (1/8 block up), {@code height} high. */
    static VoxelShape extrudedFootprint(PlacedComponent placed, float height) {
        ComponentFootprint footprint = placed.getComponent().getFootprint();
        float x = placed.x / 16f, z = placed.y / 16f;
        return Shapes.box(x, 0.125, z, x + footprint.width() / 16f, 0.125 + height, z + footprint.height() / 16f);
    }
}
