// Stand-in for Create's RenderTypes: the additive render type.
package com.simibubi.create.foundation.render;

import net.minecraft.client.renderer.RenderType;

public final class RenderTypes {
    private static final RenderType ADDITIVE = new RenderType("create:additive");

    public static RenderType additive() {
        return ADDITIVE;
    }

    private RenderTypes() {
    }
}
