package com.teltator.morediodes.components;

import example.MoreDiodesExample;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.player.Player;

import org.patryk3211.powergrid.PowerGridRegistries;
import org.patryk3211.powergrid.circuits.circuitboard.CircuitBoardBlockEntity;
import org.patryk3211.powergrid.circuits.components.Component;
import org.patryk3211.powergrid.circuits.components.IComponentGoggleInformation;
import org.patryk3211.powergrid.circuits.components.IInteractableComponent;
import org.patryk3211.powergrid.circuits.components.properties.ComponentProperty;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;

/** One registered part on a board stand-in, driven as the example drives it. */
public final class Bench {
    public final CircuitBoardBlockEntity board = new CircuitBoardBlockEntity();
    public final PlacedComponent placed;

    public Bench(String id) throws Exception {
        placed = board.place((Component) MoreDiodesExample.boot().entry(PowerGridRegistries.COMPONENTS, id), 2, 2);
    }

    public Bench pin(int pin, double volts) {
        board.terminal(placed, pin).setVoltage(volts);
        return this;
    }

    /** Applies "PIN=VOLTS" steps, then runs {@code ticks} board ticks. */
    public Bench run(String pins, int ticks) {
        for (String step : pins.split(" "))
            if (!step.isEmpty()) pin(Integer.parseInt(step.split("=")[0]), Double.parseDouble(step.split("=")[1]));
        for (int i = 0; i < ticks; i++) board.tick();
        return this;
    }

    /** The value the client copy was sent. */
    public <T> T client(ComponentProperty<T> property) {
        return placed.clientCopy().get(property);
    }

    @SuppressWarnings("unchecked")
    public ComponentProperty<Integer> property(String name) {
        return (ComponentProperty<Integer>) placed.getComponent().getProperties().stream()
                .filter(p -> p.getName().equals("morediodes:" + name)).findFirst().orElseThrow();
    }

    /** The goggle tooltip of the client copy, line by line. */
    public List<String> tooltip() {
        List<net.minecraft.network.chat.Component> lines = new ArrayList<>();
        ((IComponentGoggleInformation) placed.getComponent()).addToGoggleTooltip(placed.clientCopy(), lines, false);
        return lines.stream().map(line -> line.getString().strip()).toList();
    }

    /** A player uses the part; gives the message shown. */
    public String use(boolean creative, boolean sneaking) {
        Player player = new Player(board.getLevel(), creative, sneaking);
        ((IInteractableComponent) placed.getComponent()).use(board, placed, player);
        return player.lastMessage().getString();
    }

    /** The board's thermal unit temperatures, in build order. */
    public float[] temperatures() {
        var units = board.getBaked().thermalUnits;
        float[] out = new float[units.size()];
        for (int i = 0; i < out.length; i++) out[i] = units.get(i).getTemperature();
        return out;
    }
}
