package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.channel.ControlChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Replace the config of the module node at {@code subPath} inside the held module item — every
 * channel's config plus the orientation — in one message. Addressed by hand + path since the item
 * has no console position; the server re-reads the held stack so only actual module items can be
 * configured.
 */
public record C2SModuleItemConfig(boolean mainHand, String subPath, ModuleConfig config) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<C2SModuleItemConfig> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "module_item_config"));

    public static final StreamCodec<RegistryFriendlyByteBuf, C2SModuleItemConfig> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.BOOL, C2SModuleItemConfig::mainHand,
                    ByteBufCodecs.stringUtf8(128), C2SModuleItemConfig::subPath,
                    ModuleConfig.STREAM_CODEC, C2SModuleItemConfig::config,
                    C2SModuleItemConfig::new);

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handleOnServer(C2SModuleItemConfig msg, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        InteractionHand hand = msg.mainHand ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        ItemStack stack = player.getItemInHand(hand);
        // The held stack is read again on the server, so a payload cannot configure a hand that
        // holds no module item.
        if (!(stack.getItem() instanceof ModuleItem)) return;

        List<ItemStack> rejectedHeads = new ArrayList<>();
        // Heads rejected while decoding are collected and given back to the player only after the
        // stack has been rewritten.
        MountedModule mounted = MountedModule.fromStack(stack, rejectedHeads::add);
        MountedModule node = mounted == null ? null : mounted.nodeAt(msg.subPath);
        // This does nothing if the path does not resolve; the stack is left untouched.
        if (node == null) return;

        // Adopt every channel in this node's schema; drop ids that don't belong so a stray payload
        // can't inject config into a node that doesn't have that channel.
        Map<String, ModuleConfig.ChannelConfig> filtered = new HashMap<>();
        for (ControlChannel channel : node.type().channels()) {
            ModuleConfig.ChannelConfig incoming = msg.config.channel(channel.id());
            if (incoming != null) filtered.put(channel.id(), incoming);
        }
        // Fixed-orientation types always store orientation 0.
        node.setConfig(new ModuleConfig(filtered,
                node.type().fixedOrientation() ? 0 : msg.config.orientation()));
        // The whole rebuilt tree is written back as a component patch onto the same held stack
        // instance.
        stack.applyComponents(mounted.toStack().getComponentsPatch());
        // Rejected items go back to the player's inventory after the write, so nothing is lost
        // when the tree is saved without them.
        for (ItemStack rejected : rejectedHeads) player.getInventory().placeItemBackInInventory(rejected);
    }
}
