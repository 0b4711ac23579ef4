// Stand-in for NeoForge's AuxiliaryLightManager: extra per-position light levels that block entities give off (each Level keeps one).
package net.neoforged.neoforge.common.world;

import net.minecraft.core.BlockPos;

public interface AuxiliaryLightManager {
    /** Sets the light at pos (0 removes it). */
    void setLightAt(BlockPos pos, int value);

    int getLightAt(BlockPos pos);
}
