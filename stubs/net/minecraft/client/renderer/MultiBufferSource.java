// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type; the buffer source keeps the vertex positions it was given.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, java.util.List<org.joml.Vector3f>> vertices = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            java.util.List<org.joml.Vector3f> drawn = vertices.computeIfAbsent(type, t -> new java.util.ArrayList<>());
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    drawn.add(new org.joml.Vector3f(x, y, z));
                    return this;
                }
            };
        }

        /** The positions of the vertices drawn into {@code type} so far (as posed); clear the list when you like. */
        public java.util.List<org.joml.Vector3f> positions(RenderType type) {
            return vertices.computeIfAbsent(type, t -> new java.util.ArrayList<>());
        }

        /**
         * This does nothing here, and the kept vertices stay. Minecraft draws and clears the
         * batch.
         */
        public void endBatch() {
        }

        public void endBatch(RenderType type) {
        }
    }
}
