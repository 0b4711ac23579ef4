// Stand-in for NeoForge's ModConfigSpec: a tree of config values with defaults, ranges and comments; get() is the default until set or loaded.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = Collections.unmodifiableMap(values);
    }

    /** Values by dotted path ("section.key"), in definition order. */
    public Map<String, ConfigValue<?>> getValues() { return values; }

    /** Loads a flat dotted-path map; unknown keys are ignored, invalid values fall back to the default. */
    @Override
    public void load(Map<String, Object> input) {
        for (ConfigValue<?> value : values.values()) {
            Object raw = input.get(String.join(".", value.path));
            value.load(raw);
        }
        loaded = true;
    }

    /**
     * Only numeric defineInRange overloads exist here; NeoForge's Builder also has define(path,
     * boolean), defineEnum and translation(), so BooleanValue, EnumValue and a translation key are
     * not reachable from this builder.
     */
    public static class Builder {
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private final List<String> currentPath = new ArrayList<>();
        private final List<Integer> pushSizes = new ArrayList<>();
        private List<String> pendingComment = List.of();
        private String pendingTranslation;

        public Builder comment(String... lines) {
            pendingComment = List.of(lines);
            return this;
        }

        public Builder push(String path) {
            return push(List.of(path.split("\\.")));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            pushSizes.add(path.size());
            // Drops any pending comment; NeoForge instead keeps it as the comment of the pushed
            // section.
            pendingComment = List.of();
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            for (int i = 0; i < count; i++) {
                if (pushSizes.isEmpty()) throw new IllegalStateException("pop() without push()");
                int size = pushSizes.remove(pushSizes.size() - 1);
                for (int j = 0; j < size; j++) currentPath.remove(currentPath.size() - 1);
            }
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), defaultValue, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(path), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            if (!pushSizes.isEmpty()) throw new IllegalStateException("push() without pop(): " + currentPath);
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(List.of(path.split("\\.")));
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            String key = String.join(".", value.path);
            if (values.containsKey(key)) throw new IllegalArgumentException("Config value defined twice: " + key);
            value.comment = pendingComment;
            value.translationKey = pendingTranslation;
            pendingComment = List.of();
            pendingTranslation = null;
            values.put(key, value);
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final T defaultValue;
        private final Predicate<Object> validator;
        List<String> comment = List.of();
        String translationKey;
        private T value;

        ConfigValue(List<String> path, T defaultValue, Predicate<Object> validator) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        /**
         * Falls back to the default whenever no value is set, even before load(); NeoForge throws
         * IllegalStateException if the config is not loaded yet.
         */
        @Override
        public T get() { return value != null ? value : defaultValue; }

        public T getDefault() { return defaultValue; }

        public void set(T newValue) { value = newValue; }

        /**
         * Does nothing here, whereas NeoForge writes the config to its file.
         */
        public void save() {}

        @SuppressWarnings("unchecked")
        void load(Object raw) {
            if (raw == null) value = null;
            else value = validator.test(raw) ? (T) convert(raw) : null;
        }

        Object convert(Object raw) { return raw; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue) {
            super(path, defaultValue, v -> v instanceof Boolean);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, int min, int max) {
            super(path, defaultValue, v -> v instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override
        Object convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long defaultValue, long min, long max) {
            super(path, defaultValue, v -> v instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override
        Object convert(Object raw) { return ((Number) raw).longValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, double min, double max) {
            super(path, defaultValue, v -> v instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max);
        }

        @Override
        Object convert(Object raw) { return ((Number) raw).doubleValue(); }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(List<String> path, E defaultValue) {
            super(path, defaultValue, v -> defaultValue.getDeclaringClass().isInstance(v)
                    || (v instanceof String s && java.util.Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                    .anyMatch(e -> e.name().equalsIgnoreCase(s))));
        }

        @Override
        Object convert(Object raw) {
            if (raw instanceof String s)
                for (E e : getDefault().getDeclaringClass().getEnumConstants())
                    if (e.name().equalsIgnoreCase(s)) return e;
            return raw;
        }
    }
}
