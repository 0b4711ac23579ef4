/*
 * Checks that modules mounted on a console are drawn at poses set by their channel values, both by
 * the block renderer and by the Flywheel visual, and that module and console items draw through
 * their custom item renderers. Each test starts a GameHarness and builds a console through
 * console(). Where poses depend on input, it takes control with checkAndStartUsing and sets
 * channels, then ticks. It then clears SuperByteBuffer.RENDERED, renders one frame and reads the
 * recorded draw matrices through drawnPart. The helpers up, at and assertVec turn those matrices
 * into directions and points and compare them within a small tolerance.
 */
package com.valneren.aeroworks.content.controls.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksConsoles;
import com.valneren.aeroworks.AeroworksModuleTypes;
import com.valneren.aeroworks.content.controls.module.ModuleItem;
import com.valneren.aeroworks.content.controls.module.ModulePartials;
import com.valneren.aeroworks.content.controls.module.ModuleType;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModel;

import dev.engine_room.flywheel.api.visualization.VisualizationManager;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import harness.GameHarness;

import java.util.List;

import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Job 30: modules drawn on consoles (renderer and Flywheel visual) and the module and console item renderers. */
public class ConsoleRenderTest {

    /** Places a console block on the server (synced to the client) and mounts one module type per socket given. */
    public static ConsoleBlockEntity console(GameHarness host, BlockPos pos, BlockState state, ModuleType... perSocket) {
        // The block is set on the server level, and the cast relies on that state creating a
        // ConsoleBlockEntity.
        host.serverLevel.setBlockAndUpdate(pos, state);
        ConsoleBlockEntity be = (ConsoleBlockEntity) host.serverLevel.getBlockEntity(pos);
        // A null entry leaves its socket empty, so passing null, null, WHEEL fills only socket 2.
        // A refused mount fails the test at once rather than leaving a gap that later asserts
        // would trip over.
        for (int i = 0; i < perSocket.length; i++)
            if (perSocket[i] != null) assertTrue(be.mount(i, new ItemStack(ModuleItem.byType(perSocket[i]))));
        return be;
    }

    static ResourceLocation model(String path) {
        // Maps a part path to its model id, for example "button/button" to
        // aeroworks:block/controls/button/button.
        return ResourceLocation.fromNamespaceAndPath("aeroworks", "block/controls/" + path);
    }

    /** The last draw of the part model, from the stand-in's record. */
    public static SuperByteBuffer.Drawn drawnPart(String path) {
        // Draws with no partial, such as the plain block model, are skipped before the location is
        // compared. RENDERED keeps growing until it is cleared, so taking the last match gives the
        // pose from the most recent frame.
        List<SuperByteBuffer.Drawn> draws = SuperByteBuffer.RENDERED.stream()
                .filter(d -> d.partial() != null && d.partial().modelLocation().equals(model(path))).toList();
        assertTrue(!draws.isEmpty(), path + " drawn");
        // The assert above makes this fail with the part's name rather than with a
        // NoSuchElementException.
        return draws.getLast();
    }

    static Vector3f up(Matrix4f m) {
        // transformDirection ignores the translation, and normalising keeps angle and sign checks
        // independent of any scale in the pose.
        return m.transformDirection(new Vector3f(0, 1, 0)).normalize();
    }

    static Vector3f at(Matrix4f m, float x, float y, float z) {
        // transformPosition includes the translation, so at(m, 0, 0, 0) is where the part's model
        // origin lands under the pose.
        return m.transformPosition(new Vector3f(x, y, z));
    }

    static void assertVec(Vector3f expected, Vector3f actual) {
        // Compares by distance with a 1e-3 tolerance, so float rounding in composed matrices does
        // not fail the check.
        assertTrue(expected.distance(actual) < 1e-3, "expected " + expected + " but was " + actual);
    }

    @Test
    void rendererPosesModulesByTheirChannelsAndMirrorsCeilingConsoles() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        BlockState desk = AeroworksConsoles.DESK.get().defaultBlockState();
        for (boolean ceiling : new boolean[] {false, true}) {
            // The floor and ceiling consoles sit four blocks apart on x, so the second run does
            // not build onto the first block.
            BlockPos pos = new BlockPos(ceiling ? 2 : -2, 0, 2);
            ConsoleBlockEntity be = console(host, pos, desk.setValue(ConsoleBlock.CEILING, ceiling),
                    AeroworksModuleTypes.JOYSTICK, AeroworksModuleTypes.BUTTON);
            // One tick lets the mounted modules reach the client level before the first frame is
            // drawn.
            host.tick();
            SuperByteBuffer.RENDERED.clear();
            host.renderFrame(1);
            // Copies the rest pose of the button so it survives the clear and the second frame. It
            // is later subtracted from the pressed pose.
            Matrix4f restButton = new Matrix4f(drawnPart("button/button").matrix());

            // Control is taken first, because the other tests show that controls with no user
            // spring back to rest.
            assertTrue(be.checkAndStartUsing(host.serverPlayer.getUUID()));
            be.setChannelFromController(0, "x", 5);
            be.setChannelFromController(1, "press", 1);
            // Forty ticks pass between setting the channels and drawing, so the frame shows the
            // synced pressed and tilted values.
            host.tick(40);
            SuperByteBuffer.RENDERED.clear();
            host.renderFrame(1);

            // The stick tilts 5 steps x 3 degrees, toward world +X on the floor and (mirrored) under the ceiling too.
            Vector3f baseUp = up(drawnPart("joystick/base").matrix()), stickUp = up(drawnPart("joystick/stick").matrix());
            // The base's up direction has a positive y on the floor and a negative y under the
            // ceiling, which shows that the ceiling console is drawn mirrored.
            assertEquals(ceiling ? -1 : 1, Math.signum(baseUp.y));
            // A value of 5 at 3 degrees per step gives 15 degrees between the base axis and the
            // stick axis.
            assertEquals(15, Math.toDegrees(baseUp.angle(stickUp)), 1e-3);
            // sin 15° ≈ 0.259, so an x above 0.25 means almost all of the tilt points toward world
            // +X in both orientations.
            assertTrue(stickUp.x > 0.25f, "tilt " + stickUp);
            // The pressed button sinks along its socket's down direction.
            Vector3f sink = at(drawnPart("button/button").matrix(), 0, 0, 0).sub(at(restButton, 0, 0, 0));
            // The expected sink is 0.028125 against the base's up direction, so on the ceiling the
            // button moves up in world space. mul writes into a new vector, which leaves baseUp
            // unchanged.
            assertVec(baseUp.mul(-0.028125f, new Vector3f()), sink);
            // Ends this player's session before the loop takes control of the next console with
            // the same player.
            be.disconnectUser();
        }
    }

    @Test
    void visualInstancesTheSamePosesWhenFlywheelDraws() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        BlockPos pos = new BlockPos(0, 0, 2);
        ConsoleBlockEntity be = console(host, pos, AeroworksConsoles.DESK.get().defaultBlockState(),
                null, null, AeroworksModuleTypes.WHEEL);
        assertTrue(be.checkAndStartUsing(host.serverPlayer.getUUID()));
        be.setChannelFromController(2, "wheel", 3);
        host.tick(40);
        SuperByteBuffer.RENDERED.clear();
        host.renderFrame(1);
        // The rim is compared against the large button base below, which the wheel draws as its
        // base.
        Matrix4f rim = drawnPart("wheel/wheel").matrix();
        // The rim turns 3 x 12 degrees about the socket's up axis against its base.
        Matrix4f base = drawnPart("button/large_base").matrix();
        // Each part's local X axis is mapped into world space, so the angle between them is the
        // turn about the socket's up axis: 3 steps at 12 degrees gives 36.
        Vector3f baseX = base.transformDirection(new Vector3f(1, 0, 0)), rimX = rim.transformDirection(new Vector3f(1, 0, 0));
        assertEquals(36, Math.toDegrees(baseX.angle(rimX)), 1e-3);

        // The flag is static, so the finally block resets it. Otherwise later tests would render
        // through the visual path.
        VisualizationManager.supported = true;
        try {
            SuperByteBuffer.RENDERED.clear();
            host.renderFrame(1);
            // With visualization supported, the renderer records no module draws for that frame.
            assertTrue(SuperByteBuffer.RENDERED.isEmpty(), "the renderer leaves the modules to the visual");
            ConsoleBlockEntity clientBe = (ConsoleBlockEntity) host.clientLevel.getBlockEntity(pos);
            assertInstanceOf(ConsoleVisual.class, host.visuals.get(clientBe));
            Vec3 camera = host.player.getEyePosition(1);
            // The instance pose is the renderer's matrix with the camera eye translation applied
            // first. This shows that the renderer's matrices are relative to the camera while
            // instances are placed in world space.
            Matrix4f expected = new Matrix4f().translate((float) camera.x, (float) camera.y, (float) camera.z).mul(rim);
            TransformedInstance rimInstance = liveInstance(host, model("wheel/wheel"));
            assertTrue(rimInstance.pose.equals(expected, 1e-4f), "visual pose " + rimInstance.pose + " vs " + expected);
            // Module instances are lit at full brightness, whatever the light at the block.
            assertEquals(LightTexture.FULL_BRIGHT, rimInstance.light);

            // Taking the module off rebuilds the visual without it; breaking the block deletes the visual.
            be.disconnectUser();
            // Control is released first, because mounting and dismounting are refused while the
            // console is controlled.
            be.dismount(2);
            host.renderFrame(1);
            // After the dismount, the next frame rebuilds the visual, and the old rim instance is
            // deleted rather than reused.
            assertTrue(rimInstance.isDeleted());
            // The visual is captured before the block is removed, because the lookup by block
            // entity is then no longer useful.
            var visual = host.visuals.get(clientBe);
            host.serverLevel.removeBlock(pos, false);
            host.renderFrame(1);
            assertTrue(visual.isDeleted());
        } finally {
            VisualizationManager.supported = false;
        }
    }

    static TransformedInstance liveInstance(GameHarness host, ResourceLocation model) {
        // Searches every instancer for the given model and returns the first live instance.
        // orElseThrow fails the test if the visual created none.
        return host.visualizationContext.instancers.stream()
                .filter(i -> i.model().partial().modelLocation().equals(model))
                .flatMap(i -> i.liveInstances().stream()).map(TransformedInstance.class::cast).findFirst().orElseThrow();
    }

    @Test
    void partialsAreBakedFromTheirModelsWithBounds() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        for (PartialModel partial : PartialModel.ALL) {
            // Only this mod's partials are checked; partials registered by other mods in
            // PartialModel.ALL are skipped.
            if (!partial.modelLocation().getNamespace().equals(Aeroworks.ID)) continue;
            // If a partial's model file did not load, get() returns the missing model, which this
            // assert rejects.
            assertNotSame(host.minecraft.getModelManager().getMissingModel(), partial.get(), partial + " has a model file");
        }
        // Every part of every registered module type needs local bounds, because the item renderer
        // fits composed models using those bounds.
        for (ModuleType type : com.valneren.aeroworks.content.controls.module.ModuleTypes.all().values())
            for (var part : type.parts()) assertNotNull(ModulePartials.localBounds(part.model()), part.model().toString());
    }

    @Test
    void itemRenderersAssembleModulesAndConsoles() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        // A wheel item (a composed model) is its parts at rest, fitted to 0.7 of a block about the item's centre.
        ItemStack wheel = new ItemStack(ModuleItem.byType(AeroworksModuleTypes.WHEEL));
        SuperByteBuffer.RENDERED.clear();
        renderItem(host, wheel);
        AABB fitted = null;
        for (SuperByteBuffer.Drawn d : SuperByteBuffer.RENDERED) {
            // Each draw's local bounds are carried through its matrix, and minmax grows one box
            // over all parts, so fitted is the world box of the whole item.
            AABB box = ModulePartials.transform(d.matrix(), ModulePartials.localBounds(d.partial().modelLocation()));
            fitted = fitted == null ? box : fitted.minmax(box);
        }
        // The wheel item draws exactly two parts.
        assertEquals(2, SuperByteBuffer.RENDERED.size());
        // The largest side of the box is scaled to 0.7, and the check below shows it is centred on
        // the block centre at (0.5, 0.5, 0.5).
        assertEquals(0.7, Math.max(fitted.getXsize(), Math.max(fitted.getYsize(), fitted.getZsize())), 1e-4);
        assertTrue(fitted.getCenter().distanceTo(new Vec3(0.5, 0.5, 0.5)) < 1e-4, "centred: " + fitted);

        // A plain lever item keeps its baked model; taken off a console with a button on its handle, it is assembled.
        SuperByteBuffer.RENDERED.clear();
        renderItem(host, new ItemStack(ModuleItem.byType(AeroworksModuleTypes.LEVER)));
        // Nothing is recorded, which shows that a lever item with no heads falls back to its baked
        // model.
        assertTrue(SuperByteBuffer.RENDERED.isEmpty());
        BlockPos pos = new BlockPos(0, 0, 2);
        ConsoleBlockEntity be = console(host, pos, AeroworksConsoles.DESK.get().defaultBlockState(), AeroworksModuleTypes.LEVER);
        // attachHead fills the lever's "head" sub-socket, so the stack returned by dismount
        // carries the button as a submodule.
        assertTrue(be.attachHead(0, "head", new ItemStack(ModuleItem.byType(AeroworksModuleTypes.BUTTON))));
        ItemStack leverWithButton = be.dismount(0);
        renderItem(host, leverWithButton);
        // The parts are drawn in mount order: the lever's own parts first, then the head's parts
        // on the handle.
        assertEquals(List.of("lever/base", "lever/stick", "button/lever_handle", "button/button"), SuperByteBuffer.RENDERED
                .stream().map(d -> d.partial().modelLocation().getPath().replace("block/controls/", "")).toList());

        // A console item picked from a desk draws the desk with its lever on.
        be.mount(0, new ItemStack(ModuleItem.byType(AeroworksModuleTypes.LEVER)));
        ItemStack deskItem = AeroworksConsoles.DESK.get().getCloneItemStack(host.serverLevel, pos,
                host.serverLevel.getBlockState(pos));
        SuperByteBuffer.RENDERED.clear();
        renderItem(host, deskItem);
        // The first draw has no partial: it is the desk block model, drawn before the lever parts.
        // Its state is checked below.
        assertEquals(List.of("null", "aeroworks:block/controls/lever/base", "aeroworks:block/controls/lever/stick"),
                SuperByteBuffer.RENDERED.stream().map(d -> String.valueOf(d.partial() == null ? null
                        : d.partial().modelLocation())).toList());
        assertEquals(AeroworksConsoles.DESK.get().defaultBlockState(), SuperByteBuffer.RENDERED.getFirst().state());
    }

    /** Draws the stack as the game does an item whose baked model is a custom renderer: through its client extensions. */
    static void renderItem(GameHarness host, ItemStack stack) {
        // Looks up the item's inventory model and asserts it is a CustomRenderedItemModel, because
        // only then does the game route drawing through the client extensions used below.
        var location = ModelResourceLocation.inventory(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        assertInstanceOf(CustomRenderedItemModel.class, host.minecraft.getModelManager().getModel(location));
        // Renders in the GUI context with a fresh PoseStack, full-bright light and overlay 0,
        // writing into the game's shared buffer source.
        IClientItemExtensions.of(stack).getCustomRenderer().renderByItem(stack, ItemDisplayContext.GUI, new PoseStack(),
                host.minecraft.renderBuffers().bufferSource(), LightTexture.FULL_BRIGHT, 0);
    }
}
