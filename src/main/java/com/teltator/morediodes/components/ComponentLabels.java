package com.teltator.morediodes.components;

import java.util.List;

import org.patryk3211.powergrid.circuits.components.Component;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;
import org.patryk3211.powergrid.utility.Lang;

/** Reads a placed component's label; empty when unset. */
public final class ComponentLabels {

    private ComponentLabels() {}

    public static String get(PlacedComponent placed) {
        // Absent and null labels both give an empty string, so callers only need to check isEmpty.
        if (!placed.has(Component.LABEL)) return "";
        String label = placed.get(Component.LABEL);
        return label == null ? "" : label;
    }

    /** Adds the component's label to a goggles tooltip when it has one. */
    public static void addToTooltip(PlacedComponent placed, List<net.minecraft.network.chat.Component> tooltip) {
        String label = get(placed);
        // Unlabelled components add no tooltip line.
        if (!label.isEmpty()) {
            Lang.text(label).forGoggles(tooltip);
        }
    }
}
