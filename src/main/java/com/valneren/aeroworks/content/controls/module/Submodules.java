/*
 * Item-stack data holding the heads mounted in each sub-socket id, with a codec for saving and a
 * stream codec for the network. The map is copied into an unmodifiable insertion-ordered map on
 * construction. Equality and hashing compare stack contents rather than stack objects, so two
 * equal head sets count as the same data.
 */
package com.valneren.aeroworks.content.controls.module;

import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

public record Submodules(Map<String, ItemStack> heads) {

    public static final Submodules EMPTY = new Submodules(Map.of());

    public static final Codec<Submodules> CODEC =
            Codec.unboundedMap(Codec.STRING, ItemStack.CODEC).xmap(Submodules::new, Submodules::heads);

    public static final StreamCodec<RegistryFriendlyByteBuf, Submodules> STREAM_CODEC =
            ByteBufCodecs.map(LinkedHashMap::new, ByteBufCodecs.STRING_UTF8, ItemStack.STREAM_CODEC)
                    .map(Submodules::new, Submodules::heads);

    public Submodules {
        // The copy keeps later changes to the caller's map out of the record while preserving
        // order.
        heads = Collections.unmodifiableMap(new LinkedHashMap<>(heads));
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Submodules other) || !heads.keySet().equals(other.heads.keySet())) return false;
        for (var entry : heads.entrySet()) {
            // ItemStack.matches compares item, count and components for each sub-socket id.
            if (!ItemStack.matches(entry.getValue(), other.heads.get(entry.getKey()))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Summing per-entry hashes makes the result independent of entry order, matching equals,
        // which ignores order.
        int hash = 0;
        for (var entry : heads.entrySet()) {
            hash += entry.getKey().hashCode() * 31 + ItemStack.hashItemAndComponents(entry.getValue());
        }
        return hash;
    }
}
