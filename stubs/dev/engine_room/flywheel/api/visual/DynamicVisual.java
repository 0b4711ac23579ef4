// Stand-in for Flywheel's DynamicVisual: a visual updated every frame with a frame context.
package dev.engine_room.flywheel.api.visual;

public interface DynamicVisual {
    void beginFrame(Context context);

    /** The frame's context; the harness makes one per frame. */
    record Context(float partialTick) {
    }
}
