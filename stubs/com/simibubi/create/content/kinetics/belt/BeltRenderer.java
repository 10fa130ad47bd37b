// Stand-in for Create's BeltRenderer: draws an item's model on a belt, in the FIXED display context.
package com.simibubi.create.content.kinetics.belt;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;

public class BeltRenderer {
    public static BakedModel renderItem(BakedModel model, PoseStack ms) {
        return model.applyTransform(ItemDisplayContext.FIXED, ms, false);
    }
}
