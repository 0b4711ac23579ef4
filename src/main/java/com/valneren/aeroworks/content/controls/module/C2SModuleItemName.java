/*
 * Client-to-server message that renames one node inside the module item the player holds. The
 * handler reads the stack from the chosen hand again and accepts only a ModuleItem. It rebuilds
 * the module tree with MountedModule.fromStack, finds the node by sub-path, and stores the
 * sanitized name. It then writes the rebuilt tree back onto that same stack and returns any stacks
 * passed to fromStack's callback to the player.
 */
package com.valneren.aeroworks.content.controls.module;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Set or clear the custom name of the module node at {@code subPath} inside the module item held
 * in the main hand (or off hand). Naming only writes the held stack.
 */
public record C2SModuleItemName(boolean mainHand, String subPath, String name) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SModuleItemName> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "module_item_name"));

    /**
     * Name is capped at 64 characters on the wire and the sub-path at 128.
     */
    public static final StreamCodec<FriendlyByteBuf, C2SModuleItemName> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, C2SModuleItemName::mainHand,
            ByteBufCodecs.stringUtf8(128), C2SModuleItemName::subPath,
            ByteBufCodecs.stringUtf8(64), C2SModuleItemName::name,
            C2SModuleItemName::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SModuleItemName msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        InteractionHand hand = msg.mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack stack = player.getItemInHand(hand);
        if (!(stack.getItem() instanceof ModuleItem)) return;

        List<ItemStack> rejectedHeads = new ArrayList<>();
        // fromStack hands some stacks to this callback while it parses; they are collected and
        // returned to the inventory only after the edit is written.
        MountedModule mounted = MountedModule.fromStack(stack, rejectedHeads::add);
        MountedModule node = mounted == null ? null : mounted.nodeAt(msg.subPath);
        if (node == null) return;

        node.setCustomName(MountedModule.sanitizeName(msg.name));
        // Copies the rebuilt tree's component patch onto the held stack itself, so the change
        // lands in the player's item rather than in a copy.
        stack.applyComponents(mounted.toStack().getComponentsPatch());
        // Clearing the root node's name also removes the stack's own custom name component.
        if (msg.subPath.isEmpty() && node.customName() == null) {
            // Runs after the patch is applied, so this removal is not put back by the patch.
            stack.remove(DataComponents.CUSTOM_NAME);
        }
        for (ItemStack rejected : rejectedHeads) player.getInventory().placeItemBackInInventory(rejected);
    }
}
