// Stand-in for Catnip's LangBuilder: builds a component and adds it to a goggle tooltip.
package net.createmod.catnip.lang;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class LangBuilder {
    private MutableComponent component;

    /**
     * The namespace is ignored here, whereas Catnip's LangBuilder keeps it to build translation
     * keys.
     */
    public LangBuilder(String namespace) {
    }

    public LangBuilder text(String text) {
        return add(Component.literal(text));
    }

    public LangBuilder add(MutableComponent added) {
        component = component == null ? added : component.append(added);
        return this;
    }

    public LangBuilder style(ChatFormatting style) {
        component.withStyle(style);
        return this;
    }

    public MutableComponent component() {
        return component;
    }

    public void forGoggles(List<? super MutableComponent> tooltip) {
        tooltip.add(Component.literal("    ").append(component));
    }
}
