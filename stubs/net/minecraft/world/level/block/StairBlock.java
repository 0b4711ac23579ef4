// Stand-in for Minecraft's StairBlock: a stair block (only its kind matters here).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class StairBlock extends Block {

    /**
     * baseState is ignored here; Minecraft keeps it and its block as the stair's base.
     */
    public StairBlock(BlockState baseState, Properties properties) {
        super(properties);
    }
}
