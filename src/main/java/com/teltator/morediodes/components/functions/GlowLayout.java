package com.teltator.morediodes.components.functions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntUnaryOperator;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.patryk3211.powergrid.circuits.components.properties.Orientation;

/**
 * In-world emitter footprint, loaded from the {@code glow} resource directory.
 * A layout lists one rectangle per emitter, and the renderer draws each one
 * separately with its own alpha, so only the emitters that are lit glow.
 *
 * <p>When no layout is loaded for a function, {@link #get} returns an empty
 * layout and nothing is drawn.
 */
public final class GlowLayout
{
    /** One rectangle per glow element, in pixel coordinates. */
    public record Rect(float x0, float z0, float x1, float z1, float y) { }

    /**
     * Holds the layouts from the last resource reload. The whole map is replaced on each reload,
     * so a removed file also drops its layout.
     */
    private static final Map<ResourceLocation, GlowLayout> LOADED = new HashMap<>();

    private final Rect[] elements;
    private final float halo;
    /** Fill RGB from the file, or null to use the colour the caller passes. */
    private final int[] color;

    private GlowLayout(Rect[] elements, float halo, int[] color)
    {
        this.elements = elements;
        this.halo = halo;
        this.color = color;
    }

    private static ResourceLocation id(String path)
    {
        return ResourceLocation.fromNamespaceAndPath("morediodes", path);
    }

    public static final ResourceLocation SEVEN_SEGMENT = id("seven_segment");
    public static final ResourceLocation LED_MATRIX = id("led_matrix");
    public static final ResourceLocation LED_MATRIX_ADVANCED = id("led_matrix_advanced");
    public static final ResourceLocation LED_BARGRAPH = id("led_bargraph");

    /** Number of glow elements. */
    public int size()
    {
        return elements.length;
    }

    /**
     * The layout for a function, or an empty one (nothing glows) when no
     * layout was loaded. Never null, so renderers need no null check.
     */
    public static GlowLayout get(ResourceLocation id)
    {
        GlowLayout layout = LOADED.get(id);
        // A missing id gets a new empty layout on each call. Its render returns at once because it
        // has no elements.
        return layout != null ? layout : new GlowLayout(new Rect[0], 0f, null);
    }

    static void replaceAll(Map<ResourceLocation, GlowLayout> layouts)
    {
        LOADED.clear();
        LOADED.putAll(layouts);
    }

    static GlowLayout parse(JsonObject json)
    {
        // Heights and halo are in pixels (sixteenths of a block). Defaults are y 2.03 and halo
        // 0.25, the same units the element coordinates use.
        float defaultY = json.has("y") ? json.get("y").getAsFloat() : 2.03f;
        float halo = json.has("halo") ? json.get("halo").getAsFloat() : 0.25f;
        int[] color = null;
        if (json.has("color"))
        {
            JsonArray c = json.getAsJsonArray("color");
            // Only the first three entries are read. A shorter array throws, and the loader
            // catches that and skips the whole file.
            color = new int[] { c.get(0).getAsInt(), c.get(1).getAsInt(), c.get(2).getAsInt() };
        }
        JsonArray list = json.getAsJsonArray("elements");
        Rect[] rects = new Rect[list.size()];
        for (int i = 0; i < rects.length; i++)
        {
            JsonObject e = list.get(i).getAsJsonObject();
            JsonArray from = e.getAsJsonArray("from");
            JsonArray to = e.getAsJsonArray("to");
            float ax = from.get(0).getAsFloat();
            float az = from.get(1).getAsFloat();
            float bx = to.get(0).getAsFloat();
            float bz = to.get(1).getAsFloat();
            JsonElement y = e.get("y");
            // Corners are sorted, so "from" and "to" may be any two opposite corners. For example,
            // from [5, 2] and to [1, 8] give x0 1, z0 2, x1 5, z1 8.
            rects[i] = new Rect(Math.min(ax, bx), Math.min(az, bz), Math.max(ax, bx),
                Math.max(az, bz), y != null ? y.getAsFloat() : defaultY);
        }
        return new GlowLayout(rects, halo, color);
    }

    /**
     * Draw each element whose alpha is positive; elements at zero alpha are
     * skipped. When the layout has a halo, each drawn element also gets a
     * slightly larger, dimmer quad just beneath it.
     */
    public void render(PoseStack ms, MultiBufferSource bufferSource, Orientation orientation,
                       int baseWidth, int baseHeight, boolean useFileColor,
                       int r, int g, int b, IntUnaryOperator alphaOf)
    {
        // Returns before the buffer is fetched or the pose is pushed, so an empty layout leaves
        // both untouched.
        if (elements.length == 0) return;

        // The file colour replaces the caller's only when the caller asks for it and the file gave
        // one.
        if (useFileColor && color != null)
        { r = color[0]; g = color[1]; b = color[2]; }

        VertexConsumer buffer = bufferSource.getBuffer(RenderType.lightning());
        ms.pushPose();
        // The rotation below is ordinal times 90 degrees about Y, so it depends on the declaration
        // order of Orientation. Each translation shifts the origin so the rotated footprint lands
        // back on the base area; swapping width and height here moves it off.
        switch (orientation)
        {
        case DOWN -> ms.translate(baseHeight / 16f, 0, 0);
        case LEFT -> ms.translate(baseWidth / 16f, 0, baseHeight / 16f);
        case UP -> ms.translate(0, 0, baseWidth / 16f);
        default -> { }
        }
        ms.mulPose(new Quaternionf().rotationY(orientation.ordinal() * (float) Math.PI * 0.5f));

        Matrix4f pose = ms.last().pose();
        // Converts pixels to blocks, e.g. the default 0.25 px halo becomes 0.015625 blocks on each
        // side.
        float h = halo / 16f;
        for (int i = 0; i < elements.length; i++)
        {
            int alpha = alphaOf.applyAsInt(i);
            // Zero or negative alpha means the emitter is unlit. Neither its quad nor its halo is
            // emitted.
            if (alpha <= 0) continue;
            Rect e = elements[i];
            float x0 = e.x0() / 16f;
            float x1 = e.x1() / 16f;
            float z0 = e.z0() / 16f;
            float z1 = e.z1() / 16f;
            float y = e.y() / 16f;
            quad(buffer, pose, x0, x1, y, z0, z1, r, g, b, alpha);
            // Halo: larger, slightly lower, three-quarter colour, quarter alpha.
            if (h > 0)
                quad(buffer, pose, x0 - h, x1 + h, y - 0.0005f, z0 - h, z1 + h,
                    (r * 3) / 4, (g * 3) / 4, (b * 3) / 4, alpha / 4);
        }
        ms.popPose();
    }

    /**
     * Writes the same four corners twice, once in each winding order. This gives two faces, so the
     * rectangle shows from above and from below whichever side is culled.
     */
    private static void quad(VertexConsumer buffer, Matrix4f pose,
                             float x0, float x1, float y, float z0, float z1,
                             int r, int g, int blue, int alpha)
    {
        buffer.addVertex(pose, x0, y, z0).setColor(r, g, blue, alpha);
        buffer.addVertex(pose, x0, y, z1).setColor(r, g, blue, alpha);
        buffer.addVertex(pose, x1, y, z1).setColor(r, g, blue, alpha);
        buffer.addVertex(pose, x1, y, z0).setColor(r, g, blue, alpha);
        buffer.addVertex(pose, x1, y, z0).setColor(r, g, blue, alpha);
        buffer.addVertex(pose, x1, y, z1).setColor(r, g, blue, alpha);
        buffer.addVertex(pose, x0, y, z1).setColor(r, g, blue, alpha);
        buffer.addVertex(pose, x0, y, z0).setColor(r, g, blue, alpha);
    }
}
