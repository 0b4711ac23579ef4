package com.valneren.aeroworks.content.controls;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.DynamicOps;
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

/**
 * A mounted module node: a {@link ModuleType} plus its {@link ModuleConfig} plus
 * the module mounted into each of its sub-sockets. Channel values live in the
 * flat path-keyed {@code values} map.
 *
 * <p>The <b>path scheme</b>: paths are '/'-separated chains of sub-socket ids,
 * ending in a channel id for a value. The empty path is this node.
 *
 * <p>Detaching a head also clears the values under its sub-socket, so a slot
 * and its values travel together.
 */
public final class MountedModule {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** The part drawn as the adapter plate. */
    public static final ModulePart ADAPTER_PLATE = new ModulePart(
            ResourceLocation.fromNamespaceAndPath("aeroworks", "block/controls/adapter_plate"), List.of());

    /** The longest accepted custom name, in characters. */
    public static final int NAME_MAX_LENGTH = 50;

    private final ModuleType type;
    private ModuleConfig config;
    /** The module's custom name, if any. */
    @Nullable private Component customName;
    /**
     * Keyed by sub-socket id; insertion order drives write and toStack order.
     */
    private final Map<String, MountedModule> heads = new LinkedHashMap<>();
    /** Channel values, addressed by path: {@code "socket/channel"} for a head's. */
    private final Map<String, Integer> values = new HashMap<>();
    /** Cache for {@link #channels()}, assembled once instead of per call. */
    @Nullable private List<ControlChannel> assembledChannels;
    /** Each head's channel list the cache was built from; a head mounted deeper down renews it. */
    private final Map<String, List<ControlChannel>> assembledFrom = new HashMap<>();

    public MountedModule(ModuleType type, ModuleConfig config) {
        this(type, config, Map.of());
    }

    public MountedModule(ModuleType type, ModuleConfig config, Map<String, MountedModule> heads) {
        this.type = type;
        this.config = config;
        this.heads.putAll(heads);
    }

    /** Mounts a head, replacing any module in that sub-socket. */
    public void attachHead(String subSocketId, MountedModule head) {
        heads.put(subSocketId, head);
        // Head channels join the assembled list, so the cache must be dropped on every mount.
        assembledChannels = null;
    }

    /** Detaches a head together with its values, returning it if present. */
    @Nullable
    public MountedModule detachHead(String subSocketId) {
        MountedModule removed = heads.remove(subSocketId);
        if (removed != null) {
            assembledChannels = null;
            // A slot and its values travel together, this sweeps the subtree.
            values.keySet().removeIf(key -> key.startsWith(subSocketId + "/"));
        }
        return removed;
    }

    /**
     * A copy of this node with {@code head} mounted in the given sub-socket,
     * leaving this node untouched. Values and the custom name are copied over.
     */
    public MountedModule withPreviewHead(String subSocketId, MountedModule head) {
        // The constructor copies the heads map, so changing the preview's heads never touches this
        // node's map.
        MountedModule preview = new MountedModule(type, config, heads);
        preview.heads.put(subSocketId, head);
        preview.values.putAll(values);
        preview.customName = customName;
        return preview;
    }

    // Unset values read as 0.

    public int value(String channelId) {
        return values.getOrDefault(channelId, 0);
    }

    public boolean setValue(String channelId, int value) {
        // An unset value reads as 0, so setting 0 on an unset channel reports no change and stores
        // nothing.
        int previous = value(channelId);
        if (previous == value) return false;
        values.put(channelId, value);
        return true;
    }

    public ModuleType type() { return type; }

    public Map<String, MountedModule> heads() { return Collections.unmodifiableMap(heads); }

    /** The full channel set: own channels plus sub-socket channels prefixed by their id. */
    public List<ControlChannel> channels() {
        assembledFrom.forEach((id, built) -> {
            if (heads.get(id) == null || heads.get(id).channels() != built) assembledChannels = null;
        });
        if (assembledChannels == null) {
            assembledFrom.clear();
            if (heads.isEmpty()) {
                // Without heads the type's own list is already complete.
                assembledChannels = type.channels();
            } else {
                List<ControlChannel> assembled = new ArrayList<>(type.channels());
                // Walks declared sub-sockets in declaration order; a head under an undeclared id
                // contributes no channels.
                for (SubSocket sub : type.subSockets().values()) {
                    MountedModule head = heads.get(sub.id());
                    if (head == null) continue;
                    String prefix = sub.id() + "/";
                    assembledFrom.put(sub.id(), head.channels());
                    // Recurses, so a grandchild channel appears as "outer/inner/channel".
                    for (ControlChannel channel : head.channels())
                        assembled.add(channel.withId(prefix + channel.id()));
                }
                assembledChannels = List.copyOf(assembled);
            }
        }
        return assembledChannels;
    }

    /** Resolves a channel id (with optional sub-socket path prefix). */
    @Nullable
    public ControlChannel channel(String channelId) {
        for (ControlChannel channel : channels())
            if (channel.id().equals(channelId)) return channel;
        return null;
    }

    /** Resolves a config entry along a path, every segment but the last is a head. */
    @Nullable
    public ModuleConfig.ChannelConfig channelConfig(String channelId) {
        // Splits at the first '/' only and hands the rest to the head, recursing down the path.
        int slash = channelId.indexOf('/');
        if (slash < 0) return config.channel(channelId);
        MountedModule head = heads.get(channelId.substring(0, slash));
        return head == null ? null : head.channelConfig(channelId.substring(slash + 1));
    }

    /**
     * The stored config of a channel, including heads' channels, or the
     * channel's default when none is stored.
     */
    public ModuleConfig.ChannelConfig channelConfig(ControlChannel channel) {
        ModuleConfig.ChannelConfig stored = channelConfig(channel.id());
        return stored != null ? stored : ModuleConfig.ChannelConfig.defaultFor(channel);
    }

    /** Edits one channel's config in place. */
    public boolean updateChannelConfig(String channelId, UnaryOperator<ModuleConfig.ChannelConfig> update) {
        int slash = channelId.indexOf('/');
        if (slash < 0) {
            ControlChannel channel = type.channel(channelId);
            if (channel == null) return false;
            // Starts from the stored config or the channel's default, so the first edit to an
            // unset channel works.
            config = config.withChannel(channelId, update.apply(config.channelOrDefault(channel)));
            return true;
        }
        MountedModule head = heads.get(channelId.substring(0, slash));
        return head != null && head.updateChannelConfig(channelId.substring(slash + 1), update);
    }

    public ModuleConfig config() { return config; }

    public void setConfig(ModuleConfig config) { this.config = config; }

    /** The module's custom name, or null if it carries none. */
    @Nullable
    public Component customName() { return customName; }

    public void setCustomName(@Nullable Component name) {
        customName = name;
    }

    /**
     * Filters and strips a plain name and caps it at {@link #NAME_MAX_LENGTH};
     * null when nothing is left.
     */
    @Nullable
    public static Component sanitizeName(String raw) {
        // Strips after filtering, then caps; a name of only whitespace or filtered characters
        // yields null.
        String name = StringUtil.filterText(raw).strip();
        if (name.length() > NAME_MAX_LENGTH) name = name.substring(0, NAME_MAX_LENGTH);
        return name.isEmpty() ? null : Component.literal(name);
    }

    /** Whether the channel is analog-bound. */
    public boolean analogActiveFor(String channelId) {
        ModuleConfig.ChannelConfig config = channelConfig(channelId);
        return config != null && config.analogActive();
    }

    /** The channel's analog source, empty when the channel has no config. */
    public String analogSourceFor(String channelId) {
        ModuleConfig.ChannelConfig config = channelConfig(channelId);
        return config == null ? "" : config.analogSource();
    }

    /** Whether the channel latches its keyed step. */
    public boolean latchFor(String channelId) {
        ModuleConfig.ChannelConfig config = channelConfig(channelId);
        return config != null && config.latch();
    }

    /** Whether the HUD shows the channel; true when the channel has no config. */
    public boolean showHudFor(String channelId) {
        ModuleConfig.ChannelConfig config = channelConfig(channelId);
        return config == null || config.showHud();
    }

    /**
     * Whether any channel of this tree is analog-bound to a mouse source, at any depth.
     */
    public boolean anyMouseMode() {
        // Only this node's stored configs are checked; channels without a stored config count as
        // not mouse-bound.
        for (ModuleConfig.ChannelConfig channel : config.channels().values())
            if (channel.analogActive() && InputSource.isMouse(channel.analogSource()))
                return true;
        for (MountedModule head : heads.values())
            if (head.anyMouseMode())
                return true;
        return false;
    }

    /**
     * Resolves the node {@code subPath} names (sub-socket ids joined by '/',
     * empty is this node). Null when a node along the path is not mounted.
     */
    @Nullable
    public MountedModule nodeAt(String subPath) {
        if (subPath == null || subPath.isEmpty()) return this;
        MountedModule node = this;
        // An empty segment, e.g. from "a//b", matches no head and yields null.
        for (String id : subPath.split("/")) {
            node = node.heads.get(id);
            if (node == null) return null;
        }
        return node;
    }

    /**
     * The parts a module draws in the given socket: the socket adapter's plate
     * (for non-native types) followed by the parts matching the socket.
     */
    public static List<ModulePart> partsFor(ModuleType type, SocketType socketType) {
        List<ModulePart> parts = new ArrayList<>(type.parts().size() + 1);
        ModulePart adapter = socketType.adapter();
        // A module whose shanks include the socket type sits natively, no adapter.
        if (adapter != null && !type.shanks().contains(socketType))
            parts.add(adapter);
        for (ModulePart part : type.parts())
            if (part.matchesSocket(socketType)) parts.add(part);
        return parts;
    }

    public List<ModulePart> partsFor(SocketType socketType) {
        return partsFor(type, socketType);
    }

    /**
     * Decodes a type's heads from a module item's sub-component.
     *
     * <p>Heads in undeclared sub-sockets, of unknown type, or not fitting their
     * sub-socket are dropped; {@code rejected} receives a copy of each such stack.
     */
    public static Map<String, MountedModule> headsFromStack(ModuleType type, ItemStack stack) {
        return headsFromStack(type, stack, rejected -> {});
    }

    public static Map<String, MountedModule> headsFromStack(ModuleType type, ItemStack stack,
            Consumer<ItemStack> rejected) {
        Map<String, ItemStack> stored = ModuleItem.submodulesOf(stack).heads();
        if (stored.isEmpty()) return Map.of();
        // Only declared slots may carry heads.
        Map<String, SubSocket> declared = type.subSockets();
        Map<String, MountedModule> heads = new LinkedHashMap<>();
        for (Map.Entry<String, ItemStack> entry : stored.entrySet()) {
            ItemStack headStack = entry.getValue();
            SubSocket sub = declared.get(entry.getKey());
            if (sub == null) {
                LOGGER.warn("Dropping head in unknown sub-socket: {}", entry.getKey());
                // Rejected stacks are copies, so the caller may keep them while the source stack
                // stays unchanged.
                rejected.accept(headStack.copy());
                continue;
            }
            ModuleType headType = ModuleItem.typeOf(headStack);
            if (headType == null) {
                // Unknown content is returned whole.
                rejected.accept(headStack.copy());
                continue;
            }
            if (!headType.fits(sub.type())) {
                LOGGER.warn("Dropping head that does not fit sub-socket {}", entry.getKey());
                rejected.accept(headStack.copy());
                continue;
            }
            // Recurses, and the same rejected consumer gathers invalid heads found deeper in the
            // tree.
            MountedModule node = fromStack(headStack, rejected);
            // Null only when the type lookup fails, which was already ruled out above.
            if (node != null) heads.put(entry.getKey(), node);
        }
        return heads;
    }

    /** Builds a full node tree from a module item stack, sub-modules included. */
    @Nullable
    public static MountedModule fromStack(ItemStack stack) {
        return fromStack(stack, rejected -> {});
    }

    @Nullable
    public static MountedModule fromStack(ItemStack stack, Consumer<ItemStack> rejected) {
        ModuleType type = ModuleItem.typeOf(stack);
        if (type == null) return null;
        MountedModule node = new MountedModule(type, ModuleItem.configOf(stack),
                headsFromStack(type, stack, rejected));
        node.customName = stack.get(DataComponents.CUSTOM_NAME);
        return node;
    }

    /** Returns the item stack for this node, sub-modules included. */
    public ItemStack toStack() {
        ModuleItem item = ModuleItem.byType(type);
        // A type with no item yields an empty stack, losing config, name and heads.
        if (item == null) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(item);
        ModuleItem.saveConfig(stack, config);
        if (customName != null) stack.set(DataComponents.CUSTOM_NAME, customName);
        if (!heads.isEmpty()) {
            Map<String, ItemStack> stacks = new LinkedHashMap<>();
            for (Map.Entry<String, MountedModule> head : heads.entrySet())
                stacks.put(head.getKey(), head.getValue().toStack());
            ModuleItem.saveSubmodules(stack, new Submodules(stacks));
        }
        return stack;
    }

    public CompoundTag write(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Type", ModuleTypes.idOf(type).toString());
        CompoundTag values = new CompoundTag();
        for (Map.Entry<String, Integer> value : this.values.entrySet()) {
            // Zeros are skipped since unset values read as 0 anyway, so a read gets the same
            // values back.
            if (value.getValue() != 0) values.putInt(value.getKey(), value.getValue());
        }
        tag.put("Values", values);
        DynamicOps<Tag> ops = registries.createSerializationContext(NbtOps.INSTANCE);
        ModuleConfig.CODEC.encodeStart(ops, config)
                .resultOrPartial(error -> LOGGER.error("Failed to save module config: {}", error))
                .ifPresent(encoded -> tag.put("Config", encoded));
        if (customName != null) {
            ComponentSerialization.CODEC.encodeStart(ops, customName)
                    .resultOrPartial(error -> LOGGER.error("Failed to save module name: {}", error))
                    .ifPresent(encoded -> tag.put("CustomName", encoded));
        }
        if (!heads.isEmpty()) {
            // Shadows the field; the field is read through this.heads on the next line.
            CompoundTag heads = new CompoundTag();
            for (Map.Entry<String, MountedModule> head : this.heads.entrySet())
                heads.put(head.getKey(), head.getValue().write(registries));
            tag.put("Heads", heads);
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
        // A missing or unreadable config falls back to the type's default instead of dropping the
        // module.
        ModuleConfig config = ModuleConfig.CODEC.parse(ops, tag.get("Config"))
                .resultOrPartial(error -> LOGGER.error("Failed to load module config: {}", error))
                .orElseGet(() -> ModuleConfig.defaultFor(type));
        Map<String, MountedModule> heads = new LinkedHashMap<>();
        CompoundTag headsTag = tag.getCompound("Heads");
        for (String key : headsTag.getAllKeys()) {
            // A head of unknown type is logged and left out; the rest of the tree still loads.
            MountedModule head = read(headsTag.getCompound(key), registries);
            if (head != null) heads.put(key, head);
        }
        MountedModule node = new MountedModule(type, config, heads);
        if (tag.contains("CustomName")) {
            ComponentSerialization.CODEC.parse(ops, tag.get("CustomName"))
                    .resultOrPartial(error -> LOGGER.error("Failed to load module name: {}", error))
                    .ifPresent(node::setCustomName);
        }
        CompoundTag valuesTag = tag.getCompound("Values");
        for (String key : valuesTag.getAllKeys())
            node.values.put(key, valuesTag.getInt(key));
        return node;
    }
}
