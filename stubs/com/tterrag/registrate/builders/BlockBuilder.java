// Stand-in for Registrate's BlockBuilder: block properties, register callbacks and its block item.
package com.tterrag.registrate.builders;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Adds no default blockstate, loot table or language entry, unlike Registrate's block builder,
 * which sets these data generators up by default; here register only queues the block and, if one
 * was asked for, its item.
 */
public class BlockBuilder<T extends Block> {
    private final AbstractRegistrate<?> owner;
    private final String name;
    private final NonNullFunction<BlockBehaviour.Properties, T> factory;
    private NonNullSupplier<BlockBehaviour.Properties> initialProperties = BlockBehaviour.Properties::of;
    private NonNullUnaryOperator<BlockBehaviour.Properties> propertiesCallback = p -> p;
    private final List<Consumer<? super T>> callbacks = new ArrayList<>();
    private ItemBuilder<? extends BlockItem, BlockBuilder<T>> itemBuilder;

    public BlockBuilder(AbstractRegistrate<?> owner, String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        this.owner = owner;
        this.name = name;
        this.factory = factory;
    }

    /** Starts from a copy of another block's properties. */
    public BlockBuilder<T> initialProperties(NonNullSupplier<? extends Block> block) {
        initialProperties = () -> BlockBehaviour.Properties.ofFullCopy(block.get());
        return this;
    }

    public BlockBuilder<T> properties(NonNullUnaryOperator<BlockBehaviour.Properties> func) {
        NonNullUnaryOperator<BlockBehaviour.Properties> before = propertiesCallback;
        propertiesCallback = p -> func.apply(before.apply(p));
        return this;
    }

    public BlockBuilder<T> onRegister(NonNullConsumer<? super T> callback) {
        callbacks.add(callback);
        return this;
    }

    /** Adds a plain BlockItem under the same name. */
    public BlockBuilder<T> simpleItem() {
        return item().build();
    }

    public ItemBuilder<BlockItem, BlockBuilder<T>> item() {
        return item(BlockItem::new);
    }

    public <I extends BlockItem> ItemBuilder<I, BlockBuilder<T>> item(ItemFactory<T, I> factory) {
        ItemBuilder<I, BlockBuilder<T>> builder = new ItemBuilder<>(owner, this, name,
                props -> factory.create(entry().get(), props));
        itemBuilder = builder;
        return builder;
    }

    @FunctionalInterface
    public interface ItemFactory<B extends Block, I extends BlockItem> {
        I create(B block, Item.Properties properties);
    }

    private BlockEntry<T> entry;

    private BlockEntry<T> entry() {
        if (entry == null) entry = new BlockEntry<>(ResourceLocation.fromNamespaceAndPath(owner.getModid(), name));
        return entry;
    }

    public BlockEntry<T> register() {
        BlockEntry<T> result = owner.register(Registries.BLOCK, name,
                () -> factory.apply(propertiesCallback.apply(initialProperties.get())), callbacks, entry());
        if (itemBuilder != null) itemBuilder.register();
        return result;
    }
}
