// Stand-in for Catnip's FontHelper: the tooltip colour palettes.
package net.createmod.catnip.lang;

import net.minecraft.ChatFormatting;

public final class FontHelper {
    private FontHelper() {
    }

    public record Palette(ChatFormatting primary, ChatFormatting highlight) {
        public static final Palette STANDARD_CREATE = new Palette(ChatFormatting.GOLD, ChatFormatting.YELLOW);
    }
}
