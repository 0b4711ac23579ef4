/*
 * Represents a module node inside the stack held in one of the player's hands, found by following
 * subPath from the stack's root module. module() resolves that node and caches it. Every edit
 * method reads the current node, builds the new config on the client and sends it to the server in
 * a packet; nothing is written to the held stack here. The hand is sent as a main-hand boolean
 * together with subPath, so the server can find the same node again.
 */
package com.valneren.aeroworks.content.controls;

import java.util.function.UnaryOperator;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

// A module held in one of the player's hands, addressed by the path to a node in its
// tree. Edits are sent to the server as packets rather than written to the stack here.
public final class HeldModuleSocket implements ModuleHolder {
    private final Player player;
    private final InteractionHand hand;
    private final String subPath;
    /**
     * Together with cachedNode, this keeps the last node lookup, keyed on which stack object was
     * held.
     */
    private ItemStack cachedStack = ItemStack.EMPTY;
    @Nullable
    private MountedModule cachedNode;

    public HeldModuleSocket(Player player, InteractionHand hand, String subPath) {
        this.player = player;
        this.hand = hand;
        this.subPath = subPath;
    }

    public InteractionHand hand() {
        return hand;
    }

    @Override
    public String subPath() {
        return subPath;
    }

    @Override
    public @Nullable MountedModule module() {
        ItemStack stack = player.getItemInHand(hand);
        // This compares by reference rather than by contents, so the node is looked up again only
        // when the hand returns a different stack object.
        if (stack != cachedStack) {
            cachedStack = stack;
            MountedModule base = MountedModule.fromStack(stack);
            // A stack that holds no module gives a null node, and that null is cached like any
            // other result.
            cachedNode = base == null ? null : base.nodeAt(subPath);
        }
        return cachedNode;
    }

    @Override
    public boolean valid() {
        // This checks only the held item's type, not that subPath resolves, so module() can still
        // return null when this is true.
        return player.getItemInHand(hand).getItem() instanceof ModuleItem;
    }

    @Override
    public void writeTo(RegistryFriendlyByteBuf buf) {
        // 1 marks a held-item holder.
        buf.writeByte(ModuleMenu.KIND_HELD);
        // True stands for the main hand and false for the off hand. A reader must take the kind
        // byte, the boolean and then the string, in that order.
        buf.writeBoolean(hand == InteractionHand.MAIN_HAND);
        buf.writeUtf(subPath);
    }

    @Override
    public void setBind(String channelId, boolean positive, String key) {
        // The positive flag chooses which key is rebound; for example, positive=false replaces
        // only the negative key.
        push(channelId, config -> positive
                ? config.withPositiveKey(key)
                : config.withNegativeKey(key));
    }

    @Override
    public void setAnalogSource(String channelId, String source) {
        push(channelId, config -> config.withAnalogSource(source));
    }

    @Override
    public void setChannelFlag(String channelId, ModuleSetting setting, boolean value) {
        push(channelId, config -> setting.apply(config, value));
    }

    @Override
    public void setChannelNumber(String channelId, ChannelNumber number, int value) {
        push(channelId, config -> number.apply(config, value));
    }

    @Override
    public void setChannelTravel(String channelId, ChannelTravel travel) {
        push(channelId, config -> config.withTravel(travel));
    }

    @Override
    public void setFrequency(String channelId, int slot, ItemStack stack) {
        // Snapshot the stack so later changes to the caller's stack don't affect the edit.
        ItemStack copy = stack.copy();
        push(channelId, config -> config.withFrequencyItem(slot, copy));
    }

    @Override
    public void setName(String name) {
        PacketDistributor.sendToServer(new C2SModuleItemName(hand == InteractionHand.MAIN_HAND,
                subPath, name));
    }

    @Override
    public void clearFrequencies() {
        MountedModule node = module();
        if (node == null) {
            return;
        }
        ModuleConfig next = node.config();
        // This walks every channel the type declares. channelOrDefault gives a config to channels
        // with none stored, so each one is stripped, and all the changes go out in a single
        // packet.
        for (ControlChannel channel : node.type().channels()) {
            next = next.withChannel(channel.id(),
                    next.channelOrDefault(channel).withoutFrequencies());
        }
        send(next);
    }

    @Override
    public void reopenModuleMenu() {
        PacketDistributor.sendToServer(new C2SOpenHeldModuleMenu(hand == InteractionHand.MAIN_HAND,
                subPath));
    }

    // Edits go to the server as a node-scoped config packet.
    private void push(String channelId, UnaryOperator<ModuleConfig.ChannelConfig> update) {
        MountedModule node = module();
        if (node == null) {
            return;
        }
        // An unknown channel id or a missing node drops the edit without sending anything.
        ControlChannel channel = node.type().channel(channelId);
        if (channel == null) {
            return;
        }
        // The full node config is sent with one channel replaced, so the server gets a complete
        // config rather than just the change.
        send(node.config().withChannel(channelId, update.apply(node.channelConfig(channel))));
    }

    private void send(ModuleConfig config) {
        PacketDistributor.sendToServer(new C2SModuleItemConfig(hand == InteractionHand.MAIN_HAND,
                subPath, config));
    }
}
