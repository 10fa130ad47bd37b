/*
 * Boots the morediodes mod the way the NeoForge client would, then prints what it registered and
 * optionally drives one circuit part. boot() builds a mod event bus and a container and runs the
 * mod's constructor. It registers the mod's client mod-bus subscribers found on the class path,
 * then posts the registry, capability, reload-listener, client-extension and model-baking events
 * in a fixed order. The result is cached in a static Boot that the tests share. run() prints a
 * summary from that Boot, places the named part on a fresh board and applies each step in order.
 * report() prints the part's server and client state after ticks.
 */
package example;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.foundation.render.RenderTypes;
import com.teltator.morediodes.MoreDiodes;
import com.teltator.morediodes.components.LedMatrixComponent;
import com.teltator.morediodes.components.functions.GlowLayout;
import com.teltator.morediodes.registry.ConfigFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.patryk3211.powergrid.PowerGridRegistries;
import org.patryk3211.powergrid.circuits.circuitboard.CircuitBoardBlockEntity;
import org.patryk3211.powergrid.circuits.components.IComponentGoggleInformation;
import org.patryk3211.powergrid.circuits.components.IInteractableComponent;
import org.patryk3211.powergrid.circuits.components.IRenderedComponent;
import org.patryk3211.powergrid.circuits.components.OrientableComponent;
import org.patryk3211.powergrid.circuits.components.properties.ComponentProperty;
import org.patryk3211.powergrid.circuits.schematic.PlacedComponent;
import org.patryk3211.powergrid.electricity.sim.ElectricWire;
import org.patryk3211.powergrid.electricity.sim.special.PNJunctionWire;

/**
 * Does NeoForge's part for morediodes, and no more: boots the mod on a mod event bus, posts the
 * registry, capability and client events, then places one part on a Power Grid board and drives
 * it step by step.
 *
 * <p>Usage: {@code [part-id step...]}; steps are {@code PIN=VOLTS}, {@code ticks=N},
 * {@code use=survival|creative|sneak}, {@code rotate}, {@code label=TEXT}, {@code color=DYE}
 * and {@code CONFIG_FIELD=VALUE}.
 */
public final class MoreDiodesExample {
    /** The registries in the order the host posts their events. */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRIES = List.of(NeoForgeRegistries.Keys.FLUID_TYPES,
            Registries.FLUID, Registries.BLOCK, Registries.ITEM, PowerGridRegistries.COMPONENTS);

    /** What booting handed back: the registered entries and the events the mod's listeners filled. */
    public record Boot(ModContainer container, Map<ResourceKey<?>, Map<ResourceLocation, Object>> registries,
            RegisterCapabilitiesEvent capabilities, RegisterClientReloadListenersEvent reloadListeners,
            RegisterClientExtensionsEvent clientExtensions, Map<ModelResourceLocation, BakedModel> models,
            ResourceManager resources) {
        /**
         * Looks up an id in the "morediodes" namespace. Only the keys in REGISTRIES have an inner
         * map, and an unregistered id gives null.
         */
        public Object entry(ResourceKey<?> registry, String id) {
            return registries.get(registry).get(ResourceLocation.fromNamespaceAndPath("morediodes", id));
        }
    }

    /**
     * Holds the first boot's result; boot() is synchronized, so concurrent callers see one
     * instance.
     */
    private static Boot boot;

    private MoreDiodesExample() {
    }

    /** Boots the mod once, as NeoForge does on the client. */
    public static synchronized Boot boot() throws Exception {
        // Later calls, including one from each test, return the first result instead of posting
        // the events again.
        if (boot != null) return boot;
        IEventBus bus = BusBuilder.builder().build();
        ModContainer container = new ModContainer();
        // The constructor's registrations land on this bus, so they must happen before any event
        // below is posted.
        new MoreDiodes(bus, container);
        // The directory the mod's classes load from. The class walk below and the ResourceManager
        // both read from it.
        Path root = Path.of(MoreDiodes.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        try (Stream<Path> classes = Files.walk(root.resolve("com/teltator/morediodes"))) {
            for (Path file : classes.filter(f -> f.toString().endsWith(".class")).toList()) {
                // Turns a relative class-file path into a binary class name, e.g.
                // com/teltator/morediodes/A$B.class becomes com.teltator.morediodes.A$B.
                String name = root.relativize(file).toString().replace('/', '.').replace(".class", "");
                EventBusSubscriber subscriber = Class.forName(name).getAnnotation(EventBusSubscriber.class);
                // Only subscribers on the MOD bus that list the CLIENT dist are registered; others
                // are loaded but ignored.
                if (subscriber != null && subscriber.bus() == EventBusSubscriber.Bus.MOD
                        && Arrays.asList(subscriber.value()).contains(Dist.CLIENT))
                    bus.register(Class.forName(name));
            }
        }
        // A LinkedHashMap keeps REGISTRIES order, so the printed summary follows the posting
        // order.
        Map<ResourceKey<?>, Map<ResourceLocation, Object>> registries = new LinkedHashMap<>();
        // Each RegisterEvent collects what the mod's deferred registers add for that key. Fluid
        // types and fluids come before blocks, and blocks before items.
        for (ResourceKey<? extends Registry<?>> key : REGISTRIES)
            registries.put(key, bus.post(new RegisterEvent(key)).getEntries());
        RegisterCapabilitiesEvent capabilities = bus.post(new RegisterCapabilitiesEvent());

        // Reload listeners read assets from the same code-source root the classes came from.
        ResourceManager resources = new ResourceManager(root);
        RegisterClientReloadListenersEvent reloadListeners = bus.post(new RegisterClientReloadListenersEvent());
        // Every listener reloads once, straight away, before models are baked.
        reloadListeners.getListeners().forEach(listener -> listener.reload(resources));
        RegisterClientExtensionsEvent clientExtensions = bus.post(new RegisterClientExtensionsEvent());
        // Gives every registered item a model with no display transforms, so ModifyBakingResult
        // listeners have an entry to wrap or replace.
        Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
        for (ResourceLocation id : registries.get(Registries.ITEM).keySet())
            models.put(ModelResourceLocation.inventory(id), () -> new ItemTransforms(Map.of()));
        // Listeners may replace entries in the models map in place; the Boot keeps that same map.
        bus.post(new ModelEvent.ModifyBakingResult(models));
        boot = new Boot(container, registries, capabilities, reloadListeners, clientExtensions, models, resources);
        return boot;
    }

    public static void main(String[] args) throws Exception {
        // Bad input surfaces as IllegalArgumentException, including NumberFormatException from a
        // bad number and DyeColor.valueOf on an unknown colour. Any of these prints one line and
        // exits with status 1; other exceptions propagate.
        try {
            run(args);
        } catch (IllegalArgumentException e) {
            System.out.println("error: " + e.getMessage());
            System.exit(1);
        }
    }

    static void run(String[] args) throws Exception {
        Boot boot = boot();
        boot.container().configs().forEach((type, spec) -> System.out.println("config " + type + " registered"));
        boot.registries().forEach((key, entries) -> System.out.println("registry " + key.location() + ": "
                + String.join(", ", entries.keySet().stream().map(ResourceLocation::toString).toList())));
        // Inverts the item registry so each item with an item fluid-handler capability can be
        // printed by id.
        Map<Object, ResourceLocation> itemIds = new HashMap<>();
        boot.registries().get(Registries.ITEM).forEach((id, item) -> itemIds.put(item, id));
        itemIds.forEach((item, id) -> {
            if (boot.capabilities().getCapability(Capabilities.FluidHandler.ITEM, new ItemStack((Item) item), null) != null)
                System.out.println("fluid handler capability: " + id);
        });
        for (ResourceLocation layout : List.of(GlowLayout.SEVEN_SEGMENT, GlowLayout.LED_MATRIX, GlowLayout.LED_MATRIX_ADVANCED, GlowLayout.LED_BARGRAPH))
            System.out.println("glow layout " + layout + ": " + GlowLayout.get(layout).size() + " elements");
        // Inverts the fluid-type registry so the client extensions, which are keyed by fluid type,
        // can be printed by id.
        Map<Object, ResourceLocation> typeIds = new HashMap<>();
        boot.registries().get(NeoForgeRegistries.Keys.FLUID_TYPES).forEach((id, type) -> typeIds.put(type, id));
        boot.clientExtensions().getFluidTypes().forEach((type, textures) -> System.out.println("fluid textures " + typeIds.get(type)
                + ": still " + textures.getStillTexture() + ", flowing " + textures.getFlowingTexture()));
        // With no arguments, only the summary is printed.
        if (args.length == 0) return;

        Object part = boot.entry(PowerGridRegistries.COMPONENTS, args[0]);
        if (!(part instanceof org.patryk3211.powergrid.circuits.components.Component component))
            throw new IllegalArgumentException("no part " + args[0]);
        // Each run uses a fresh board with the part placed at cell (2, 2).
        CircuitBoardBlockEntity board = new CircuitBoardBlockEntity();
        PlacedComponent placed = board.place(component, 2, 2);
        System.out.println("placed " + args[0]);
        // Steps run in order on the same board, so "0=3.5 ticks=5" sets pin 0 and then ticks five
        // times.
        for (String step : Arrays.copyOfRange(args, 1, args.length)) {
            // The split limit of 2 keeps any later '=' in the value, e.g. "label=a=b" gives "a=b";
            // a step without '=' gets an empty value.
            String[] kv = step.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            // "rotate" is tested before the length check because it has no '='. On a part that is
            // not orientable it falls to the next branch and is rejected as unknown.
            if (step.equals("rotate") && component instanceof OrientableComponent orientable) {
                orientable.rotate(placed, false);
                board.setSchematic(board.getSchematic());
                System.out.println("rotated to " + placed.get(OrientableComponent.ORIENTATION));
            } else if (kv.length < 2) {
                throw new IllegalArgumentException("unknown step " + step);
            } else if (kv[0].matches("\\d+")) {
                board.terminal(placed, Integer.parseInt(kv[0])).setVoltage(Double.parseDouble(value));
            } else if (kv[0].equals("ticks")) {
                // Runs N board ticks, then reports. A count of zero or less runs no tick but still
                // reports.
                for (int i = Integer.parseInt(value); i > 0; i--) board.tick();
                report(board, placed);
            } else if (kv[0].equals("use") && component instanceof IInteractableComponent interactable) {
                if (!List.of("survival", "creative", "sneak").contains(value)) throw new IllegalArgumentException("unknown use " + value);
                // "creative" and "sneak" both make a creative player; only "sneak" also sneaks.
                Player player = new Player(board.getLevel(), !value.equals("survival"), value.equals("sneak"));
                // Installed as the local player so client-side checks such as
                // ModLang.localPlayerIsCreative see the same player.
                Minecraft.getInstance().player = player;
                System.out.println("use " + value + ": " + interactable.use(board, placed, player)
                        + (player.lastMessage() == null ? "" : ", message: " + player.lastMessage().getString()));
            } else if (kv[0].equals("label")) {
                // The value is set on the placed part, then notifyClients sends it to the client
                // copy that tooltips and rendering read.
                placed.set(org.patryk3211.powergrid.circuits.components.Component.LABEL, value);
                placed.notifyClients(org.patryk3211.powergrid.circuits.components.Component.LABEL);
            } else if (kv[0].equals("color") && placed.has(LedMatrixComponent.COLOR)) {
                placed.set(LedMatrixComponent.COLOR, DyeColor.valueOf(value.toUpperCase(Locale.ROOT)));
                placed.notifyClients(LedMatrixComponent.COLOR);
            } else if (kv[0].matches("[A-Z_]+")) {
                configValue(kv[0]).set(Double.parseDouble(value));
                board.setSchematic(board.getSchematic());
            } else {
                throw new IllegalArgumentException("unknown step " + step);
            }
        }
    }

    /**
     * Reads a public static ConfigFile field by reflection; a missing or inaccessible field is
     * reported as an unknown config value.
     */
    private static ModConfigSpec.DoubleValue configValue(String name) {
        try {
            return (ModConfigSpec.DoubleValue) ConfigFile.class.getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no config value " + name);
        }
    }

    /** Prints the part's properties, goggle tooltip, resistor wires and what its client copy draws. */
    private static void report(CircuitBoardBlockEntity board, PlacedComponent placed) {
        var component = placed.getComponent();
        // Prints the server-side values of every property the part declares.
        for (ComponentProperty<?> property : component.getProperties())
            System.out.println("  " + property.getName() + " = " + placed.get(property));
        if (component instanceof IComponentGoggleInformation goggles) {
            List<Component> tooltip = new ArrayList<>();
            // The tooltip is built from the client copy, so it shows only what notifyClients or
            // ticking has sent.
            goggles.addToGoggleTooltip(placed.clientCopy(), tooltip, false);
            tooltip.forEach(line -> System.out.println("  tooltip: " + line.getString().strip()));
        }
        // Candidate pins are the footprint's pads, numbered as the footprint() helper in
        // MoreDiodes lays them out.
        int pins = component.getFootprint().pads().size();
        for (ElectricWire wire : board.getBaked().network.wires()) {
            // PN-junction wires are skipped. Each other wire is labelled by the pins at its two
            // ends, and -1 marks a node that is not one of this part's terminals.
            if (wire instanceof PNJunctionWire) continue;
            int a = -1, b = -1;
            for (int pin = 0; pin < pins; pin++) {
                // Compares by identity, so a pin counts only if its terminal is that exact node
                // object.
                if (board.terminal(placed, pin) == wire.getNode1()) a = pin;
                if (board.terminal(placed, pin) == wire.getNode2()) b = pin;
            }
            System.out.println("  wire " + a + "-" + b + ": " + wire.getResistance() + " ohms");
        }
        // Parts that do not render stop here.
        if (!(component instanceof IRenderedComponent rendered)) return;
        MultiBufferSource buffers = new MultiBufferSource();
        // Renders the client copy at partial tick 1 with full-bright light and overlay 0 into a
        // recording buffer source.
        rendered.render(board, placed.clientCopy(), 1f, new PoseStack(), buffers, LightTexture.FULL_BRIGHT, 0);
        // Every vertex drawn with the additive render type is printed, one colour per vertex.
        for (VertexConsumer.Vertex vertex : buffers.getBuffer(RenderTypes.additive()).vertices())
            System.out.println("  glow model colour " + rgba(vertex.color()));
        List<VertexConsumer.Vertex> glow = buffers.getBuffer(RenderType.lightning()).vertices();
        // The all-lit reference is built only when some element actually glows.
        List<VertexConsumer.Vertex> all = glow.isEmpty() ? List.of() : allLit(placed);
        // Each lit element draws a quad and its halo, 16 vertices, in element order.
        for (int start = 0; start < glow.size(); start += 16) {
            // Vertices 0 and 2 of each 16-vertex block are taken as opposite corners of the
            // element's quad.
            VertexConsumer.Vertex first = glow.get(start), opposite = glow.get(start + 2);
            int index = -1;
            // Finds which element this is by matching its first vertex, within 1e-5, against the
            // first vertex of each all-lit block. The last match wins, and -1 means no block
            // matched.
            for (int i = 0; i < all.size(); i += 16)
                if (all.get(i).position().equals(first.position(), 1e-5f)) index = i / 16;
            System.out.printf(Locale.ROOT, "  glow element %d: (%.4f, %.4f) to (%.4f, %.4f), colour %s%n", index,
                    first.position().x(), first.position().z(), opposite.position().x(), opposite.position().z(), rgba(first.color()));
        }
    }

    /** The quads of the part's glow layout with every element lit, to tell which element a quad is. */
    private static List<VertexConsumer.Vertex> allLit(PlacedComponent placed) {
        // Picks the layout by the part's class name: SimpleLedMatrixComponent gets LED_MATRIX, and
        // any class with none of the three prefixes, such as RgbDiodeComponent, gets
        // SEVEN_SEGMENT.
        String id = placed.getComponent().getClass().getSimpleName();
        ResourceLocation layout = id.startsWith("LedBargraph") ? GlowLayout.LED_BARGRAPH
                : id.startsWith("LedMatrix") ? GlowLayout.LED_MATRIX_ADVANCED
                : id.startsWith("SimpleLedMatrix") ? GlowLayout.LED_MATRIX : GlowLayout.SEVEN_SEGMENT;
        MultiBufferSource buffers = new MultiBufferSource();
        // Uses the client copy's orientation and the footprint size, and a brightness function
        // that returns 255 for every element so all elements draw.
        GlowLayout.get(layout).render(new PoseStack(), buffers, placed.clientCopy().get(OrientableComponent.ORIENTATION),
                placed.getComponent().getFootprint().width(), placed.getComponent().getFootprint().height(), false, 0, 0, 0, i -> 255);
        return buffers.getBuffer(RenderType.lightning()).vertices();
    }

    private static String rgba(int[] color) {
        // Formats a four-entry colour as red, green and blue, then alpha.
        return color[0] + "," + color[1] + "," + color[2] + " alpha " + color[3];
    }
}
