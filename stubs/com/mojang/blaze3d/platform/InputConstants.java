// Stand-in for Minecraft's InputConstants: key ids and names (key.keyboard.*, key.mouse.*), plus held keys the harness sets.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_RETURN = GLFW.GLFW_KEY_ENTER;
    public static final int KEY_NUMPADENTER = GLFW.GLFW_KEY_KP_ENTER;
    public static final int KEY_BACKSPACE = GLFW.GLFW_KEY_BACKSPACE;
    public static final int KEY_DELETE = GLFW.GLFW_KEY_DELETE;
    public static final int KEY_LEFT = GLFW.GLFW_KEY_LEFT;
    public static final int KEY_RIGHT = GLFW.GLFW_KEY_RIGHT;
    public static final int KEY_HOME = GLFW.GLFW_KEY_HOME;
    public static final int KEY_END = GLFW.GLFW_KEY_END;
    public static final int KEY_LSHIFT = GLFW.GLFW_KEY_LEFT_SHIFT;
    public static final int KEY_RSHIFT = GLFW.GLFW_KEY_RIGHT_SHIFT;
    public static final int KEY_LCONTROL = GLFW.GLFW_KEY_LEFT_CONTROL;
    public static final int KEY_RCONTROL = GLFW.GLFW_KEY_RIGHT_CONTROL;
    public static final int KEY_LALT = GLFW.GLFW_KEY_LEFT_ALT;
    public static final int KEY_RALT = GLFW.GLFW_KEY_RIGHT_ALT;
    public static final int KEY_A = GLFW.GLFW_KEY_A;

    /** Keyboard keys held down right now (GLFW key codes); the harness keeps this up to date. */
    public static final Set<Integer> HELD_KEYS = ConcurrentHashMap.newKeySet();

    private static final Map<String, Key> BY_NAME = new HashMap<>();
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();

    public static final Key UNKNOWN;

    static {
        for (char c = 'a'; c <= 'z'; c++) KEY_NAMES.put(GLFW.GLFW_KEY_A + (c - 'a'), String.valueOf(c));
        for (int d = 0; d <= 9; d++) {
            KEY_NAMES.put(GLFW.GLFW_KEY_0 + d, String.valueOf(d));
            KEY_NAMES.put(GLFW.GLFW_KEY_KP_0 + d, "keypad." + d);
        }
        for (int f = 1; f <= 25; f++) KEY_NAMES.put(GLFW.GLFW_KEY_F1 + f - 1, "f" + f);
        Object[] named = {
            GLFW.GLFW_KEY_SPACE, "space", GLFW.GLFW_KEY_APOSTROPHE, "apostrophe", GLFW.GLFW_KEY_COMMA, "comma",
            GLFW.GLFW_KEY_MINUS, "minus", GLFW.GLFW_KEY_PERIOD, "period", GLFW.GLFW_KEY_SLASH, "slash",
            GLFW.GLFW_KEY_SEMICOLON, "semicolon", GLFW.GLFW_KEY_EQUAL, "equal",
            GLFW.GLFW_KEY_LEFT_BRACKET, "left.bracket", GLFW.GLFW_KEY_BACKSLASH, "backslash",
            GLFW.GLFW_KEY_RIGHT_BRACKET, "right.bracket", GLFW.GLFW_KEY_GRAVE_ACCENT, "grave.accent",
            GLFW.GLFW_KEY_WORLD_1, "world.1", GLFW.GLFW_KEY_WORLD_2, "world.2",
            GLFW.GLFW_KEY_ESCAPE, "escape", GLFW.GLFW_KEY_ENTER, "enter", GLFW.GLFW_KEY_TAB, "tab",
            GLFW.GLFW_KEY_BACKSPACE, "backspace", GLFW.GLFW_KEY_INSERT, "insert", GLFW.GLFW_KEY_DELETE, "delete",
            GLFW.GLFW_KEY_RIGHT, "right", GLFW.GLFW_KEY_LEFT, "left", GLFW.GLFW_KEY_DOWN, "down",
            GLFW.GLFW_KEY_UP, "up", GLFW.GLFW_KEY_PAGE_UP, "page.up", GLFW.GLFW_KEY_PAGE_DOWN, "page.down",
            GLFW.GLFW_KEY_HOME, "home", GLFW.GLFW_KEY_END, "end", GLFW.GLFW_KEY_CAPS_LOCK, "caps.lock",
            GLFW.GLFW_KEY_SCROLL_LOCK, "scroll.lock", GLFW.GLFW_KEY_NUM_LOCK, "num.lock",
            GLFW.GLFW_KEY_PRINT_SCREEN, "print.screen", GLFW.GLFW_KEY_PAUSE, "pause",
            GLFW.GLFW_KEY_KP_DECIMAL, "keypad.decimal", GLFW.GLFW_KEY_KP_DIVIDE, "keypad.divide",
            GLFW.GLFW_KEY_KP_MULTIPLY, "keypad.multiply", GLFW.GLFW_KEY_KP_SUBTRACT, "keypad.subtract",
            GLFW.GLFW_KEY_KP_ADD, "keypad.add", GLFW.GLFW_KEY_KP_ENTER, "keypad.enter",
            GLFW.GLFW_KEY_KP_EQUAL, "keypad.equal",
            GLFW.GLFW_KEY_LEFT_SHIFT, "left.shift", GLFW.GLFW_KEY_LEFT_CONTROL, "left.control",
            GLFW.GLFW_KEY_LEFT_ALT, "left.alt", GLFW.GLFW_KEY_LEFT_SUPER, "left.win",
            GLFW.GLFW_KEY_RIGHT_SHIFT, "right.shift", GLFW.GLFW_KEY_RIGHT_CONTROL, "right.control",
            GLFW.GLFW_KEY_RIGHT_ALT, "right.alt", GLFW.GLFW_KEY_RIGHT_SUPER, "right.win", GLFW.GLFW_KEY_MENU, "menu",
        };
        for (int i = 0; i < named.length; i += 2) KEY_NAMES.put((Integer) named[i], (String) named[i + 1]);
        UNKNOWN = Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_UNKNOWN);
        for (int code : KEY_NAMES.keySet()) Type.KEYSYM.getOrCreate(code);
        for (int button = 0; button < 8; button++) Type.MOUSE.getOrCreate(button);
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == GLFW.GLFW_KEY_UNKNOWN ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    /** The key with this name ({@code key.keyboard.w}, {@code key.mouse.left}, ...); unknown names throw. */
    public static Key getKey(String name) {
        synchronized (BY_NAME) {
            Key key = BY_NAME.get(name);
            if (key != null) return key;
        }
        for (Type type : Type.values()) {
            String prefix = type.prefix + ".";
            if (name.startsWith(prefix)) {
                try {
                    int value = Integer.parseInt(name.substring(prefix.length()));
                    return type.getOrCreate(type == Type.MOUSE ? value - 1 : value);
                } catch (NumberFormatException ignored) {
                }
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    /**
     * The game asks GLFW whether the key is pressed in that window; this stub ignores window and
     * reports only codes the harness has put in HELD_KEYS, so no key counts as held until it is
     * added there.
     */
    public static boolean isKeyDown(long window, int key) {
        return HELD_KEYS.contains(key);
    }

    /** The game would grab or free the cursor here; there is no real cursor, so nothing happens. */
    public static void grabOrReleaseMouse(long window, int cursorMode, double x, double y) {
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new ConcurrentHashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        public Key getOrCreate(int value) {
            Key key = keys.get(value);
            if (key != null) return key;
            Key created = new Key(nameOf(value), this, value);
            key = keys.putIfAbsent(value, created);
            if (key != null) return key;
            synchronized (BY_NAME) {
                BY_NAME.putIfAbsent(created.getName(), created);
            }
            return created;
        }

        private String nameOf(int value) {
            return switch (this) {
                case KEYSYM -> prefix + "." + KEY_NAMES.getOrDefault(value, value == GLFW.GLFW_KEY_UNKNOWN ? "unknown" : String.valueOf(value));
                case SCANCODE -> prefix + "." + value;
                case MOUSE -> prefix + "." + switch (value) {
                    case 0 -> "left";
                    case 1 -> "right";
                    case 2 -> "middle";
                    default -> String.valueOf(value + 1);
                };
            };
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        /** Printable keys show their character (e.g. "W"); others their translation key. */
        public Component getDisplayName() {
            // For keyboard keys the game asks GLFW for the key's name on the current keyboard
            // layout; this stub takes the last part of its own key name, so "key.keyboard.w"
            // always shows "W" and "key.keyboard.1" shows "1", whatever the layout.
            String tail = name.substring(name.lastIndexOf('.') + 1);
            if (type == Type.KEYSYM && tail.length() == 1 && !name.contains("keypad")) {
                return Component.literal(tail.toUpperCase(java.util.Locale.ROOT));
            }
            return Component.translatable(name);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() {
            return Objects.hash(type, value);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
