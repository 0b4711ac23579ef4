/*
 * Registers three item data components under the aeroworks namespace: module config, controller
 * contents and submodules. Each is saved with its CODEC, synchronized to clients with its
 * STREAM_CODEC and caches its encoded form. The holders only resolve after register(modEventBus)
 * has attached the deferred register to the mod event bus and registration has run.
 */
package com.valneren.aeroworks;

import com.valneren.aeroworks.content.controls.module.ControllerContents;
import com.valneren.aeroworks.content.controls.module.ModuleConfig;
import com.valneren.aeroworks.content.controls.module.Submodules;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class AeroworksDataComponents {
    private static final DeferredRegister.DataComponents REGISTER =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "aeroworks");

    /**
     * cacheEncoding reuses the encoded result for a value, which is only correct while stored
     * values are treated as immutable.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ModuleConfig>> MODULE_CONFIG =
        REGISTER.registerComponentType("module_config", builder -> builder.persistent(ModuleConfig.CODEC)
            .networkSynchronized(ModuleConfig.STREAM_CODEC)
            .cacheEncoding());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<ControllerContents>> CONTROLLER_CONTENTS =
        REGISTER.registerComponentType("controller_contents", builder -> builder.persistent(ControllerContents.CODEC)
            .networkSynchronized(ControllerContents.STREAM_CODEC)
            .cacheEncoding());

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Submodules>> SUBMODULES =
        REGISTER.registerComponentType("submodules", builder -> builder.persistent(Submodules.CODEC)
            .networkSynchronized(Submodules.STREAM_CODEC)
            .cacheEncoding());

    private AeroworksDataComponents() {
    }

    public static void register(IEventBus modEventBus) {
        REGISTER.register(modEventBus);
    }
}
