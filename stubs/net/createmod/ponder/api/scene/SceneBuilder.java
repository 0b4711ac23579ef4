// Stand-in for Ponder's SceneBuilder: records every instruction a storyboard asks for into its PonderScene (playable later).
package net.createmod.ponder.api.scene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.instruction.TickingInstruction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class SceneBuilder {
    protected final PonderScene scene;

    public SceneBuilder(PonderScene scene) {
        this.scene = scene;
    }

    /** A builder adding to the same scene as {@code other} (for wrappers such as Create's). */
    public SceneBuilder(SceneBuilder other) {
        this.scene = other.scene;
    }

    public void title(String sceneId, String title) {
        scene.setTitle(sceneId, title);
        record("title", sceneId, title);
    }

    /**
     * Only records the values in this stub; Ponder sets the scene's base plate offset and size
     * from them.
     */
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        record("configureBasePlate", xOffset, zOffset, basePlateSize);
    }

    /**
     * Plays nothing in this stub, unlike Ponder, which fades the base plate in.
     */
    public void showBasePlate() {
        record("showBasePlate");
    }

    public void idle(int ticks) {
        addInstruction(new Step(true, ticks, "idle", null, ticks));
    }

    public void markAsFinished() {
        record(s -> s.markFinished(), "markAsFinished");
    }

    public void addInstruction(TickingInstruction instruction) {
        scene.addInstruction(instruction);
    }

    /** Records a zero-tick, non-blocking step. */
    public Step record(String name, Object... args) {
        return record(null, name, args);
    }

    /** Records a zero-tick, non-blocking step that runs {@code action} when played. */
    public Step record(Consumer<PonderScene> action, String name, Object... args) {
        Step step = new Step(false, 0, name, action, args);
        addInstruction(step);
        return step;
    }

    public WorldInstructions world() {
        return new WorldInstructions(this);
    }

    public OverlayInstructions overlay() {
        return new OverlayInstructions(this);
    }

    public EffectInstructions effects() {
        return new EffectInstructions(this);
    }

    /** One recorded instruction: its name, arguments and builder details; plays {@code action} on its first tick. */
    public static class Step extends TickingInstruction {
        public final String name;
        public final List<Object> args;
        public final Map<String, Object> details = new LinkedHashMap<>();
        private final Consumer<PonderScene> action;

        public Step(boolean blocking, int ticks, String name, Consumer<PonderScene> action, Object... args) {
            super(blocking, ticks);
            this.name = name;
            this.action = action;
            this.args = new ArrayList<>(Arrays.asList(args));
        }

        @Override
        protected void firstTick(PonderScene scene) {
            super.firstTick(scene);
            if (action != null) action.accept(scene);
        }

        @Override
        public String toString() {
            return name + args + (details.isEmpty() ? "" : details);
        }
    }

    public static class WorldInstructions {
        protected final SceneBuilder builder;

        public WorldInstructions(SceneBuilder builder) {
            this.builder = builder;
        }

        public void showSection(Selection selection, Direction fadeInDirection) {
            // Plays nothing in this stub, unlike Ponder, which shows the section fading in from
            // fadeInDirection.
            builder.record("showSection", selection, fadeInDirection);
        }

        public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
            WorldSectionElement element = builder.scene.addElement(new WorldSectionElement(selection));
            // The element just turns visible here; fadeInDirection is only recorded, with no
            // fade-in as in Ponder.
            builder.record(s -> element.visible = true, "showIndependentSection", selection, fadeInDirection);
            return new ElementLink<>(element);
        }

        public void configureCenterOfRotation(ElementLink<WorldSectionElement> link, Vec3 anchor) {
            builder.record(s -> link.get().centerOfRotation = anchor, "configureCenterOfRotation", link.get().section, anchor);
        }

        public void rotateSection(ElementLink<WorldSectionElement> link, double xRotation, double yRotation,
                                  double zRotation, int duration) {
            // The whole rotation is added at once when the step starts, while Ponder turns the
            // section gradually over duration ticks.
            builder.addInstruction(new Step(false, duration, "rotateSection", s -> {
                WorldSectionElement e = link.get();
                e.rotationX += xRotation;
                e.rotationY += yRotation;
                e.rotationZ += zRotation;
            }, link.get().section, xRotation, yRotation, zRotation, duration));
        }

        public void modifyBlock(BlockPos pos, UnaryOperator<BlockState> modifier, boolean spawnParticles) {
            // spawnParticles is only recorded in this stub; Ponder spawns block particles when it
            // is true.
            builder.record(s -> {
                Level world = s.getWorld();
                // Without the scene's schematic a position may hold nothing to modify.
                if (world != null && !world.getBlockState(pos).isAir())
                    world.setBlock(pos, modifier.apply(world.getBlockState(pos)), 3);
            }, "modifyBlock", pos, modifier, spawnParticles);
        }

        public <T extends BlockEntity> void modifyBlockEntity(BlockPos pos, Class<T> type, Consumer<T> modifier) {
            builder.record(s -> {
                Level world = s.getWorld();
                if (world != null && type.isInstance(world.getBlockEntity(pos)))
                    modifier.accept(type.cast(world.getBlockEntity(pos)));
            }, "modifyBlockEntity", pos, type, modifier);
        }

        /** Edits the saved data of each block entity of {@code type} in the selection and loads it back. */
        public <T extends BlockEntity> void modifyBlockEntityNBT(Selection selection, Class<T> type,
                                                                Consumer<CompoundTag> modifier) {
            builder.record(s -> {
                Level world = s.getWorld();
                if (world == null) return;
                for (BlockPos pos : selection) {
                    BlockEntity be = world.getBlockEntity(pos);
                    if (!type.isInstance(be)) continue;
                    CompoundTag tag = be.saveWithFullMetadata(world.registryAccess());
                    modifier.accept(tag);
                    be.loadWithComponents(tag, world.registryAccess());
                }
            }, "modifyBlockEntityNBT", selection, type, modifier);
        }
    }

    public static class OverlayInstructions {
        protected final SceneBuilder builder;

        public OverlayInstructions(SceneBuilder builder) {
            this.builder = builder;
        }

        public TextElementBuilder showText(int duration) {
            // Only records the text and its details; nothing is drawn on playback, unlike Ponder's
            // text overlay.
            return new TextElementBuilder(builder, builder.record("showText", duration));
        }

        public TextElementBuilder showOutlineWithText(Selection selection, int duration) {
            return new TextElementBuilder(builder, builder.record("showOutlineWithText", selection, duration));
        }

        public InputElementBuilder showControls(Vec3 sceneSpace, Pointing direction, int duration) {
            return new InputElementBuilder(builder.record("showControls", sceneSpace, direction, duration));
        }

        /**
         * Records only; Ponder draws this outline for duration ticks.
         */
        public void chaseBoundingBoxOutline(PonderPalette color, Object slot, AABB boundingBox, int duration) {
            builder.record("chaseBoundingBoxOutline", color, slot, boundingBox, duration);
        }
    }

    public static class EffectInstructions {
        protected final SceneBuilder builder;

        public EffectInstructions(SceneBuilder builder) {
            this.builder = builder;
        }

        public void indicateRedstone(BlockPos pos) {
            // Records only; Ponder shows a redstone effect at pos.
            builder.record("indicateRedstone", pos);
        }
    }

    /** Details of a text overlay; {@code text} also gives the scene's next lang key (text_1, text_2, ...). */
    public static class TextElementBuilder {
        private final SceneBuilder builder;
        private final Step step;

        TextElementBuilder(SceneBuilder builder, Step step) {
            this.builder = builder;
            this.step = step;
        }

        public TextElementBuilder text(String defaultText) {
            step.details.put("key", builder.scene.addText(defaultText));
            step.details.put("text", defaultText);
            return this;
        }

        public TextElementBuilder colored(PonderPalette color) {
            step.details.put("color", color);
            return this;
        }

        public TextElementBuilder pointAt(Vec3 vec) {
            step.details.put("pointAt", vec);
            return this;
        }

        public TextElementBuilder placeNearTarget() {
            step.details.put("placeNearTarget", true);
            return this;
        }

        public TextElementBuilder attachKeyFrame() {
            step.details.put("keyFrame", true);
            return this;
        }
    }

    public static class InputElementBuilder {
        private final Step step;

        InputElementBuilder(Step step) {
            this.step = step;
        }

        public InputElementBuilder rightClick() {
            step.details.put("rightClick", true);
            return this;
        }

        public InputElementBuilder whileSneaking() {
            step.details.put("whileSneaking", true);
            return this;
        }

        public InputElementBuilder withItem(ItemStack stack) {
            step.details.put("item", stack);
            return this;
        }
    }
}
