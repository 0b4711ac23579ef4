// Stand-in for NeoForge's DeferredHolder: a registry id whose object is looked up in the live registry once registered.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Resolves its key against the built-in registry of that name on every get or isBound call, with
 * no cached holder; get throws NullPointerException until the id is registered.
 */
public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return new DeferredHolder<>(ResourceKey.create(registryKey, id));
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    public ResourceLocation getId() { return key.location(); }

    /** The registered object; throws while nothing is registered under this id yet. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Registry<R> registry = registry();
        if (registry == null || !registry.containsKey(key.location()))
            throw new NullPointerException("Registry object not present: " + key.location() + " (registry " + key.registry() + ")");
        return (T) registry.get(key.location());
    }

    @Override
    public R value() { return get(); }

    public boolean isBound() {
        Registry<R> registry = registry();
        return registry != null && registry.containsKey(key.location());
    }

    private Registry<R> registry() {
        return BuiltInRegistries.lookup(ResourceKey.<R>createRegistryKey(key.registry()));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DeferredHolder<?, ?> h && h.key.equals(key);
    }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
