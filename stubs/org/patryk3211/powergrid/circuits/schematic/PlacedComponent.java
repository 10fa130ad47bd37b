// Stand-in for Power Grid's PlacedComponent: a component on a board, as a server copy and a client copy.
package org.patryk3211.powergrid.circuits.schematic;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.world.level.Level;

import org.patryk3211.powergrid.circuits.components.Component;
import org.patryk3211.powergrid.circuits.components.properties.ComponentProperty;

public class PlacedComponent {
    public final int x;
    public final int y;
    public final UUID uuid;
    /** Whatever the component keeps between bake and tick on this side. */
    public Object customData;

    private final Component component;
    private final Level level;
    private final Map<ComponentProperty<?>, Object> values = new HashMap<>();
    /** The client copy that notifyClients feeds; null on the client copy itself. */
    private final PlacedComponent clientCopy;

    /** A server copy in {@code level} with its client copy in {@code clientLevel}. */
    public PlacedComponent(Component component, int x, int y, Level level, Level clientLevel) {
        this(component, x, y, UUID.randomUUID(), level, clientLevel);
    }

    private PlacedComponent(Component component, int x, int y, UUID uuid, Level level, Level clientLevel) {
        this.component = component;
        this.x = x;
        this.y = y;
        this.uuid = uuid;
        this.level = level;
        this.clientCopy = clientLevel == null ? null : new PlacedComponent(component, x, y, uuid, clientLevel, null);
        component.getProperties().forEach(property -> values.put(property, property.getDefault()));
    }

    public Component getComponent() {
        return component;
    }

    public PlacedComponent clientCopy() {
        return clientCopy;
    }

    public boolean isClient() {
        return level.isClientSide;
    }

    public boolean has(ComponentProperty<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(ComponentProperty<T> property) {
        if (!has(property)) throw new IllegalArgumentException("No property " + property.getName());
        return (T) values.get(property);
    }

    public <T> void set(ComponentProperty<T> property, T value) {
        if (!has(property)) throw new IllegalArgumentException("No property " + property.getName());
        values.put(property, value);
    }

    /** Sends the server value of a property to the client copy. */
    public void notifyClients(ComponentProperty<?> property) {
        if (clientCopy != null) clientCopy.values.put(property, values.get(property));
    }

    /** Sends every property to the client copy, as a changed schematic is sent. */
    public void syncClient() {
        if (clientCopy != null) clientCopy.values.putAll(values);
    }

    public void onClientWorld(Supplier<Consumer<Level>> action) {
        if (isClient()) action.get().accept(level);
    }

    public void onServerWorld(Supplier<Consumer<Level>> action) {
        if (!isClient()) action.get().accept(level);
    }
}
