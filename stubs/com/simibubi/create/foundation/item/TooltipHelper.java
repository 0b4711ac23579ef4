// Stand-in for Create's TooltipHelper: the "Hold [Shift]" line and word-wrapped, palette-styled tooltip text
// (text between underscores is highlighted).
package com.simibubi.create.foundation.item;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.lang.FontHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class TooltipHelper {

    /** Characters per wrapped line (about 200 px at 6 px per character). */
    public static final int MAX_CHARS_PER_LINE = 34;

    public static MutableComponent holdShift(FontHelper.Palette palette, boolean highlighted) {
        return Component.translatable("create.tooltip.holdForDescription",
                        Component.translatable("create.tooltip.keyShift").withStyle(highlighted ? palette.highlight() : palette.primary()))
                .withStyle(ChatFormatting.DARK_GRAY);
    }

    public static List<Component> cutStringTextComponent(String s, FontHelper.Palette palette) {
        return cutTextComponent(Component.literal(s), palette);
    }

    /** Wrapped lines in defaultColor with _highlighted_ parts in highlightColor, each indented by indent spaces. */
    public static List<Component> cutStringTextComponent(String s, ChatFormatting defaultColor, ChatFormatting highlightColor,
            int indent) {
        List<Component> out = new ArrayList<>();
        for (Component line : cutTextComponent(Component.literal(s), new FontHelper.Palette(defaultColor, highlightColor)))
            out.add(Component.literal(" ".repeat(indent)).append(line));
        return out;
    }

    private static List<Component> cutTextComponent(Component c, FontHelper.Palette palette) {
        List<String> lines = wrap(c.getString());
        List<Component> out = new ArrayList<>();
        boolean highlighted = false;
        for (String line : lines) {
            MutableComponent lineComponent = Component.empty();
            String[] parts = line.split("_", -1);
            for (int i = 0; i < parts.length; i++) {
                if (i > 0) highlighted = !highlighted;
                if (!parts[i].isEmpty())
                    lineComponent.append(Component.literal(parts[i]).withStyle(highlighted ? palette.highlight() : palette.primary()));
            }
            out.add(lineComponent);
        }
        return out;
    }

    private static List<String> wrap(String text) {
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            // A paragraph's leading spaces (indent) stay at the start of its first line.
            String indent = paragraph.substring(0, paragraph.length() - paragraph.stripLeading().length());
            int first = lines.size();
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.stripLeading().split(" ")) {
                // Counts characters, with underscores left out, unlike Create, which measures each
                // word's pixel width with the client font.
                if (line.length() > 0 && line.length() + 1 + word.replace("_", "").length() > MAX_CHARS_PER_LINE) {
                    lines.add(line.toString());
                    line = new StringBuilder();
                }
                if (line.length() > 0) line.append(' ');
                line.append(word);
            }
            lines.add(line.toString());
            lines.set(first, indent + lines.get(first));
        }
        return lines;
    }
}
