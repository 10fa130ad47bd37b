// Stand-in for Minecraft's BakedModel, with NeoForge's applyTransform.
package net.minecraft.client.resources.model;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.world.item.ItemDisplayContext;

public interface BakedModel {
    ItemTransforms getTransforms();

    default BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack, boolean leftHand) {
        getTransforms().getTransform(context).apply(leftHand, poseStack);
        return this;
    }
}
