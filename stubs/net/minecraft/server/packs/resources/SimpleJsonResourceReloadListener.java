// Stand-in for Minecraft's SimpleJsonResourceReloadListener: reads assets/<namespace>/<directory>/**.json and hands the map to apply().
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.LoggerFactory;

public abstract class SimpleJsonResourceReloadListener implements PreparableReloadListener {
    private final Gson gson;
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.gson = gson;
        this.directory = directory;
    }

    @Override
    public void reload(ResourceManager manager) {
        Map<ResourceLocation, JsonElement> files = new HashMap<>();
        try (Stream<Path> namespaces = Files.list(manager.root().resolve("assets"))) {
            for (Path namespace : namespaces.toList()) {
                Path folder = namespace.resolve(directory);
                if (!Files.isDirectory(folder)) continue;
                List<Path> jsons;
                try (Stream<Path> walk = Files.walk(folder)) {
                    jsons = walk.filter(p -> p.toString().endsWith(".json")).sorted().toList();
                }
                for (Path file : jsons) {
                    String path = folder.relativize(file).toString().replace('\\', '/');
                    ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace.getFileName().toString(),
                            path.substring(0, path.length() - ".json".length()));
                    try (Reader reader = Files.newBufferedReader(file)) {
                        files.put(id, gson.fromJson(reader, JsonElement.class));
                    } catch (JsonParseException e) {
                        LoggerFactory.getLogger(getClass()).error("Couldn't parse data file {}: {}", id, e.toString());
                    }
                }
            }
        } catch (IOException e) {
            // Any read error ends the whole reload here, while Minecraft logs an unreadable file
            // and skips it.
            throw new UncheckedIOException(e);
        }
        apply(files, manager, ProfilerFiller.INACTIVE);
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager,
            ProfilerFiller profiler);
}
