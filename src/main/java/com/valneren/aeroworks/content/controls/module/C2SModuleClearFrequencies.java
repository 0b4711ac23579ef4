/*
 * Client-to-server message that clears the frequencies of every channel on one module node inside
 * a console socket. The handler accepts it only from a server player on a console returned by
 * editableConsole. It finds the node by socket and sub-path, then runs withoutFrequencies on the
 * config of each channel in that node's type, with every channel id given the node's path as a
 * prefix.
 */
package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.channel.ControlChannel;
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
 * Clear the frequencies of every channel on the module node at {@code subPath} in a console
 * socket. Addressed by console + socket rather than the held item.
 */
public record C2SModuleClearFrequencies(BlockPos pos, byte socket, String subPath) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SModuleClearFrequencies> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "module_clear_frequencies"));

    /**
     * Fields are encoded in record order; the sub-path travels as UTF-8 and is limited to 128
     * characters.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SModuleClearFrequencies> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SModuleClearFrequencies::pos,
            ByteBufCodecs.BYTE, C2SModuleClearFrequencies::socket,
            ByteBufCodecs.stringUtf8(128), C2SModuleClearFrequencies::subPath,
            C2SModuleClearFrequencies::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SModuleClearFrequencies msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ConsoleBlockEntity console = ConsoleBlockEntity.editableConsole(player, msg.pos);
        if (console == null) return;

        MountedModule node = console.moduleNodeAt(msg.socket, msg.subPath);
        if (node == null) return;

        // Channel configs are keyed by the full path. For example, sub-path "a/b" and channel "x"
        // give the key "a/b/x", while an empty sub-path keeps the bare id "x" for the root node.
        String prefix = msg.subPath.isEmpty() ? "" : msg.subPath + "/";
        // The ids come from the node type's channel list, so only channels that node has are
        // touched.
        for (ControlChannel channel : node.type().channels()) {
            console.updateChannelConfig(msg.socket, prefix + channel.id(),
                    ModuleConfig.ChannelConfig::withoutFrequencies);
        }
    }
}
