// Stand-in for Registrate's AbstractRegistrate: collects entries per registry and registers them on NeoForge's RegisterEvent.
package com.tterrag.registrate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.tterrag.registrate.util.entry.RegistryEntry;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public abstract class AbstractRegistrate<S extends AbstractRegistrate<S>> {

    /** One object waiting for its registry's RegisterEvent; callbacks run once it exists. */
    private static final class Registration<R, T extends R> {
        final ResourceKey<? extends Registry<R>> registryKey;
        final ResourceLocation id;
        final Supplier<? extends T> creator;
        final List<Consumer<? super T>> callbacks = new ArrayList<>();
        T value;

        Registration(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id, Supplier<? extends T> creator) {
            this.registryKey = registryKey;
            this.id = id;
            this.creator = creator;
        }
    }

    private final String modid;
    private final Map<ResourceKey<?>, List<Registration<?, ?>>> registrations = new LinkedHashMap<>();
    private final List<Consumer<EntityRenderersEvent.RegisterRenderers>> rendererHooks = new ArrayList<>();
    private final List<Consumer<RegisterMenuScreensEvent>> screenHooks = new ArrayList<>();
    private boolean listening;

    protected AbstractRegistrate(String modid) {
        this.modid = modid;
    }

    public String getModid() {
        return modid;
    }

    @SuppressWarnings("unchecked")
    protected S self() {
        return (S) this;
    }

    /** Queues an object; the entry resolves from the registry after the RegisterEvent for it. */
    public <R, T extends R, E extends RegistryEntry<R, T>> E register(ResourceKey<? extends Registry<R>> registryKey,
            String name, Supplier<? extends T> creator, List<Consumer<? super T>> callbacks, E entry) {
        Registration<R, T> registration = new Registration<>(registryKey, ResourceLocation.fromNamespaceAndPath(modid, name), creator);
        registration.callbacks.addAll(callbacks);
        registrations.computeIfAbsent(registryKey, k -> new ArrayList<>()).add(registration);
        return entry;
    }

    public S registerEventListeners(IEventBus modBus) {
        if (!listening) {
            listening = true;
            modBus.addListener(RegisterEvent.class, this::onRegister);
            modBus.addListener(GatherDataEvent.class, this::onData);
            // Client side: block entity renderers and menu screens given to the builders.
            modBus.addListener(EntityRenderersEvent.RegisterRenderers.class, e -> rendererHooks.forEach(h -> h.accept(e)));
            modBus.addListener(RegisterMenuScreensEvent.class, e -> screenHooks.forEach(h -> h.accept(e)));
        }
        return self();
    }

    public void addRendererHook(Consumer<EntityRenderersEvent.RegisterRenderers> hook) {
        rendererHooks.add(hook);
    }

    public void addScreenHook(Consumer<RegisterMenuScreensEvent> hook) {
        screenHooks.add(hook);
    }

    protected void onRegister(RegisterEvent event) {
        List<Registration<?, ?>> list = registrations.get(event.getRegistryKey());
        if (list == null) return;
        for (Registration<?, ?> r : list) create(event, r);
        for (Registration<?, ?> r : list) runCallbacks(r);
    }

    private static <R, T extends R> void create(RegisterEvent event, Registration<R, T> r) {
        event.register(r.registryKey, r.id, () -> {
            r.value = r.creator.get();
            return r.value;
        });
    }

    private static <R, T extends R> void runCallbacks(Registration<R, T> r) {
        if (r.value == null) return;
        for (Consumer<? super T> callback : r.callbacks) callback.accept(r.value);
    }

    /** Data generation hook; the base adds no providers. */
    protected void onData(GatherDataEvent event) {
    }
}
