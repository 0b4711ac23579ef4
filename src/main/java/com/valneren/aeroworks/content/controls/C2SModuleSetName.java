/*
 * Handles a client request to rename a console-mounted module, or a node nested in it, found by
 * socket and subPath. The payload carries a sub-path of up to 128 characters and a name of up to
 * 64. handleOnServer acts only when editableConsole yields a console for this player.
 */
package com.valneren.aeroworks.content.controls;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Renames a mounted module or a node inside it, addressed by socket and {@code subPath}
 * (see {@link MountedModule#nodeAt}). The name is sanitized before it is applied.
 */
public record C2SModuleSetName(BlockPos pos, byte socket, String subPath, String name) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SModuleSetName> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "module_set_name"));

    /**
     * The name's 64-character cap is half the sub-path's, so a longer name fails to decode before
     * the handler runs.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SModuleSetName> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SModuleSetName::pos,
            ByteBufCodecs.BYTE, C2SModuleSetName::socket,
            ByteBufCodecs.stringUtf8(128), C2SModuleSetName::subPath,
            ByteBufCodecs.stringUtf8(64), C2SModuleSetName::name,
            C2SModuleSetName::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SModuleSetName msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        ConsoleBlockEntity console = ConsoleBlockEntity.editableConsole(player, msg.pos);
        if (console == null) {
            return;
        }
        // The name passes through MountedModule.sanitizeName before it reaches the console, so
        // setModuleName gets the sanitized string, not the client's. Finding the node by socket
        // and subPath is left to the console.
        console.setModuleName(msg.socket, msg.subPath, MountedModule.sanitizeName(msg.name));
    }
}
