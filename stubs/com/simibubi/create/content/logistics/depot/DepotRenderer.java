// Stand-in for Create's DepotRenderer: draws an item's model on a depot, in the FIXED display context.
package com.simibubi.create.content.logistics.depot;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;

public class DepotRenderer {
    public static BakedModel renderItem(BakedModel model, PoseStack ms) {
        return model.applyTransform(ItemDisplayContext.FIXED, ms, false);
    }
}
