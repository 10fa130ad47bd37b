/*
 * Checks the belt-orientation reload listener and its baking hook. It writes two JSON override
 * files to a temporary asset root and reloads only that listener. It then wraps placeholder models
 * carrying a FIXED transform and compares the pose each renderer path produces against the
 * expected transform.
 */
package com.teltator.morediodes.client;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.content.kinetics.belt.BeltRenderer;
import com.simibubi.create.content.logistics.depot.DepotRenderer;
import example.MoreDiodesExample;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.function.BiConsumer;
import net.minecraft.client.renderer.block.model.*;
import net.minecraft.client.resources.model.*;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.neoforge.client.event.ModelEvent;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BeltOrientationTest {
    /** A belt renderer drawing in a context other than FIXED. */
    static final class BeltRendererInGui {
        static void draw(BakedModel model, PoseStack ms) {
            model.applyTransform(ItemDisplayContext.GUI, ms, false);
        }
    }

    /**
     * Applies the expected transform to one fresh pose stack and the renderer to another, then
     * compares the top pose matrices within 1e-5.
     */
    static void assertDraws(ItemTransform expected, BakedModel model, BiConsumer<BakedModel, PoseStack> renderer) {
        PoseStack want = new PoseStack(), got = new PoseStack();
        expected.apply(false, want);
        renderer.accept(model, got);
        assertTrue(want.last().pose().equals(got.last().pose(), 1e-5f), got.last().pose()::toString);
    }

    static ModelResourceLocation model(String item) {
        return ModelResourceLocation.inventory(ResourceLocation.fromNamespaceAndPath("morediodes", item));
    }

    @Test
    void aFileOverridesTheFixedTransformOnlyOnBeltsAndDepots(@TempDir Path root) throws Exception {
        // The temporary directory acts as the resource root, so the listener finds files under
        // assets/morediodes/belt_orientation.
        Path dir = Files.createDirectories(root.resolve("assets/morediodes/belt_orientation"));
        // Translation is written in sixteenths: [8,0,4] is expected to become (0.5, 0, 0.25) in
        // the override below.
        Files.writeString(dir.resolve("led_matrix.json"), "{\"rotation\":[90,0,0],\"translation\":[8,0,4]}");
        // A one-element scale, which the listener is expected to reject with an error naming the
        // item.
        Files.writeString(dir.resolve("led_bargraph.json"), "{\"scale\":[2]}");
        PrintStream err = System.err;
        var log = new ByteArrayOutputStream();
        // Standard error is captured while the listener reloads, then restored.
        System.setErr(new PrintStream(log, true));
        // Picks only listeners nested in BeltOrientation from the shared boot.
        MoreDiodesExample.boot().reloadListeners().getListeners().stream()
                .filter(l -> l.getClass().getNestHost() == BeltOrientation.class)
                .forEach(l -> l.reload(new ResourceManager(root)));
        System.setErr(err);
        assertTrue(log.toString().contains("morediodes:led_bargraph"), log::toString);

        var half = new Vector3f(0.5f, 0.5f, 0.5f);
        var fixed = new ItemTransform(new Vector3f(0, 45, 0), new Vector3f(0.1f, 0.2f, 0.3f), half);
        Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
        for (String item : List.of("led_matrix", "led_bargraph"))
            models.put(model(item), () -> new ItemTransforms(Map.of(ItemDisplayContext.FIXED, fixed)));
        BeltOrientation.Events.onModifyBaking(new ModelEvent.ModifyBakingResult(models));
        BakedModel matrix = models.get(model("led_matrix"));

        var override = new ItemTransform(new Vector3f(90, 0, 0), new Vector3f(0.5f, 0, 0.25f), half);
        assertDraws(override, matrix, BeltRenderer::renderItem);
        assertDraws(override, matrix, DepotRenderer::renderItem);
        // Asking for FIXED directly still gives the model's own transform.
        assertDraws(fixed, matrix, (m, ms) -> m.applyTransform(ItemDisplayContext.FIXED, ms, false));
        // GUI has no entry in the transforms, so drawing in it applies no transform.
        assertDraws(ItemTransform.NO_TRANSFORM, matrix, BeltRendererInGui::draw);
        // The rejected bargraph file leaves that model drawing its original FIXED transform on
        // belts.
        assertDraws(fixed, models.get(model("led_bargraph")), BeltRenderer::renderItem);
    }
}
