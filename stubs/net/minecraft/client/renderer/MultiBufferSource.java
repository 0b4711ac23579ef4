// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type; the buffer source counts the vertices it was given.
package net.minecraft.client.renderer;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, int[]> vertices = new HashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            int[] count = vertices.computeIfAbsent(type, t -> new int[1]);
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    count[0]++;
                    return this;
                }
            };
        }

        /** Vertices drawn into {@code type} so far. */
        public int vertexCount(RenderType type) {
            int[] count = vertices.get(type);
            return count == null ? 0 : count[0];
        }

        public void endBatch() {
        }

        public void endBatch(RenderType type) {
        }

        public void endLastBatch() {
        }
    }
}
