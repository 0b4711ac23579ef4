/*
 * Finds the module node at subPath inside the stack held in one hand, and turns menu edits into
 * changes on that node plus packets to the server. Every per-channel edit goes through push, which
 * fetches the node via module(), applies a ChannelConfig operator, and sends the node's whole
 * config. Orientation and frequency clearing set the config directly and then send it. Renaming
 * and reopening the menu only send packets and leave the local node alone. Each packet and writeTo
 * carry the hand as a main-hand boolean.
 */
package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.content.controls.channel.ChannelNumber;
import com.valneren.aeroworks.content.controls.channel.ChannelTravel;
import com.valneren.aeroworks.content.controls.channel.ControlChannel;

import java.util.function.UnaryOperator;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The module inside a {@link ModuleItem} stack in the player's hand.
 * Reads go through a cache keyed on the held stack's identity; writes
 * are applied locally and sent to the server.
 */
public final class HeldModuleSocket implements ModuleHolder {

    private final Player player;
    private final InteractionHand hand;
    private final String subPath;

    /**
     * Starts as EMPTY, so the first module() call resolves unless the hand returns this same EMPTY
     * instance, in which case cachedNode stays null.
     */
    private ItemStack cachedStack = ItemStack.EMPTY;
    @Nullable private MountedModule cachedNode;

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
        // Reference comparison: the cached node is kept for as long as the hand returns the very
        // same stack object. Any other instance, even one with equal contents, is resolved again.
        if (stack != cachedStack) {
            cachedStack = stack;
            MountedModule base = MountedModule.fromStack(stack);
            // When the stack holds no module, base is null and the cached node becomes null too.
            cachedNode = base == null ? null : base.nodeAt(subPath);
        }
        return cachedNode;
    }

    @Override
    public boolean valid() {
        // Checks only the held item's type, not whether subPath resolves to a node.
        return player.getItemInHand(hand).getItem() instanceof ModuleItem;
    }

    @Override
    public void writeTo(RegistryFriendlyByteBuf buf) {
        // Writes the kind tag, the hand flag and then subPath, so a reader has to consume them in
        // that order.
        buf.writeByte(ModuleMenu.KIND_HELD);
        buf.writeBoolean(hand == InteractionHand.MAIN_HAND);
        buf.writeUtf(subPath);
    }

    @Override
    public void setBind(String channelId, boolean positive, String key) {
        push(channelId, c -> positive ? c.withPositiveKey(key) : c.withNegativeKey(key));
    }

    @Override
    public void setAnalogSource(String channelId, String source) {
        MountedModule node = module();
        if (node == null) return;
        ControlChannel ch = node.type().channel(channelId);
        if (ch == null) return;
        // Resolved before the lambda so the operator captures the final source. A missing node or
        // channel returns early and sends nothing.
        final String resolved = ControlChannel.resolveAnalogSource(ch, source);
        push(channelId, c -> c.withAnalogSource(resolved));
    }

    @Override
    public void setChannelFlag(String channelId, ModuleSetting setting, boolean value) {
        push(channelId, c -> setting.apply(c, value));
    }

    @Override
    public void setChannelNumber(String channelId, ChannelNumber number, int value) {
        push(channelId, c -> number.apply(c, value));
    }

    @Override
    public void setChannelTravel(String channelId, ChannelTravel travel) {
        push(channelId, c -> c.withTravel(travel));
    }

    @Override
    public void setFrequency(String channelId, int slot, ItemStack stack) {
        push(channelId, c -> c.withFrequencyItem(slot, stack));
    }

    @Override
    public void setName(String name) {
        // Only the server gets the name, and the local node is not updated.
        PacketDistributor.sendToServer(new C2SModuleItemName(
                hand == InteractionHand.MAIN_HAND, subPath, name));
    }

    @Override
    public void setOrientation(int degrees) {
        MountedModule node = module();
        if (node == null) return;
        // withOrientation normalizes the angle, for example -90 gives floorMod 270 and so 270, and
        // 100 gives 90.
        node.setConfig(node.config().withOrientation(degrees));
        send(node.config());
    }

    @Override
    public void clearFrequencies() {
        MountedModule node = module();
        if (node == null) return;
        // Covers every channel in the schema, including channels with no entry in the config map
        // yet.
        for (ControlChannel ch : node.type().channels())
            node.updateChannelConfig(ch.id(), ModuleConfig.ChannelConfig::withoutFrequencies);
        // A single packet carries the result for all channels.
        send(node.config());
    }

    @Override
    public void reopenModuleMenu() {
        PacketDistributor.sendToServer(
                new C2SOpenHeldModuleMenu(
                        hand == InteractionHand.MAIN_HAND, subPath));
    }

    private void push(String channelId, UnaryOperator<ModuleConfig.ChannelConfig> op) {
        MountedModule node = module();
        // Sends nothing when there is no node or when updateChannelConfig returns false.
        if (node == null || !node.updateChannelConfig(channelId, op)) return;
        send(node.config());
    }

    /**
     * Always sends the full config rather than only the changed channel.
     */
    private void send(ModuleConfig config) {
        PacketDistributor.sendToServer(new C2SModuleItemConfig(
                hand == InteractionHand.MAIN_HAND, subPath, config));
    }
}
