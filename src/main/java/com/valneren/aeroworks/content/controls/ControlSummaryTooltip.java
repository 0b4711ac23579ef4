/*
 * Adds a shift-gated summary section to the tooltips of module items and console block items. The
 * factory picks the mode from the item's kind and sets exactly one of the two fields, and the
 * modifier inserts a hold-shift hint plus, while shift is down, the summary lines. The summary
 * reads either the stack's mounted module tree or the console's stored controller contents. It
 * walks that tree recursively to gather connection summaries, open sub-sockets and attached names,
 * then prints each non-empty group as a gray header with Create-palette entries, with blank lines
 * between groups.
 */
package com.valneren.aeroworks.content.controls;

import com.valneren.aeroworks.AeroworksDataComponents;
import com.valneren.aeroworks.content.controls.console.ConsoleBlock;
import com.valneren.aeroworks.content.controls.console.ConsoleType;
import com.valneren.aeroworks.content.controls.module.ControllerContents;
import com.valneren.aeroworks.content.controls.module.ModuleItem;
import com.valneren.aeroworks.content.controls.module.ModulePart;
import com.valneren.aeroworks.content.controls.module.ModuleStyles;
import com.valneren.aeroworks.content.controls.module.ModuleType;
import com.valneren.aeroworks.content.controls.module.MountedModule;
import com.valneren.aeroworks.content.controls.socket.Socket;
import com.valneren.aeroworks.content.controls.socket.SocketType;
import com.valneren.aeroworks.content.controls.socket.SocketTypes;
import com.valneren.aeroworks.content.controls.socket.SubSocket;
import com.simibubi.create.foundation.item.TooltipHelper;
import com.simibubi.create.foundation.item.TooltipModifier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.jetbrains.annotations.Nullable;

/** Shift-held summary of what a module or console item connects and the {@link Socket}s it offers. */
public final class ControlSummaryTooltip implements TooltipModifier {

    /** The module a module item represents, or {@code null}. */
    @Nullable private final ModuleType module;

    /** The console a console block item represents, or {@code null}. */
    @Nullable private final ConsoleType console;

    /** Builds the modifier for {@link ModuleItem}s and {@link ConsoleBlock}-backed items, or {@code null} for
     *  anything else. */
    @Nullable
    public static TooltipModifier create(Item item) {
        // Module items are checked first. The console branch needs both a BlockItem and a
        // ConsoleBlock behind it, so any other item gets null and no modifier at all.
        if (item instanceof ModuleItem module) {
            return new ControlSummaryTooltip(module.getType(), null);
        }
        if (item instanceof BlockItem blockItem && blockItem.getBlock() instanceof ConsoleBlock console) {
            return new ControlSummaryTooltip(null, console.type());
        }
        return null;
    }

    private ControlSummaryTooltip(@Nullable ModuleType module, @Nullable ConsoleType console) {
        this.module = module;
        this.console = console;
    }

    @Override
    public void modify(ItemTooltipEvent context) {
        List<Component> tooltip = context.getToolTip();
        // The hint goes at index 1, right under the item name, whether or not shift is held. The
        // summary is only built while shift is down.
        tooltip.add(1, TooltipHelper.holdShift(FontHelper.Palette.STANDARD_CREATE, Screen.hasShiftDown()));
        if (!Screen.hasShiftDown()) return;

        tooltip.add(2, Component.empty());
        // Inserting at 3 places the summary after the blank spacer at 2 and above any lines that
        // already followed the name.
        tooltip.addAll(3, summary(context.getItemStack()));
    }

    private List<Component> summary(ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        if (module != null) {
            // A null result means the stack carries no mounted tree, so the else branch falls back
            // to the type's own summary and to the sub-sockets of its parts that match the first
            // shank.
            var mounted = MountedModule.fromStack(stack);

            List<String> summaries = new ArrayList<>();
            List<SocketType> provided = new ArrayList<>();
            List<String> headNames = new ArrayList<>();

            // Only the first shank is used as the socket context for matching parts, so the module
            // type must declare at least one shank.
            SocketType shank = module.shanks().get(0);
            if (mounted != null) {
                // Summaries come out in depth-first order. For example, a module with one head
                // yields two summaries, which list() joins with the pair key.
                collectSummaries(mounted, summaries);
                collectFreeSubSockets(mounted, shank, provided);
                collectHeadNames(mounted, headNames);
            } else {
                summaries.add(I18n.get(module.summaryKey()));
                for (var part : module.parts())
                    if (part.matchesSocket(shank)) part.subSockets().forEach(sub -> provided.add(sub.type()));
            }

            // Summaries always holds at least the root module's summary, so the channels line is
            // always the first block of a module tooltip.
            addLine(lines, "tooltip.aeroworks.controls.module.channels", list(summaries));
            separate(lines);
            addSocketList(lines, "tooltip.aeroworks.controls.module.mounts", mountable(module));

            List<String> styles = styleEntries(module);
            if (!styles.isEmpty()) {
                separate(lines);
                addEntryList(lines, "tooltip.aeroworks.controls.module.styles", styles);
            }
            if (!provided.isEmpty()) {
                separate(lines);
                addSocketList(lines, "tooltip.aeroworks.controls.module.provides", provided);
            }
            if (!headNames.isEmpty()) {
                separate(lines);
                addEntryList(lines, "tooltip.aeroworks.controls.module.attached", headNames);
            }
            addConfigureHint(lines, "tooltip.aeroworks.controls.module.configure");
        }
        if (console != null) {
            // A missing component falls back to ControllerContents.EMPTY instead of null, so the
            // loop can index contents without a null check.
            ControllerContents contents = stack.getOrDefault(AeroworksDataComponents.CONTROLLER_CONTENTS.get(), ControllerContents.EMPTY);
            List<SocketType> provided = new ArrayList<>();
            List<String> moduleNames = new ArrayList<>();

            List<Socket> sockets = console.sockets();
            // Socket i is read together with stored module slot i. An occupied socket adds its
            // module's open sub-sockets, using the socket's type as context, and adds its names.
            // An empty socket adds itself as provided unless it is fixed; an empty fixed socket
            // adds nothing.
            for (int i = 0; i < sockets.size(); i++) {
                Socket socket = sockets.get(i);
                MountedModule mounted = MountedModule.fromStack(contents.module(i));
                if (mounted != null) {
                    collectFreeSubSockets(mounted, socket.type(), provided);
                    moduleNames.add("- " + mounted.toStack().getHoverName().getString());
                    // Heads start at depth 1 so they nest under the top-level entry. For example,
                    // module A carrying head B gives "- A" then "  - B".
                    collectHeadNames(mounted, moduleNames, 1);
                } else if (!socket.fixed()) {
                    provided.add(socket.type());
                }
            }

            if (!provided.isEmpty()) {
                separate(lines);
                addSocketList(lines, "tooltip.aeroworks.controls.console.provides", provided);
            }
            if (!moduleNames.isEmpty()) {
                separate(lines);
                addEntryList(lines, "tooltip.aeroworks.controls.module.attached", moduleNames);
            }
            addConfigureHint(lines, "tooltip.aeroworks.controls.console.configure");
        }
        return lines;
    }

    /** Blank spacer between sections, so no two blocks touch. */
    private static void separate(List<Component> lines) {
        // The emptiness check keeps a section that comes first from opening with a blank line.
        if (!lines.isEmpty()) lines.add(Component.empty());
    }

    /** Appends the condition + behaviour hint under {@code keyBase}. The condition is gray; the behaviour is a
     *  Create-styled (highlighted) description. */
    private static void addConfigureHint(List<Component> lines, String keyBase) {
        separate(lines);
        // Two keys are derived from keyBase, its ".condition" and ".behaviour" suffixes. The
        // behaviour text is wrapped with the palette's primary and highlight colours.
        lines.add(Component.translatable(keyBase + ".condition").withStyle(ChatFormatting.GRAY));
        lines.addAll(TooltipHelper.cutStringTextComponent(I18n.get(keyBase + ".behaviour"),
                FontHelper.Palette.STANDARD_CREATE.primary(), FontHelper.Palette.STANDARD_CREATE.highlight(), 1));
    }

    /** Walks the stacked modules depth-first, naming each layer's connection. */
    private static void collectSummaries(MountedModule node, List<String> out) {
        out.add(I18n.get(node.type().summaryKey()));
        // Iteration follows the order of the heads map's values, so sibling order comes from
        // MountedModule.
        for (MountedModule head : node.heads().values()) collectSummaries(head, out);
    }

    /** Walks the stacked modules depth-first, collecting the empty sub-sockets left open on {@code context}. */
    private static void collectFreeSubSockets(MountedModule node, SocketType context, List<SocketType> out) {
        // Only parts matching the context socket count. For each of their sub-sockets, a missing
        // head under the sub-socket's id is reported as free. An occupied one recurses with the
        // sub-socket's type as the new context. For example, a part with two sub-sockets, one
        // holding a head that has one free sub-socket, adds two entries.
        for (ModulePart part : node.type().parts()) {
            if (!part.matchesSocket(context)) continue;
            for (SubSocket sub : part.subSockets()) {
                MountedModule head = node.heads().get(sub.id());
                if (head == null) out.add(sub.type());
                else collectFreeSubSockets(head, sub.type(), out);
            }
        }
    }

    /** The names of everything stacked on a module, recursively indented by depth. */
    private static void collectHeadNames(MountedModule node, List<String> out) {
        collectHeadNames(node, out, 0);
    }

    private static void collectHeadNames(MountedModule node, List<String> out, int depth) {
        for (MountedModule head : node.heads().values()) {
            // Each depth level adds two spaces of indent before the dash.
            out.add("  ".repeat(depth) + "- " + head.toStack().getHoverName().getString());
            collectHeadNames(head, out, depth + 1);
        }
    }

    private static void addLine(List<Component> lines, String key, String value) {
        // The value is formatted into the key's placeholder, and the result is wrapped in Create's
        // standard palette.
        lines.addAll(TooltipHelper.cutStringTextComponent(I18n.get(key, value), FontHelper.Palette.STANDARD_CREATE));
    }

    /** Every non-internal socket type this module fits, by its displayed type. */
    private static List<SocketType> mountable(ModuleType type) {
        Set<SocketType> compatible = new LinkedHashSet<>();
        for (SocketType socket : SocketTypes.all().values()) {
            // Internal types are skipped. Matches are mapped to their displayed type and
            // deduplicated in registry iteration order, so two types sharing a displayed type
            // appear once.
            if (!socket.internal() && type.fits(socket)) compatible.add(socket.displayed());
        }
        return List.copyOf(compatible);
    }

    /** A gray header followed by each entry, wrapped in Create's standard palette. */
    private static void addEntryList(List<Component> lines, String headerKey, List<String> entries) {
        lines.add(Component.translatable(headerKey).withStyle(ChatFormatting.GRAY));
        for (String entry : entries)
            lines.addAll(TooltipHelper.cutStringTextComponent(entry, FontHelper.Palette.STANDARD_CREATE));
    }

    /** A socket list grouped by displayed type, counting duplicates ("2x …"), one entry per type. */
    private static void addSocketList(List<Component> lines, String headerKey, List<SocketType> sockets) {
        Map<SocketType, Integer> counts = new LinkedHashMap<>();
        // Counts are keyed by displayed type in first-seen order. For example, [A, A, B] gives A=2
        // and B=1, which become one "many" entry with count 2 and one "one" entry.
        for (SocketType socket : sockets) counts.merge(socket.displayed(), 1, Integer::sum);

        List<String> entries = new ArrayList<>();
        counts.forEach((socket, count) -> {
            String name = socketName(socket);
            entries.add(count == 1 ? I18n.get("tooltip.aeroworks.controls.socket.entry.one", name)
                                   : I18n.get("tooltip.aeroworks.controls.socket.entry.many", count, name));
        });
        addEntryList(lines, headerKey, entries);
    }

    /** One line per bundled material, with its name resolved from the item registry. */
    private static List<String> styleEntries(ModuleType type) {
        List<String> entries = new ArrayList<>();
        // Each material the style registry lists for this module type becomes one formatted entry,
        // using that item's description text.
        for (ResourceLocation material : ModuleStyles.materialsFor(type)) {
            Item materialItem = BuiltInRegistries.ITEM.get(material);
            entries.add(I18n.get("tooltip.aeroworks.controls.module.styles.entry", materialItem.getDescription().getString()));
        }
        return entries;
    }

    private static String socketName(SocketType type) {
        ResourceLocation id = SocketTypes.idOf(type);
        // The key is built as "gui.<namespace>.socket.<path>". When no translation exists, the raw
        // id string is shown instead.
        String key = "gui." + id.getNamespace() + ".socket." + id.getPath();
        return I18n.exists(key) ? I18n.get(key) : id.toString();
    }

    private static String list(List<String> values) {
        // For [A, B, C], the first two values are joined with the separator key and passed with C
        // to the series key. Two values use the pair key, one value is returned as is, and none
        // gives an empty string.
        return switch (values.size()) {
            case 0 -> "";
            case 1 -> values.getFirst();
            case 2 -> I18n.get("tooltip.aeroworks.controls.list.pair", values.getFirst(), values.get(1));
            default -> I18n.get("tooltip.aeroworks.controls.list.series",
                    String.join(I18n.get("tooltip.aeroworks.controls.list.separator"), values.subList(0, values.size() - 1)),
                    values.getLast());
        };
    }
}
