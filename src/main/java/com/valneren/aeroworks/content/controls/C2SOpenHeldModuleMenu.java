/*
 * Opens the module config menu for a module item held in the player's hand rather than mounted in
 * a console. handleOnServer maps the boolean to a hand and calls open, which is public and takes
 * the hand directly. open checks the held item and resolves the node under subPath. It then opens
 * a ModuleMenu backed by a HeldModuleSocket.
 */
package com.valneren.aeroworks.content.controls;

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

/**
 * Opens the module menu for a module item in the player's own hand.
 */
public record C2SOpenHeldModuleMenu(boolean mainHand, String subPath) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SOpenHeldModuleMenu> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "open_held_module_menu"));

    public static final StreamCodec<FriendlyByteBuf, C2SOpenHeldModuleMenu> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, C2SOpenHeldModuleMenu::mainHand,
            ByteBufCodecs.stringUtf8(128), C2SOpenHeldModuleMenu::subPath,
            C2SOpenHeldModuleMenu::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SOpenHeldModuleMenu msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) {
            return;
        }
        // True selects the main hand and false the off hand.
        open(player, msg.mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND, msg.subPath);
    }

    /** Opens the module menu for the module item in {@code hand} at the node under {@code subPath}. */
    public static void open(ServerPlayer player, InteractionHand hand, String subPath) {
        ItemStack stack = player.getItemInHand(hand);
        // Only module items are handled; an empty hand or any other item ends here.
        if (!(stack.getItem() instanceof ModuleItem)) {
            return;
        }

        MountedModule mounted = MountedModule.fromStack(stack);
        // A stack without module data or a sub-path with no node ends the request.
        MountedModule node = mounted == null ? null : mounted.nodeAt(subPath);
        if (node == null) {
            return;
        }

        // The holder ties the menu to the player, hand and sub-path, not to a block position.
        HeldModuleSocket holder = new HeldModuleSocket(player, hand, subPath);
        // The title is the addressed node's own item name, so a nested node shows its name, not
        // the held item's. holder::writeTo appends extra data to the open-menu packet for the
        // client-side menu.
        player.openMenu(
                new SimpleMenuProvider(
                        (id, inv, p) -> new ModuleMenu(AeroworksMenuTypes.MODULE.get(), id, inv, holder),
                        node.toStack().getHoverName()),
                holder::writeTo);
    }
}
