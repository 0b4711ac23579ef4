/*
 * Checks that the module and socket type registries take registrations from other namespaces until
 * they are frozen, and refuse them afterwards. Starting the harness freezes the real registry
 * classes, so the tests that run before the freeze load a private copy of each registry class
 * through a child class loader and call its static methods by reflection. Every other class is
 * shared with the test, so ModuleType, SocketType and ResourceLocation objects pass between the
 * copy and the test unchanged.
 */
package com.valneren.aeroworks.content.controls.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksSocketTypes;
import com.valneren.aeroworks.content.controls.channel.ControlChannel;
import com.valneren.aeroworks.content.controls.socket.SocketType;
import com.valneren.aeroworks.content.controls.socket.SocketTypes;

import harness.GameHarness;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ModuleTypesTest {

    /**
     * An id outside the mod's own namespace.
     */
    private static final ResourceLocation ADDON = ResourceLocation.fromNamespaceAndPath("addon", "throttle");

    /**
     * Each call builds a distinct instance with the same settings, which the duplicate checks
     * depend on.
     */
    private static ModuleType addonType() {
        return ModuleType.builder(AeroworksSocketTypes.SMALL).summary("addon.module.throttle.summary")
                .axis(ControlChannel.axis("throttle", "addon.module.throttle.channel")).build();
    }

    /** The class loaded afresh (its registry not yet frozen, as while mods are constructed); all else is shared. */
    private static Class<?> fresh(Class<?> registry) throws ClassNotFoundException {
        // Delegates every class to the parent except the one registry class, which gets fresh
        // static state here.
        return new ClassLoader(registry.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (!name.equals(registry.getName())) return super.loadClass(name, resolve);
                synchronized (getClassLoadingLock(name)) {
                    // A repeat load must return the class already defined, since defineClass on
                    // the same name twice in one loader throws a LinkageError.
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) return loaded;
                    // Reads the registry's bytecode from the parent's resources and defines it in
                    // this loader.
                    try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (java.io.IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        }.loadClass(registry.getName());
    }

    /**
     * Picks the first public method whose name and argument count match and whose last parameter
     * type accepts the last argument; it is invoked as static, with a null receiver.
     */
    private static Object call(Class<?> registry, String name, Object... args) throws Throwable {
        for (Method method : registry.getMethods())
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && (args.length == 0 || method.getParameterTypes()[args.length - 1].isInstance(args[args.length - 1])))
                try {
                    return method.invoke(null, args);
                } catch (InvocationTargetException e) {
                    // Unwraps reflection's wrapper so assertThrows sees the registry's own
                    // IllegalStateException.
                    throw e.getCause();
                }
        throw new NoSuchMethodException(name);
    }

    @Test
    void startFreezesTheTypeRegistriesAgainstLateRegistration() {
        // This freezes the real, shared registry classes.
        GameHarness.start(Aeroworks.class);
        assertThrows(IllegalStateException.class, () -> ModuleTypes.register(ADDON, addonType()));
        // This register call takes an unbuilt builder, and it is refused after start just as a
        // built type is.
        assertThrows(IllegalStateException.class, () -> SocketTypes.register(ADDON, SocketType.builder().footprint(3)));
    }

    @Test
    void otherModsAddModuleTypesBeforeTheFreeze() throws Throwable {
        Class<?> types = fresh(ModuleTypes.class);
        ModuleType type = addonType();
        assertSame(type, call(types, "register", ADDON, type));
        assertEquals(ADDON, call(types, "idOf", type));
        // idsIn filters by namespace: the addon id is listed under "addon", and nothing under the
        // mod's own id.
        assertEquals(List.of(ADDON), call(types, "idsIn", "addon"));
        assertEquals(List.of(), call(types, "idsIn", Aeroworks.ID));
        // An id is taken once; an equal but separate type is not the registered one.
        assertThrows(IllegalStateException.class, () -> call(types, "register", ADDON, addonType()));
        assertThrows(IllegalStateException.class, () -> call(types, "idOf", addonType()));

        // Freezing the private copy leaves the real classes untouched.
        call(types, "freeze");
        ResourceLocation late = ADDON.withSuffix("_late");
        assertThrows(IllegalStateException.class, () -> call(types, "register", late, addonType()));
        // After the freeze, all still holds only the entry made before it; the refused late id is
        // absent.
        assertEquals(Map.of(ADDON, type), call(types, "all"));
    }

    @Test
    void otherModsAddSocketTypesBeforeTheFreeze() throws Throwable {
        Class<?> types = fresh(SocketTypes.class);
        SocketType socket = SocketType.builder().footprint(4).accepts(AeroworksSocketTypes.SMALL).build();
        assertSame(socket, call(types, "register", ADDON, socket));
        assertEquals(ADDON, call(types, "idOf", socket));
        // The id is already taken, so a second registration under it throws even though it passes
        // a builder.
        assertThrows(IllegalStateException.class, () -> call(types, "register", ADDON, SocketType.builder().footprint(3)));

        call(types, "freeze");
        assertThrows(IllegalStateException.class,
                () -> call(types, "register", ADDON.withSuffix("_late"), SocketType.builder().footprint(3)));
        // The refused late id does not appear in all.
        assertEquals(Map.of(ADDON, socket), call(types, "all"));
    }
}
