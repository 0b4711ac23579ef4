/*
 * Opens the module configuration menu for a node of a module mounted in a console socket. The
 * handler resolves the console and finds the node at socket and subPath. It refuses with a busy
 * message when the user check fails, and otherwise opens a ModuleMenu backed by a ConsoleSocket,
 * which also writes the menu's extra data.
 */
package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.AeroworksMenuTypes;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.socket.ConsoleSocket;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Asks the server to open a console's module configuration menu. */
public record C2SOpenModuleMenu(BlockPos pos, byte socket, String subPath) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SOpenModuleMenu> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "open_module_menu"));

    public static final StreamCodec<FriendlyByteBuf, C2SOpenModuleMenu> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SOpenModuleMenu::pos,
            ByteBufCodecs.BYTE, C2SOpenModuleMenu::socket,
            ByteBufCodecs.stringUtf8(128), C2SOpenModuleMenu::subPath,
            C2SOpenModuleMenu::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SOpenModuleMenu msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // Opening the menu uses reachableConsole, whereas the packets that change settings use
        // editableConsole.
        ConsoleBlockEntity console = ConsoleBlockEntity.reachableConsole(player, msg.pos);
        if (console == null) return;
        // The node is found before the busy check, so a missing node gives no message at all.
        MountedModule node = console.moduleNodeAt(msg.socket, msg.subPath);
        if (node == null) return;

        // The busy check applies only when the console has a controller; then checkUser must
        // accept the player's UUID. With no controller, any player who got past the lookups opens
        // the menu.
        if (console.hasController() && !console.checkUser(player.getUUID())) {
            // The true argument shows the message on the action bar rather than in chat.
            player.displayClientMessage(Component.translatable("message.aeroworks.console.busy"), true);
            return;
        }

        Component title = node.toStack().getHoverName();
        ConsoleSocket holder = new ConsoleSocket(console, msg.socket, msg.subPath);
        player.openMenu(
                new SimpleMenuProvider(
                        (id, inv, p) -> new ModuleMenu(AeroworksMenuTypes.MODULE.get(), id, inv, holder),
                        title),
                holder::writeTo);
    }
}
