// Stand-in for Minecraft's KeyMapping: a named binding to a key with held state and queued clicks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    /** Every mapping made, by name. */
    public static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new LinkedHashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.defaultKey = type.getOrCreate(keyCode);
        this.key = defaultKey;
        synchronized (ALL) {
            ALL.put(name, this);
            MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
        }
    }

    /** A press of {@code key}: every mapping bound to it gets one more queued click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : bound(key)) mapping.clickCount++;
    }

    /** {@code key} went down or up: every mapping bound to it follows. */
    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping mapping : bound(key)) mapping.setDown(held);
    }

    public static void releaseAll() {
        synchronized (ALL) {
            for (KeyMapping mapping : ALL.values()) mapping.release();
        }
    }

    private static List<KeyMapping> bound(InputConstants.Key key) {
        synchronized (ALL) {
            return new ArrayList<>(MAP.getOrDefault(key, List.of()));
        }
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    /** Takes one queued click, if there is one. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    private void release() {
        clickCount = 0;
        setDown(false);
    }

    public boolean matches(int keysym, int scancode) {
        return keysym == InputConstants.UNKNOWN.getValue()
            ? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode
            : key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }
}
