/*
 * Client-to-server message that sets the analog source of a single channel on the module in a
 * console socket. The handler accepts it only from a server player on a console returned by
 * editableConsole. It needs a module in the socket and a channel with that id, then stores the
 * value that ControlChannel.resolveAnalogSource returns for that channel and the requested source.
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
 * Set the analog source of a channel on a console socket's module, as resolved against the
 * channel by {@link ControlChannel#resolveAnalogSource}.
 */
public record C2SModuleSetAnalogSource(BlockPos pos, byte socket, String channel, String source)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SModuleSetAnalogSource> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "module_set_analog_source"));

    public static final StreamCodec<FriendlyByteBuf, C2SModuleSetAnalogSource> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SModuleSetAnalogSource::pos,
            ByteBufCodecs.BYTE, C2SModuleSetAnalogSource::socket,
            ByteBufCodecs.stringUtf8(128), C2SModuleSetAnalogSource::channel,
            ByteBufCodecs.stringUtf8(128), C2SModuleSetAnalogSource::source,
            C2SModuleSetAnalogSource::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SModuleSetAnalogSource msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        ConsoleBlockEntity console = ConsoleBlockEntity.editableConsole(player, msg.pos);
        if (console == null) return;
        // A null module means the socket is empty; the message is then dropped.
        MountedModule module = console.module(msg.socket);
        if (module == null) return;
        // An unknown channel id ends handling, so no config is written for a channel the module
        // lacks.
        ControlChannel channel = module.channel(msg.channel);
        if (channel == null) return;

        // The resolved value is computed once, outside the update lambda, and is then captured by
        // it.
        String resolved = ControlChannel.resolveAnalogSource(channel, msg.source);
        console.updateChannelConfig(msg.socket, msg.channel,
                config -> config.withAnalogSource(resolved));
    }
}
