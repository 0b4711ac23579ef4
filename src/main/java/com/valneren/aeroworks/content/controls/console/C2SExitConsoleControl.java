/*
 * Asks the server to end the sending player's control of the console at a position. Only the block
 * position travels on the wire. The handler calls disconnectUser only when controlledConsole
 * resolves a console for that player and position, so any other request does nothing.
 */
package com.valneren.aeroworks.content.controls.console;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client → server: the controlling player wants out; disconnects them from the console they control.
 */
public record C2SExitConsoleControl(BlockPos pos) implements CustomPacketPayload {
    public static final Type<C2SExitConsoleControl> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("aeroworks", "exit_console_control"));

    /**
     * A single-field codec: the payload is just the encoded block position.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SExitConsoleControl> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC, C2SExitConsoleControl::pos, C2SExitConsoleControl::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SExitConsoleControl msg, IPayloadContext ctx) {
        // Ignored unless the context's player is a ServerPlayer.
        if (!(ctx.player() instanceof ServerPlayer sp)) return;
        ConsoleBlockEntity be = ConsoleBlockEntity.controlledConsole(sp, msg.pos);
        if (be != null) be.disconnectUser();
    }
}
