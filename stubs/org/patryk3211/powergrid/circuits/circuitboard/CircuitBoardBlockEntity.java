// Stand-in for Power Grid's circuit board block entity: holds a schematic of placed parts and bakes it; pin voltages are the driver's input.
package org.patryk3211.powergrid.circuits.circuitboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.patryk3211.powergrid.circuits.components.Component;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;
import org.patryk3211.powergrid.circuits.thermal.ThermalBuilder;
import org.patryk3211.powergrid.circuits.thermal.ThermalUnit;
import org.patryk3211.powergrid.electricity.sim.node.FloatingNode;

public class CircuitBoardBlockEntity {
    private final Level level = new Level(false);
    private final Level clientLevel = new Level(true);
    private final Map<PlacedComponent, Map<Integer, FloatingNode>> terminals = new HashMap<>();
    private List<PlacedComponent> schematic = List.of();
    private BakedCircuit baked;

    /** Places a part at (x, y), as a server copy with its client copy, and re-bakes. */
    public PlacedComponent place(Component component, int x, int y) {
        PlacedComponent placed = new PlacedComponent(component, x, y, level, clientLevel);
        List<PlacedComponent> next = new ArrayList<>(schematic);
        next.add(placed);
        setSchematic(next);
        return placed;
    }

    public List<PlacedComponent> getSchematic() {
        return schematic;
    }

    /** Sets the schematic, sends it to the clients and bakes it. */
    public void setSchematic(List<PlacedComponent> schematic) {
        this.schematic = schematic;
        baked = new BakedCircuit();
        for (PlacedComponent placed : schematic) {
            placed.syncClient();
            int[] units = { 0 };
            ThermalBuilder.IEmitter thermals = () -> {
                ThermalUnit unit = new ThermalUnit(placed.uuid, placed.uuid + "/" + units[0]++);
                baked.thermalUnits.add(unit);
                return new ThermalBuilder(unit);
            };
            placed.getComponent().bake(placed, new ComponentCircuitBuilder(baked.network, pin -> terminal(placed, pin)), thermals);
        }
    }

    /** The node of a placed part's pin; its voltage is kept across bakes. */
    public FloatingNode terminal(PlacedComponent placed, int pin) {
        if (pin < 0 || pin >= placed.getComponent().getFootprint().pads().size())
            throw new IllegalArgumentException("No pin " + pin);
        return terminals.computeIfAbsent(placed, p -> new HashMap<>()).computeIfAbsent(pin, p -> new FloatingNode());
    }

    public BakedCircuit getBaked() {
        return baked;
    }

    /** One tick: the server copies, then the thermal units, then the client copies. */
    public void tick() {
        schematic.forEach(placed -> placed.getComponent().tick(placed));
        baked.thermalUnits.forEach(ThermalUnit::tick);
        schematic.forEach(placed -> placed.getComponent().tick(placed.clientCopy()));
    }

    public Level getLevel() {
        return level;
    }

    public BlockState getBlockState() {
        return BlockState.AIR;
    }

    public void setChanged() {
    }

    /** Restores what BakedCircuit.write saved. */
    public void setAdditionalData(HolderLookup.Provider registries, CompoundTag tag) {
        baked.read(tag);
    }
}
