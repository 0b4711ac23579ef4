/*
 * Models a control module mounted in a socket as a tree: the module has a type, a config, an
 * optional custom name, a removable flag and per-channel integer values, and it can hold further
 * modules ("heads") in named sub-sockets. Its channel list joins the type's own channels with each
 * head's channels under a "subSocketId/" prefix. The list is cached and rebuilt when a head's list
 * changes identity. Channel-config reads and updates split the id at its first slash and pass the
 * rest down to that head. Trees convert to and from item stacks (heads carried as Submodules) and
 * NBT, both recursively over heads.
 */
package com.valneren.aeroworks.content.controls.module;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.DynamicOps;
import com.valneren.aeroworks.content.controls.channel.ControlChannel;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.socket.SocketType;
import com.valneren.aeroworks.content.controls.socket.SubSocket;
import com.valneren.aeroworks.foundation.input.InputSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.StringUtil;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class MountedModule {

    private static final Logger LOGGER = LogUtils.getLogger();

    public static final ModulePart ADAPTER_PLATE = new ModulePart(ResourceLocation.fromNamespaceAndPath("aeroworks", "block/controls/adapter_plate"), List.of());

    /**
     * sanitizeName cuts filtered names to this many characters.
     */
    public static final int NAME_MAX_LENGTH = 50;

    private final ModuleType type;
    private ModuleConfig config;

    @Nullable
    private Component customName;

    private boolean removable = true;

    /**
     * Keyed by sub-socket id. Insertion order is kept, and toStack and write save heads in that
     * order.
     */
    private final Map<String, MountedModule> heads = new LinkedHashMap<>();

    /**
     * Keyed by full channel id, including prefixed head ids such as "left/x". A missing key reads
     * as 0, so zeros need not be stored.
     */
    private final Map<String, Integer> values = new HashMap<>();

    /**
     * Result of channels(); null forces a rebuild. attachHead and detachHead clear it.
     */
    @Nullable
    private List<ControlChannel> assembledChannels;

    /** Each head's channel list the cache was built from; a head mounted deeper down renews it. */
    private final Map<String, List<ControlChannel>> assembledFrom = new HashMap<>();

    public MountedModule(ModuleType type, ModuleConfig config) {
        this(type, config, Map.of());
    }

    /**
     * Copies the entries into this module's own map, but the head objects themselves are shared
     * with the caller's map.
     */
    public MountedModule(ModuleType type, ModuleConfig config, Map<String, MountedModule> heads) {
        this.type = type;
        this.config = config;
        this.heads.putAll(heads);
    }

    /**
     * Replaces any head already in that sub-socket. Stored values under the "subSocketId/" prefix
     * are left in place, unlike detachHead.
     */
    public void attachHead(String subSocketId, MountedModule head) {
        heads.put(subSocketId, head);
        assembledChannels = null;
    }

    @Nullable
    public MountedModule detachHead(String subSocketId) {
        MountedModule removed = heads.remove(subSocketId);
        if (removed != null) {
            assembledChannels = null;
            // Matches the prefix plus slash, so detaching "left" drops "left/x" but keeps
            // "leftover".
            values.keySet().removeIf(id -> id.startsWith(subSocketId + "/"));
        }
        return removed;
    }

    /**
     * The head goes only into the copy made by restyledAs, so this module's heads and channel
     * cache stay unchanged.
     */
    public MountedModule withPreviewHead(String subSocketId, MountedModule head) {
        MountedModule preview = restyledAs(type);
        preview.heads.put(subSocketId, head);
        return preview;
    }

    public int value(String channelId) {
        return values.getOrDefault(channelId, 0);
    }

    /**
     * Reports whether the stored value changed. Setting 0 on an absent id returns false and stores
     * nothing.
     */
    public boolean setValue(String channelId, int value) {
        int previous = value(channelId);
        if (previous == value) return false;
        values.put(channelId, value);
        return true;
    }

    /**
     * The copy gets its own heads and values maps, but the head modules and config object are the
     * same instances. Changing a head through the copy therefore changes it here too.
     */
    public MountedModule restyledAs(ModuleType newType) {
        MountedModule restyled = new MountedModule(newType, config, heads);
        restyled.customName = customName;
        restyled.removable = removable;
        restyled.values.putAll(values);
        return restyled;
    }

    public ModuleType type() { return type; }

    public int orientation() {
        // Fixed-orientation types report 0 whatever the config holds.
        return type.fixedOrientation() ? 0 : config().orientation();
    }

    /**
     * Read-only view, so head changes must go through attachHead or detachHead, which clear the
     * channel cache.
     */
    public Map<String, MountedModule> heads() { return Collections.unmodifiableMap(heads); }

    public List<ControlChannel> channels() {
        // Calls each recorded head's channels() recursively and compares the lists by identity. A
        // rebuild anywhere below thus yields a new list that invalidates every ancestor's cache.
        assembledFrom.forEach((id, built) -> {
            if (heads.get(id) == null || heads.get(id).channels() != built) assembledChannels = null;
        });
        if (assembledChannels == null) {
            assembledFrom.clear();
            if (heads.isEmpty()) {
                // With no heads the type's own list is returned as is and nothing is recorded in
                // assembledFrom.
                assembledChannels = type.channels();
            } else {
                List<ControlChannel> list = new ArrayList<>(type.channels());
                // Walks the type's declared sub-sockets, so a head stored under an undeclared id
                // contributes no channels. Example: own channels [a] plus head "left" with [x, y]
                // gives [a, left/x, left/y].
                for (SubSocket sub : type.subSockets().values()) {
                    MountedModule head = heads.get(sub.id());
                    if (head == null) continue;
                    String prefix = sub.id() + "/";
                    assembledFrom.put(sub.id(), head.channels());
                    for (ControlChannel channel : head.channels()) {
                        list.add(channel.withId(prefix + channel.id()));
                    }
                }
                // A fresh immutable list, whose new identity is what parent modules detect in
                // their own checks.
                assembledChannels = List.copyOf(list);
            }
        }
        return assembledChannels;
    }

    @Nullable
    public ControlChannel channel(String channelId) {
        // Linear search on full ids, including prefixed head channels.
        for (ControlChannel channel : channels()) {
            if (channel.id().equals(channelId)) return channel;
        }
        return null;
    }

    @Nullable
    public ModuleConfig.ChannelConfig channelConfig(String channelId) {
        // Only the first slash splits, so "left/inner/x" asks head "left" for "inner/x". The
        // result is null when the head is missing or no config is stored.
        int slash = channelId.indexOf('/');
        if (slash < 0) return config.channel(channelId);
        MountedModule head = heads.get(channelId.substring(0, slash));
        return head == null ? null : head.channelConfig(channelId.substring(slash + 1));
    }

    public ModuleConfig.ChannelConfig channelConfig(ControlChannel channel) {
        ModuleConfig.ChannelConfig config = channelConfig(channel.id());
        // Falls back to the channel's default when nothing is stored.
        return config != null ? config : ModuleConfig.ChannelConfig.defaultFor(channel);
    }

    /**
     * Only channels declared by this module's own type accept updates. Unknown ids and missing
     * heads return false. The operator receives the stored config or the channel default, and its
     * result replaces the config.
     */
    public boolean updateChannelConfig(String channelId, UnaryOperator<ModuleConfig.ChannelConfig> update) {
        int slash = channelId.indexOf('/');
        if (slash < 0) {
            ControlChannel channel = type.channel(channelId);
            if (channel == null) return false;
            config = config.withChannel(channelId, update.apply(config.channelOrDefault(channel)));
            return true;
        }
        MountedModule head = heads.get(channelId.substring(0, slash));
        return head != null && head.updateChannelConfig(channelId.substring(slash + 1), update);
    }

    public ModuleConfig config() { return config; }

    public void clearOrientation() {
        config = config.withOrientation(0);
        // Recurses, so orientation is reset to 0 across the whole subtree.
        for (MountedModule head : heads.values()) head.clearOrientation();
    }

    public void setConfig(ModuleConfig config) {
        this.config = config;
    }

    public boolean removable() { return removable; }

    public void setRemovable(boolean removable) { this.removable = removable; }

    @Nullable
    public Component customName() { return customName; }

    public void setCustomName(@Nullable Component customName) {
        this.customName = customName;
    }

    @Nullable
    public static Component sanitizeName(String name) {
        // Filters the text and then trims whitespace, so "  Gear  " becomes "Gear". Blank input
        // gives null, meaning no custom name.
        String filtered = StringUtil.filterText(name).strip();
        String capped = filtered.length() > NAME_MAX_LENGTH ? filtered.substring(0, NAME_MAX_LENGTH) : filtered;
        return capped.isEmpty() ? null : Component.literal(capped);
    }

    /**
     * Like the next two lookups, this reads false when no channel config is stored.
     */
    public boolean analogActiveFor(String channelId) {
        ModuleConfig.ChannelConfig channel = channelConfig(channelId);
        return channel != null && channel.analogActive();
    }

    public String analogSourceFor(String channelId) {
        ModuleConfig.ChannelConfig channel = channelConfig(channelId);
        return channel == null ? "" : channel.analogSource();
    }

    public boolean latchFor(String channelId) {
        ModuleConfig.ChannelConfig channel = channelConfig(channelId);
        return channel != null && channel.latch();
    }

    public boolean springBackFor(String channelId) {
        ModuleConfig.ChannelConfig channel = channelConfig(channelId);
        return channel != null && channel.springBack();
    }

    public boolean showHudFor(String channelId) {
        ModuleConfig.ChannelConfig channel = channelConfig(channelId);
        // Unlike the other lookups, an absent config shows the channel on the HUD.
        return channel == null || channel.showHud();
    }

    // Whether this module, or anything mounted (transitively) in its sub-sockets, has an active analog channel sourced from a mouse axis.
    public boolean anyMouseMode() {
        for (ModuleConfig.ChannelConfig channel : config.channels().values()) {
            if (channel.analogActive() && InputSource.isMouseAxis(channel.analogSource())) {
                return true;
            }
        }
        for (MountedModule head : heads.values()) {
            if (head.anyMouseMode()) return true;
        }
        return false;
    }

    @Nullable
    public MountedModule nodeAt(@Nullable String subPath) {
        // Follows sub-socket ids down the tree: "left/inner" takes head "left", then its head
        // "inner". Null or empty means this module, and any missing segment gives null.
        if (subPath == null || subPath.isEmpty()) return this;
        MountedModule node = this;
        for (String segment : subPath.split("/")) {
            node = node.heads.get(segment);
            if (node == null) return null;
        }
        return node;
    }

    public static List<ModulePart> partsFor(ModuleType type, SocketType socketType) {
        // The extra slot is for the adapter. The adapter goes first, and only when the socket has
        // one and the type does not list that socket among its shanks.
        List<ModulePart> parts = new ArrayList<>(type.parts().size() + 1);
        ModulePart adapter = socketType.adapter();
        if (adapter != null && !type.shanks().contains(socketType)) {
            parts.add(adapter);
        }
        for (ModulePart part : type.parts()) {
            if (part.matchesSocket(socketType)) parts.add(part);
        }
        return parts;
    }

    public List<ModulePart> partsFor(SocketType socketType) {
        return partsFor(type, socketType);
    }

    /**
     * Quiet form: nothing is logged and rejected head stacks are discarded.
     */
    public static Map<String, MountedModule> headsFromStack(ModuleType type, ItemStack stack) {
        return headsFromStack(type, stack, head -> {}, true);
    }

    /**
     * Logs warnings and passes a copy of each rejected head stack to the callback.
     */
    public static Map<String, MountedModule> headsFromStack(ModuleType type, ItemStack stack, Consumer<ItemStack> rejected) {
        return headsFromStack(type, stack, rejected, false);
    }

    /**
     * A stored head is kept only if its sub-socket is declared by the type, its stack has a module
     * type, and that type fits the sub-socket type. Each check happens at every level, because
     * fromStack recurses here with the same callback.
     */
    private static Map<String, MountedModule> headsFromStack(ModuleType type, ItemStack stack, Consumer<ItemStack> rejected, boolean quiet) {
        Map<String, ItemStack> stored = ModuleItem.submodulesOf(stack).heads();
        if (stored.isEmpty()) return Map.of();
        Map<String, SubSocket> declared = type.subSockets();
        Map<String, MountedModule> heads = new LinkedHashMap<>();
        for (var entry : stored.entrySet()) {
            ItemStack headStack = entry.getValue();
            SubSocket sub = declared.get(entry.getKey());
            if (sub == null) {
                if (!quiet) {
                    LOGGER.warn("Dropping head {} in unknown sub-socket {} of {}", headStack.getItem(), entry.getKey(), ModuleTypes.idOf(type));
                }
                rejected.accept(headStack.copy());
                continue;
            }
            ModuleType headType = ModuleItem.typeOf(headStack);
            if (headType == null) {
                // No warning is logged for an untyped stack, even when not quiet.
                rejected.accept(headStack.copy());
                continue;
            }
            if (!headType.fits(sub.type())) {
                if (!quiet) {
                    LOGGER.warn("Dropping head {} that does not fit sub-socket {} of {}", headStack.getItem(), entry.getKey(), ModuleTypes.idOf(type));
                }
                rejected.accept(headStack.copy());
                continue;
            }
            MountedModule head = fromStack(headStack, rejected, quiet);
            if (head != null) {
                heads.put(entry.getKey(), head);
            }
        }
        return heads;
    }

    @Nullable
    public static MountedModule fromStack(ItemStack stack) {
        return fromStack(stack, head -> {}, true);
    }

    @Nullable
    public static MountedModule fromStack(ItemStack stack, Consumer<ItemStack> rejected) {
        return fromStack(stack, rejected, false);
    }

    @Nullable
    private static MountedModule fromStack(ItemStack stack, Consumer<ItemStack> rejected, boolean quiet) {
        ModuleType type = ModuleItem.typeOf(stack);
        if (type == null) return null;
        MountedModule module = new MountedModule(type, ModuleItem.configOf(stack), headsFromStack(type, stack, rejected, quiet));
        module.customName = stack.get(DataComponents.CUSTOM_NAME);
        return module;
    }

    public ItemStack toStack() {
        // Returns EMPTY when the type has no item. Values and the removable flag are not written,
        // while heads nest as Submodules of their own stacks.
        ModuleItem item = ModuleItem.byType(type);
        if (item == null) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(item);
        ModuleItem.saveConfig(stack, config);
        if (customName != null) stack.set(DataComponents.CUSTOM_NAME, customName);
        if (!heads.isEmpty()) {
            Map<String, ItemStack> headStacks = new LinkedHashMap<>();
            for (var entry : heads.entrySet()) headStacks.put(entry.getKey(), entry.getValue().toStack());
            ModuleItem.saveSubmodules(stack, new Submodules(headStacks));
        }
        return stack;
    }

    public CompoundTag write(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", ModuleTypes.idOf(type).toString());
        CompoundTag valuesTag = new CompoundTag();
        for (var entry : values.entrySet()) {
            // Zeros are skipped because a missing key already reads as 0.
            if (entry.getValue() != 0) valuesTag.putInt(entry.getKey(), entry.getValue());
        }
        tag.put("Values", valuesTag);
        DynamicOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
        // resultOrPartial logs errors but still stores a partial encoding if one exists.
        ModuleConfig.CODEC.encodeStart(ops, config)
            .resultOrPartial(error -> LOGGER.error("Failed to save module config: {}", error))
            .ifPresent(encoded -> tag.put("Config", encoded));
        if (customName != null) {
            ComponentSerialization.CODEC.encodeStart(ops, customName)
                .resultOrPartial(error -> LOGGER.error("Failed to save module name: {}", error))
                .ifPresent(encoded -> tag.put("CustomName", encoded));
        }
        // Written only when false; read treats an absent key as removable.
        if (!removable) tag.putBoolean("Removable", false);
        if (!heads.isEmpty()) {
            CompoundTag headsTag = new CompoundTag();
            for (var entry : heads.entrySet()) {
                headsTag.put(entry.getKey(), entry.getValue().write(registries));
            }
            tag.put("Heads", headsTag);
        }
        return tag;
    }

    @Nullable
    public static MountedModule read(CompoundTag tag, HolderLookup.Provider registries) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Type"));
        ModuleType type = id == null ? null : ModuleTypes.get(id);
        if (type == null) {
            LOGGER.warn("Dropping mounted module of unknown type: {}", tag.getString("Type"));
            return null;
        }
        DynamicOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
        ModuleConfig config = ModuleConfig.CODEC.parse(ops, tag.get("Config"))
            .resultOrPartial(error -> LOGGER.error("Failed to load module config: {}", error))
            .orElseGet(() -> ModuleConfig.defaultFor(type));
        Map<String, MountedModule> heads = new LinkedHashMap<>();
        CompoundTag headsTag = tag.getCompound("Heads");
        for (String key : headsTag.getAllKeys()) {
            MountedModule head = read(headsTag.getCompound(key), registries);
            if (head != null) heads.put(key, head);
        }
        MountedModule module = new MountedModule(type, config, heads);
        module.removable = !tag.contains("Removable") || tag.getBoolean("Removable");
        if (tag.contains("CustomName")) {
            ComponentSerialization.CODEC.parse(ops, tag.get("CustomName"))
                .resultOrPartial(error -> LOGGER.error("Failed to load module name: {}", error))
                .ifPresent(module::setCustomName);
        }
        CompoundTag valuesTag = tag.getCompound("Values");
        for (String key : valuesTag.getAllKeys()) {
            module.values.put(key, ConsoleBlockEntity.clampStep(valuesTag.getInt(key)));
        }
        return module;
    }
}
