/*
 * Boots the example mod and checks its client fluid-type extensions: one for each ModFluids entry,
 * PLACEHOLDER's still and flowing texture ids, and a PNG for each under the boot's resource root.
 */
package com.teltator.morediodes.fluids;

import static org.junit.jupiter.api.Assertions.*;

import com.teltator.morediodes.registry.ModFluids;
import example.MoreDiodesExample;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;

class ModFluidsClientTest {
    @Test
    void eachFluidTypeGetsItsStillAndFlowingTextures() throws Exception {
        var boot = MoreDiodesExample.boot();
        var types = boot.clientExtensions().getFluidTypes();
        assertEquals(ModFluids.entries().size(), types.size());
        var rasin = types.get(ModFluids.PLACEHOLDER.type().get());
        var textures = List.of(rasin.getStillTexture(), rasin.getFlowingTexture());
        assertEquals("[morediodes:block/hardening_rasin_still, morediodes:block/hardening_rasin_flow]", textures.toString());
        // Only the texture's path is used, under a fixed morediodes folder, so
        // morediodes:block/hardening_rasin_still maps to
        // assets/morediodes/textures/block/hardening_rasin_still.png.
        for (var t : textures)
            assertTrue(Files.exists(boot.resources().root().resolve("assets/morediodes/textures/" + t.getPath() + ".png")));
    }
}
