package com.valneren.aeroworks;

import com.valneren.aeroworks.content.controls.socket.SocketType;
import com.valneren.aeroworks.content.controls.socket.SocketTypes;

import net.minecraft.resources.ResourceLocation;

/** Catalog of stock {@link SocketType}s shipped with Aeroworks. */
public final class AeroworksSocketTypes {

    /**
     * Static catalog only; no instances.
     */
    private AeroworksSocketTypes() {}

    /**
     * Declaration order matters: static initializers run top to bottom, so a type passed to
     * accepts or styledHead must be declared above its user.
     */
    public static final SocketType SMALL     = register("small",  SocketType.builder().footprint(3));

    /**
     * LARGE, with footprint 5, also takes anything made for SMALL.
     */
    public static final SocketType LARGE     = register("large",  SocketType.builder().footprint(5)
            .accepts(SMALL));

    public static final SocketType PEDAL     = register("pedal", SocketType.builder().footprint(3));

    public static final SocketType JOYSTICK_HEAD = register("joystick_head", SocketType.builder().footprint(3));

    // Decoration head: a styled variant of JOYSTICK_HEAD (see styledHead helper).
    public static final SocketType COPPER_JOYSTICK_HEAD = styledHead("copper_joystick_head", JOYSTICK_HEAD);

    // PEDESTAL is an internal socket; PEDESTAL_HEAD accepts joystick heads.
    public static final SocketType PEDESTAL      = register("pedestal",      SocketType.builder().footprint(3).internal());
    public static final SocketType PEDESTAL_HEAD = register("pedestal_head", SocketType.builder().footprint(3).accepts(JOYSTICK_HEAD));

    public static final SocketType LEVER_HANDLE        = register("lever_handle",        SocketType.builder().footprint(3).accepts(JOYSTICK_HEAD));
    public static final SocketType COPPER_LEVER_HANDLE = styledHead("copper_lever_handle", LEVER_HANDLE);

    public static final SocketType WHEEL_HUB       = register("wheel_hub",       SocketType.builder().footprint(3).accepts(JOYSTICK_HEAD));

    // Yoke grip with a copper-styled variant, mirroring joystick_head and lever_handle.
    public static final SocketType YOKE_GRIP        = register("yoke_grip",        SocketType.builder().footprint(3).accepts(JOYSTICK_HEAD));
    public static final SocketType COPPER_YOKE_GRIP = styledHead("copper_yoke_grip", YOKE_GRIP);

    // ----- Registration -----

    public static void register() {
        // No-op: forces class init which fires the register(...) helpers above.
    }

    /**
     * Every stock type is registered under the "aeroworks" namespace using the given path.
     */
    private static SocketType register(String name, SocketType.Builder builder) {
        return SocketTypes.register(ResourceLocation.fromNamespaceAndPath("aeroworks", name), builder);
    }

    /**
     * @see SocketType.Builder#displayAs — convenience wrapper so the call site
     * reads as "this new type is a decorative styling of <base>".
     */
    private static SocketType styledHead(String name, SocketType base) {
        // A styled head takes joystick heads plus whatever fits its base, and displays as the
        // base; for example COPPER_LEVER_HANDLE accepts JOYSTICK_HEAD and LEVER_HANDLE.
        return register(name, SocketType.builder().footprint(3)
                .accepts(JOYSTICK_HEAD).accepts(base).displayAs(base));
    }
}
