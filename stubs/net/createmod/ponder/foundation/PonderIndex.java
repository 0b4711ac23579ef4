// Stand-in for Ponder's PonderIndex: holds the plugins; the host runs them (registerAll), builds scenes and reads lang.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class PonderIndex {
    /** One registered storyboard for one component. */
    public record StoryBoardEntry(String namespace, ResourceLocation component, ResourceLocation schematic,
                                  PonderStoryBoard board, List<ResourceLocation> tags) {
    }

    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final Map<ResourceLocation, List<StoryBoardEntry>> SCENES = new LinkedHashMap<>();
    private static final Map<ResourceLocation, Set<ResourceLocation>> TAGS = new LinkedHashMap<>();
    private static boolean registered;

    private PonderIndex() {
    }

    /** Adds a plugin; a second plugin of the same class is ignored. */
    public static void addPlugin(PonderPlugin plugin) {
        for (PonderPlugin existing : PLUGINS)
            if (existing.getClass() == plugin.getClass()) return;
        PLUGINS.add(plugin);
        registered = false;
    }

    public static List<PonderPlugin> getPlugins() {
        return Collections.unmodifiableList(PLUGINS);
    }

    /** Runs every plugin's registerScenes and registerTags (afresh). */
    public static void registerAll() {
        SCENES.clear();
        TAGS.clear();
        for (PonderPlugin plugin : PLUGINS) {
            plugin.registerScenes(new PonderSceneRegistrationHelper<>(plugin.getModId(), Function.identity()));
            plugin.registerTags(new PonderTagRegistrationHelper<>(Function.identity()));
        }
        registered = true;
    }

    public static void addStoryBoard(StoryBoardEntry entry) {
        SCENES.computeIfAbsent(entry.component(), k -> new ArrayList<>()).add(entry);
        for (ResourceLocation tag : entry.tags()) addToTag(tag, entry.component());
    }

    public static void addToTag(ResourceLocation tag, ResourceLocation component) {
        TAGS.computeIfAbsent(tag, k -> new LinkedHashSet<>()).add(component);
    }

    /** Storyboards by component id (runs the plugins first if needed). */
    public static Map<ResourceLocation, List<StoryBoardEntry>> getScenes() {
        if (!registered) registerAll();
        return Collections.unmodifiableMap(SCENES);
    }

    /** Component ids by tag (runs the plugins first if needed). */
    public static Map<ResourceLocation, Set<ResourceLocation>> getTags() {
        if (!registered) registerAll();
        return Collections.unmodifiableMap(TAGS);
    }

    /** Builds (records) every scene of a component; {@code world} may be null when only the record is wanted. */
    public static List<PonderScene> buildScenes(ResourceLocation component, Level world) {
        List<PonderScene> out = new ArrayList<>();
        for (StoryBoardEntry entry : getScenes().getOrDefault(component, List.of())) out.add(build(entry, world));
        return out;
    }

    public static PonderScene build(StoryBoardEntry entry, Level world) {
        PonderScene scene = new PonderScene(entry.namespace(), entry.component(), entry.schematic(), entry.tags(), world);
        entry.board().program(new SceneBuilder(scene), new SceneBuildingUtil());
        return scene;
    }

    public static LangAccess getLangAccess() {
        return LangAccess.INSTANCE;
    }

    public static final class LangAccess {
        private static final LangAccess INSTANCE = new LangAccess();

        /** Hands every scene header and text of the mod's scenes to {@code consumer}, each key once. */
        public void provideLang(String modId, BiConsumer<String, String> consumer) {
            Map<String, String> lang = new LinkedHashMap<>();
            Set<PonderStoryBoard> done = new LinkedHashSet<>();
            for (List<StoryBoardEntry> entries : getScenes().values())
                for (StoryBoardEntry entry : entries)
                    if (entry.namespace().equals(modId) && done.add(entry.board()))
                        build(entry, null).langEntries().forEach(lang::putIfAbsent);
            lang.forEach(consumer);
        }
    }
}
