package com.valneren.aeroworks.foundation.mixin.compat.drivebysable;

import com.valneren.aeroworks.compat.drivebywire.ConsoleWireChannels;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;

import edn.lakeopossmc.drivebysable.client.ClientCableNetworkHandler;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces a raw console channel id with its {@link ConsoleWireChannels channel label} in
 * DriveBySable's client cable UI: the "selected" message and the quick-select row name.
 *
 * <p>No-op when no console source is selected or when no label is available.
 */
@Mixin(ClientCableNetworkHandler.class)
public abstract class ClientCableChannelLabelMixin {

    /**
     * Mirrors of upstream static state; this mixin only reads them, and the client handler's state
     * is shared by every call.
     */
    @Shadow private static BlockPos selectedSource;
    @Shadow private static BlockPos armedSinkPos;
    @Shadow private static String armedSinkModule;

    /**
     * require = 0 lets the game load when upstream lacks this method; the label then never shows.
     */
    @Inject(method = "channelMessage", at = @At("HEAD"), cancellable = true, require = 0)
    private static void aeroworks$labelSourceMessage(
        final String messageKey, final String channel,
        final CallbackInfoReturnable<Component> cir) {
        // Only the "selected" message gets a label; other keys keep the upstream text.
        if (!"drivebysable.cable.channel.selected".equals(messageKey)) return;
        // A null label means no console source or no label, so the upstream message stays.
        final Component label = aeroworks$labelFor(channel);
        if (label != null)
            cir.setReturnValue(Component.translatable(messageKey, label).withStyle(ChatFormatting.GRAY));
    }

    /**
     * Supplies the label as the display name of a channel of the selected console source.
     */
    @Inject(method = "displayNameOf", at = @At("HEAD"), cancellable = true, require = 0)
    private static void aeroworks$labelQuickSelectRow(
        final String channel, final CallbackInfoReturnable<String> cir) {
        // Leave the name alone while a sink module is armed.
        if (armedSinkModule != null && armedSinkPos != null) return;
        // The label is flattened to a plain string because this hook returns a String, so any
        // styling is lost.
        final Component label = aeroworks$labelFor(channel);
        if (label != null) cir.setReturnValue(label.getString());
    }

    @Unique
    private static @Nullable Component aeroworks$labelFor(final String channel) {
        // Channels are resolved against the selected source; with none there is no console to ask.
        if (selectedSource == null) return null;
        final var level = Minecraft.getInstance().level;
        // The block entity is read from the client level, so a source in an unloaded chunk or one
        // that is no longer a console yields no label.
        if (level == null || !(level.getBlockEntity(selectedSource) instanceof ConsoleBlockEntity console))
            return null;
        return ConsoleWireChannels.labelOrNull(console, channel);
    }
}
