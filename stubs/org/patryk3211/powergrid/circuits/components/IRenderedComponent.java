// Stand-in for Power Grid's IRenderedComponent: a component drawn on the client.
package org.patryk3211.powergrid.circuits.components;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;

import org.patryk3211.powergrid.circuits.circuitboard.CircuitBoardBlockEntity;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;

public interface IRenderedComponent {
    void render(CircuitBoardBlockEntity be, PlacedComponent placed, float partialTicks, PoseStack ms,
            MultiBufferSource bufferSource, int light, int overlay);
}
