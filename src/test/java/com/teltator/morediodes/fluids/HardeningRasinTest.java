/*
 * Boots the example mod, takes PLACEHOLDER's source and flowing fluids as SpreadFluid kinds, and
 * checks them against stub levels and entities. One test feeds both fluids the same states and
 * reads back what landed; another puts test entities into the fluid's block and reads the fire,
 * damage and damage source that the stub Entity records.
 */
package com.teltator.morediodes.fluids;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.teltator.morediodes.registry.ModFluids;

import example.MoreDiodesExample;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Spread, block and bottle(...) checks of ModFluids.PLACEHOLDER; no fluid here has a bottle. */
class HardeningRasinTest {
    static SpreadFluid.Source source;
    static SpreadFluid.Flowing flowing;

    @BeforeAll
    static void boot() throws Exception {
        MoreDiodesExample.boot();
        source = (SpreadFluid.Source) ModFluids.PLACEHOLDER.source().get();
        flowing = (SpreadFluid.Flowing) ModFluids.PLACEHOLDER.flowing().get();
    }

    @Test
    void sourceAndFlowingPlaceOnlyStatesWithinThreeBlocks() {
        Level level = new Level(false);
        FluidState[] states = {flowing.getFlowing(5, false), flowing.getFlowing(4, false),
                flowing.getFlowing(1, true), source.getSource(false)};
        // Amount 5 flowing lands, amount 4 does not, falling lands even at amount 1, and the
        // source lands.
        boolean[] placed = {true, false, true, true};
        for (int i = 0; i < states.length; i++) {
            // Each case gets fresh cells: column x = i, with z 0 for the source fluid and z 1 for
            // the flowing one.
            BlockPos a = new BlockPos(i, 0, 0), b = new BlockPos(i, 0, 1);
            source.spreadTo(level, a, level.getBlockState(a), Direction.EAST, states[i]);
            flowing.spreadTo(level, b, level.getBlockState(b), Direction.EAST, states[i]);
            // With assertSame, the exact state passed in must be stored, or FluidState.EMPTY when
            // it is refused.
            FluidState expected = placed[i] ? states[i] : FluidState.EMPTY;
            assertSame(expected, level.getFluidState(a), "source, state " + i);
            assertSame(expected, level.getFluidState(b), "flowing, state " + i);
        }
    }

    /**
     * Keeps the last damage source for comparison, while Entity.hurt still sums the damage.
     */
    static class Target extends Entity {
        DamageSource source;

        Target(Level level, boolean fireImmune, double minY) {
            super(level, fireImmune);
            setBoundingBox(new AABB(0, minY, 0, 0.6, minY + 1.8, 0.6));
        }

        @Override
        public boolean hurt(DamageSource source, float amount) {
            this.source = source;
            return super.hurt(source, amount);
        }
    }

    @Test
    void blockBurnsAndHurtsOnlyEntitiesBelowTheSurfaceOnTheServer() {
        SpreadFluidBlock block = (SpreadFluidBlock) ModFluids.PLACEHOLDER.block().get();
        BlockState state = source.getSource(false).createLegacyBlock(); // surface at 8/9 of the block
        BlockPos pos = new BlockPos(0, 10, 0);
        Level server = new Level(false);
        // With the block at y 10 the surface is near 10.889, so a box bottom at 10.85 is under it
        // and one at 10.9 is above it.
        Target inside = new Target(server, false, 10.85);
        block.entityInside(state, server, pos, inside);
        // The stub sets fire ticks only in igniteForSeconds, as seconds times 20, so 90 means
        // about 4.5 seconds.
        assertEquals(90, inside.getRemainingFireTicks());
        assertEquals(1.2f, inside.getDamageTaken(), 1e-6f);
        // assertEquals is used because each lava() call makes a new record, which compares by its
        // type name.
        assertEquals(server.damageSources().lava(), inside.source);

        // Spared cases: fire immune yet submerged, above the surface, and submerged in a level
        // built with true, which the test treats as not the server.
        for (Target spared : new Target[] {new Target(server, true, 10.5), new Target(server, false, 10.9),
                new Target(new Level(true), false, 10.5)}) {
            block.entityInside(state, spared.level(), pos, spared);
            assertEquals(0, spared.getRemainingFireTicks());
            assertEquals(0f, spared.getDamageTaken());
        }
    }

    @Test
    void bottleRefusesNonPositiveVolumeAndStackSizeOutsideOneTo99() {
        assertThrows(IllegalArgumentException.class, () -> ModFluids.PLACEHOLDER.bottle("bad", 0, 4));
        assertThrows(IllegalArgumentException.class, () -> ModFluids.PLACEHOLDER.bottle("bad", 250, 0));
        assertThrows(IllegalArgumentException.class, () -> ModFluids.PLACEHOLDER.bottle("bad", 250, 100));
    }
}
