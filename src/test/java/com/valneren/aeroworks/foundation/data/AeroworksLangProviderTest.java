/*
 * Two tests check the mod's language data. The first runs data generation into a temporary folder
 * and requires the written en_us.json to equal the hand-kept default lang file plus the generated
 * ponder lines, and also to equal the shipped en_us.json. The second finds every key the mod uses,
 * both quoted literals in the main sources and keys built from registries, module types, sockets,
 * channel numbers and input source names. It gathers every key the default lang lacks into one
 * list, so a failure names them all at once. Each test calls GameHarness.start before it reads any
 * registry or generated output.
 */
package com.valneren.aeroworks.foundation.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksKeys;
import com.valneren.aeroworks.content.controls.channel.ChannelNumber;
import com.valneren.aeroworks.content.controls.channel.ControlChannel;
import com.valneren.aeroworks.content.controls.module.ModuleType;
import com.valneren.aeroworks.content.controls.module.ModuleTypes;
import com.valneren.aeroworks.content.controls.socket.SocketTypes;
import com.valneren.aeroworks.foundation.input.InputSource;

import harness.GameHarness;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AeroworksLangProviderTest {

    /**
     * Reads a classpath JSON file; the path is passed to requireNonNull as its message, so a
     * missing resource fails with an error naming that path rather than a parse error.
     */
    private static JsonObject resource(String path) {
        return JsonParser.parseReader(new InputStreamReader(Objects.requireNonNull(
                AeroworksLangProviderTest.class.getResourceAsStream(path), path), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    void dataGenerationWritesTheDefaultLangWithThePonderLines(@TempDir Path out) throws IOException {
        GameHarness.start(Aeroworks.class).runData(out);
        Path written = out.resolve("assets/aeroworks/lang/en_us.json");
        JsonObject lang = JsonParser.parseString(Files.readString(written)).getAsJsonObject();

        JsonObject defaults = resource("/assets/aeroworks/lang/default/lang.json");
        // Each default entry must appear unchanged in the generated file; the key is the assertion
        // message, so a mismatch names the entry.
        defaults.entrySet().forEach(e -> assertEquals(e.getValue(), lang.get(e.getKey()), e.getKey()));
        List<String> ponder = lang.keySet().stream().filter(k -> k.startsWith("aeroworks.ponder.")).toList();
        // The size check rules out extra generated keys and needs the defaults to hold no ponder
        // key: a ponder key in the defaults would be counted in both terms, making the sum one
        // larger than the file.
        assertEquals(lang.size(), defaults.size() + ponder.size());
        // One header per scene (3 servo + 6 console scenes) and each scene's texts in order.
        assertEquals(9, ponder.stream().filter(k -> k.endsWith(".header")).count());
        assertEquals("Controlling Rotational Angles using Mechanical Servos",
                lang.get("aeroworks.ponder.mechanical_servo.header").getAsString());
        assertEquals("Consoles provide sockets for mounting Control Modules",
                lang.get("aeroworks.ponder.console_mounting.text_1").getAsString());
        assertEquals("A crafting recipe applies the same change to a module item",
                lang.get("aeroworks.ponder.console_restyle.text_4").getAsString());

        // The shipped en_us.json is what data generation writes.
        assertEquals(lang, resource("/assets/aeroworks/lang/en_us.json"));
    }

    /** Every key the mod names: its literal keys in the sources (a prefix counts when keys follow it) and the keys it builds. */
    @Test
    void defaultLangHoldsEveryKeyTheModUses() throws IOException {
        GameHarness.start(Aeroworks.class);
        JsonObject lang = resource("/assets/aeroworks/lang/default/lang.json");
        List<String> missing = new ArrayList<>();

        // Group 1 is either one lowercase segment, then "aeroworks.", then lowercase letters,
        // digits, underscores or dots, or exactly key.categories.aeroworks; a literal such as
        // "gui.aeroworks.socket." is captured with its trailing dot.
        Pattern literal = Pattern.compile("\"((?:[a-z_]+\\.)?aeroworks\\.[a-z0-9_.]+|key\\.categories\\.aeroworks)\"");
        // The relative path resolves against the working directory, so this test only finds
        // sources when run from the project root.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                Matcher m = literal.matcher(Files.readString(file));
                while (m.find()) {
                    String key = m.group(1);
                    // A literal passes when any lang key starts with it, so a prefix passes once
                    // one key follows it, and a full key also passes if only longer keys extend
                    // it.
                    if (lang.keySet().stream().noneMatch(k -> k.startsWith(key)))
                        missing.add(key + " (" + file.getFileName() + ")");
                }
            }
        }

        List<String> built = new ArrayList<>(List.of(AeroworksKeys.FREE_CAMERA.getName()));
        for (var item : BuiltInRegistries.ITEM)
            if (BuiltInRegistries.ITEM.getKey(item).getNamespace().equals(Aeroworks.ID)) built.add(item.getDescriptionId());
        for (Block block : BuiltInRegistries.BLOCK)
            if (BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals(Aeroworks.ID)) built.add(block.getDescriptionId());
        for (ModuleType type : ModuleTypes.all().values()) {
            built.add(type.summaryKey());
            for (ControlChannel channel : type.channels()) {
                built.add(channel.displayNameKey());
                // Axis channels are also named per direction, so each needs its ".positive" and
                // ".negative" key.
                if (channel instanceof ControlChannel.Axis)
                    built.addAll(List.of(channel.displayNameKey() + ".positive", channel.displayNameKey() + ".negative"));
            }
        }
        for (ResourceLocation socket : SocketTypes.all().keySet()) built.add("gui.aeroworks.socket." + socket.getPath());
        // Locale.ROOT keeps the lowercase form the same on every system locale.
        for (ChannelNumber number : ChannelNumber.values())
            built.add("gui.aeroworks.module.number." + number.name().toLowerCase(Locale.ROOT));
        // Builds axis name keys only for indices 0 to 5, and button name keys for indices 0 to 14.
        for (int i = 0; i < 15; i++) {
            if (i < 6) built.add(InputSource.displayName(InputSource.gamepadAxis(i)).getKey());
            built.add(InputSource.displayName(InputSource.gamepadButton(i)).getKey());
        }
        for (String direction : List.of("up", "right", "down", "left")) {
            Component hat = InputSource.displayName("joystick.0000.hat.0." + direction);
            // This relies on the hat name's last sibling holding a component as its second format
            // argument; that argument's key is the direction key checked here.
            built.add(((Component) hat.getSiblings().getLast().getArgs()[1]).getKey());
        }
        for (String key : built) if (!lang.has(key)) missing.add(key);
        // Comparing against an empty list makes the failure message print every missing key.
        assertEquals(List.of(), missing);
        // The default file must also hold no blank value and no ponder key, because ponder lines
        // come only from data generation.
        assertTrue(lang.entrySet().stream().allMatch(e -> !e.getValue().getAsString().isBlank()
                && !e.getKey().startsWith("aeroworks.ponder.")));
    }
}
