// Stand-in for Create's AllBlocks: the Create blocks this mod names, registered under create: ids when loaded.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.motor.CreativeMotorBlock;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class AllBlocks {

    /** The plain frame a copycat shows while it holds no material. */
    public static final BlockEntry<Block> COPYCAT_BASE = register("copycat_base",
            new Block(BlockBehaviour.Properties.of().strength(.5f).noOcclusion()));

    /** A speed source (the stand-in's only one). */
    public static final BlockEntry<CreativeMotorBlock> CREATIVE_MOTOR = register("creative_motor",
            new CreativeMotorBlock(BlockBehaviour.Properties.of().strength(.5f)));

    /**
     * Registers at class load; Create registers through Registrate instead.
     */
    private static <T extends Block> BlockEntry<T> register(String name, T block) {
        Registry.register(BuiltInRegistries.BLOCK, Create.asResource(name), block);
        return new BlockEntry<>(Create.asResource(name));
    }
}
