// Stand-in for Flywheel's AbstractBlockEntityVisual: a block entity's visual with its instancers, lighting and deletion.
package dev.engine_room.flywheel.lib.visual;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.FlatLit;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class AbstractBlockEntityVisual<T extends BlockEntity> {
    /** Light given to instances by relight: full sky and block light (no light engine here). */
    public static final int FULL_LIGHT = 0xF000F0;

    protected final VisualizationContext visualizationContext;
    protected final T blockEntity;
    protected final BlockPos pos;
    private boolean deleted;

    public AbstractBlockEntityVisual(VisualizationContext ctx, T blockEntity, float partialTick) {
        this.visualizationContext = ctx;
        this.blockEntity = blockEntity;
        this.pos = blockEntity.getBlockPos();
    }

    protected VisualizationContext instancerProvider() {
        return visualizationContext;
    }

    public BlockPos getVisualPosition() {
        return pos;
    }

    /**
     * Unlike Flywheel, which reads the level's light at the visual's position, this stub gives
     * every non-null instance FULL_LIGHT.
     */
    protected void relight(FlatLit... instances) {
        for (FlatLit instance : instances)
            if (instance != null) instance.light(FULL_LIGHT);
    }

    public void updateLight(float partialTick) {
    }

    public abstract void collectCrumblingInstances(Consumer<Instance> consumer);

    protected abstract void _delete();

    public final void delete() {
        if (deleted) return;
        deleted = true;
        _delete();
    }

    public boolean isDeleted() {
        return deleted;
    }
}
