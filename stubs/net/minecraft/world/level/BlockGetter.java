// Stand-in for Minecraft's BlockGetter: read access to block states and block entities by position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.common.world.AuxiliaryLightManager;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    BlockEntity getBlockEntity(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /**
     * Fixed here, while Minecraft takes the height from the dimension type.
     */
    default int getHeight() { return 384; }
    default int getMinBuildHeight() { return -64; }

    /** NeoForge: the extra light store of the chunk at pos, if there is one. */
    default AuxiliaryLightManager getAuxLightManager(BlockPos pos) { return null; }
}
