// Stand-in for Minecraft's I18n: looks a key up in a translation map (empty unless the harness loads a language) and formats its arguments; unknown keys come back as the key.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class I18n {
    /** Loaded translations, key to format string. */
    public static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();

    public static String get(String key, Object... args) {
        String pattern = TRANSLATIONS.getOrDefault(key, key);
        try {
            return args.length == 0 ? pattern : String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return "Format error: " + pattern;
        }
    }

    public static boolean exists(String key) {
        return TRANSLATIONS.containsKey(key);
    }
}
