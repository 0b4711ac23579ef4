/*
 * Tests the Shift summary tooltip of module and console items. Before each test the real
 * translations of the formatted keys are swapped for the plain patterns in MARKERS, and afterwards
 * they are put back, so the expected lines show exactly how each pattern was filled in. lines()
 * turns each tooltip line into its translation key, or its text when the line is literal. The
 * module test compares a configured yoke's tooltip with Shift up and down; the console test
 * compares a desk's free sockets before and after a yoke is placed in socket 2.
 */
package com.valneren.aeroworks.content.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.AllItems;
import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksConsoles;
import com.valneren.aeroworks.AeroworksDataComponents;
import com.valneren.aeroworks.content.controls.module.ControllerContents;
import com.valneren.aeroworks.content.controls.module.ModuleRecipeTest;

import harness.GameHarness;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 18: the Shift summary tooltip of module and console items. */
class ControlSummaryTooltipTest {
    /**
     * Shared prefix of the tooltip's own keys.
     */
    static final String K = "tooltip.aeroworks.controls.";
    /** Plain patterns for the formatted keys, so the lines show what was filled in (whatever the lang file says). */
    static final Map<String, String> MARKERS = Map.ofEntries(Map.entry(K + "module.channels", "channels: %s"),
            Map.entry(K + "list.pair", "%s & %s"), Map.entry(K + "list.series", "%s & %s"), Map.entry(K + "list.separator", ", "),
            Map.entry(K + "socket.entry.one", "%s"), Map.entry(K + "socket.entry.many", "%sx %s"),
            Map.entry(K + "module.styles.entry", "style %s"), Map.entry("aeroworks.module.yoke.summary", "yoke"),
            Map.entry("aeroworks.module.button.summary", "button"), Map.entry("gui.aeroworks.socket.small", "small"),
            Map.entry("gui.aeroworks.socket.large", "large"), Map.entry("gui.aeroworks.socket.pedal", "pedal"),
            Map.entry("gui.aeroworks.socket.yoke_grip", "grip"), Map.entry(K + "module.configure.behaviour", "module behaviour"),
            Map.entry(K + "console.configure.behaviour", "console behaviour"));
    /**
     * Real translations found before the swap; an empty string marks a key that had none.
     */
    final Map<String, String> saved = new HashMap<>();
    GameHarness h;

    @BeforeEach
    void setUp() {
        // Each test gets a fresh game, whose translation table the markers are written into.
        h = GameHarness.start(Aeroworks.class);
        // Originals are saved before putAll overwrites them, so tearDown can restore them.
        MARKERS.keySet().forEach(key -> saved.put(key, I18n.TRANSLATIONS.getOrDefault(key, "")));
        I18n.TRANSLATIONS.putAll(MARKERS);
    }

    @AfterEach
    void tearDown() {
        // Shift is released so the held key does not carry into the next test's tooltips.
        h.keyRelease(GLFW.GLFW_KEY_LEFT_SHIFT);
        saved.forEach((key, value) -> {
            // Keys that had no translation before the swap are removed rather than left holding a
            // marker.
            if (value.isEmpty()) I18n.TRANSLATIONS.remove(key);
            else I18n.TRANSLATIONS.put(key, value);
        });
    }

    /** Each line as its translation key, or as its text where it is literal. */
    List<String> lines(ItemStack stack) {
        // A line with a translation key shows as that key; a line with no key, such as the item
        // name, shows as its text.
        return h.tooltip(stack).stream().map(c -> c.getKey() != null ? c.getKey() : c.getString()).toList();
    }

    @Test
    void shiftShowsWhatAModuleConnectsAndOffers() {
        // The yoke comes configured from the recipe test: named Main yoke, with a Trigger
        // attached.
        ItemStack yoke = ModuleRecipeTest.configuredYoke();
        // Without Shift only the name and the hold-for-description hint appear.
        assertEquals(List.of("Main yoke", "create.tooltip.holdForDescription"), lines(yoke));
        // A plain item gets only its name; the summary belongs to module and console items.
        assertEquals(1, h.tooltip(new ItemStack(Items.STONE)).size());

        // Shift held through the harness is what the tooltip checks for before adding the summary.
        h.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT);
        List<String> lines = lines(yoke);
        // Worked fill: "%s & %s" joins the yoke and button summaries, and "channels: %s" wraps the
        // pair. The style line is the andesite alloy's name with underscores removed, and the
        // behaviour line keeps its leading space.
        assertEquals(List.of("Main yoke", "create.tooltip.holdForDescription", "", "channels: yoke & button", "",
                K + "module.mounts", "large", "",
                K + "module.styles", "style " + AllItems.ANDESITE_ALLOY.get().getDescription().getString().replace("_", ""), "",
                K + "module.provides", "grip", "",
                K + "module.attached", "- Trigger", "",
                K + "module.configure.condition", " module behaviour"), lines);
    }

    @Test
    void shiftShowsAConsolesFreeSocketsAndModules() {
        // Shift must be down before the tooltip is built.
        h.keyPress(GLFW.GLFW_KEY_LEFT_SHIFT);
        ItemStack desk = new ItemStack(AeroworksConsoles.DESK.get());
        // The seven lines after the first three. Worked fill: two small sockets go through "%sx
        // %s" as "2x small", and the single large socket through "%s" as just "large".
        assertEquals(List.of(K + "console.provides", "2x small", "large", "3x pedal", "",
                K + "console.configure.condition", " console behaviour"), lines(desk).subList(3, 10));

        // Socket 2 gets the configured yoke through the item's controller contents.
        desk.set(AeroworksDataComponents.CONTROLLER_CONTENTS.get(), ControllerContents.EMPTY.with(2, ModuleRecipeTest.configuredYoke()));
        List<String> lines = lines(desk);
        // The yoke takes the large socket and offers a grip in its place, and the attached list
        // nests the yoke's Trigger one level under it.
        assertEquals(List.of(K + "console.provides", "2x small", "grip", "3x pedal", "",
                K + "module.attached", "- Main yoke", "  - Trigger", "",
                K + "console.configure.condition", " console behaviour"), lines.subList(3, lines.size()));
    }
}
