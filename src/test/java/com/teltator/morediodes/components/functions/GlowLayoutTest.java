/*
 * Checks how GlowLayout turns JSON into glow quads and how parts draw them. draw parses a layout
 * and renders it into the lightning buffer, and box turns the resulting vertices back into a pixel
 * rectangle by scaling block units by 16. turn and assertGlow predict where each lit element of a
 * placed part should land for its orientation, and which colour and alpha its quad and halo should
 * carry. Each element yields eight vertices for its quad, followed by eight for its halo. The
 * halo's alpha is the quad's shifted right by two, and its colour is three quarters of the quad's.
 */
package com.teltator.morediodes.components.functions;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.*;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer.Vertex;
import com.simibubi.create.foundation.render.RenderTypes;
import com.teltator.morediodes.MoreDiodes;
import com.teltator.morediodes.components.*;
import example.MoreDiodesExample;
import java.nio.file.*;
import java.util.*;
import net.minecraft.client.renderer.*;
import net.minecraft.world.item.DyeColor;
import org.junit.jupiter.api.Test;
import org.patryk3211.powergrid.PowerGridRegistries;
import org.patryk3211.powergrid.circuits.circuitboard.CircuitBoardBlockEntity;
import org.patryk3211.powergrid.circuits.components.*;
import org.patryk3211.powergrid.circuits.components.properties.Orientation;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;

class GlowLayoutTest {
    final CircuitBoardBlockEntity board = new CircuitBoardBlockEntity();

    /**
     * Renders on a 4 x 10 footprint with colour 1, 2, 3 and alpha 200 for every element index, so
     * those values come back in the vertex colours.
     */
    static List<Vertex> draw(String json, Orientation o) {
        var buffers = new MultiBufferSource();
        GlowLayout.parse(JsonParser.parseString(json).getAsJsonObject())
                .render(new PoseStack(), buffers, o, 4, 10, true, 1, 2, 3, i -> 200);
        return buffers.getBuffer(RenderType.lightning()).vertices();
    }

    /** Pixels: min x, min z, max x, max z, first y. */
    static float[] box(List<Vertex> v) {
        // Minimums start at 99 and maximums at -99, beyond any coordinate used here. The y value
        // is taken from the first vertex only.
        float[] box = { 99, 99, -99, -99, v.get(0).position().y * 16 };
        for (Vertex p : v) {
            box[0] = Math.min(box[0], p.position().x * 16);
            box[1] = Math.min(box[1], p.position().z * 16);
            box[2] = Math.max(box[2], p.position().x * 16);
            box[3] = Math.max(box[3], p.position().z * 16);
        }
        return box;
    }

    @Test
    void parseSortsCornersAndDefaultsYHaloAndColour() {
        // The corners are given reversed in x; parse sorts them so the quad spans 1-5 by 2-8.
        List<Vertex> v = draw("{\"elements\":[{\"from\":[5,2],\"to\":[1,8]}]}", Orientation.RIGHT);
        assertEquals(16, v.size());
        // With no y given, the quad sits at 2.03 pixels.
        assertArrayEquals(new float[] { 1, 2, 5, 8, 2.03f }, box(v.subList(0, 8)), 1e-4f);
        // The default halo extends each side by 0.25 pixel and sits slightly lower, at 2.022.
        assertArrayEquals(new float[] { 0.75f, 1.75f, 5.25f, 8.25f, 2.022f }, box(v.subList(8, 16)), 1e-4f);
        assertArrayEquals(new int[] { 1, 2, 3, 200 }, v.get(0).color());

        // With halo 0 each element draws only its eight quad vertices, so two elements again give
        // 16. The second element's own y of 4 overrides the layout's 3.
        v = draw("{\"y\":3,\"halo\":0,\"color\":[9,8,7],\"elements\":[{\"from\":[1,8],\"to\":[5,2]},"
                + "{\"from\":[0,0],\"to\":[1,1],\"y\":4}]}", Orientation.RIGHT);
        assertArrayEquals(new float[] { 1, 2, 5, 8, 3 }, box(v.subList(0, 8)), 1e-4f);
        assertArrayEquals(new float[] { 0, 0, 1, 1, 4 }, box(v.subList(8, 16)), 1e-4f);
        assertEquals(16, v.size());
        assertArrayEquals(new int[] { 9, 8, 7, 200 }, v.get(0).color());
    }

    @Test
    void everyOrientationLandsTheFootprintBackOnTheBaseArea() {
        for (Orientation o : Orientation.values()) {
            // Even ordinals keep the footprint 4 wide and odd ones turn it to 10 wide. Its depth
            // is then 14 - w.
            float w = o.ordinal() % 2 == 0 ? 4 : 10;
            var v = draw("{\"halo\":0,\"elements\":[{\"from\":[0,0],\"to\":[4,10]}]}", o);
            // Whichever way the footprint is turned, it must land on 0..w by 0..14 - w rather than
            // off the base area.
            assertArrayEquals(new float[] { 0, 0, w, 14 - w }, Arrays.copyOf(box(v), 4), 1e-4f, o.name());
        }
    }

    PlacedComponent place(String id, Orientation o) throws Exception {
        var placed = board.place((Component) MoreDiodesExample.boot().entry(PowerGridRegistries.COMPONENTS, id), 0, 0);
        placed.set(OrientableComponent.ORIENTATION, o);
        return placed;
    }

    List<Vertex> render(PlacedComponent placed, RenderType type) {
        // Copies the server-side properties to the client copy, which is the copy passed to
        // render.
        placed.syncClient();
        var buffers = new MultiBufferSource();
        ((IRenderedComponent) placed.getComponent()).render(board, placed.clientCopy(), 1, new PoseStack(), buffers, 0, 0);
        return buffers.getBuffer(type).vertices();
    }

    static Path assets() throws Exception {
        return MoreDiodesExample.boot().resources().root().resolve("assets/morediodes");
    }

    static JsonObject layout(String name) throws Exception {
        return JsonParser.parseString(Files.readString(assets().resolve("glow/" + name + ".json"))).getAsJsonObject();
    }

    /** A layout point (x, z) turned as o turns a w x h footprint. */
    static float[] turn(Orientation o, JsonElement p, int w, int h) {
        // RIGHT keeps the point as it is, UP sends (x, z) to (z, w - x), LEFT mirrors both axes,
        // and DOWN sends it to (h - z, x). For example, UP with w = 2 moves (0, 3) to (3, 2).
        float x = p.getAsJsonArray().get(0).getAsFloat(), z = p.getAsJsonArray().get(1).getAsFloat();
        return switch (o) {
            case RIGHT -> new float[] { x, z };
            case UP -> new float[] { z, w - x };
            case LEFT -> new float[] { w - x, h - z };
            case DOWN -> new float[] { h - z, x };
        };
    }

    /** lit: element, alpha, ...; each draws its quad then its halo on the part's footprint; no other element draws. */
    void assertGlow(PlacedComponent placed, JsonObject layout, int[] rgb, int... lit) {
        List<Vertex> v = render(placed, RenderType.lightning());
        int w = placed.getComponent().getFootprint().width(), h = placed.getComponent().getFootprint().height();
        Orientation o = placed.get(OrientableComponent.ORIENTATION);
        int k = 0;
        // lit holds pairs of element index and alpha. k moves forward 8 vertices for each quad and
        // 8 for each halo, in drawing order.
        for (int n = 0; n < lit.length; n += 2) {
            JsonObject e = layout.getAsJsonArray("elements").get(lit[n]).getAsJsonObject();
            float[] a = turn(o, e.get("from"), w, h), b = turn(o, e.get("to"), w, h);
            for (int halo = 0; halo < 2; halo++, k += 8) {
                // g is how far the element grows: 0 for the quad and 0.25 pixel for the halo.
                float g = halo / 4f;
                float[] box = { Math.min(a[0], b[0]) - g, Math.min(a[1], b[1]) - g, Math.max(a[0], b[0]) + g, Math.max(a[1], b[1]) + g };
                assertArrayEquals(box, Arrays.copyOf(box(v.subList(k, k + 8)), 4), 1e-4f, "element " + lit[n]);
                // The halo's colour uses s = 3, so each channel is multiplied by 3 and
                // integer-divided by 4. For example, 185 * 3 / 4 = 138.
                int s = 4 - halo;
                for (Vertex x : v.subList(k, k + 8))
                    assertArrayEquals(new int[] { rgb[0] * s / 4, rgb[1] * s / 4, rgb[2] * s / 4, lit[n + 1] >> 2 * halo }, x.color());
            }
        }
        // Every drawn vertex must be accounted for, so any element drawn without being listed
        // makes this fail.
        assertEquals(k, v.size());
    }

    @Test
    void aPartsClientCopyDrawsEachLitElementTurnedInItsColourAndLevel() throws Exception {
        var bar = place("led_bargraph", Orientation.UP);
        bar.set(LedBargraphComponent.COLOR, DyeColor.LIME);
        // Bargraph LEDs 0, 1 and 4 are set to levels 3, 1 and 2, and the expected alphas are 255,
        // 90 and 180.
        bar.set(LedBargraphComponent.LEVELS, 3 | 1 << 2 | 2 << 8);
        assertGlow(bar, layout("led_bargraph"), new int[] { 185, 255, 44 }, 0, 255, 1, 90, 4, 180);

        var matrix = place("led_matrix", Orientation.LEFT);
        matrix.set(LedMatrixComponent.COLOR, DyeColor.BLUE);
        // Bits 1 and 24 light the second and the last of the 25 diodes at full alpha.
        matrix.set(LedMatrixComponent.STATE, 1 << 1 | 1 << 24);
        assertGlow(matrix, layout("led_matrix"), new int[] { 87, 98, 246 }, 1, 255, 24, 255);

        var segments = layout("seven_segment");
        // The display draws in the layout's colour, so the test adds one to a copy and installs
        // that copy with replaceAll to get a known rgb.
        segments.add("color", JsonParser.parseString("[10, 200, 40]"));
        GlowLayout.replaceAll(Map.of(GlowLayout.SEVEN_SEGMENT, GlowLayout.parse(segments)));
        var display = place("seven_segment_cathode", Orientation.DOWN);
        // Sets segment 2 to level 3 (bits 4-5) and segment 7 to level 2 (bits 14-15).
        display.set(SevenSegmentDisplayComponent.LEVELS, 3 << 4 | 2 << 14);
        assertGlow(display, segments, new int[] { 10, 200, 40 }, 2, 255, 7, 180);
    }

    @Test
    void theRgbDiodeDrawsItsGlowModelNormalisedToTheBrightestChannel() throws Exception {
        assertTrue(Files.exists(assets().resolve("models/" + MoreDiodes.RGB_GLOW.modelLocation().getPath() + ".json")));
        var rgb = place("diode_rgb", Orientation.RIGHT);
        // Channels are packed seven bits apart: red 20, green 80 and blue 40.
        rgb.set(RgbDiodeComponent.LEVELS, 20 | 80 << 7 | 40 << 14);
        rgb.syncClient();
        // Ten client ticks let the eased glow reach its target before drawing.
        for (int i = 0; i < 10; i++) rgb.getComponent().tick(rgb.clientCopy());
        List<Vertex> v = render(rgb, RenderTypes.additive());
        assertEquals(1, v.size());
        // Each channel is scaled against the brightest one, green at 80. Red is 20/80 of 255,
        // giving 63, and blue is 40/80, giving 127. Alpha is 80% of 255, which is 204.
        assertArrayEquals(new int[] { 63, 255, 127, 204 }, v.get(0).color());
    }
}
