// Stand-in for Minecraft's chat Component: literal or translated text, read with getString().
package net.minecraft.network.chat;

public interface Component {
    /** The en_us text, translated from assets/<namespace>/lang/en_us.json on the class path. */
    String getString();

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(key, args);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
