/*
 * Opens the module configuration menu for a module item in the player's hand, either on a client
 * request or when server code calls open directly. The handler turns the hand flag into an
 * InteractionHand. open checks the held item, reads the module tree from the stack, finds the node
 * at subPath and opens a ModuleMenu backed by a HeldModuleSocket.
 */
package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.AeroworksMenuTypes;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Asks the server to open the held module's configuration menu. */
public record C2SOpenHeldModuleMenu(boolean mainHand, String subPath) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SOpenHeldModuleMenu> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "open_held_module_menu"));

    /**
     * No block position is sent: the server reads the item from the player's own hand, so only the
     * hand flag and the node path travel.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SOpenHeldModuleMenu> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, C2SOpenHeldModuleMenu::mainHand,
            ByteBufCodecs.stringUtf8(128), C2SOpenHeldModuleMenu::subPath,
            C2SOpenHeldModuleMenu::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SOpenHeldModuleMenu msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        open(player, msg.mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, msg.subPath);
    }

    /**
     * Opens the module configuration menu for the node at {@code subPath} of the module item
     * held in {@code hand}; does nothing if the hand holds no module or the node is missing.
     */
    public static void open(ServerPlayer player, InteractionHand hand, String subPath) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof ModuleItem)) return;
        // fromStack may yield null, and nodeAt is only asked when it does not. Either null stops
        // the menu from opening.
        MountedModule mounted = MountedModule.fromStack(stack);
        MountedModule node = mounted == null ? null : mounted.nodeAt(subPath);
        if (node == null) return;

        HeldModuleSocket holder = new HeldModuleSocket(player, hand, subPath);
        // The same holder backs the server-side ModuleMenu and, through writeTo, the extra data
        // sent with the open request. Both sides therefore address the same hand and node. The
        // title is the node's own item name.
        player.openMenu(
                new SimpleMenuProvider(
                        (id, inv, p) -> new ModuleMenu(AeroworksMenuTypes.MODULE.get(), id, inv, holder),
                        node.toStack().getHoverName()),
                holder::writeTo);
    }
}
