package com.valneren.aeroworks.content.controls.module;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/**
 * The module stacks held in a controller's sockets. Empty sockets are {@link ItemStack#EMPTY}
 * so socket indices stay meaningful.
 */
public record ControllerContents(List<ItemStack> modules) {

    public static final ControllerContents EMPTY = new ControllerContents(List.of());

    /**
     * A missing "modules" field decodes as an empty list.
     */
    public static final Codec<ControllerContents> CODEC = RecordCodecBuilder.create(instance -> instance
            .group(ItemStack.OPTIONAL_CODEC.listOf().optionalFieldOf("modules", List.of())
                    .forGetter(ControllerContents::modules))
            .apply(instance, ControllerContents::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ControllerContents> STREAM_CODEC =
            ItemStack.OPTIONAL_LIST_STREAM_CODEC.map(ControllerContents::new, ControllerContents::modules);

    /**
     * The list is copied into an unmodifiable list, so later changes to the caller's list have no
     * effect here.
     */
    public ControllerContents {
        modules = List.copyOf(modules);
    }

    /** The module in {@code socket}, copied; empty for an unoccupied or out-of-range socket. */
    public ItemStack module(int socket) {
        // Callers get a copy, so changing the result never alters the stored contents.
        return socket >= 0 && socket < modules.size() ? modules.get(socket).copy() : ItemStack.EMPTY;
    }

    /** A copy with {@code stack} in {@code socket}, padding with empties as needed. */
    public ControllerContents with(int socket, ItemStack stack) {
        // A negative socket gives back this same instance with nothing changed.
        if (socket < 0) {
            return this;
        }
        List<ItemStack> next = new ArrayList<>(modules);
        // Empties pad the list up to the socket, e.g. setting socket 3 on a 1-entry list adds
        // three empties, then replaces index 3.
        while (next.size() <= socket) {
            next.add(ItemStack.EMPTY);
        }
        next.set(socket, stack);
        return new ControllerContents(next);
    }

    @Override
    public boolean equals(Object obj) {
        // Item stacks don't compare by value, so equality matches the lists stack by stack;
        // hashCode below keeps the same rule.
        return obj instanceof ControllerContents other && ItemStack.listMatches(modules, other.modules);
    }

    @Override
    public int hashCode() {
        return ItemStack.hashStackList(modules);
    }
}
