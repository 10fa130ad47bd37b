/*
 * On each client resource reload, every JSON file found under glow is turned into a layout, and
 * the whole set is handed to GlowLayout at once, replacing whatever an earlier reload stored. The
 * nested Register class adds one loader instance to the client reload listeners during mod-bus
 * setup.
 */
package com.teltator.morediodes.components.functions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.teltator.morediodes.MoreDiodes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

/**
 * Reads the glow layouts from the {@code glow} directory of the installed
 * resource packs. Only files in the {@code morediodes} namespace are used; a
 * file that fails to parse is logged and skipped.
 */
public final class GlowLayoutLoader extends SimpleJsonResourceReloadListener
{
    private static final Gson GSON = new GsonBuilder().create();

    private GlowLayoutLoader()
    {
        // File ids drop the directory and the .json extension, so glow/led_matrix.json becomes
        // morediodes:led_matrix, matching GlowLayout's constants.
        super(GSON, "glow");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
                         ProfilerFiller profiler)
    {
        // Fill a fresh map first, so GlowLayout's shared table changes in one call after every
        // file is read.
        Map<ResourceLocation, GlowLayout> layouts = new HashMap<>();
        files.forEach((id, json) ->
        {
            if (!id.getNamespace().equals("morediodes")) return;
            try
            {
                layouts.put(id, GlowLayout.parse(json.getAsJsonObject()));
            }
            catch (RuntimeException e)
            {
                MoreDiodes.LOGGER.error("Could not read glow layout {}: {}", id, e.toString());
            }
        });
        // This runs even when every file failed, leaving an empty table so get returns empty
        // layouts.
        GlowLayout.replaceAll(layouts);
    }

    @EventBusSubscriber(modid = "morediodes", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Register
    {
        private Register() { }

        @SubscribeEvent
        public static void onRegister(RegisterClientReloadListenersEvent event)
        {
            event.registerReloadListener(new GlowLayoutLoader());
        }
    }
}
