// Stand-in for Minecraft's LevelReader: a readable level (side and loaded-ness on top of the block view).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface LevelReader extends BlockAndTintGetter {

    /**
     * Always true here, while Minecraft checks that the chunk is loaded.
     */
    default boolean isLoaded(BlockPos pos) { return true; }

    default boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }
}
