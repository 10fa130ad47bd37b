// Stand-in for NeoForge's RegisterClientReloadListenersEvent: keeps the client reload listeners handed to it.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class RegisterClientReloadListenersEvent extends Event {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** The listeners registered (stand-in only). */
    public List<PreparableReloadListener> getListeners() {
        return listeners;
    }
}
