// Stand-in for Drive By Sable's ClientCableNetworkHandler: the cable tool's selection, armed sink, links and outlines on the client.
package edn.lakeopossmc.drivebysable.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import edn.lakeopossmc.drivebysable.cable.MultiChannelCableSource;
import edn.lakeopossmc.drivebysable.cable.SubTargetCableEndpoint;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import org.jetbrains.annotations.Nullable;

public class ClientCableNetworkHandler {
    /** Colour of a selected source's outline. */
    public static final int SOURCE_COLOR = 0x55FF55;

    /** One cable: a source channel (with its sub-target) to a sink (with its sub-target). */
    public record Link(BlockPos source, @Nullable String sourceModule, String channel, BlockPos sink, @Nullable String sinkModule) {}

    @Nullable
    private static BlockPos selectedSource;
    @Nullable
    private static String selectedSourceModule;
    @Nullable
    private static String currentChannel;
    @Nullable
    private static BlockPos armedSinkPos;
    @Nullable
    private static String armedSinkModule;
    /** Per block, the outlined sub-targets and their colours. */
    private static final Map<BlockPos, Map<String, Integer>> moduleOutlines = new HashMap<>();
    /** Cables made on this client. */
    public static final List<Link> links = new ArrayList<>();

    @Nullable
    public static String getCurrentChannel() {
        return currentChannel;
    }

    /** The sub-targets outlined on the block at pos, with their colours. */
    public static Map<String, Integer> moduleOutlinesFor(BlockPos pos) {
        Map<String, Integer> outlines = moduleOutlines.get(pos);
        return outlines == null ? Map.of() : outlines;
    }

    /**
     * Right-click with a cable: with no source held, picks the clicked source (and the sub-target aimed at);
     * with one held, links its current channel to the clicked block (or sub-target) as the sink.
     */
    public static boolean handleCableUse(Player player, ItemStack heldItem, Level level, BlockPos pos, Direction face) {
        Block block = level.getBlockState(pos).getBlock();
        if (selectedSource == null) {
            if (!(block instanceof MultiChannelCableSource source)) return false;
            String sub = source.cable$hasSubTargets() && block instanceof SubTargetCableEndpoint endpoint
                    ? endpoint.cable$pickSubTarget(level, pos, player) : null;
            List<String> channels = source.cable$getChannels(level, pos, sub);
            if (channels.isEmpty()) return false;
            selectedSource = pos.immutable();
            selectedSourceModule = sub;
            currentChannel = null;
            if (sub != null) moduleOutlines.computeIfAbsent(selectedSource, p -> new LinkedHashMap<>()).put(sub, SOURCE_COLOR);
            changeChannel(block, true);
            syncManager();
            return true;
        }
        if (pos.equals(selectedSource) || currentChannel == null) return false;
        armedSinkPos = pos.immutable();
        armedSinkModule = block instanceof SubTargetCableEndpoint endpoint ? endpoint.cable$pickSubTarget(level, pos, player) : null;
        links.add(new Link(selectedSource, selectedSourceModule, currentChannel, armedSinkPos, armedSinkModule));
        clearArmedSink();
        syncManager();
        return true;
    }

    /** Right-click with the cutter: removes every cable touching the block. */
    public static boolean handleCutterUse(Player player, Level level, BlockPos pos, Direction face) {
        if (!hasConnections(pos)) return false;
        links.removeIf(link -> link.source().equals(pos) || link.sink().equals(pos));
        if (links.stream().noneMatch(link -> link.source().equals(pos))) moduleOutlines.remove(pos);
        syncManager();
        return true;
    }

    /** Drops the held source (and any armed sink). */
    public static void clearSelection() {
        if (selectedSource != null && links.stream().noneMatch(link -> link.source().equals(selectedSource))) {
            moduleOutlines.remove(selectedSource);
        }
        selectedSource = null;
        selectedSourceModule = null;
        currentChannel = null;
        clearArmedSink();
    }

    private static void clearArmedSink() {
        armedSinkPos = null;
        armedSinkModule = null;
    }

    private static boolean hasConnections(BlockPos pos) {
        return links.stream().anyMatch(link -> link.source().equals(pos) || link.sink().equals(pos));
    }

    /** Would sync the cable state with the manager, which the stand-in does not have. */
    private static void syncManager() {
    }

    private static void changeChannel(Block source, boolean forward) {
        Level level = Minecraft.getInstance().level;
        if (selectedSource == null || level == null || !(source instanceof MultiChannelCableSource multi)) return;
        String next = multi.cable$nextChannel(level, selectedSource, selectedSourceModule,
                currentChannel == null ? "" : currentChannel, forward);
        if (next == null) return;
        currentChannel = next;
        Player player = Minecraft.getInstance().player;
        if (player != null) player.displayClientMessage(channelMessage("drivebysable.cable.channel.selected", next), true);
    }

    private static Component channelMessage(String messageKey, String channel) {
        return Component.translatable(messageKey, displayNameOf(channel)).withStyle(ChatFormatting.GRAY);
    }

    private static String displayNameOf(String channel) {
        return channel;
    }

    /** Client tick: forgets the selection when its source block is gone. */
    public static void onClientTick(ClientTickEvent.Post event) {
        Level level = Minecraft.getInstance().level;
        if (selectedSource != null && level != null && !(level.getBlockState(selectedSource).getBlock() instanceof MultiChannelCableSource)) {
            clearSelection();
        }
    }
}
