/*
 * Client-side rendering checks for the placement aids around a console. While the player holds a
 * module, a wrench or a style material aimed at a mount, the Outliner gains outlines keyed by
 * console position and socket, and a translucent ghost of the module is drawn; a desk or control
 * stand also replaces the vanilla block highlight with its own lines. aim sets the held item and
 * points the client player and its hit result at one socket's world centre. Each test then ticks
 * or renders a frame before reading the outlines or the recorded draws, and outlineColours keeps
 * only this guide's keys.
 */
package com.valneren.aeroworks.content.controls.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valneren.aeroworks.Aeroworks;
import com.valneren.aeroworks.AeroworksConsoles;
import com.valneren.aeroworks.AeroworksModuleTypes;
import com.valneren.aeroworks.content.controls.console.ConsoleBlock;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.console.ConsoleRenderTest;
import com.valneren.aeroworks.content.controls.module.ModuleItem;
import com.simibubi.create.AllItems;

import harness.GameHarness;

import java.util.Map;
import java.util.stream.Collectors;

import net.createmod.catnip.outliner.AABBOutline;
import net.createmod.catnip.outliner.Outliner;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.Camera;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;

/** Job 31: the mounting guide (outlines, ghost, wrench and restyle highlights) and the desk selection outline. */
class SocketPlacementClientTest {
    private static final BlockPos POS = new BlockPos(0, 0, 2);

    /** Holds the stack and aims the client player's eye (and hit result) at the console's mount center. */
    private static Vec3 aim(GameHarness host, ConsoleBlockEntity be, ItemStack held, int socket) {
        host.player.setItemInHand(InteractionHand.MAIN_HAND, held);
        // centerIn gives the mount's offset inside the block from the facing and the ceiling flag;
        // adding the block's lower corner turns it into world coordinates.
        Vec3 target = Vec3.atLowerCornerOf(POS).add(be.sockets().get(socket)
                .centerIn(be.facing(), ConsoleBlock.isCeiling(be.getBlockState())));
        Vec3 d = target.subtract(host.player.getEyePosition());
        // Minecraft's yaw is 0 facing +z and grows toward -x; for a target due east, d = (1,0,0),
        // and atan2(-1,0) gives -90.
        host.player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        // Pitch is positive when looking down, hence the minus on the asin of the vertical share
        // of the direction.
        host.player.setXRot((float) -Math.toDegrees(Math.asin(d.y / d.length())));
        // The hit result is set directly, so the guide treats the mount as aimed without a ray
        // cast.
        host.minecraft.hitResult = new BlockHitResult(target, Direction.UP, POS, false);
        return target;
    }

    /** The guide's outlines now shown (other jobs' outlines left from earlier tests are not counted). */
    private static Map<String, Integer> outlineColours() {
        // The colour of each kept outline comes from its params.
        return Outliner.getInstance().getOutlines().entrySet().stream()
                .filter(e -> e.getKey().toString().matches("aeroworks_(socket|wrench|restyle)_.*"))
                .collect(Collectors.toMap(e -> e.getKey().toString(), e -> e.getValue().getParams().getColor()));
    }

    @Test
    void heldModuleOutlinesFreeMountsAndGhostsTheAimedOne() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        ConsoleBlockEntity be = ConsoleRenderTest.console(host, POS, AeroworksConsoles.DESK.get().defaultBlockState()
                .setValue(ConsoleBlock.FACING, Direction.EAST));
        ConsoleBlockEntity clientBe = (ConsoleBlockEntity) host.clientLevel.getBlockEntity(POS);
        Vec3 target = aim(host, clientBe, new ItemStack(ModuleItem.byType(AeroworksModuleTypes.LEVER)), 0);
        host.tick();
        // Socket outline keys read "aeroworks_socket_<packed pos>_<socket>_".
        String key = "aeroworks_socket_" + POS.asLong() + "_";
        // The aimed and the other small mount in the placement green, the large mount it also fits in the adapter green.
        assertEquals(Map.of(key + "0_", 0x55FF55, key + "1_", 0x55FF55, key + "2_", 0x2E8B57), outlineColours());

        // Clears earlier draws so that drawnPart finds this frame's parts.
        SuperByteBuffer.RENDERED.clear();
        host.renderFrame(1);
        SuperByteBuffer.Drawn ghostStick = ConsoleRenderTest.drawnPart("lever/stick");
        // The top byte of the colour is 110 out of 255, so the ghost is drawn translucent.
        assertEquals(110, ghostStick.color() >>> 24);
        // The aimed outline is drawn in the mount's frame (the east-facing console's pose), hugging the ghost.
        AABBOutline aimed = Outliner.getInstance().getOutlines().get(key + "0_");
        Vec3 camera = host.player.getEyePosition(1);
        // The pose's origin is camera-relative, hence the comparison with the target minus the
        // camera.
        Vector3f origin = aimed.drawnPose.transformPosition(new Vector3f());
        assertTrue(target.subtract(camera).distanceTo(new Vec3(origin.x, origin.y, origin.z)) < 1e-4, "outline at the mount");
        Vector3f up = aimed.drawnPose.transformDirection(new Vector3f(0, 1, 0));
        Vector3f ghostUp = ghostStick.matrix().transformDirection(new Vector3f(0, 1, 0));
        // 0.3827 is sin 22.5, so the outline's up axis leans 22.5 degrees toward +x, the
        // east-facing front, and matches the ghost's up axis.
        assertTrue(up.angle(ghostUp) < 1e-3 && Math.abs(up.x - 0.3827f) < 1e-3, "tilted toward the east-facing front: " + up);
        // The part's centre at 6/16 up, taken as the stick's tip.
        Vector3f tip = ghostStick.matrix().transformPosition(new Vector3f(0.5f, 6 / 16f, 0.5f));
        // JOML's invert changes the matrix it is called on, so the pose is copied first and the
        // outline's own pose stays intact.
        Vector3f tipInFrame = new Matrix4f(aimed.drawnPose).invert().transformPosition(tip);
        AABB box = aimed.drawnBox;
        // The tip must lie inside the box and within 0.02 of its top.
        assertTrue(box.contains(tipInFrame.x, tipInFrame.y, tipInFrame.z) && box.maxY - tipInFrame.y < 0.02, box + " hugs " + tipInFrame);

        // The ghost stands where the mounted lever is then drawn.
        be.mount(0, new ItemStack(ModuleItem.byType(AeroworksModuleTypes.LEVER)));
        host.player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.tick(2);
        assertTrue(outlineColours().isEmpty(), "outlines expire once the module is put away");
        SuperByteBuffer.RENDERED.clear();
        host.renderFrame(1);
        // The mounted lever is drawn with the ghost's matrix, within 1e-4 per element.
        assertTrue(ConsoleRenderTest.drawnPart("lever/stick").matrix().equals(ghostStick.matrix(), 1e-4f));
    }

    @Test
    void wrenchAndStyleMaterialHighlightTheModuleTheyWouldChange() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        ConsoleBlockEntity be = ConsoleRenderTest.console(host, POS, AeroworksConsoles.DESK.get().defaultBlockState(),
                AeroworksModuleTypes.LEVER);
        host.tick();
        ConsoleBlockEntity clientBe = (ConsoleBlockEntity) host.clientLevel.getBlockEntity(POS);
        aim(host, clientBe, new ItemStack(AllItems.WRENCH.get()), 0);
        host.tick();
        // The wrench outline's key has no socket suffix.
        assertEquals(Map.of("aeroworks_wrench_" + POS.asLong(), 0xFF5555), outlineColours());

        aim(host, clientBe, new ItemStack(Items.COPPER_INGOT), 0);
        host.tick(2);
        assertEquals(Map.of("aeroworks_restyle_" + POS.asLong(), 0xE9975B), outlineColours());
        // Not while someone controls the console, nor for a material that has no style of the lever.
        assertTrue(be.checkAndStartUsing(host.serverPlayer.getUUID()));
        host.tick(2);
        assertTrue(outlineColours().isEmpty());
        be.disconnectUser();
        // Dried kelp, a material with no style of the lever.
        aim(host, clientBe, new ItemStack(Items.DRIED_KELP), 0);
        host.tick(2);
        assertFalse(outlineColours().containsKey("aeroworks_restyle_" + POS.asLong()));
    }

    @Test
    void deskHighlightIsItsFrameAndTiltedPanel() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        var buffers = host.minecraft.renderBuffers().bufferSource();
        for (var console : new ConsoleBlock[] {AeroworksConsoles.CONTROL_STAND.get(), AeroworksConsoles.DESK.get()}) {
            host.serverLevel.setBlockAndUpdate(POS, console.defaultBlockState());
            // The lines buffer is cleared so that only this event's vertices are counted.
            var lines = buffers.positions(RenderType.lines());
            lines.clear();
            RenderHighlightEvent.Block event = host.post(new RenderHighlightEvent.Block(
                    new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS, false), new Camera(),
                    host.minecraft.timer, new PoseStack(), buffers));
            assertTrue(event.isCanceled(), "the vanilla outline is replaced");
            // The frame's edges are axis-aligned; the desk's panel box adds four edges down its 22.5 degree slope
            // and four across its thickness.
            int[] tilted = new int[2];
            // Line vertices come in pairs, and each pair is one edge.
            for (int i = 0; i < lines.size(); i += 2) {
                Vector3f edge = new Vector3f(lines.get(i + 1)).sub(lines.get(i));
                // The slope is measured in the y-z plane: edges down the panel give 22.5, edges
                // across its thickness give 90 - 22.5 = 67.5, and edges along x give atan2(0,0) =
                // 0, which is not counted.
                double slope = Math.toDegrees(Math.atan2(Math.abs(edge.y), Math.abs(edge.z)));
                if (Math.abs(slope - 22.5) < 1e-3) tilted[0]++;
                if (Math.abs(slope - 67.5) < 1e-3) tilted[1]++;
            }
            int expected = console == AeroworksConsoles.DESK.get() ? 4 : 0;
            assertEquals(java.util.List.of(expected, expected), java.util.List.of(tilted[0], tilted[1]));
        }
        // Over plain stone the event is left uncancelled, so the vanilla outline stays.
        host.serverLevel.setBlockAndUpdate(POS, net.minecraft.world.level.block.Blocks.STONE.defaultBlockState());
        assertFalse(host.post(new RenderHighlightEvent.Block(new BlockHitResult(Vec3.atCenterOf(POS), Direction.UP, POS,
                false), new Camera(), host.minecraft.timer, new PoseStack(), buffers)).isCanceled());
    }
}
