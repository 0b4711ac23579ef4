/*
 * Handles a client request to put an item into, or clear, one of four frequency slots on a console
 * module's channel. STREAM_CODEC needs a registry-aware buffer for the item stack, and
 * OPTIONAL_STREAM_CODEC lets an empty stack cross the wire. handleOnServer checks the console,
 * module, channel and slot index, then stores a single-count copy through the channel config.
 */
package com.valneren.aeroworks.content.controls;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Sets (or clears) one frequency slot on a channel: {@code slot} is 0-3, and an empty
 * {@code stack} clears the slot.
 */
public record C2SModuleSetFrequency(BlockPos pos, byte socket, String channel, int slot, ItemStack stack)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SModuleSetFrequency> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "module_set_frequency"));

    // ItemStack streams need a RegistryFriendlyByteBuf, so this payload pairs with RegistryFriendlyByteBuf.
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SModuleSetFrequency> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SModuleSetFrequency::pos,
            ByteBufCodecs.BYTE, C2SModuleSetFrequency::socket,
            ByteBufCodecs.stringUtf8(128), C2SModuleSetFrequency::channel,
            ByteBufCodecs.VAR_INT, C2SModuleSetFrequency::slot,
            ItemStack.OPTIONAL_STREAM_CODEC, C2SModuleSetFrequency::stack,
            C2SModuleSetFrequency::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SModuleSetFrequency msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        ConsoleBlockEntity console = ConsoleBlockEntity.editableConsole(player, msg.pos);
        if (console == null) {
            return;
        }

        MountedModule module = console.module(msg.socket);
        // VAR_INT carries any int, so the slot range 0-3 is enforced here. Slot 4 or -1 is
        // dropped, as is a channel name the module does not have.
        if (module == null || module.channel(msg.channel) == null
                || msg.slot < 0 || msg.slot >= 4) {
            return;
        }
        // Only one item is stored per slot: a sent stack of 16 becomes a new stack of count 1. An
        // empty stack becomes ItemStack.EMPTY, which clears the slot.
        ItemStack single = msg.stack.isEmpty() ? ItemStack.EMPTY : msg.stack.copyWithCount(1);
        // The config is changed through a function applied to its current value, so the other
        // frequency slots and settings carry over unchanged.
        console.updateChannelConfig(msg.socket, msg.channel, config -> config.withFrequencyItem(msg.slot, single));
    }
}
