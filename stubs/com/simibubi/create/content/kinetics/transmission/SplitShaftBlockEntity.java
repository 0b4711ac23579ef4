// Stand-in for Create's SplitShaftBlockEntity: a two-halved shaft whose faces scale the speed passed through them.
package com.simibubi.create.content.kinetics.transmission;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SplitShaftBlockEntity extends KineticBlockEntity {

    public SplitShaftBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The face the source neighbour sits on, or null without a source. */
    public Direction getSourceFacing() {
        if (source == null) return null;
        for (Direction d : Direction.values())
            if (worldPosition.relative(d).equals(source)) return d;
        BlockPos delta = source.subtract(worldPosition);
        return Direction.getNearest(delta.getX(), delta.getY(), delta.getZ());
    }

    /** Factor applied to the speed that leaves (or enters) through the given face. */
    public abstract float getRotationSpeedModifier(Direction face);
}
