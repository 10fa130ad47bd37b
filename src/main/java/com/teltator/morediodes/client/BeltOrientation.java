/*
 * Gives this mod's items their own orientation when a belt or depot draws them, loaded from
 * belt_orientation JSON resources. The loader refills the shared ENTRIES map on each client
 * resource reload. Model baking replaces each morediodes inventory model with a wrapper. At render
 * time the wrapper looks up its item id in ENTRIES, builds a FIXED transform from the override and
 * the model's own values, and applies it to the pose stack.
 */
package com.teltator.morediodes.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.teltator.morediodes.MoreDiodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.model.ItemTransform;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Applies a per-item {@code FIXED} transform override, loaded from {@code belt_orientation}
 * resources, while an item is being rendered on a belt or depot. Values not given in the
 * override are taken from the model's own {@code FIXED} transform.
 */
public final class BeltOrientation {

    private BeltOrientation() {}

    /**
     * Each vector is null when its key is absent from the JSON. Translation is written in
     * sixteenths of a block.
     */
    private record Entry(@Nullable Vector3f rotation, @Nullable Vector3f translation,
                         @Nullable Vector3f scale) {
    }

    /**
     * Keys are the resource ids the loader receives. A wrapper finds an override only when that id
     * equals its item id.
     */
    private static final Map<ResourceLocation, Entry> ENTRIES = new HashMap<>();
    /**
     * This flag makes one log line per session in total, not one per item. Reloads never reset it.
     */
    private static boolean logged;

    // Class-name substrings of the renderers that draw items on belts and depots.
    private static final String[] BELT_LIKE_RENDERERS = {"BeltRenderer", "DepotRenderer"};

    /**
     * Walks at most 80 frames, so a renderer deeper than that is missed. Any class whose name
     * merely contains one of the substrings also counts.
     */
    private static boolean isBeltRender() {
        return StackWalker.getInstance().walk(frames -> frames
                .limit(80)
                .anyMatch(frame -> {
                    String name = frame.getClassName();
                    for (String renderer : BELT_LIKE_RENDERERS)
                        if (name.contains(renderer)) return true;
                    return false;
                }));
    }

    // Reads a vector through the accessor method, falling back to the field of the same name.
    private static Vector3f read(ItemTransform transform, String name) {
        try {
            // The returned vector is a new copy, not the model's own instance.
            return new Vector3f((Vector3f) ItemTransform.class.getMethod(name).invoke(transform));
        } catch (ReflectiveOperationException ignored) {
            // Falls back to reading a public field of the same name when no accessor method
            // exists.
            try {
                return new Vector3f((Vector3f) ItemTransform.class.getField(name).get(transform));
            } catch (ReflectiveOperationException e) {
                // When both lookups fail, the exception leaves applyTransform in the middle of
                // rendering.
                throw new IllegalStateException("Cannot read ItemTransform." + name, e);
            }
        }
    }

    private static final class Wrapper extends BakedModelWrapper<BakedModel> {

        private final ResourceLocation item;

        Wrapper(BakedModel original, ResourceLocation item) {
            super(original);
            this.item = item;
        }

        @Override
        public BakedModel applyTransform(ItemDisplayContext context, PoseStack poseStack,
                                         boolean leftHand) {
            if (context != ItemDisplayContext.FIXED) {
                return super.applyTransform(context, poseStack, leftHand);
            }
            // The map lookup comes first, so the stack walk only runs for items that have an
            // override.
            Entry entry = ENTRIES.get(item);
            if (entry == null || !isBeltRender()) {
                return super.applyTransform(context, poseStack, leftHand);
            }
            if (!logged) {
                logged = true;
                MoreDiodes.LOGGER.info("Belt/depot orientation used for {}", item);
            }

            // Supplies every component that the override leaves out.
            ItemTransform fixed = originalModel.getTransforms().getTransform(ItemDisplayContext.FIXED);
            Vector3f rotation = entry.rotation != null ? entry.rotation : read(fixed, "rotation");
            // The override is copied before dividing, so the stored entry is never changed. For
            // example, [0, 8, 0] becomes [0, 0.5, 0]. The model's translation is used as it is.
            Vector3f translation = entry.translation != null ? new Vector3f(entry.translation).div(16f)
                    : read(fixed, "translation");
            Vector3f scale = entry.scale != null ? entry.scale : read(fixed, "scale");

            new ItemTransform(rotation, translation, scale).apply(leftHand, poseStack);
            // The transform has already been applied here, so the wrapped model is returned
            // directly instead of calling super.
            return originalModel;
        }
    }

    private static final class Loader extends SimpleJsonResourceReloadListener {

        Loader() {
            super(new GsonBuilder().create(), "belt_orientation");
        }

        @Override
        protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                             ProfilerFiller profiler) {
            // Clearing first means files removed since the last reload leave no stale overrides.
            ENTRIES.clear();
            files.forEach((id, json) -> {
                // Only entries in the morediodes namespace are used.
                if (!id.getNamespace().equals("morediodes")) return;
                try {
                    // A file that is not a JSON object throws here and is caught below. It is
                    // logged and skipped, and other files still load.
                    JsonObject obj = json.getAsJsonObject();
                    ENTRIES.put(id, new Entry(vec(obj, "rotation"), vec(obj, "translation"), vec(obj, "scale")));
                } catch (RuntimeException ex) {
                    MoreDiodes.LOGGER.error("Could not read belt orientation {}: {}", id, ex.toString());
                }
            });
        }

        @Nullable
        private static Vector3f vec(JsonObject obj, String key) {
            if (!obj.has(key)) return null;
            // A non-array value, fewer than three elements, or non-numeric elements throw, which
            // drops the whole entry. Elements after the third are ignored.
            JsonArray array = obj.getAsJsonArray(key);
            return new Vector3f(array.get(0).getAsFloat(), array.get(1).getAsFloat(),
                    array.get(2).getAsFloat());
        }
    }

    @EventBusSubscriber(modid = "morediodes", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Events {

        private Events() {}

        @SubscribeEvent
        public static void onRegisterReload(RegisterClientReloadListenersEvent event) {
            // The listener is registered as a client reload listener, so overrides are reread on
            // each resource reload.
            event.registerReloadListener(new Loader());
        }

        @SubscribeEvent
        public static void onModifyBaking(ModelEvent.ModifyBakingResult event) {
            Map<ModelResourceLocation, BakedModel> models = event.getModels();
            // Iterates over a copy of the entries, so replacing values does not happen on the map
            // being looped over.
            for (Map.Entry<ModelResourceLocation, BakedModel> entry : new ArrayList<>(models.entrySet())) {
                ModelResourceLocation key = entry.getKey();
                // Only this mod's item models (the inventory variant) are wrapped. Other variants
                // are left unchanged.
                if (key.id().getNamespace().equals("morediodes")
                        && key.variant().equals("inventory")) {
                    models.put(key, new Wrapper(entry.getValue(), key.id()));
                }
            }
        }
    }
}
