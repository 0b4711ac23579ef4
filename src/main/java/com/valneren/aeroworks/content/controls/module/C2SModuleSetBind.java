/*
 * Client-to-server message that sets the positive or negative key of one channel on the module in
 * a console socket. The handler accepts it only from a server player on a console returned by
 * editableConsole. It checks that the socket holds a module that has that channel, then hands the
 * key to updateChannelConfig, which stores it on the side chosen by the positive flag.
 */
package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Set the positive or negative key of a channel. Bind edits address the console + socket rather
 * than the held item, so they also work on modules already attached to the console.
 */
public record C2SModuleSetBind(BlockPos pos, byte socket, String channel,
                               boolean positive, String key) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SModuleSetBind> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "module_set_bind"));

    public static final StreamCodec<FriendlyByteBuf, C2SModuleSetBind> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SModuleSetBind::pos,
            ByteBufCodecs.BYTE, C2SModuleSetBind::socket,
            ByteBufCodecs.stringUtf8(128), C2SModuleSetBind::channel,
            ByteBufCodecs.BOOL, C2SModuleSetBind::positive,
            ByteBufCodecs.stringUtf8(128), C2SModuleSetBind::key,
            C2SModuleSetBind::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SModuleSetBind msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ConsoleBlockEntity console = ConsoleBlockEntity.editableConsole(player, msg.pos);
        if (console == null) return;
        MountedModule module = console.module(msg.socket);
        // Both the empty socket and the unknown channel id end handling, so no config is created
        // for a missing channel.
        if (module == null || module.channel(msg.channel) == null) return;

        // The positive flag chooses the side: true writes withPositiveKey and false writes
        // withNegativeKey, and the other key stays unchanged.
        console.updateChannelConfig(msg.socket, msg.channel,
                config -> msg.positive ? config.withPositiveKey(msg.key) : config.withNegativeKey(msg.key));
    }
}
