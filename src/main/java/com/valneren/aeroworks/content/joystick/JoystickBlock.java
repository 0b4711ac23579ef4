/*
 * Defines the joystick as a console block whose shape is a wide low base with a thin post rising
 * from its centre, and whose single socket is fixed. Both the block entity it creates and the type
 * it reports are the registered joystick type.
 */
package com.valneren.aeroworks.content.joystick;

import com.valneren.aeroworks.AeroworksBlockEntityTypes;
import com.valneren.aeroworks.AeroworksSocketTypes;
import com.valneren.aeroworks.content.controls.console.ConsoleBlock;
import com.valneren.aeroworks.content.controls.console.ConsoleBlockEntity;
import com.valneren.aeroworks.content.controls.console.ConsoleType;
import com.valneren.aeroworks.content.controls.socket.Socket;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;

/**
 * A one-socket console: its pedestal socket holds the fixed joystick with its grip button, which
 * {@link JoystickBlockEntity} installs.
 */
public class JoystickBlock extends ConsoleBlock {

    /**
     * Block.box works in sixteenths. The base spans 2..14 on x and z and 0..3 in height, and the
     * post spans 6..10 and 3..16, so both are centred. The socket position (0.5, 0, 0.5) is in
     * block units: the centre of the floor.
     */
    private static final ConsoleType TYPE = ConsoleType.builder(Shapes.or(
                    Block.box(2, 0, 2, 14, 3, 14),
                    Block.box(6, 3, 6, 10, 16, 10)))
            .socket(Socket.builder(new Vec3(0.5, 0, 0.5), AeroworksSocketTypes.PEDESTAL).fixed())
            .build();

    public JoystickBlock(Properties properties) {
        super(properties, TYPE);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // This must agree with getBlockEntityType below, since both refer to the same registered
        // joystick type.
        return AeroworksBlockEntityTypes.JOYSTICK.create(pos, state);
    }

    @Override
    public BlockEntityType<? extends ConsoleBlockEntity> getBlockEntityType() {
        return AeroworksBlockEntityTypes.JOYSTICK.get();
    }
}
