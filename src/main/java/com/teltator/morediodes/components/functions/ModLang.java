package com.teltator.morediodes.components.functions;

import net.createmod.catnip.lang.LangBuilder;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.player.Player;

/**
 * The mod's translated texts, as components for messages and as lang builders for goggle
 * tooltips.
 */
public final class ModLang
{
    private ModLang() { }

    public static MutableComponent component(String key, Object... args)
    {
        return Component.translatable(key, args);
    }

    /** The translated text as a lang builder, as Power Grid's Lang.text gives a plain label. */
    public static LangBuilder text(String key, Object... args)
    {
        return new LangBuilder("morediodes").add(component(key, args));
    }

    /** Client only: whether the local player is in creative mode. */
    public static boolean localPlayerIsCreative()
    {
        Player player = Minecraft.getInstance().player;
        return player != null && player.isCreative();
    }
}
