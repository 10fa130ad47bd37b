// Stand-in for Minecraft's MutableComponent: text with appended parts (styles are not kept).
package net.minecraft.network.chat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private static final Map<String, JsonObject> LANGUAGES = new HashMap<>();

    private final String text;
    /** Null for literal text; otherwise the arguments of the translation key in text. */
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting style) {
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(args == null ? text : translate());
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    /** Fills the en_us text of the key with its arguments (%s and %1$s); the key itself when missing. */
    private String translate() {
        // The lang file comes from the key's second dot part, so block.morediodes.x reads
        // assets/morediodes/lang/en_us.json, and each namespace is cached, as an empty object when
        // its file is absent; Minecraft looks keys up in one merged language table.
        String[] parts = text.split("\\.");
        JsonObject language = parts.length < 2 ? new JsonObject()
                : LANGUAGES.computeIfAbsent(parts[1], MutableComponent::load);
        if (!language.has(text)) return text;
        Object[] strings = new Object[args.length];
        for (int i = 0; i < args.length; i++)
            strings[i] = args[i] instanceof Component component ? component.getString() : String.valueOf(args[i]);
        return String.format(Locale.ROOT, language.get(text).getAsString(), strings);
    }

    private static JsonObject load(String namespace) {
        InputStream in = MutableComponent.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json");
        if (in == null) return new JsonObject();
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Override
    public String toString() {
        return getString();
    }
}
