package com.valneren.aeroworks.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valneren.aeroworks.AeroworksConsoles;
import com.valneren.aeroworks.AeroworksModuleTypes;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.module.ModuleItem;
import com.valneren.aeroworks.content.controls.module.ModuleType;

import dev.simulated_team.simulated.content.blocks.redstone.linked_typewriter.LinkedTypewriterBlockEntity;

import harness.GameHarness;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** The test world of the compat tests: a control desk with modules, and a typewriter-like block beside it. */
public final class CompatWorld {
    public static final BlockPos POS = new BlockPos(0, 64, 0);

    private CompatWorld() {
    }

    /** A desk facing south with a joystick in socket 0 and a button in socket 1, both players in front; the server console. */
    public static ConsoleBlockEntity desk(GameHarness host) {
        // Flag 3 updates neighbours and sends the change to clients.
        host.serverLevel.setBlock(POS, AeroworksConsoles.DESK.get().defaultBlockState(), 3);
        // Both players stand two blocks south of the desk, in front of its south-facing side.
        host.serverPlayer.setPos(0.5, 64, 2.5);
        host.player.setPos(0.5, 64, 2.5);
        host.tick();
        ConsoleBlockEntity desk = (ConsoleBlockEntity) host.serverLevel.getBlockEntity(POS);
        mount(desk, 0, AeroworksModuleTypes.JOYSTICK);
        mount(desk, 1, AeroworksModuleTypes.BUTTON);
        host.tick();
        return desk;
    }

    public static void mount(ConsoleBlockEntity desk, int socket, ModuleType type) {
        // A false return from mount fails the test here instead of going unnoticed.
        assertTrue(desk.mount(socket, new ItemStack(ModuleItem.byType(type))));
    }

    /** Turns the player's view onto a point. */
    public static void aim(Player player, Vec3 target) {
        Vec3 d = target.subtract(player.getEyePosition());
        // Yaw 0 faces +Z and grows toward −X, hence atan2(−x, z). Pitch is positive looking down,
        // hence −y. Example: a target straight overhead gives pitch −90.
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        player.setXRot((float) Math.toDegrees(Math.atan2(-d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
    }

    /** A block carrying a typewriter-like block entity (Simulated's linked typewriter, Drive By Sable's hub). */
    public static final class TypewriterBlock extends Block implements EntityBlock {
        private BlockEntityType<LinkedTypewriterBlockEntity> type;

        /** A typewriter block entity's constructor. */
        public interface Factory {
            LinkedTypewriterBlockEntity create(BlockEntityType<?> type, BlockPos pos, BlockState state);
        }

        public TypewriterBlock(Factory factory) {
            super(Properties.of());
            // The factory reads this.type only when a block entity is created, so the lambda can
            // name the field it is being assigned to.
            type = new BlockEntityType<>((pos, state) -> factory.create(this.type, pos, state), Set.of(this));
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
            return type.create(pos, state);
        }

        /** Places it on the server (the client copy follows) and returns the server's block entity. */
        public <T extends LinkedTypewriterBlockEntity> T place(GameHarness host, BlockPos pos) {
            host.serverLevel.setBlock(pos, defaultBlockState(), 3);
            // Unchecked: the caller picks T, and a wrong T fails only where the result is used.
            @SuppressWarnings("unchecked") T be = (T) host.serverLevel.getBlockEntity(pos);
            return be;
        }
    }
}
