// Stand-in for Create's CopycatBlock: the base of blocks that take on another block's look (here only its type).
package com.simibubi.create.content.decoration.copycat;

import net.minecraft.world.level.block.Block;

public abstract class CopycatBlock extends Block {

    public CopycatBlock(Properties properties) {
        super(properties);
    }
}
