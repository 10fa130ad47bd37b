// Stand-in for Catnip's SuperByteBuffer: keeps the colour and transforms given and writes them on renderInto (one vertex at the model's origin).
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public class SuperByteBuffer {
    private final Matrix4f transforms = new Matrix4f();
    private int red = 255, green = 255, blue = 255, alpha = 255;

    public SuperByteBuffer disableDiffuse() {
        return this;
    }

    public SuperByteBuffer color(int red, int green, int blue, int alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        return this;
    }

    /**
     * This and disableDiffuse change nothing here, whereas Catnip's buffer keeps both and uses
     * them when rendering.
     */
    public SuperByteBuffer light(int light) {
        return this;
    }

    public SuperByteBuffer translate(float x, float y, float z) {
        transforms.translate(x, y, z);
        return this;
    }

    public SuperByteBuffer translateBack(float x, float y, float z) {
        return translate(-x, -y, -z);
    }

    public SuperByteBuffer rotateYDegrees(float degrees) {
        transforms.rotateY((float) Math.toRadians(degrees));
        return this;
    }

    public void renderInto(PoseStack poseStack, VertexConsumer consumer) {
        consumer.addVertex(new Matrix4f(poseStack.last().pose()).mul(transforms), 0, 0, 0).setColor(red, green, blue, alpha);
    }
}
