// Stand-in for Ponder's PonderScene: the record of one built scene (title, texts, instructions) and a simple player for it.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class PonderScene {
    private final String namespace;
    private final ResourceLocation component;
    private final ResourceLocation schematic;
    private final List<ResourceLocation> tags;
    private String sceneId;
    private String title;
    private final Map<String, String> texts = new LinkedHashMap<>();
    private final List<TickingInstruction> instructions = new ArrayList<>();
    private final List<WorldSectionElement> elements = new ArrayList<>();
    private Level world;

    // playback
    private final List<TickingInstruction> schedule = new ArrayList<>();
    private int currentTime;
    private boolean finished;

    public PonderScene(String namespace, ResourceLocation component, ResourceLocation schematic,
                       List<ResourceLocation> tags, Level world) {
        this.namespace = namespace;
        this.component = component;
        this.schematic = schematic;
        this.tags = List.copyOf(tags);
        this.world = world;
    }

    public Level getWorld() {
        return world;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setTitle(String sceneId, String title) {
        this.sceneId = sceneId;
        this.title = title;
    }

    /** Registers the next text of the scene and returns its key (text_1, text_2, ...). */
    public String addText(String defaultText) {
        String key = "text_" + (texts.size() + 1);
        texts.put(key, defaultText);
        return key;
    }

    /** The lang entries of this scene: namespace.ponder.sceneId.header and .text_N. */
    public Map<String, String> langEntries() {
        Map<String, String> out = new LinkedHashMap<>();
        String prefix = namespace + ".ponder." + sceneId + ".";
        if (title != null) out.put(prefix + "header", title);
        texts.forEach((k, v) -> out.put(prefix + k, v));
        return out;
    }

    public void addInstruction(TickingInstruction instruction) {
        instructions.add(instruction);
    }

    public <E extends WorldSectionElement> E addElement(E element) {
        elements.add(element);
        return element;
    }

    public void markFinished() {
        finished = true;
    }

    /** True once playback reached markAsFinished. */
    public boolean isFinished() {
        return finished;
    }

    /** Rewinds playback to the start. */
    public void reset() {
        schedule.clear();
        for (TickingInstruction instruction : instructions) {
            instruction.reset(this);
            schedule.add(instruction);
        }
        for (WorldSectionElement element : elements) element.reset();
        currentTime = 0;
        finished = false;
    }

    /**
     * One tick of playback: instructions tick in order; finished ones drop out; an unfinished blocking one
     * holds back everything after it.
     */
    public void tick() {
        currentTime++;
        for (var it = schedule.iterator(); it.hasNext(); ) {
            TickingInstruction instruction = it.next();
            instruction.tick(this);
            if (instruction.isComplete()) {
                it.remove();
                continue;
            }
            if (instruction.isBlocking()) break;
        }
    }

    /** Plays from the start until nothing is left (or maxTicks pass); returns the ticks taken. */
    public int runToEnd(int maxTicks) {
        reset();
        while (!schedule.isEmpty() && currentTime < maxTicks) tick();
        return currentTime;
    }

    public boolean isPlaybackDone() {
        return schedule.isEmpty();
    }
}
