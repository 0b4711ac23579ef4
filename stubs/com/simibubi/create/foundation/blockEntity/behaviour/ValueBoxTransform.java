// Stand-in for Create's ValueBoxTransform: where a value box sits on a block (local offset) and whether a hit lands on it.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public abstract class ValueBoxTransform {

    protected float scale = getScale();

    /** The box centre in block-local coordinates (0..1), or null when there is none. */
    public abstract Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state);

    /** Turns the box for drawing; drawing does nothing here. */
    public void rotate(LevelAccessor level, BlockPos pos, BlockState state, PoseStack ms) {
    }

    public float getScale() {
        return .5f;
    }

    /** A box on one face of the block, placed from its spot on the south face. */
    public abstract static class Sided extends ValueBoxTransform {

        protected Direction direction = Direction.UP;

        public Sided fromSide(Direction direction) {
            this.direction = direction;
            return this;
        }

        /** The box's spot when on the south face. */
        protected abstract Vec3 getSouthLocation();

        protected boolean isSideActive(BlockState state, Direction direction) {
            return true;
        }

        @Override
        public Vec3 getLocalOffset(LevelAccessor level, BlockPos pos, BlockState state) {
            if (!isSideActive(state, direction)) return null;
            Vec3 v = getSouthLocation().subtract(.5, .5, .5);
            Vec3 turned = switch (direction) {
                case UP -> new Vec3(v.x, v.z, -v.y);
                case DOWN -> new Vec3(v.x, -v.z, v.y);
                default -> {
                    double sin = direction.getStepX(), cos = direction.getStepZ();
                    yield new Vec3(v.x * cos + v.z * sin, v.y, -v.x * sin + v.z * cos);
                }
            };
            return turned.add(.5, .5, .5);
        }
    }
}
