/*
 * Decodes a client request to set one integer setting on a channel of a console-mounted module,
 * and applies it on the server. The handler checks the console, the socket's module and the
 * channel in turn. It then resolves the flag byte to a ChannelNumber, and that entry writes the
 * value into the channel config through updateChannelConfig.
 */
package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.channel.ChannelNumber;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Sets one number ({@link ChannelNumber}) on one channel node. Server-validated. */
public record C2SModuleSetChannelNumber(BlockPos pos, byte socket, String channel, byte flag, int value)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SModuleSetChannelNumber> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "module_set_channel_number"));

    /**
     * value is a VAR_INT, so small numbers take fewer bytes on the wire; flag is a single byte
     * that selects which ChannelNumber to change.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SModuleSetChannelNumber> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SModuleSetChannelNumber::pos,
            ByteBufCodecs.BYTE, C2SModuleSetChannelNumber::socket,
            ByteBufCodecs.stringUtf8(128), C2SModuleSetChannelNumber::channel,
            ByteBufCodecs.BYTE, C2SModuleSetChannelNumber::flag,
            ByteBufCodecs.VAR_INT, C2SModuleSetChannelNumber::value,
            C2SModuleSetChannelNumber::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SModuleSetChannelNumber msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ConsoleBlockEntity console = ConsoleBlockEntity.editableConsole(player, msg.pos);
        if (console == null) return;
        MountedModule module = console.module(msg.socket);
        // A missing module and an unknown channel name both end the handler before the flag is
        // looked up.
        if (module == null || module.channel(msg.channel) == null) return;
        ChannelNumber number = ChannelNumber.byFlag(msg.flag);
        if (number == null) return;                                   // unknown flag
        // The value goes to number.apply unchanged, so any range handling lives in that entry, not
        // in this handler.
        console.updateChannelConfig(msg.socket, msg.channel, config -> number.apply(config, msg.value));
    }
}
