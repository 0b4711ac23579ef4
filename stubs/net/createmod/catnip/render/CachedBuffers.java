// Stand-in for Catnip's CachedBuffers: gives a fresh SuperByteBuffer for a block state or a partial model.
package net.createmod.catnip.render;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Quaternionf;

public final class CachedBuffers {
    private CachedBuffers() {
    }

    /**
     * Each call gives a new buffer with fresh transforms, where Catnip hands back a cached buffer.
     */
    public static SuperByteBuffer block(BlockState state) {
        return new SuperByteBuffer(null, state);
    }

    public static SuperByteBuffer partial(PartialModel partial, BlockState referenceState) {
        return new SuperByteBuffer(partial, referenceState);
    }

    /** The partial (authored facing north) turned about the block centre to face {@code facing}. */
    public static SuperByteBuffer partialFacing(PartialModel partial, BlockState referenceState, Direction facing) {
        float quarter = (float) Math.PI / 2;
        Quaternionf turn = switch (facing) {
            case NORTH -> new Quaternionf();
            case EAST -> new Quaternionf().rotationY(-quarter);
            case SOUTH -> new Quaternionf().rotationY(2 * quarter);
            case WEST -> new Quaternionf().rotationY(quarter);
            case UP -> new Quaternionf().rotationX(quarter);
            case DOWN -> new Quaternionf().rotationX(-quarter);
        };
        return partial(partial, referenceState).translate(.5f, .5f, .5f).rotate(turn).translate(-.5f, -.5f, -.5f);
    }
}
