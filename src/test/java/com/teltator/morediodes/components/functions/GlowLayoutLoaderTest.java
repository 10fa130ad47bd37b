/*
 * Checks the reload listener that fills GlowLayout from the glow JSON files under
 * assets/morediodes/glow. Reloading from a temporary pack with one valid and one broken file keeps
 * the valid layout and leaves the other layouts empty. It also logs the broken file's id to
 * stderr. Reloading from the booted resources afterwards brings back the full layouts.
 */
package com.teltator.morediodes.components.functions;

import static org.junit.jupiter.api.Assertions.*;

import example.MoreDiodesExample;
import java.io.*;
import java.nio.file.*;
import java.util.List;
import net.minecraft.server.packs.resources.ResourceManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GlowLayoutLoaderTest {
    static List<Integer> sizes() {
        // Returns element counts in a fixed order: seven segment, plain matrix, advanced matrix,
        // then bargraph.
        return List.of(GlowLayout.SEVEN_SEGMENT, GlowLayout.LED_MATRIX, GlowLayout.LED_MATRIX_ADVANCED, GlowLayout.LED_BARGRAPH)
                .stream().map(id -> GlowLayout.get(id).size()).toList();
    }

    @Test
    void aReloadLoadsEveryLayoutAndSkipsAFileThatFailsToParse(@TempDir Path root) throws Exception {
        var boot = MoreDiodesExample.boot();
        var loader = boot.reloadListeners().getListeners().stream().filter(GlowLayoutLoader.class::isInstance).findFirst().orElseThrow();
        Path glow = Files.createDirectories(root.resolve("assets/morediodes/glow"));
        Files.writeString(glow.resolve("led_matrix.json"), "{\"elements\":[{\"from\":[0,0],\"to\":[1,1]}]}");
        // The only content of this file is a one-entry colour, so this is the file that fails to
        // parse.
        Files.writeString(glow.resolve("led_bargraph.json"), "{\"color\":[1],\"elements\":[]}");
        PrintStream err = System.err;
        var log = new ByteArrayOutputStream();
        // Stderr is redirected to a buffer during the reload so the skipped file's message can be
        // checked.
        System.setErr(new PrintStream(log, true));
        loader.reload(new ResourceManager(root));
        System.setErr(err);
        assertEquals(List.of(0, 1, 0, 0), sizes());
        assertTrue(log.toString().contains("morediodes:led_bargraph"), log::toString);

        loader.reload(boot.resources());
        // These counts match the parts: 8 segment LEDs, 25 diodes in each matrix and 10 bargraph
        // LEDs.
        assertEquals(List.of(8, 25, 25, 10), sizes());
    }
}
