/*
 * Carries one channel input from a client to the server: a console position, a socket index, a
 * channel name and a byte value. The server handler resolves the console through
 * ConsoleBlockEntity.controlledConsole for the sending player, then hands the socket, channel and
 * value to setChannelFromController.
 */
package com.valneren.aeroworks.content.controls.console;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: apply one channel input from the controlling console's screen.
 */
public record C2SConsoleChannel(BlockPos pos, byte socket, String channel, byte value) implements CustomPacketPayload {
    public static final Type<C2SConsoleChannel> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("aeroworks", "console_channel"));

    /**
     * Fields are written and read in the listed order, matching the record constructor. The
     * channel string is limited to 128 characters, so a longer one fails to encode or decode.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SConsoleChannel> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, C2SConsoleChannel::pos,
                    ByteBufCodecs.BYTE, C2SConsoleChannel::socket,
                    ByteBufCodecs.stringUtf8(128), C2SConsoleChannel::channel,
                    ByteBufCodecs.BYTE, C2SConsoleChannel::value,
                    C2SConsoleChannel::new
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SConsoleChannel msg, IPayloadContext ctx) {
        // Input is ignored unless the context's player is a ServerPlayer.
        if (!(ctx.player() instanceof ServerPlayer sp)) return;

        ConsoleBlockEntity be = ConsoleBlockEntity.controlledConsole(sp, msg.pos);
        // When the lookup finds no console for this player and position, the input is dropped
        // without any reply.
        if (be == null) return;
        be.setChannelFromController(msg.socket, msg.channel, msg.value);
    }
}
