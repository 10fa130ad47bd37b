/*
 * Checks the mod's fluid entries together with their buckets and bottles. BRINE is built by the
 * test through ModFluids before boot, as a bucketable, bottled fluid. PLACEHOLDER is a hot fluid
 * whose bucket places a source in the world. The tests cover when a bucket places its fluid, which
 * item stacks get which fluid handler capability, and the all-or-nothing fill and drain rules of
 * FluidBottleHandler. They also cover the temperature and fire behaviour of the two fluid types.
 */
package com.teltator.morediodes.fluids;

import static net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.EXECUTE;
import static net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction.SIMULATE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.teltator.morediodes.registry.ModFluids;

import example.MoreDiodesExample;

import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;
import net.neoforged.neoforge.fluids.capability.wrappers.FluidBucketWrapper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Makes "brine" (no block, room temperature, a 400 mB bottle) before booting, beside hardening_rasin. */
class FluidBottleTest {
    /**
     * The static initialiser runs before boot(), so the entry exists when the registries are
     * built. The bottle holds 400 mB.
     */
    static final FluidEntry BRINE = ModFluids.fluid("brine").bucketable("brine_bucket").bottle("brine_bottle", 400, 1);
    static MoreDiodesExample.Boot boot;
    static Fluid brine;

    @BeforeAll
    static void boot() throws Exception {
        boot = MoreDiodesExample.boot();
        // source() is resolved only after boot, once registration has supplied the fluid.
        brine = BRINE.source().get();
    }

    static ItemStack glass() {
        return new ItemStack(Items.GLASS_BOTTLE);
    }

    static ItemStack full() {
        return new ItemStack(BRINE.bottle().get());
    }

    @Test
    void bucketUsesTheBucketOnlyWhenItsFluidHasABlock() {
        Level level = new Level(false);
        Player player = new Player(level, false, false);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModFluids.PLACEHOLDER.bucket().get()));
        // PLACEHOLDER's fluid can be placed, so use succeeds, returns an empty bucket and puts the
        // source at the player's position.
        var used = ((PlaceholderBucketItem) ModFluids.PLACEHOLDER.bucket().get()).use(level, player, InteractionHand.MAIN_HAND);
        assertEquals(InteractionResult.SUCCESS, used.getResult());
        assertTrue(used.getObject().is(Items.BUCKET));
        assertSame(ModFluids.PLACEHOLDER.source().get(), level.getFluidState(player.blockPosition()).getType());

        Level other = new Level(false);
        Player holder = new Player(other, false, false);
        ItemStack held = new ItemStack(BRINE.bucket().get());
        holder.setItemInHand(InteractionHand.MAIN_HAND, held);
        // Brine cannot be placed, so use passes, returns the very stack that was held and puts
        // nothing in the level.
        var passed = ((PlaceholderBucketItem) BRINE.bucket().get()).use(other, holder, InteractionHand.MAIN_HAND);
        assertEquals(InteractionResult.PASS, passed.getResult());
        assertSame(held, passed.getObject());
        assertSame(FluidState.EMPTY, other.getFluidState(holder.blockPosition()));
    }

    @Test
    void bucketBottleAndGlassBottleGetFluidHandlers() {
        // A plain bucket gets FluidBucketWrapper, while both a full and an empty bottle get
        // FluidBottleHandler.
        Map<ItemStack, Class<?>> handlers = Map.of(new ItemStack(ModFluids.PLACEHOLDER.bucket().get()), FluidBucketWrapper.class,
                full(), FluidBottleHandler.class, glass(), FluidBottleHandler.class);
        handlers.forEach((stack, type) -> {
            IFluidHandlerItem handler = boot.capabilities().getCapability(Capabilities.FluidHandler.ITEM, stack, null);
            assertInstanceOf(type, handler, stack.getItem().toString());
            // The handler's container must be the same stack the capability was looked up for.
            assertSame(stack, handler.getContainer());
        });
    }

    @Test
    void loneGlassBottleFillsWithAWholeBottleOfABottledFluid() {
        FluidBottleHandler empty = new FluidBottleHandler(glass());
        // A flowing brine stack is accepted as brine, and the glass bottle is replaced by a brine
        // bottle.
        assertEquals(400, empty.fill(new FluidStack(BRINE.flowing().get(), 400), EXECUTE));
        assertTrue(empty.getContainer().is(BRINE.bottle().get()));

        // These offers are refused: less than a whole bottle, a stack of two glass bottles, an
        // already full bottle, and a fluid that glass does not take.
        Map<ItemStack, FluidStack> refused = Map.of(glass(), new FluidStack(brine, 399),
                new ItemStack(Items.GLASS_BOTTLE, 2), new FluidStack(brine, 800),
                full(), new FluidStack(brine, 1000),
                glass(), new FluidStack(ModFluids.PLACEHOLDER.source().get(), 1000));
        refused.forEach((stack, offer) -> {
            FluidBottleHandler handler = new FluidBottleHandler(stack);
            // Each refused offer fills nothing and leaves the original stack as the container.
            assertEquals(0, handler.fill(offer, EXECUTE));
            assertSame(stack, handler.getContainer());
        });
    }

    @Test
    void fullBottleDrainsWholeIntoARequestOfAtLeastItsVolume() {
        FluidBottleHandler bottle = new FluidBottleHandler(full());
        // A request below 400 mB drains nothing, because the bottle only ever empties whole.
        assertTrue(bottle.drain(399, EXECUTE).isEmpty());
        assertTrue(bottle.drain(new FluidStack(ModFluids.PLACEHOLDER.source().get(), 1000), EXECUTE).isEmpty());
        // Asking for 1000 mB of brine drains exactly the bottle's 400 mB and turns the container
        // into a glass bottle.
        FluidStack drained = bottle.drain(new FluidStack(brine, 1000), EXECUTE);
        assertSame(brine, drained.getFluid());
        assertEquals(400, drained.getAmount());
        assertTrue(bottle.getContainer().is(Items.GLASS_BOTTLE));
    }

    @Test
    void simulatedFillAndDrainLeaveTheContainer() {
        ItemStack glass = glass(), full = full();
        FluidBottleHandler empty = new FluidBottleHandler(glass), bottle = new FluidBottleHandler(full);
        // SIMULATE reports the 400 mB that would move in each direction but keeps both original
        // stacks as the containers.
        assertEquals(400, empty.fill(new FluidStack(brine, 1000), SIMULATE));
        assertEquals(400, bottle.drain(400, SIMULATE).getAmount());
        assertSame(glass, empty.getContainer());
        assertSame(full, bottle.getContainer());
    }

    @Test
    void hotFluidTypeIs300AboveRoomAndDoesNotPutOutFire() {
        FluidType hot = ModFluids.PLACEHOLDER.type().get(), room = BRINE.type().get();
        // The hot type is 600 and the room-temperature brine type is 300, a gap of 300. Only the
        // room-temperature type extinguishes fire.
        assertEquals(600, hot.getTemperature());
        assertFalse(hot.canExtinguish(null));
        assertEquals(300, room.getTemperature());
        assertTrue(room.canExtinguish(null));
    }
}
