// Stand-in for Minecraft's BlockAndTintGetter: a block view that also answers light, tint, shade and model data.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.neoforged.neoforge.client.model.data.ModelData;

public interface BlockAndTintGetter extends BlockGetter {
    /**
     * Fixed at 1 here, while Minecraft leaves shade to each level.
     */
    default float getShade(Direction direction, boolean shaded) { return 1f; }

    default LevelLightEngine getLightEngine() { return LevelLightEngine.EMPTY; }

    default int getBlockTint(BlockPos pos, ColorResolver resolver) { return resolver.getColor(null, pos.getX(), pos.getZ()); }

    /** NeoForge: the model data of the block entity at pos. */
    default ModelData getModelData(BlockPos pos) {
        BlockEntity be = getBlockEntity(pos);
        return be == null ? ModelData.EMPTY : be.getModelData();
    }
}
