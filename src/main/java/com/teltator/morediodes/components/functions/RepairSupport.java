package com.teltator.morediodes.components.functions;

import java.lang.reflect.Method;
import java.util.function.IntPredicate;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

import org.patryk3211.powergrid.circuits.circuitboard.BakedCircuit;
import org.patryk3211.powergrid.circuits.circuitboard.CircuitBoardBlockEntity;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;
import org.patryk3211.powergrid.circuits.thermal.ThermalUnit;

/**
 * Reseats a schematic component in a live circuit board while keeping the
 * board's baked state: the state is snapshotted, selected thermal units of the
 * component are cooled in the snapshot, the schematic is re-applied and the
 * snapshot is restored.
 */
public final class RepairSupport
{
    /** Temperature written for each cooled unit. */
    static final float REPAIRED_TEMPERATURE = 20f;

    private RepairSupport() { }

    /**
     * Reseats {@code placed} in the live board behind {@code be}. Does nothing
     * on the client or without a level.
     *
     * @param be        board entity to repair in place
     * @param placed    the component to reseat
     * @param unitCount how many leading units of {@code placed} to consider; the
     *                  rest are left untouched
     * @param cool      returns {@code true} for each unit index that is set to
     *                  {@link #REPAIRED_TEMPERATURE}
     * @param mutate    performs the component edit
     */
    public static void rebuild(CircuitBoardBlockEntity be, PlacedComponent placed, int unitCount,
                               IntPredicate cool, Runnable mutate)
    {
        Level level = be.getLevel();
        if(level == null || level.isClientSide)
            return;

        // Without baked state nothing is snapshotted. The edit and the schematic re-apply still
        // happen, but no state is restored.
        BakedCircuit baked = be.getBaked();
        CompoundTag snapshot = null;
        if(baked != null)
        {
            snapshot = new CompoundTag();
            // The snapshot is taken before the edit, so it holds the board as it was before the
            // change.
            baked.write(snapshot);

            // Only this component's leading units are cooled; every other unit on
            // the board keeps its value.
            CompoundTag thermal = snapshot.getCompound("Thermal");
            // index counts only this component's units, in the order of baked.thermalUnits. Index
            // i is its i-th unit.
            int index = 0;
            for(ThermalUnit unit : baked.thermalUnits)
            {
                if(!unit.getId().equals(placed.uuid))
                    continue;
                if(index < unitCount && cool.test(index))
                    thermal.putFloat(unit.getKey(), REPAIRED_TEMPERATURE);
                index += 1;
            }
        }

        mutate.run();
        // Setting the schematic to itself re-applies the edited schematic. This must come before
        // the restore, so the restored state lands on the rebuilt board.
        be.setSchematic(be.getSchematic());

        if(snapshot != null)
        {
            // Restore the board's state from the snapshot.
            setAdditionalData(be, level.registryAccess(), snapshot);
        }
        // The entity is marked changed even when there was no snapshot to restore.
        be.setChanged();
    }

    /*
     * Calls setAdditionalData by reflection, preferring the overload that takes
     * the registries and falling back to the one that takes only the data.
     */
    private static void setAdditionalData(CircuitBoardBlockEntity be, HolderLookup.Provider registries,
                                          CompoundTag snapshot)
    {
        try
        {
            // getMethod finds only public methods, including inherited ones.
            Method method = be.getClass().getMethod("setAdditionalData",
                    HolderLookup.Provider.class, CompoundTag.class);
            method.invoke(be, registries, snapshot);
        }
        catch(NoSuchMethodException missingOverload)
        {
            try
            {
                Method method = be.getClass().getMethod("setAdditionalData", CompoundTag.class);
                method.invoke(be, snapshot);
            }
            catch(ReflectiveOperationException e)
            {
                // Reflective failures are rethrown unchecked, including an exception raised inside
                // setAdditionalData itself.
                throw new IllegalStateException(e);
            }
        }
        catch(ReflectiveOperationException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
