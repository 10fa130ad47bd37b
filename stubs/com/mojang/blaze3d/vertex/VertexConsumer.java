// Stand-in for Mojang's VertexConsumer: keeps every vertex drawn, placed by its pose, with its colour.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) {
        vertices.add(new Vertex(pose.transformPosition(new Vector3f(x, y, z)), new int[] { 255, 255, 255, 255 }));
        return this;
    }

    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        int[] color = vertices.get(vertices.size() - 1).color();
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
        return this;
    }

    /** What was drawn (stand-in only). */
    public List<Vertex> vertices() {
        return vertices;
    }

    /** A drawn vertex: its place and its red, green, blue and alpha. */
    public record Vertex(Vector3f position, int[] color) {
    }
}
