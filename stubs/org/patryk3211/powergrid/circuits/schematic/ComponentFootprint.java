// Stand-in for Power Grid's ComponentFootprint: a part's size in board cells and one pad per pin, numbered in order.
package org.patryk3211.powergrid.circuits.schematic;

import java.util.ArrayList;
import java.util.List;

public class ComponentFootprint {
    private final int width;
    private final int height;
    private final List<Pad> pads = new ArrayList<>();

    public ComponentFootprint(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Adds the pad of the next pin at cell (x, y). */
    public ComponentFootprint pad(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("Pad outside the footprint: " + x + ", " + y);
        pads.add(new Pad(x, y));
        return this;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public List<Pad> pads() {
        return pads;
    }

    public record Pad(int x, int y) {
    }
}
