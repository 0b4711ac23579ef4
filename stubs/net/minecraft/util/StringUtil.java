// Stand-in for Minecraft's StringUtil: text helpers (filtering characters players may not type).
package net.minecraft.util;

public final class StringUtil {
    private StringUtil() {
    }

    /** Whether a player may type this character: not the section sign, not a control character, not DEL. */
    public static boolean isAllowedChatCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    public static String filterText(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) if (isAllowedChatCharacter(c)) sb.append(c);
        return sb.toString();
    }
}
