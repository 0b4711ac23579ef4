// Stand-in for Create's SharedProperties: template blocks whose properties new blocks copy (soft metal, wood).
package com.simibubi.create.foundation.data;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class SharedProperties {
    private static Block softMetal, wooden;

    public static Block softMetal() {
        if (softMetal == null)
            softMetal = new Block(BlockBehaviour.Properties.of().strength(3, 6).sound(SoundType.METAL).requiresCorrectToolForDrops());
        return softMetal;
    }

    public static Block wooden() {
        if (wooden == null) wooden = new Block(BlockBehaviour.Properties.of().strength(2).sound(SoundType.WOOD));
        return wooden;
    }
}
