// Stand-in for Minecraft's BucketItem: its plain use empties the bucket into the level at the player.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // This stub fills the player's own block, unlike Minecraft, which ray-traces to the block
        // looked at.
        if (content instanceof FlowingFluid fluid)
            level.setBlock(player.blockPosition(), fluid.getSource(false).createLegacyBlock(), 11);
        return InteractionResultHolder.success(player.isCreative() ? player.getItemInHand(hand) : new ItemStack(Items.BUCKET));
    }
}
