/*
 * Asks each compat mixin config's plugin whether each mixin it lists should apply, as Mixin would.
 * The plugin is loaded through a class loader that can hide one API class or strip one member from
 * it, and the mod's loaded flag in ModList is toggled. Config reads the JSON, plugin builds a
 * freshly defined plugin class for each scenario so static state from an earlier case is not
 * shared, and applies performs the query.
 */
package com.valneren.aeroworks.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.neoforged.fml.ModList;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/**
 * Each compat mixin config asked through its plugin the way Mixin does: every listed mixin applies with its mod, API
 * class and members there, and is skipped when the mod, the API class or one member is missing.
 */
class GatedMixinPluginTest {

    /** Mod id of each config's plugin and the mixins it lists (common and client). */
    private record Config(String mod, String plugin, String pkg, List<String> mixins) {
        /**
         * Reads aeroworks.<mod>.mixins.json from the test classpath. A missing file gives a null
         * stream, which fails inside the reader.
         */
        static Config read(String mod) throws IOException {
            try (InputStream in = GatedMixinPluginTest.class.getResourceAsStream("/aeroworks." + mod + ".mixins.json")) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                List<String> mixins = new ArrayList<>();
                // Common mixins are collected before client ones, and an array that is absent is
                // skipped.
                for (String side : List.of("mixins", "client"))
                    if (json.has(side)) json.getAsJsonArray(side).forEach(e -> mixins.add(e.getAsString()));
                return new Config(mod, json.get("plugin").getAsString(), json.get("package").getAsString(), mixins);
            }
        }
    }

    /** The config's plugin loaded afresh; the classes it reads are hidden where {@code hide} gives null, and
     *  {@code stripClass} loses its member {@code stripMember}. */
    private static IMixinConfigPlugin plugin(Config config, UnaryOperator<String> hide, String stripClass, String stripMember)
            throws Exception {
        ClassLoader parent = GatedMixinPluginTest.class.getClassLoader();
        ClassLoader loader = new ClassLoader(parent) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only this mod's compat plugin classes are defined by this loader; everything
                // else, Mixin's interfaces included, comes from the parent. That keeps the cast to
                // IMixinConfigPlugin below valid.
                if (!name.startsWith("com.valneren.aeroworks.compat.") || !name.endsWith("MixinPlugin")) return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    // A loader may define a name only once, so a repeated request returns the
                    // class already defined.
                    Class<?> done = findLoadedClass(name);
                    if (done != null) return done;
                    try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                        // The bytes come from the parent's resources, so this loader becomes the
                        // plugin's defining loader, and resource reads through it pass the
                        // override below.
                        byte[] bytes = in.readAllBytes();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                // Turns a path such as a/b/C.class into a.b.C, the form that hide and stripClass
                // use.
                String className = name.replace('/', '.').replaceAll("\\.class$", "");
                // A null from hide makes the class file appear absent.
                if (hide.apply(className) == null) return null;
                InputStream in = parent.getResourceAsStream(name);
                // Missing resources and classes not being stripped pass through unchanged.
                if (in == null || !className.equals(stripClass)) return in;
                try (in) {
                    ClassNode node = new ClassNode();
                    new ClassReader(in).accept(node, 0);
                    // Removes every method and field with that name, every overload included;
                    // descriptors are not compared.
                    node.methods.removeIf(m -> m.name.equals(stripMember));
                    node.fields.removeIf(f -> f.name.equals(stripMember));
                    // With flags 0, the remaining members are written back as read, with no frames
                    // or stack sizes recomputed.
                    ClassWriter writer = new ClassWriter(0);
                    node.accept(writer);
                    return new ByteArrayInputStream(writer.toByteArray());
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        // Created through its public no-argument constructor, as Mixin does for a config plugin.
        return (IMixinConfigPlugin) loader.loadClass(config.plugin()).getConstructor().newInstance();
    }

    private static boolean applies(IMixinConfigPlugin plugin, Config config, String mixin) {
        // The mixin is named fully, as the config package plus the listed name; the target is
        // passed as a fixed string.
        return plugin.shouldApplyMixin("target", config.pkg() + "." + mixin);
    }

    @Test
    void eachMixinAppliesOnlyWithItsModClassAndMembers() throws Exception {
        // The API class each mixin needs and one member of it (a class on its own where no member is needed).
        String wire = "edn.stratodonut.drivebywire.", sable = "edn.lakeopossmc.drivebysable.",
                typewriter = "dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriter";
        // Map.of rejects duplicate keys, so each mixin appears once. A null member means the mixin
        // needs only the class, and the member-stripping case is skipped for it.
        Map<String, String[]> needs = Map.of(
                "ConsoleBlockEntityWireMixin", new String[] {wire + "compat.ControllerSignalStore", "clear"},
                "ClientWireNetworkHandlerMixin", new String[] {wire + "client.ClientWireNetworkHandler", "currentChannel"},
                "ConsoleBlockEntityCableMixin", new String[] {sable + "compat.ControllerSignalStore", "setSignal"},
                "ConsoleBlockCableEndpointMixin", new String[] {sable + "cable.MultiChannelCableSource", "cable$nextChannel"},
                "ClientCableNetworkHandlerMixin", new String[] {sable + "client.ClientCableNetworkHandler", "syncManager"},
                "ClientCableChannelLabelMixin", new String[] {sable + "client.ClientCableNetworkHandler", "displayNameOf"},
                "LinkedTypewriterBlockEntityMixin", new String[] {typewriter + "BlockEntity", null},
                "LinkedTypewriterInteractionHandlerMixin", new String[] {typewriter + "InteractionHandler", null});
        List<String> listed = new ArrayList<>();
        for (String mod : List.of("drivebywire", "drivebysable", "simulated")) {
            Config config = Config.read(mod);
            listed.addAll(config.mixins());
            // One plugin with everything visible serves both the positive case and the
            // mod-unloaded case; every other case builds its own plugin.
            IMixinConfigPlugin all = plugin(config, UnaryOperator.identity(), null, null);
            for (String mixin : config.mixins()) {
                String[] need = needs.get(mixin);
                assertTrue(applies(all, config, mixin), mixin);
                // Hiding the API class alone must stop the mixin, even with the mod still marked
                // loaded.
                assertFalse(applies(plugin(config, c -> c.equals(need[0]) ? null : c, null, null), config, mixin), mixin + " without its class");
                if (need[1] != null)
                    assertFalse(applies(plugin(config, UnaryOperator.identity(), need[0], need[1]), config, mixin), mixin + " without " + need[1]);
                // ModList is shared, so finally restores the flag even when the assertion fails.
                // Otherwise later mixins and tests would see the mod as missing.
                ModList.get().setLoaded(mod, false);
                try {
                    assertFalse(applies(all, config, mixin), mixin + " without " + mod);
                } finally {
                    ModList.get().setLoaded(mod, true);
                }
            }
        }
        // Set equality checks both directions: every listed mixin has an entry in needs, and every
        // entry is listed in some config.
        assertEquals(needs.keySet(), new java.util.HashSet<>(listed));
    }
}
