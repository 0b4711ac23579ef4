/*
 * Opens the module config menu for one socket of a console block, optionally at a node nested
 * under subPath. handleOnServer looks the console up with reachableConsole and resolves the node.
 * While a controller is present, it refuses anyone but that user. The menu is backed by a
 * ConsoleSocket naming the console, socket and sub-path, which is also written to the client with
 * the open request.
 */
package com.valneren.aeroworks.content.controls;

import com.valneren.aeroworks.AeroworksMenuTypes;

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

/**
 * Asks the server to open the module-config screen for one socket. The server re-checks that
 * the console is reachable and not held by another controller before opening.
 */
public record C2SOpenModuleMenu(BlockPos pos, byte socket, String subPath) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SOpenModuleMenu> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "open_module_menu"));

    public static final StreamCodec<FriendlyByteBuf, C2SOpenModuleMenu> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, C2SOpenModuleMenu::pos,
            ByteBufCodecs.BYTE, C2SOpenModuleMenu::socket,
            ByteBufCodecs.stringUtf8(128), C2SOpenModuleMenu::subPath,
            C2SOpenModuleMenu::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SOpenModuleMenu msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        ConsoleBlockEntity console = ConsoleBlockEntity.reachableConsole(player, msg.pos);
        if (console == null) {
            return;
        }

        // A socket with no module, or a sub-path with no node, yields null and nothing opens.
        MountedModule node = console.moduleNodeAt(msg.socket, msg.subPath);
        if (node == null) {
            return;
        }

        // While a controller is present, only that user may edit.
        if (console.hasController() && !console.checkUser(player.getUUID())) {
            // With true, the busy message shows on the action bar instead of in chat, and no menu
            // opens.
            player.displayClientMessage(Component.translatable("message.aeroworks.console.busy"), true);
            return;
        }

        Component title = node.toStack().getHoverName();
        // The holder keeps the console with socket and sub-path, so the menu addresses the same
        // node the title came from.
        ConsoleSocket holder = new ConsoleSocket(console, msg.socket, msg.subPath);
        player.openMenu(
                new SimpleMenuProvider(
                        (id, inv, p) -> new ModuleMenu(AeroworksMenuTypes.MODULE.get(), id, inv, holder),
                        title),
                holder::writeTo);
    }
}
