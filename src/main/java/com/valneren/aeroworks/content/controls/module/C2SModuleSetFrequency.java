/*
 * Decodes a client request to put an item into one frequency slot of a channel on a
 * console-mounted module, and stores it on the server. The handler checks the console, module,
 * channel and slot index in turn. It then reduces the item to a one-item copy or EMPTY and writes
 * it into the channel config.
 */
package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sets one frequency item on a channel node. Server-validated. */
public record C2SModuleSetFrequency(BlockPos pos, byte socket, String channel, int slot, ItemStack stack)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SModuleSetFrequency> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "module_set_frequency"));

    /**
     * ItemStack codecs need registry access, so this payload uses RegistryFriendlyByteBuf. The
     * optional codec lets an empty stack through, which clears the slot.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SModuleSetFrequency> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SModuleSetFrequency::pos,
            ByteBufCodecs.BYTE, C2SModuleSetFrequency::socket,
            ByteBufCodecs.stringUtf8(128), C2SModuleSetFrequency::channel,
            ByteBufCodecs.VAR_INT, C2SModuleSetFrequency::slot,
            ItemStack.OPTIONAL_STREAM_CODEC, C2SModuleSetFrequency::stack,
            C2SModuleSetFrequency::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SModuleSetFrequency msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ConsoleBlockEntity console = ConsoleBlockEntity.editableConsole(player, msg.pos);
        if (console == null) return;
        MountedModule module = console.module(msg.socket);
        if (module == null || module.channel(msg.channel) == null) return;
        // Valid slots run from 0 to FREQUENCY_SLOTS minus one; for example, slot -1 or slot
        // FREQUENCY_SLOTS itself is dropped.
        if (msg.slot < 0 || msg.slot >= ModuleConfig.ChannelConfig.FREQUENCY_SLOTS) return;

        // Keep exactly one item per slot: coerce client counts and copy before storing.
        ItemStack single = msg.stack.isEmpty() ? ItemStack.EMPTY : msg.stack.copyWithCount(1);
        // For example, if a stack of 16 arrives, single holds one of that item. The lambda
        // captures single, so the config receives that copy rather than the client's stack.
        console.updateChannelConfig(msg.socket, msg.channel,
                config -> config.withFrequencyItem(msg.slot, single));
    }
}
