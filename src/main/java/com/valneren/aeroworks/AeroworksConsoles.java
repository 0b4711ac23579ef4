/*
 * Builds the control desk and control stand blocks, plain and copycat, each with a ConsoleType
 * describing where control sockets sit and which sockets cannot be filled together. Each layout
 * lists three top sockets, then withPedals appends three pedal sockets, so the indices run 0 and 1
 * small, 2 large, and 3 to 5 pedals. The exclusive pairs refer to those indices. register(...)
 * builds the type, registers the block with the registrate and records the entry in a list that
 * the console block entity type reads through validBlocks().
 */
package com.valneren.aeroworks;

import com.valneren.aeroworks.content.controls.console.ConsoleBlock;
import com.valneren.aeroworks.content.controls.console.ConsoleDeskBlock;
import com.valneren.aeroworks.content.controls.console.ConsoleType;
import com.valneren.aeroworks.content.controls.console.ControlStandBlock;
import com.valneren.aeroworks.content.controls.console.CopycatConsoleDeskBlock;
import com.valneren.aeroworks.content.controls.console.CopycatControlStandBlock;
import com.valneren.aeroworks.content.controls.socket.Socket;
import com.simibubi.create.foundation.data.SharedProperties;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.Vec3;

/**
 * All control console block variants.
 *
 * <p>Desks and stands share the same socket arrangement: two small sockets, one large middle socket
 * and three pedal sockets.
 */
public final class AeroworksConsoles {
    /** Pedal z position. */
    private static final double PEDAL_Z = 0.62578125;

    /**
     * This must stay declared above the block fields. Static fields initialize in source order,
     * and each register call below adds to this list, so it would still be null otherwise.
     */
    private static final List<BlockEntry<ConsoleBlock>> BLOCKS = new ArrayList<>();

    public static final BlockEntry<ConsoleBlock> DESK = register(
            "control_desk", ConsoleDeskBlock::new, deskType()
    );

    /**
     * deskType() is called again rather than shared, so each variant's register call builds its
     * own ConsoleType from a fresh builder.
     */
    public static final BlockEntry<ConsoleBlock> COPYCAT_DESK = register(
            "copycat_control_desk", CopycatConsoleDeskBlock::new, deskType()
    );

    public static final BlockEntry<ConsoleBlock> CONTROL_STAND = register(
            "control_stand", ControlStandBlock::new, standType()
    );

    public static final BlockEntry<ConsoleBlock> COPYCAT_STAND = register(
            "copycat_control_stand", CopycatControlStandBlock::new, standType()
    );

    private AeroworksConsoles() {
    }

    private static ConsoleType.Builder deskType() {
        // Only the desk sockets get a pitch, 22.5f on each of the three top sockets. The stand's
        // sockets keep the builder default.
        return withPedals(ConsoleType.builder(ConsoleDeskBlock.closedShape())
                // Top face slots, tilted to the desk's lean.
                .socket(Socket.builder(new Vec3(0.31172, 1.0289, 0.32119), AeroworksSocketTypes.SMALL).pitch(22.5f))
                .socket(Socket.builder(new Vec3(0.68672, 1.0289, 0.32119), AeroworksSocketTypes.SMALL).pitch(22.5f))
                // Middle slot: large socket.
                .socket(Socket.builder(new Vec3(0.49922, 1.0289, 0.32119), AeroworksSocketTypes.LARGE).pitch(22.5f))
                // The middle slot excludes both side slots.
                .exclusive(2, 0)
                .exclusive(2, 1)
        );
    }

    private static ConsoleType.Builder standType() {
        return withPedals(ConsoleType.builder(ControlStandBlock.closedStandShape())
                // Top face slots.
                .socket(Socket.builder(new Vec3(0.3125, 1, 0.375), AeroworksSocketTypes.SMALL))
                .socket(Socket.builder(new Vec3(0.6875, 1, 0.375), AeroworksSocketTypes.SMALL))
                // Middle slot: large socket.
                .socket(Socket.builder(new Vec3(0.5, 1, 0.375), AeroworksSocketTypes.LARGE))
                // The middle slot excludes both side slots.
                .exclusive(2, 0)
                .exclusive(2, 1)
        );
    }

    /** Adds the three shared pedal sockets to a console layout. */
    private static ConsoleType.Builder withPedals(ConsoleType.Builder builder) {
        // Pedals take indices 3, 4 and 5 in the order added, so the middle pedal at x 0.5 is the
        // last index, not the centre one.
        return builder
                .socket(pedal(0.25))
                .socket(pedal(0.75))
                .socket(pedal(0.5));
    }

    /** A pedal socket at the given panel x, turned half around. */
    private static Socket.Builder pedal(double x) {
        return Socket.builder(new Vec3(x, 0.125, PEDAL_Z), AeroworksSocketTypes.PEDAL).yaw(180f);
    }

    public static void register() {
    }

    public static List<BlockEntry<ConsoleBlock>> blocks() {
        return BLOCKS;
    }

    public static NonNullSupplier<? extends Block>[] validBlocks() {
        // Each call makes a new array from the list's current contents, so a caller sees only
        // consoles registered before the call. The raw array type makes the generic conversion
        // unchecked.
        return BLOCKS.toArray(new NonNullSupplier[0]);
    }

    private static BlockEntry<ConsoleBlock> register(
            String name, BiFunction<BlockBehaviour.Properties, ConsoleType, ConsoleBlock> factory,
            ConsoleType.Builder builder
    ) {
        // The type is built once, outside the factory lambda, so the block the registrate creates
        // receives this same ConsoleType instance.
        ConsoleType type = builder.build();
        BlockEntry<ConsoleBlock> block = Aeroworks.getRegistrate()
                .block(name, properties -> factory.apply(properties, type))
                .initialProperties(SharedProperties::softMetal)
                .properties(BlockBehaviour.Properties::noOcclusion)
                .simpleItem()
                .register();
        BLOCKS.add(block);
        return block;
    }
}
