/*
 * Stores a controller's modules as optional stacks indexed by console socket. The compact
 * constructor turns any list into an unmodifiable copy, so with returns a new instance instead of
 * editing this one. Reads go through module, which hands out copies. Equality and hashing compare
 * stack contents rather than stack identity.
 */
package com.valneren.aeroworks.content.controls;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * The modules a controller brings: one stack per console socket, empty stacks for sockets it leaves free. Index is the socket, so a
 * module keeps its slot when a neighbour is added.
 */
public record ControllerContents(List<ItemStack> modules) {

    public static final ControllerContents EMPTY = new ControllerContents(List.of());

    public static final Codec<ControllerContents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ItemStack.OPTIONAL_CODEC.listOf().optionalFieldOf("modules", List.of()).forGetter(ControllerContents::modules)
    ).apply(instance, ControllerContents::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ControllerContents> STREAM_CODEC =
            ItemStack.OPTIONAL_LIST_STREAM_CODEC.map(ControllerContents::new, ControllerContents::modules);

    public ControllerContents {
        // List.copyOf also rejects null elements, so every slot must hold a stack, with
        // ItemStack.EMPTY for free sockets.
        modules = List.copyOf(modules);
    }

    public ItemStack module(int socket) {
        // Out-of-range sockets, negative included, read as EMPTY; the copy keeps callers from
        // changing the stored stack.
        return socket >= 0 && socket < modules.size() ? modules.get(socket).copy() : ItemStack.EMPTY;
    }

    public ControllerContents with(int socket, ItemStack stack) {
        if (socket < 0) {
            return this;
        }
        List<ItemStack> next = new ArrayList<>(modules);
        // Example: with three stored stacks, with(5, s) pads slots 3 and 4 with EMPTY and places s
        // at index 5.
        while (next.size() <= socket) {
            next.add(ItemStack.EMPTY);
        }
        next.set(socket, stack);
        return new ControllerContents(next);
    }

    @Override
    public boolean equals(Object obj) {
        // Overrides the record's default equals because stacks are compared through
        // ItemStack.listMatches; hashCode uses hashStackList to stay consistent with it.
        return obj instanceof ControllerContents other && ItemStack.listMatches(modules, other.modules);
    }

    @Override
    public int hashCode() {
        return ItemStack.hashStackList(modules);
    }
}
