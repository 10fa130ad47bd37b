// Stand-in for Minecraft's Player: survival or creative, sneaking or not; keeps the last message shown.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Player extends Entity {
    private final boolean creative;
    private final boolean sneaking;
    private ItemStack mainHand = ItemStack.EMPTY;
    private Component lastMessage;

    public Player(Level level, boolean creative, boolean sneaking) {
        super(level, false);
        this.creative = creative;
        this.sneaking = sneaking;
    }

    public boolean isCreative() {
        return creative;
    }

    public boolean isShiftKeyDown() {
        return sneaking;
    }

    /**
     * Only the main hand is kept here: the off hand always reads as empty and setting it does
     * nothing, unlike Minecraft, which keeps both hands.
     */
    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? mainHand : ItemStack.EMPTY;
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        lastMessage = message;
    }

    /** The last message shown (stand-in only). */
    public Component lastMessage() {
        return lastMessage;
    }
}
