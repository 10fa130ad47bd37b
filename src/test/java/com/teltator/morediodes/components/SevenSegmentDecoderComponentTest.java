/*
 * Checks the 7-segment decoder part. Each output is modelled as a resistive wire between the
 * output pin and the VCC (7) or GND (8) pin. A lit output joins its lit rail through an
 * on-resistance of (supply minus activation voltage) divided by the output current, with both
 * values taken from ConfigFile. An unlit output is held to the other rail through HOLD ohms, and a
 * path at OFF ohms is treated as open. When the supply draws too little through its 1 kOhm load,
 * the part reports Unpowered and leaves its outputs floating. Every check reads resistances back
 * from the baked network.
 */
package com.teltator.morediodes.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.teltator.morediodes.registry.ConfigFile;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.patryk3211.powergrid.electricity.sim.ElectricWire;

/** Pins: outputs a-g 0-6, VCC 7, GND 8, inputs 9-12 (bit 0 first). */
class SevenSegmentDecoderComponentTest {
    /**
     * OFF is 10 MOhm, an effectively open wire. HOLD is the resistance an unlit output uses to
     * reach its other rail.
     */
    private static final float OFF = 1e7f, HOLD = 50f;

    /** Resistance of the wire the part built from pin {@code a} to pin {@code b}. */
    private static float ohms(Bench b, int a, int c) {
        // Matches the wire's direction exactly: node1 must be the first pin, so a VCC check passes
        // 7 first and a GND check passes the output first.
        for (ElectricWire wire : b.board.getBaked().network.wires())
            if (wire.getNode1() == b.board.terminal(b.placed, a) && wire.getNode2() == b.board.terminal(b.placed, c))
                return wire.getResistance();
        throw new AssertionError("no wire " + a + "-" + c);
    }

    /** Lit outputs connect their lit rail through {@code on} ohms; unlit ones are held at the other rail. */
    private static void assertOutputs(Bench b, boolean anode, String lit, float on) {
        for (int i = 0; i < 7; i++) {
            // 'a' + i is an int character code, so indexOf looks up the segment letter for output
            // i.
            boolean isLit = lit.indexOf('a' + i) >= 0;
            float toLitRail = isLit ? on : OFF, toOtherRail = isLit ? OFF : HOLD;
            // On the common-cathode part the lit rail is VCC, so the VCC wire carries either the
            // on-resistance or OFF. The common-anode part swaps the roles of the two rails.
            assertEquals(anode ? toOtherRail : toLitRail, ohms(b, 7, i), 0.01f, "output " + i + " to VCC");
            assertEquals(anode ? toLitRail : toOtherRail, ohms(b, i, 8), 0.01f, "output " + i + " to GND");
        }
    }

    /**
     * Each row gives the input pins that the tooltip shows as digit A (1010) for that part.
     */
    @ParameterizedTest(name = "{0}")
    @CsvSource({"seven_segment_decoder_cathode, Common Cathode, 10=5 12=5", "seven_segment_decoder_anode, Common Anode, 9=5 11=5"})
    void poweredTheInputsSelectADigitThatDrivesTheOutputs(String id, String kind, String digitA) throws Exception {
        boolean anode = kind.endsWith("Anode");
        String name = "7-Segment Decoder (" + kind + ")";
        // 0.85 V across the 1 kOhm supply load is 0.85 mA: unpowered.
        Bench b = new Bench(id).run("7=0.85 " + digitA, 1);
        assertEquals(List.of(name, "Unpowered"), b.tooltip());
        b.run("7=5", 1);
        assertEquals(List.of(name, "Input: A (1010)"), b.tooltip());
        // (5 V - 1 V segment activation) / 20 mA
        assertOutputs(b, anode, "abcefg", 200f);
        ConfigFile.SEGMENT_ACTIVATION_VOLTAGE.set(2.0);
        ConfigFile.DECODER_OUTPUT_CURRENT_MA.set(10.0);
        try {
            // (5 V - 2 V) / 10 mA = 300 ohms. A single further tick is enough for the new config
            // to take effect.
            assertOutputs(b.run("", 1), anode, "abcefg", 300f);
        } finally {
            // Restores the values that the 200 ohm figures in the other tests rely on.
            ConfigFile.SEGMENT_ACTIVATION_VOLTAGE.set(1.0);
            ConfigFile.DECODER_OUTPUT_CURRENT_MA.set(20.0);
        }
    }

    @Test
    void eachInputValueLightsItsHexDigit() throws Exception {
        // Hex glyphs indexed by input value. For example, 6 includes segment a, 7 lights only abc,
        // and B and D use the lower-case shapes cdefg and bcdeg.
        String[] glyphs = {"abcdef", "bc", "abdeg", "abcdg", "bcfg", "acdfg", "acdefg", "abc",
                "abcdefg", "abcdfg", "abcefg", "cdefg", "adef", "bcdeg", "adefg", "aefg"};
        Bench b = new Bench("seven_segment_decoder_cathode").pin(7, 5);
        for (int digit = 0; digit < 16; digit++) {
            // Bit i of the digit drives input pin 9 + i to either 5 V or 0 V.
            for (int i = 0; i < 4; i++) b.pin(9 + i, (digit >> i & 1) * 5);
            b.run("", 1);
            StringBuilder lit = new StringBuilder();
            // Any VCC wire below 1 kOhm counts as lit. Here the on-resistance is 200 ohms and OFF
            // is 10 MOhm, so the split is clear.
            for (int o = 0; o < 7; o++) if (ohms(b, 7, o) < 1000) lit.append((char) ('a' + o));
            assertEquals(glyphs[digit], lit.toString(), "digit " + digit);
            // OR-ing with 16 adds a leading 1 so toBinaryString always yields five digits.
            // Dropping that 1 leaves a zero-padded four-bit form, so 3 becomes 10011 and then
            // 0011.
            assertEquals(String.format("Input: %X (%s)", digit, Integer.toBinaryString(16 | digit).substring(1)), b.tooltip().get(1));
        }
    }

    @Test
    void outputsAreRedrivenOnlyWhenDigitOrPowerChangesOrTheOnResistanceMovesOverFivePercent() throws Exception {
        Bench b = new Bench("seven_segment_decoder_cathode").run("7=5", 1);
        assertEquals(200f, ohms(b, 7, 0), 0.01f);
        assertEquals(200f, ohms(b.run("7=5.16", 1), 7, 0), 0.01f, "208 ohms is within 5%");
        // (5.3 - 1) / 0.02 = 215 ohms, which is 7.5% above the 200 ohms in place, so the wires are
        // redriven.
        assertEquals(215f, ohms(b.run("7=5.3", 1), 7, 0), 0.01f);
        // Input 1 changes the digit, so the outputs are redriven at (5.4 - 1) / 0.02 = 220 ohms.
        b.run("7=5.4 9=5", 1);
        assertEquals(OFF, ohms(b, 7, 0), "a is off in digit 1");
        assertEquals(220f, ohms(b, 7, 1), 0.01f, "a new digit is driven at the new on-resistance");
        // At 0.5 V, the 1 kOhm supply load passes only 0.5 mA, so the part is unpowered.
        assertEquals(OFF, ohms(b.run("7=0.5", 1), 7, 1));
        assertEquals(OFF, ohms(b, 1, 8), "unpowered outputs float");
        // The formula would give (0.95 - 1) / 0.02 = -2.5 ohms, but the part uses 10 ohms instead.
        assertEquals(10f, ohms(b.run("7=0.95", 1), 7, 1), "a supply at or below activation gives the minimum");
    }
}
