// Stand-in for Flywheel's SimpleBlockEntityVisualizer: registers a visual factory per block entity type; the host makes visuals from it.
package dev.engine_room.flywheel.lib.visualization;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class SimpleBlockEntityVisualizer<T extends BlockEntity> {
    /** Every visualizer applied, by block entity type. */
    public static final Map<BlockEntityType<?>, SimpleBlockEntityVisualizer<?>> REGISTERED = new LinkedHashMap<>();

    @FunctionalInterface
    public interface Factory<T extends BlockEntity> {
        AbstractBlockEntityVisual<? super T> create(VisualizationContext ctx, T blockEntity, float partialTick);
    }

    private final Factory<T> factory;
    private final Predicate<T> skipVanillaRender;

    private SimpleBlockEntityVisualizer(Factory<T> factory, Predicate<T> skipVanillaRender) {
        this.factory = factory;
        this.skipVanillaRender = skipVanillaRender;
    }

    public static <T extends BlockEntity> Builder<T> builder(BlockEntityType<T> type) {
        return new Builder<>(type);
    }

    /** Makes the visual for a block entity of a registered type, or null when none is registered. */
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> AbstractBlockEntityVisual<? super T> createVisual(
            BlockEntityType<?> type, VisualizationContext ctx, T blockEntity, float partialTick) {
        SimpleBlockEntityVisualizer<T> visualizer = (SimpleBlockEntityVisualizer<T>) REGISTERED.get(type);
        return visualizer == null ? null : visualizer.factory.create(ctx, blockEntity, partialTick);
    }

    public boolean skipVanillaRender(T blockEntity) {
        return skipVanillaRender.test(blockEntity);
    }

    public static class Builder<T extends BlockEntity> {
        private final BlockEntityType<T> type;
        private Factory<T> factory;
        private Predicate<T> skipVanillaRender = be -> true;

        Builder(BlockEntityType<T> type) {
            this.type = type;
        }

        public Builder<T> factory(Factory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Builder<T> skipVanillaRender(Predicate<T> skip) {
            this.skipVanillaRender = skip;
            return this;
        }

        /**
         * Flywheel's apply rejects a null factory and registers the visualizer for the type
         * through its own registry; this stub has no null check and only records it in REGISTERED,
         * replacing any earlier one for that type.
         */
        public SimpleBlockEntityVisualizer<T> apply() {
            SimpleBlockEntityVisualizer<T> made = new SimpleBlockEntityVisualizer<>(factory, skipVanillaRender);
            REGISTERED.put(type, made);
            return made;
        }
    }
}
