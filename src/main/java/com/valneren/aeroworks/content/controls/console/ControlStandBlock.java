package com.valneren.aeroworks.content.controls.console;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The control stand: a base plate, a saddle, the panel and an armrest on each side. An open side
 * widens the saddle to the block edge and lifts that side's armrest off the saddle.
 */
public class ControlStandBlock extends ConsoleDeskBlock {

    /** Indexed by the two-bit open-side mask (bit 0 east, bit 1 west). */
    private static final VoxelShaper[] SHAPES = new VoxelShaper[8];

    static {
        // Only masks 0 to 3 are filled, since two open-side bits give four combinations; the array
        // has eight slots, and entries 4 to 7 stay null.
        for (int mask = 0; mask < 4; mask++) {
            boolean openEast = (mask & 1) != 0;
            boolean openWest = (mask & 2) != 0;

            // Coordinates are in sixteenths of a block. The base plate spans z 4 to 16, the saddle
            // z 8 to 16, and the panel and both armrests z 6 to 16.
            VoxelShape shape = Shapes.or(
                    Block.box(0, 0, 4, 16, 2, 16),
                    Block.box(openWest ? 0 : 2, 2, 8, openEast ? 16 : 14, 6, 16),
                    Block.box(2, 6, 6, 14, 16, 16),
                    Block.box(14, openEast ? 6 : 2, 6, 16, 16, 16),
                    Block.box(0, openWest ? 6 : 2, 6, 2, 16, 16));

            // The shape is built facing one way and stored under this mask; shapeFrom later picks
            // the entry by the state's open sides and facing.
            fillShapes(SHAPES, mask, shape);
        }
    }

    public ControlStandBlock(BlockBehaviour.Properties properties, ConsoleType type) {
        super(properties, type);
    }

    /**
     * Returns the north-facing shape with no side open, independent of any block state.
     */
    public static VoxelShape closedStandShape() {
        return SHAPES[0].get(Direction.NORTH);
    }


    @Override
    @SuppressWarnings("deprecation")
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return shapeFrom(SHAPES, state);
    }

    @Override
    VoxelShape outlineShapeFor(BlockState state) {
        return shapeFrom(SHAPES, state);
    }

    @Override
    boolean hasPanelOutline() {
        return false;
    }
}
