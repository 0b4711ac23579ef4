// Stand-in for Minecraft's Blocks: the vanilla blocks the stand-ins use, registered under minecraft: ids on class load.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only these five vanilla blocks are registered in this stub; every other minecraft: block id is
 * absent.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(BlockBehaviour.Properties.of().air().noCollission()));
    public static final Block STONE = register("stone", new Block(BlockBehaviour.Properties.of().strength(1.5f, 6f)));
    public static final Block GLOWSTONE = register("glowstone",
            new Block(BlockBehaviour.Properties.of().strength(0.3f).lightLevel(s -> 15)));
    public static final Block REDSTONE_BLOCK = register("redstone_block",
            new Block(BlockBehaviour.Properties.of().strength(5f, 6f).isRedstoneConductor(false)) {
                @Override protected boolean isSignalSource(BlockState state) { return true; }
                @Override protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return 15; }
            });
    public static final Block REDSTONE_WIRE = register("redstone_wire",
            new RedStoneWireBlock(BlockBehaviour.Properties.of().noCollission().instabreak()));

    private Blocks() {}

    private static <T extends Block> T register(String id, T block) {
        return Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.withDefaultNamespace(id), block);
    }
}
