// Stand-in for Registrate's BlockEntityBuilder: the block entity type with its valid blocks and renderer.
package com.tterrag.registrate.builders;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.entry.BlockEntityEntry;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityBuilder<T extends BlockEntity> {

    @FunctionalInterface
    public interface BlockEntityFactory<T extends BlockEntity> {
        T create(BlockEntityType<T> type, BlockPos pos, BlockState state);
    }

    private final AbstractRegistrate<?> owner;
    private final String name;
    private final BlockEntityFactory<T> factory;
    private final List<NonNullSupplier<? extends Block>> validBlocks = new ArrayList<>();
    private NonNullSupplier<NonNullFunction<BlockEntityRendererProvider.Context, BlockEntityRenderer<? super T>>> renderer;
    private BlockEntityEntry<T> entry;

    public BlockEntityBuilder(AbstractRegistrate<?> owner, String name, BlockEntityFactory<T> factory) {
        this.owner = owner;
        this.name = name;
        this.factory = factory;
    }

    @SafeVarargs
    public final BlockEntityBuilder<T> validBlocks(NonNullSupplier<? extends Block>... blocks) {
        validBlocks.addAll(List.of(blocks));
        return this;
    }

    /** The renderer factory; handed to the client when renderers are registered. */
    public BlockEntityBuilder<T> renderer(NonNullSupplier<NonNullFunction<BlockEntityRendererProvider.Context, BlockEntityRenderer<? super T>>> renderer) {
        this.renderer = renderer;
        return this;
    }

    @SuppressWarnings("unchecked")
    public BlockEntityEntry<T> register() {
        if (entry != null) return entry;
        entry = new BlockEntityEntry<>(ResourceLocation.fromNamespaceAndPath(owner.getModid(), name));
        owner.register(Registries.BLOCK_ENTITY_TYPE, name, () -> {
            Set<Block> blocks = new LinkedHashSet<>();
            for (NonNullSupplier<? extends Block> b : validBlocks) blocks.add(b.get());
            BlockEntityType<T>[] self = new BlockEntityType[1];
            self[0] = new BlockEntityType<>((pos, state) -> factory.create(self[0], pos, state), blocks);
            return self[0];
        }, List.of(), entry);
        if (renderer != null) {
            BlockEntityEntry<T> e = entry;
            owner.addRendererHook(event -> event.registerBlockEntityRenderer(e.get(),
                    context -> (BlockEntityRenderer<T>) renderer.get().apply(context)));
        }
        return entry;
    }
}
