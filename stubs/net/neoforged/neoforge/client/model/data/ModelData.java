// Stand-in for NeoForge's ModelData: an immutable map of ModelProperty -> value handed to baked models.
package net.neoforged.neoforge.client.model.data;

import java.util.IdentityHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData(Map.of());

    private final Map<ModelProperty<?>, Object> properties;

    private ModelData(Map<ModelProperty<?>, Object> properties) {
        this.properties = properties;
    }

    public static Builder builder() {
        return new Builder(null);
    }

    public boolean has(ModelProperty<?> property) {
        return properties.containsKey(property);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T get(ModelProperty<T> property) {
        return (T) properties.get(property);
    }

    @Override
    public String toString() { return "ModelData" + properties; }

    public static final class Builder {
        private final Map<ModelProperty<?>, Object> properties = new IdentityHashMap<>();

        /**
         * Only builder() creates builders here, always with no parent; NeoForge also has derive(),
         * which copies an existing ModelData into a new builder.
         */
        private Builder(@Nullable ModelData parent) {
            if (parent != null) properties.putAll(parent.properties);
        }

        public <T> Builder with(ModelProperty<T> property, T value) {
            if (!property.test(value)) throw new IllegalArgumentException("Invalid value " + value + " for " + property);
            properties.put(property, value);
            return this;
        }

        public ModelData build() {
            return properties.isEmpty() ? EMPTY : new ModelData(new IdentityHashMap<>(properties));
        }
    }
}
