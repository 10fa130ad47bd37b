/*
 * Checks RepairSupport.rebuild on a board holding two bargraphs. The selected units among the
 * first count units of the repaired part are set to REPAIRED_TEMPERATURE, and every other unit on
 * the board keeps its temperature. The edit that rebuild runs is baked into the network.
 */
package com.teltator.morediodes.components.functions;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teltator.morediodes.components.Bench;
import com.teltator.morediodes.components.LedBargraphComponent;

import org.junit.jupiter.api.Test;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;
import org.patryk3211.powergrid.electricity.sim.special.PNJunctionWire;

class RepairSupportTest {
    @Test
    void rebuildCoolsOnlyTheSelectedLeadingUnitsOfThePartAndKeepsTheRestOfTheBoard() throws Exception {
        // Two bargraphs, 11 thermal units each; the second one is repaired.
        Bench b = new Bench("led_bargraph");
        // The second part, placed at (8, 2), has its thermal units after the first part's 11,
        // starting at index 11.
        PlacedComponent repaired = b.board.place(b.placed.getComponent(), 8, 2);
        for (int pin = 0; pin < 4; pin++) b.board.terminal(repaired, pin).setVoltage(2.5);
        float[] expected = b.run("1=2.5", 1).temperatures();
        // Only unit 1 of the second part changes, because unit 3 lies beyond the count of 3.
        expected[11 + 1] = RepairSupport.REPAIRED_TEMPERATURE;

        // Units 1 and 3 are selected, but only the first three units of the part are considered.
        RepairSupport.rebuild(b.board, repaired, 3, i -> i == 1 || i == 3, () -> repaired.set(LedBargraphComponent.BURNT, 1 << 9));
        assertArrayEquals(expected, b.temperatures());
        // Two bargraphs give 20 junction wires. Marking LED 9 of the repaired part burnt leaves
        // 19.
        assertEquals(19, b.board.getBaked().network.wires().stream().filter(PNJunctionWire.class::isInstance).count(),
                "the edit is baked: LED 9 is left out");
    }
}
