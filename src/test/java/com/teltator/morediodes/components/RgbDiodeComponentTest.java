package com.teltator.morediodes.components;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.render.RenderTypes;
import com.teltator.morediodes.components.functions.LedPhysics;

import net.minecraft.client.renderer.MultiBufferSource;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class RgbDiodeComponentTest {
    /** Red, green, blue and alpha of the glow the client copy draws. */
    private static int[] glow(Bench b) {
        MultiBufferSource buffers = new MultiBufferSource();
        ((RgbDiodeComponent) b.placed.getComponent()).render(b.board, b.placed.clientCopy(), 1f, new PoseStack(), buffers, 0, 0);
        return buffers.getBuffer(RenderTypes.additive()).vertices().get(0).color();
    }

    @ParameterizedTest(name = "{0}")
    @CsvSource({"diode_rgb, 0, 1", "diode_rgb_anode, 4, -1"})
    void eachChannelShowsItsPercentOfRatedCurrentAndTheClientCopyEasesTowardsIt(String id, double com, int sign) throws Exception {
        // Red carries 50% and green 25% of 20 mA at their forward voltages' curves; blue is over its rating.
        double[] volts = {LedPhysics.voltageAt(0.01, LedPhysics.saturationCurrent(2.1, 0.02)),
                LedPhysics.voltageAt(0.005, LedPhysics.saturationCurrent(2.5, 0.02)), 3.5};
        Bench b = new Bench(id).pin(3, com);
        for (int ch = 0; ch < 3; ch++) b.pin(ch, com + sign * volts[ch]);
        assertArrayEquals(new int[] {127, 63, 255, 127}, glow(b.run("", 1)), "halfway after one tick");
        assertEquals(50 | 25 << 7 | 100 << 14, b.client(RgbDiodeComponent.LEVELS));
        assertTrue(b.tooltip().contains("Red 50%, Green 25%, Blue 100%"), b.tooltip()::toString);
        assertEquals(191, glow(b.run("", 1))[3]);
        assertArrayEquals(new int[] {127, 63, 255, 255}, glow(b.run("", 5)));

        // Red's voltage is no longer finite: the probe holds its last current, but the channel is
        // far below its forward voltage, so the server tick (before the thermal step) shows it dark.
        b.pin(0, com - sign * Double.POSITIVE_INFINITY).placed.getComponent().tick(b.placed);
        assertEquals(25 << 7 | 100 << 14, b.placed.get(RgbDiodeComponent.LEVELS));
    }
}
