/*
 * Registers the Aeroworks control module types as static fields: levers, button panels and
 * keypads, joysticks, buttons, wheels, throttle quadrants, yokes and pedals, each in a plain and a
 * copper variant, plus one wheel per dye colour. Each field takes a builder from a shared core
 * factory, which sets the accepted socket types, the summary key and the control channels. The
 * field then appends model parts whose rotate, slide and translate steps are tied to those
 * channels by name. register(path, builder) hands the builder to ModuleTypes in the aeroworks
 * namespace and also registers a ModuleItem carrier named path + "_module". Static fields
 * initialize in textual order, so the geometry constants must stay above the module fields that
 * read them.
 */
package com.valneren.aeroworks;

import com.valneren.aeroworks.content.controls.channel.ControlChannel;
import com.valneren.aeroworks.content.controls.module.ModuleItem;
import com.valneren.aeroworks.content.controls.module.ModulePart;
import com.valneren.aeroworks.content.controls.module.ModuleType;
import com.valneren.aeroworks.content.controls.module.ModuleTypes;
import com.valneren.aeroworks.content.controls.socket.SocketType;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.Vec3;

public final class AeroworksModuleTypes {

    // Control movement pivot: sticks rotate at their base.
    private static final Vec3 STICK_PIVOT = new Vec3(0.5, 0.0, 0.5);
    /**
     * Copper pivots sit higher than the plain STICK_PIVOT at y 0. The joystick pivot is at 0.0625,
     * which is 1 px. The lever, yoke and throttle pivots share 0.09375, which is 1.5 px.
     */
    private static final Vec3 COPPER_JOYSTICK_STICK_PIVOT = new Vec3(0.5 , 0.0625  , 0.5);
    private static final Vec3 COPPER_LEVER_STICK_PIVOT    = new Vec3(0.5, 0.09375  , 0.5);
    private static final Vec3 COPPER_YOKE_STICK_PIVOT     = new Vec3(0.5, 0.09375  , 0.5);
    private static final Vec3 COPPER_THROTTLE_STICK_PIVOT = new Vec3(0.5, 0.09375  , 0.5);
    /**
     * Degrees passed to rotate for each step of a channel. The wheel's 12 is four times a handle's
     * 3, and the yoke turn uses 4.
     */
    private static final float HANDLE_DEGREES_PER_STEP = 3.0f;
    private static final float WHEEL_DEGREES_PER_STEP  = 12.0f;
    private static final float YOKE_DEGREES_PER_STEP = 4.0f;
    /**
     * The turn pivot and the connection share y 0.109375 (1.75 px). The handle is moved from
     * YOKE_CONNECTION to YOKE_COLUMN_TIP, an offset of (0, 0.1875, 0.1875), which is 3 px up and 3
     * px along z.
     */
    private static final Vec3  YOKE_TURN_PIVOT    = new Vec3(0.5, 0.109375, 0.5);
    private static final Vec3  YOKE_CONNECTION    = new Vec3(0.5, 0.109375, 0.3125);
    /**
     * Used by a rotate with no channel name, so this tilt about the column tip is applied whatever
     * the pitch value.
     */
    private static final float YOKE_RAKE_DEGREES  = 22.5f;
    /**
     * Given in pixels. The yoke stick is translated down by 0.25 / 16 = 0.015625 blocks.
     */
    private static final double YOKE_COLUMN_SINK_PX = 0.25;
    private static final Vec3  YOKE_COLUMN_TIP    = new Vec3(0.5, 0.296875, 0.5);

    // Copper yoke: same column layout as the wooden yoke, but the wheel is flipped.
    private static final Vec3  COPPER_YOKE_FLIP_PIVOT    = new Vec3(0.5, 0.0, 0.5);
    /**
     * The copper wheel is moved from COPPER_YOKE_CONNECTION to COPPER_YOKE_WHEEL_MOUNT, an offset
     * of (0, 0.26875, 0.115625).
     */
    private static final Vec3  COPPER_YOKE_CONNECTION    = new Vec3(0.5, 0.090625, 0.384375);
    private static final Vec3  COPPER_YOKE_WHEEL_MOUNT   = new Vec3(0.5, 0.359375, 0.5);
    private static final Vec3  COPPER_YOKE_TURN_PIVOT    = new Vec3(0.5, 0.09375, 0.5);

    // How far a pressed button sinks.
    private static final Vec3 BUTTON_PRESS_SLIDE = new Vec3(0.0, -0.028125, 0.0);

    /**
     * The smallest step in this file. pedalCore negates it, so the pedal turns about x the
     * opposite way to a handle. It turns about its hinge, which is 1 px up and 6 px along z.
     */
    private static final float PEDAL_DEGREES_PER_STEP = 1.5f;
    private static final Vec3  PEDAL_HINGE = new Vec3(0.5, 0.0625, 0.375);

    /**
     * Pivot for both axes of the pedestal handle, 2.5 px up, unlike the free-standing STICK_PIVOT
     * at the base.
     */
    private static final Vec3 PEDESTAL_PIVOT = new Vec3(0.5, 0.15625, 0.5);

    // Offset of the pedestal head socket from the pedestal base.
    private static final Vec3 PEDESTAL_HEAD_OFFSET = new Vec3(0.5, 1.34375, 0.5);

    /**
     * The head sub-socket height is headYPx / 16, so 5.0 puts the lever head at 0.3125 blocks.
     * LEVER_HANDLE is the socket type that buttonCore's lever_handle and side-turned cap parts are
     * limited to.
     */
    public static final ModuleType LEVER = register("lever", leverCore(
            "controls/lever", STICK_PIVOT, 5.0, AeroworksSocketTypes.LEVER_HANDLE));

    /**
     * 6.9 px gives a head at 0.43125 blocks on COPPER_LEVER_HANDLE. The stick pivots 1.5 px up.
     */
    public static final ModuleType COPPER_LEVER = register("copper_lever", leverCore(
            "controls/lever/copper", COPPER_LEVER_STICK_PIVOT, 6.9 , AeroworksSocketTypes.COPPER_LEVER_HANDLE));

    /**
     * Each cap's slide channel (button1 to button4) must equal a channel name from panelCore. The
     * ±1.05 px offsets become ±0.065625 blocks, a 2x2 grid about the centre.
     */
    public static final ModuleType BUTTON_PANEL = register("button_panel", panelCore()
            .part(staticPart("controls/button/large_base"))
            .part(panelButton("button1", -1.05, -1.05))
            .part(panelButton("button2",  1.05, -1.05))
            .part(panelButton("button3", -1.05,  1.05))
            .part(panelButton("button4",  1.05,  1.05))
    );

    /**
     * Same channels and offsets as the plain panel. Light caps sit on one diagonal (button1 and
     * button4) and dark caps on the other, which gives the checker.
     */
    public static final ModuleType COPPER_BUTTON_PANEL = register("copper_button_panel", panelCore()
            .part(staticPart("controls/button/copper/base_3x3"))
            .part(copperGridCap("button1", -1.05, -1.05, true ))
            .part(copperGridCap("button2",  1.05, -1.05, false))
            .part(copperGridCap("button3", -1.05,  1.05, false))
            .part(copperGridCap("button4",  1.05,  1.05, true ))
    );

    /**
     * Nine caps on a 3x3 grid with 2.1 px spacing, so the edges sit at ±0.13125 blocks. Names run
     * row by row from button1 at (-2.1, -2.1) to button9 at (2.1, 2.1), matching keypadCore's
     * channels 1 to 9.
     */
    public static final ModuleType BUTTON_KEYPAD = register("button_keypad", keypadCore()
            .part(staticPart("controls/button/keypad_base"))
            .part(panelButton("button1", -2.1, -2.1)).part(panelButton("button2",    0.0, -2.1))
            .part(panelButton("button3",  2.1, -2.1)).part(panelButton("button4", -2.1,    0.0))
            .part(panelButton("button5",  0.0,    0.0)).part(panelButton("button6",  2.1,    0.0))
            .part(panelButton("button7", -2.1,  2.1)).part(panelButton("button8",  0.0,  2.1))
            .part(panelButton("button9",  2.1,  2.1))
    );

    /**
     * Light caps are the odd-numbered ones. In this row-by-row grid that makes the four corners
     * and the centre light and the four edge caps dark.
     */
    public static final ModuleType COPPER_BUTTON_KEYPAD = register("copper_button_keypad", keypadCore()
            .part(staticPart("controls/button/copper/base_4x4"))
            .part(copperGridCap("button1", -2.1, -2.1, true )).part(copperGridCap("button2",    0.0, -2.1, false))
            .part(copperGridCap("button3",  2.1, -2.1, true )).part(copperGridCap("button4", -2.1,    0.0, false))
            .part(copperGridCap("button5",  0.0,    0.0, true )).part(copperGridCap("button6",  2.1,    0.0, false))
            .part(copperGridCap("button7", -2.1,  2.1, true )).part(copperGridCap("button8",  0.0,  2.1, false))
            .part(copperGridCap("button9",  2.1,  2.1, true ))
    );

    /**
     * Only this joystick lists PEDESTAL among its shanks. The core's base and stick are limited to
     * SMALL and LARGE, so in a pedestal the extra handle is the only part that shows. It applies y
     * and then x about PEDESTAL_PIVOT and carries the grip sub-socket at PEDESTAL_HEAD_OFFSET.
     */
    public static final ModuleType JOYSTICK = register("joystick", joystickCore(
            "controls/joystick", STICK_PIVOT, 5.0, AeroworksSocketTypes.JOYSTICK_HEAD,
            AeroworksSocketTypes.SMALL, AeroworksSocketTypes.PEDESTAL)
            // Pedestal-mounted handle, carrying the grip socket at the pedestal head.
            .part(ModulePart.builder(model("joystick/handle"))
                    .onlyIn(AeroworksSocketTypes.PEDESTAL)
                    .rotate("y", new Vec3(1, 0, 0), HANDLE_DEGREES_PER_STEP, PEDESTAL_PIVOT)
                    .rotate("x", new Vec3(0, 0, -1), HANDLE_DEGREES_PER_STEP, PEDESTAL_PIVOT)
                    .subSocket("grip", PEDESTAL_HEAD_OFFSET, AeroworksSocketTypes.PEDESTAL_HEAD)));

    /**
     * The copper stick pivots 1 px up, and its head sits at 5.9 / 16 = 0.36875 blocks on
     * COPPER_JOYSTICK_HEAD. SMALL is its only shank, so no pedestal handle is added.
     */
    public static final ModuleType COPPER_JOYSTICK = register("copper_joystick", joystickCore(
            "controls/joystick/copper", COPPER_JOYSTICK_STICK_PIVOT, 5.9 , AeroworksSocketTypes.COPPER_JOYSTICK_HEAD, AeroworksSocketTypes.SMALL));

    /**
     * Adds a joystick base and a cap raised 0.5 px (0.03125 blocks) for SMALL and LARGE. On
     * JOYSTICK_HEAD the same cap shows together with the core's joystick_handle part.
     */
    public static final ModuleType BUTTON = register("button", buttonCore()
            .part(ModulePart.builder(model("controls/joystick/base")).onlyIn(AeroworksSocketTypes.SMALL, AeroworksSocketTypes.LARGE))
            .part(button("press", 0.5, AeroworksSocketTypes.SMALL, AeroworksSocketTypes.LARGE,
                    AeroworksSocketTypes.JOYSTICK_HEAD)));

    /**
     * In SMALL and LARGE this shows a 2x2 copper base with a light cap centred at (0, 0). The
     * plain cap is kept for JOYSTICK_HEAD only. copperGridCap returns an unbuilt builder, which is
     * why onlyIn can still be chained on it here.
     */
    public static final ModuleType COPPER_BUTTON = register("copper_button", buttonCore()
            .part(ModulePart.builder(model("controls/button/copper/base_2x2"))
                    .onlyIn(AeroworksSocketTypes.SMALL, AeroworksSocketTypes.LARGE))
            .part(copperGridCap("press", 0, 0, true)
                    .onlyIn(AeroworksSocketTypes.SMALL, AeroworksSocketTypes.LARGE))
            .part(button("press", 0.5, AeroworksSocketTypes.JOYSTICK_HEAD)));

    /**
     * The rim argument is only the last folder name of the model, giving controls/wheel/wheel here
     * and controls/wheel/copper below.
     */
    public static final ModuleType WHEEL = register("wheel", wheelCore("wheel"));

    public static final ModuleType COPPER_WHEEL = register("copper_wheel", wheelCore("copper"));

    /// One wheel per dye colour, each with its own rim model.
    public static final Map<DyeColor, ModuleType> DYED_WHEELS = registerDyedWheels();

    /**
     * Lever channels red, amber, green and blue must equal throttleCore's axis names. The plain
     * levers sit at -3, -1, 1 and 3 px, 2 px apart, and all turn about STICK_PIVOT.
     */
    public static final ModuleType THROTTLE_QUADRANT = register("throttle_quadrant", throttleCore()
            .part(staticPart("controls/throttle/base"))
            .part(staticPart("controls/throttle/quadrant"))
            .part(throttleLever("red",   "controls/throttle/stick_r", -3.0, STICK_PIVOT))
            .part(throttleLever("amber", "controls/throttle/stick_a", -1.0, STICK_PIVOT))
            .part(throttleLever("green", "controls/throttle/stick_g",  1.0, STICK_PIVOT))
            .part(throttleLever("blue",  "controls/throttle/stick_b",  3.0, STICK_PIVOT)));

    /**
     * The copper levers are 2.5 px apart, at ±1.25 and ±3.75 px. The amber channel uses the
     * stick_o model file, so model and channel names need not match.
     */
    public static final ModuleType COPPER_THROTTLE_QUADRANT = register("copper_throttle_quadrant", throttleCore()
            .part(staticPart("controls/throttle/copper/base"))
            .part(copperThrottleLever("red",   "stick_r", -3.75))
            .part(copperThrottleLever("amber", "stick_o", -1.25))
            .part(copperThrottleLever("green", "stick_g",  1.25))
            .part(copperThrottleLever("blue",  "stick_b",  3.75)));

    /**
     * Stick and handle both pitch +3 degrees per step about STICK_PIVOT, so the column and wheel
     * tilt together, and the stick is first lowered 0.015625 blocks. The handle's chain, in listed
     * order, turns about YOKE_TURN_PIVOT, adds the mirrored 180-degree turn, pitches -3 degrees
     * about YOKE_CONNECTION, and moves by (0, 0.1875, 0.1875) to the column tip. It then rakes a
     * fixed 22.5 degrees and finally pitches with the stick. The steps use different pivots, so
     * their order changes the result.
     */
    public static final ModuleType YOKE = register("yoke", yokeCore()
            .part(staticPart("controls/yoke/base"))
            .part(ModulePart.builder(model("controls/yoke/stick"))
                    .translate(new Vec3(0, -YOKE_COLUMN_SINK_PX / 16.0, 0))
                    .rotate("pitch", new Vec3(1, 0, 0), HANDLE_DEGREES_PER_STEP, STICK_PIVOT))
            .part(ModulePart.builder(model("controls/yoke/handle"))
                    .rotateMirrorInvariant("turn", new Vec3(0, 0, -1), YOKE_DEGREES_PER_STEP, YOKE_TURN_PIVOT)
                    .mirroredRotate(new Vec3(0, 0, 1), 180, YOKE_TURN_PIVOT)
                    .rotate("pitch", new Vec3(1, 0, 0), -HANDLE_DEGREES_PER_STEP, YOKE_CONNECTION)
                    .translate(YOKE_COLUMN_TIP.subtract(YOKE_CONNECTION))
                    .rotate(new Vec3(1, 0, 0), -YOKE_RAKE_DEGREES, YOKE_COLUMN_TIP)
                    .rotate("pitch", new Vec3(1, 0, 0), HANDLE_DEGREES_PER_STEP, STICK_PIVOT)
                    .subSocket("left", new Vec3(0.25, 0.34375, 0.46875), AeroworksSocketTypes.YOKE_GRIP)
                    .subSocket("right", new Vec3(0.75, 0.34375, 0.46875), AeroworksSocketTypes.YOKE_GRIP)));

    /**
     * Starts the wheel with a fixed 180-degree turn about the vertical axis through
     * COPPER_YOKE_FLIP_PIVOT, then follows the wooden handle's chain with the copper pivots and an
     * offset of (0, 0.26875, 0.115625). Its stick has no sink translate. The grip sockets are
     * mirrored across x = 0.5 compared with the wooden yoke: left at 0.6875, right at 0.3125.
     */
    public static final ModuleType COPPER_YOKE = register("copper_yoke", yokeCore()
            .part(staticPart("controls/yoke/copper/base"))
            .part(ModulePart.builder(model("controls/yoke/copper/stick"))
                    .rotate("pitch", new Vec3(1, 0, 0), HANDLE_DEGREES_PER_STEP, COPPER_YOKE_STICK_PIVOT))
            .part(ModulePart.builder(model("controls/yoke/copper/wheel"))
                    .rotate(new Vec3(0, 1, 0),  180, COPPER_YOKE_FLIP_PIVOT)
                    .rotateMirrorInvariant("turn", new Vec3(0, 0, -1), YOKE_DEGREES_PER_STEP, COPPER_YOKE_TURN_PIVOT)
                    .mirroredRotate(new Vec3(0, 0, 1), 180, COPPER_YOKE_TURN_PIVOT)
                    .rotate("pitch", new Vec3(1, 0, 0), -HANDLE_DEGREES_PER_STEP, COPPER_YOKE_CONNECTION)
                    .translate(COPPER_YOKE_WHEEL_MOUNT.subtract(COPPER_YOKE_CONNECTION))
                    .rotate(new Vec3(1, 0, 0), -YOKE_RAKE_DEGREES, COPPER_YOKE_WHEEL_MOUNT)
                    .rotate("pitch", new Vec3(1, 0, 0), HANDLE_DEGREES_PER_STEP, COPPER_YOKE_STICK_PIVOT)
                    .subSocket("left", new Vec3(0.6875, 0.21875, 0.5), AeroworksSocketTypes.COPPER_YOKE_GRIP)
                    .subSocket("right", new Vec3(0.3125, 0.21875, 0.5), AeroworksSocketTypes.COPPER_YOKE_GRIP)));

    /**
     * pedalCore varies only the model folder, so both pedals share the socket, channel, keys and
     * hinge.
     */
    public static final ModuleType PEDAL = register("pedal", pedalCore("controls/pedal"));

    public static final ModuleType COPPER_PEDAL = register("copper_pedal", pedalCore("controls/pedal/copper"));

    /// Calling this loads the class, which registers every module type above.
    public static void register() {
    }

    /**
     * The class has no instances; only its static fields are used.
     */
    private AeroworksModuleTypes() {
    }

    // --- Type factories, private to this file. -------------

    private static ModuleType register(String path, ModuleType.Builder builder) {
        // Registers the builder under aeroworks:<path>. The lambda below captures the returned
        // type, so the carrier item, for example lever_module for lever, wraps this same instance,
        // which the method also returns to the field.
        ModuleType type = ModuleTypes.register(id(path), builder);
        // Carrier item: same path, `_module` suffix (model + name).
        // One shared class around the registry entry, rather than one item class per device.
        Aeroworks.getRegistrate().item(path + "_module", (Item.Properties properties) -> new ModuleItem(type, properties)).register();
        return type;
    }

    /**
     * Builds the part straight from its model and an empty list, with no channel, transform or
     * onlyIn call.
     */
    private static ModulePart staticPart(String path) {
        return new ModulePart(model(path), List.of());
    }

    /**
     * Accepts only SMALL. One lever axis rotates the stick about x by 3 degrees per step around
     * stickPivot, and the head sub-socket sits headYPx / 16 blocks up, centred in x and z.
     */
    private static ModuleType.Builder leverCore(String modelFolder, Vec3 stickPivot, double headYPx, SocketType headSocket) {
        // Latching lever axis, driven by W and S.
        return ModuleType.builder(AeroworksSocketTypes.SMALL)
                .summary("aeroworks.module.lever.summary")
                .axis(ControlChannel.axis("lever", "aeroworks.module.lever.channel.lever")
                        .springBack(true, false).latchDefault(true).keys("key.keyboard.s", "key.keyboard.w"))
                .part(staticPart(modelFolder + "/base"))
                .part(ModulePart.builder(model(modelFolder + "/stick"))
                        .rotate("lever", new Vec3(1, 0, 0), HANDLE_DEGREES_PER_STEP, stickPivot)
                        .subSocket("head", new Vec3(0.5, headYPx / 16.0, 0.5), headSocket));
    }

    /**
     * Accepts only LARGE. The rim's wheel rotation is about the downward y axis and is mirror
     * invariant, and the hub socket sits 2 px (0.125 blocks) up. Plain, copper and dyed wheels all
     * share this channel, its keys and the mouse.x default.
     */
    private static ModuleType.Builder wheelCore(String rim) {
        // The wheel rim sits on the large button base.
        return ModuleType.builder(AeroworksSocketTypes.LARGE)
                .summary("aeroworks.module.wheel.summary").composedItemModel()
                .axis(ControlChannel.axis("wheel", "aeroworks.module.wheel.channel.wheel")
                        .springBack(true, false).latchDefault(true).horizontalHud()
                        .defaultAnalog("mouse.x").keys("key.keyboard.d", "key.keyboard.a"))
                .part(staticPart("controls/button/large_base"))
                .part(ModulePart.builder(model("controls/wheel/" + rim))
                                .rotateMirrorInvariant("wheel", new Vec3(0, -1, 0), WHEEL_DEGREES_PER_STEP, STICK_PIVOT)
                                .subSocket("head", new Vec3(0.5, 0.125 , 0.5), AeroworksSocketTypes.WHEEL_HUB));
    }

    /**
     * For each DyeColor in enum order, this registers <colour>_wheel with the rim model
     * controls/wheel/<colour>, and register adds the matching item. For example, red gives
     * red_wheel and red_wheel_module.
     */
    private static Map<DyeColor, ModuleType> registerDyedWheels() {
        Map<DyeColor, ModuleType> wheels = new EnumMap<>(DyeColor.class);
        for (DyeColor color : DyeColor.values())
            wheels.put(color, register(color.getName() + "_wheel", wheelCore(color.getName())));
        // The EnumMap is local, so callers get only this read-only view, iterated in colour order.
        return Collections.unmodifiableMap(wheels);
    }

    /**
     * Accepts only PEDAL, and this is the only core that calls fixedOrientation. The axis passes
     * true to both springBack flags and sets no latch default. The part tilts by -1.5 degrees per
     * step about PEDAL_HINGE.
     */
    private static ModuleType.Builder pedalCore(String modelFolder) {
        return ModuleType.builder(AeroworksSocketTypes.PEDAL)
                .summary("aeroworks.module.pedal.summary").fixedOrientation()
                .axis(ControlChannel.axis("pedal", "aeroworks.module.pedal.channel.pedal")
                        .springBack(true, true).keys("key.keyboard.s", "key.keyboard.w"))
                .part(staticPart(modelFolder + "/base"))
                .part(ModulePart.builder(model(modelFolder + "/pedal"))
                        .rotate("pedal", new Vec3(1, 0, 0), -PEDAL_DEGREES_PER_STEP, PEDAL_HINGE));
    }

    /**
     * shanks becomes the builder's socket list, so each caller decides where its joystick fits.
     * Neither axis sets springBack or latchDefault, and only x uses horizontalHud. The stick
     * applies x about -z before y about x, both at stickPivot, and carries the head socket at
     * headYPx / 16.
     */
    private static ModuleType.Builder joystickCore(String modelFolder, Vec3 stickPivot,
                                                   double headYPx, SocketType headSocket, SocketType... shanks) {
        // Two axes from one stick: x on the mouse's x / D-A, y on the mouse's y / S-W.
        return ModuleType.builder(shanks)
                .summary("aeroworks.module.joystick.summary")
                .axis(ControlChannel.axis("x", "aeroworks.module.joystick.channel.x")
                        .horizontalHud().defaultAnalog("mouse.x").keys("key.keyboard.d", "key.keyboard.a"))
                .axis(ControlChannel.axis("y", "aeroworks.module.joystick.channel.y")
                        .defaultAnalog("mouse.y").keys("key.keyboard.s", "key.keyboard.w"))
                // Base and stick only render in the free-standing small and large sockets.
                .part(ModulePart.builder(model(modelFolder + "/base"))
                        .onlyIn(AeroworksSocketTypes.SMALL, AeroworksSocketTypes.LARGE))
                .part(ModulePart.builder(model(modelFolder + "/stick"))
                                        .onlyIn(AeroworksSocketTypes.SMALL, AeroworksSocketTypes.LARGE)
                                        .rotate("x", new Vec3(0, 0, -1), HANDLE_DEGREES_PER_STEP, stickPivot)
                                        .rotate("y", new Vec3(1, 0, 0), HANDLE_DEGREES_PER_STEP, stickPivot)
                                        .subSocket("head", new Vec3(0.5, headYPx / 16.0, 0.5), headSocket));
    }

    /**
     * Accepts only LARGE. It defines the pitch and turn axes but no parts, so each yoke adds its
     * own parts, whose channel names must be pitch or turn. As in leverCore, wheelCore and
     * throttleAxis, the axis with springBack(true, false) also sets latchDefault(true).
     */
    private static ModuleType.Builder yokeCore() {
        // Pitch latches, turn springs back on both sides.
        return ModuleType.builder(AeroworksSocketTypes.LARGE)
                .summary("aeroworks.module.yoke.summary")
                .composedItemModel()
                .axis(ControlChannel.axis("pitch", "aeroworks.module.yoke.channel.pitch")
                        .springBack(true, false).latchDefault(true).defaultAnalog("mouse.y")
                        .keys("key.keyboard.s", "key.keyboard.w"))
                .axis(ControlChannel.axis("turn", "aeroworks.module.yoke.channel.turn")
                        .springBack(true, true).defaultAnalog("mouse.x")
                        .keys("key.keyboard.d", "key.keyboard.a").horizontalHud());
    }

    /**
     * Adds four axes in red, amber, green, blue order and no parts, so the caller supplies the
     * base and the levers.
     */
    private static ModuleType.Builder throttleCore() {
        // A quadrant of four independent lever axes.
        return ModuleType.builder(AeroworksSocketTypes.LARGE)
                .summary("aeroworks.module.throttle_quadrant.summary").composedItemModel()
                .axis(throttleAxis("red")).axis(throttleAxis("amber")).axis(throttleAxis("green"))
                .axis(throttleAxis("blue"));
    }

    /**
     * The colour is both the channel name and the end of the label key; for example, blue gives
     * aeroworks.module.throttle_quadrant.channel.blue. independentHud is set only here.
     */
    private static ControlChannel.AxisBuilder throttleAxis(String color) {
        return ControlChannel.axis(color, "aeroworks.module.throttle_quadrant.channel." + color)
                .springBack(true, false).latchDefault(true).independentHud();
    }

    /**
     * The rotation comes before the sideways translate in the chain, so the pivot refers to the
     * centred lever. xPx is in pixels, so -3 px becomes -0.1875 blocks.
     */
    private static ModulePart throttleLever(String channel, String modelPath, double xPx, Vec3 pivot) {
        // The lever model stands centered; translate moves it over its slot.
        return ModulePart.builder(model(modelPath))
                .rotate(channel, new Vec3(1, 0, 0), HANDLE_DEGREES_PER_STEP, pivot)
                .translate(new Vec3(xPx / 16.0, 0, 0))
                .build();
    }

    /**
     * Fixes the copper model folder and COPPER_THROTTLE_STICK_PIVOT. stick is just the model file
     * name.
     */
    private static ModulePart copperThrottleLever(String channel, String stick, double xPx) {
        return throttleLever(channel, "controls/throttle/copper/" + stick, xPx, COPPER_THROTTLE_STICK_PIVOT);
    }

    /**
     * One press channel, bound by default to the left mouse button. Each part is limited by
     * onlyIn, so a socket shows only the parts that name it. LEVER_HANDLE gets a handle piece
     * lowered 0.15624 and a cap turned -90 degrees about z. The PEDESTAL_HEAD cap is lowered by
     * 1.34375, the height at which the pedestal grip sub-socket sits.
     */
    private static ModuleType.Builder buttonCore() {
        // A momentary button; each part below renders only in the sockets it is meant for.
        return ModuleType.builder(AeroworksSocketTypes.SMALL, AeroworksSocketTypes.JOYSTICK_HEAD,
                        AeroworksSocketTypes.LEVER_HANDLE)
                .summary("aeroworks.module.button.summary")
                .channel(ControlChannel.button("press", "aeroworks.module.button.channel.press", "key.mouse.left"))
                .part(ModulePart.builder(model("controls/button/joystick_handle")).onlyIn(AeroworksSocketTypes.JOYSTICK_HEAD)
                        .translate(new Vec3(0, -0.21875, 0)))
                .part(ModulePart.builder(model("controls/joystick/copper/button")).onlyIn(AeroworksSocketTypes.COPPER_JOYSTICK_HEAD,
                        AeroworksSocketTypes.COPPER_LEVER_HANDLE, AeroworksSocketTypes.COPPER_YOKE_GRIP)
                        .slide("press", BUTTON_PRESS_SLIDE))
                .part(ModulePart.builder(model("controls/button/lever_handle")).onlyIn(AeroworksSocketTypes.LEVER_HANDLE)
                        .translate(new Vec3(0, -0.15624, 0)))
                .part(ModulePart.builder(model("joystick/button")).onlyIn(AeroworksSocketTypes.PEDESTAL_HEAD)
                        .translate(new Vec3(0, -PEDESTAL_HEAD_OFFSET.y, 0)).slide("press", BUTTON_PRESS_SLIDE))
                // On a lever handle the button is turned on its side.
                .part(ModulePart.builder(model("controls/button/button")).onlyIn(AeroworksSocketTypes.LEVER_HANDLE)
                        .slide("press", BUTTON_PRESS_SLIDE)
                        .rotate(new Vec3(0,0,1), -90, STICK_PIVOT)
                        .translate(new Vec3(0.125,-0.078125,0)))
                .part(button("press", 0.0 , AeroworksSocketTypes.WHEEL_HUB, AeroworksSocketTypes.YOKE_GRIP));
    }

    /**
     * Accepts only LARGE. Its four button channels get no default key, unlike the single button's
     * left-mouse bind.
     */
    private static ModuleType.Builder panelCore() {
        return ModuleType.builder(AeroworksSocketTypes.LARGE)
                .summary("aeroworks.module.button_panel.summary").composedItemModel()
                .channel(panelChannel(1)).channel(panelChannel(2)).channel(panelChannel(3)).channel(panelChannel(4));
    }

    /**
     * Same pattern as panelCore, with nine channels and the keypad's own label keys.
     */
    private static ModuleType.Builder keypadCore() {
        return ModuleType.builder(AeroworksSocketTypes.LARGE)
                .summary("aeroworks.module.button_keypad.summary").composedItemModel()
                .channel(keypadChannel(1)).channel(keypadChannel(2)).channel(keypadChannel(3))
                .channel(keypadChannel(4)).channel(keypadChannel(5)).channel(keypadChannel(6))
                .channel(keypadChannel(7)).channel(keypadChannel(8)).channel(keypadChannel(9));
    }

    /**
     * Both the name and the label key end in n, so 3 gives button3 and
     * aeroworks.module.button_panel.channel.button3.
     */
    private static ControlChannel panelChannel(int n) {
        return ControlChannel.button("button" + n, "aeroworks.module.button_panel.channel.button" + n);
    }

    private static ControlChannel keypadChannel(int n) {
        return ControlChannel.button("button" + n, "aeroworks.module.button_keypad.channel.button" + n);
    }

    /**
     * Returns the builder unbuilt so callers can chain onlyIn. The cap is raised 0.09375 blocks
     * (1.5 px), higher than a plain panel cap's 0.03125, and slides by BUTTON_PRESS_SLIDE on its
     * channel.
     */
    private static ModulePart.Builder copperGridCap(String channel, double xPx, double zPx, boolean light) {
        // Shared cap in two shades so the grid shows its checker.
        return ModulePart.builder(model(light ? "controls/button/copper/light" : "controls/button/copper/dark"))
                .translate(new Vec3(xPx / 16.0, 0.09375, zPx / 16.0))
                .slide(channel, BUTTON_PRESS_SLIDE);
    }

    /**
     * Unlike copperGridCap, this returns a built part with no socket limit. For example, 1.05 px
     * becomes 0.065625 blocks.
     */
    private static ModulePart panelButton(String channel, double xPx, double zPx) {
        return ModulePart.builder(model("controls/button/button"))
                .translate(new Vec3(xPx / 16.0, 0.03125, zPx / 16.0))
                .slide(channel, BUTTON_PRESS_SLIDE)
                .build();
    }

    /**
     * A centred cap at yPx / 16 height, shown only in socketTypes. For example, 0.5 px gives
     * 0.03125 and 0.0 leaves it at the base of the socket.
     */
    private static ModulePart button(String channel, double yPx, SocketType... socketTypes) {
        return ModulePart.builder(model("controls/button/button")).onlyIn(socketTypes)
                .translate(new Vec3(0, yPx / 16.0, 0))
                .slide(channel, BUTTON_PRESS_SLIDE).build();
    }

    /**
     * Module ids take the bare path, so lever becomes aeroworks:lever.
     */
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("aeroworks", path);
    }

    /**
     * Model ids get a block/ prefix, so controls/lever/base becomes
     * aeroworks:block/controls/lever/base.
     */
    private static ResourceLocation model(String path) {
        return ResourceLocation.fromNamespaceAndPath("aeroworks", "block/" + path);
    }
}
