/*
 * Checks, for each part with a burnt property, that one tick of overload burns exactly the
 * overheated units and sets the burnt mask and levels sent to the client. It also checks the use
 * messages and tooltip for a normal and a creative player, and that a sneaking creative use
 * repairs the damage, cools only the burnt units and lets them carry current again. Finally it
 * checks that rotating the part keeps the burnt mask. Each row drives a fresh Bench with its own
 * pin steps.
 */
package com.teltator.morediodes.components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.patryk3211.powergrid.circuits.components.Component;
import org.patryk3211.powergrid.circuits.components.OrientableComponent;

/** Every part with a BURNT property: burn, use, repair through RepairSupport, rotation keeping the damage, tooltip. */
class BurnAndRepairTest {
    /**
     * Columns are: id, levels property, burn steps, repair steps, burnt mask, levels after
     * burning, levels after repair, burnt message, repaired message, part name, and damage lines
     * separated by ';'.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource(delimiter = '|', textBlock = """
        led_bargraph | bar_levels | 0=3.5 10=0 1=2.5 11=0 2=3.5 12=0 | 0=2.5 2=2.5 | 5 | 12 | 63 | 2 of 10 diodes burnt | Repaired 2 diodes | LED Bargraph | Damaged diodes: 2 / 10
        led_matrix | matrix_state | 5=3.5 0=0 1=1 2=3.5 3=3.5 4=3.5 | 5=2.5 2=2.5 3=2.5 4=2.5 | 1 | 2 | 3 | 1 of 25 diodes burnt | Repaired 1 diode | 5x5 LED Matrix | Damaged diodes: 1 / 25
        led_matrix_advanced | matrix_state | 5=3.5 0=0 1=1 2=3.5 3=3.5 4=3.5 | 5=2.5 2=2.5 3=2.5 4=2.5 | 1 | 0 | 0 | 1 of 25 diodes burnt | Repaired 1 diode | 5x5 LED Matrix (13-pin) | Damaged diodes: 1 / 25
        diode_rgb | rgb_levels | 0=4.5 1=2.5 3=0 | 0=2.5 | 1 | 12800 | 12900 | 1 of 3 diodes burnt | Repaired 1 diode | RGB Diode (Common Cathode) | Damaged diodes: 1 / 3
        diode_rgb_anode | rgb_levels | 3=4.5 0=0 1=2 2=4.5 | 0=2 | 1 | 12800 | 12900 | 1 of 3 diodes burnt | Repaired 1 diode | RGB Diode (Common Anode) | Damaged diodes: 1 / 3
        seven_segment_cathode | segment_levels | 0=2.5 1=3.5 7=3.5 8=0 | 1=2.5 7=2.5 | 130 | 3 | 49167 | Burnt segments: Segment B, Decimal point | Repaired segments: Segment B, Decimal point | 7-Segment Display (Common Cathode) | Segment B burnt;Decimal point burnt
        seven_segment_anode | segment_levels | 8=3.5 0=1 1=0 2=3.5 3=3.5 4=3.5 5=3.5 6=3.5 7=0 | 1=1 7=1 | 130 | 3 | 49167 | Burnt segments: Segment B, Decimal point | Repaired segments: Segment B, Decimal point | 7-Segment Display (Common Anode) | Segment B burnt;Decimal point burnt
        """)
    void onlyWhatOverheatedBurnsAndASneakingCreativePlayerRepairsIt(String id, String levelsName, String burn, String fix,
            int mask, int burntLevels, int repairedLevels, String burntMessage, String repairedMessage, String name,
            String damage) throws Exception {
        // Applies the burn voltages and runs one tick.
        Bench b = new Bench(id).run(burn, 1);
        var levels = b.property(levelsName);
        // The burnt property is named from the levels property's first word, e.g. "bar_levels"
        // gives "bar_burnt".
        var burnt = b.property(levelsName.split("_")[0] + "_burnt");
        float[] hot = b.temperatures();
        // Bit i of the mask is set exactly when thermal unit i passed 90 degrees, e.g. mask 130
        // means units 1 and 7.
        for (int i = 0; i < hot.length; i++) assertEquals((mask >> i & 1) == 1, hot[i] > 90, "unit " + i + " overheated");
        assertEquals(mask, b.client(burnt));
        assertEquals(burntLevels, b.client(levels));

        // A survival player gets only the damage message; a creative player also gets the repair
        // hint.
        assertEquals(burntMessage, b.use(false, false));
        assertEquals(burntMessage + ". Sneak and use to repair", b.use(true, false));
        b.placed.set(Component.LABEL, "Panel 1");
        b.placed.notifyClients(Component.LABEL);
        // The tooltip reads the local player, so a creative player makes it end with the repair
        // hint.
        Minecraft.getInstance().player = new Player(b.board.getLevel(), true, false);
        List<String> tooltip = b.tooltip();
        // The label comes first and the part name second.
        assertEquals(List.of("Panel 1", name), tooltip.subList(0, 2));
        assertTrue(tooltip.containsAll(List.of(damage.split(";"))), tooltip::toString);
        assertEquals("Sneak and use to repair", tooltip.get(tooltip.size() - 1));

        // The burnt units are cooled; every other unit keeps its temperature through the re-bake.
        float[] cooled = hot.clone();
        // Only the units in the mask are expected back at 20 degrees; all others keep their
        // temperatures.
        for (int i = 0; i < cooled.length; i++) if ((mask >> i & 1) == 1) cooled[i] = 20f;
        // The repair voltages are set with no tick, then a sneaking creative player uses the part.
        assertEquals(repairedMessage, b.run(fix, 0).use(true, true));
        assertArrayEquals(cooled, b.temperatures());
        b.run("", 1);
        assertEquals(0, b.client(burnt));
        assertEquals(repairedLevels, b.client(levels));
        float[] warm = b.temperatures();
        // After one more tick, each repaired unit is warmer than 20 degrees again.
        for (int i = 0; i < warm.length; i++) if ((mask >> i & 1) == 1) assertTrue(warm[i] > 20f, "unit " + i + " carries current again");

        // Burns the part again before rotating, so rotation is checked on a damaged part.
        b.run(burn, 1);
        assertTrue(((OrientableComponent) b.placed.getComponent()).rotate(b.placed, false));
        assertEquals(mask, b.placed.get(burnt), "rotation repairs nothing");
        assertEquals(0, b.placed.get(levels));
    }
}
