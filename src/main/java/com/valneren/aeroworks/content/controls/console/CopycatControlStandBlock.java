/*
 * Builds, once per open-side mask, the control stand's solid shape and its panel hit region, and
 * serves them to the game and to skin-zone lookups. The static block derives each mask's boxes and
 * hands them to fillShapes; getShape and outlineShapeFor both read the same SHAPES entry through
 * shapeFrom, and zoneAt checks a hit location against PANEL_ZONES through zoneFrom. Unlike the
 * plain stand, an open side here drops its armrest completely instead of raising it.
 */
package com.valneren.aeroworks.content.controls.console;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Copycat variant of the control stand, with a panel zone that takes its own skin material.
 */
public class CopycatControlStandBlock extends CopycatConsoleDeskBlock {

    /**
     * Solid shapes per open-side mask; bit 0 of the mask opens the east side and bit 1 opens the
     * west side.
     */
    private static final VoxelShaper[] SHAPES = new VoxelShaper[8];
    /**
     * Panel regions per mask; each stops at z 14 while the solid panel reaches z 16, so a hit on
     * its last two back pixels falls outside the region.
     */
    private static final VoxelShaper[] PANEL_ZONES = new VoxelShaper[8];

    static {
        for (int mask = 0; mask < 4; mask++) {
            boolean openEast = (mask & 1) != 0;
            boolean openWest = (mask & 2) != 0;
            // Each open side moves that edge of the saddle and panel out to the block edge. For
            // example, mask 1 (east open) gives west 2 and east 16, so both boxes span x 2 to 16.
            double west = openWest ? 0 : 2;
            double east = openEast ? 16 : 14;

            // Base, saddle and panel; an armrest is only added on a side that isn't open.
            VoxelShape shape = Shapes.or(
                    Block.box(0, 0, 4, 16, 2, 16),
                    Block.box(west, 2, 8, east, 6, 16),
                    Block.box(west, 6, 6, east, 16, 16));
            // With east open, the panel already covers x 14 to 16 above y 6, so no armrest box is
            // added on that side.
            if (!openEast) shape = Shapes.or(shape, Block.box(14, 2, 6, 16, 16, 16));
            if (!openWest) shape = Shapes.or(shape, Block.box(0, 2, 6, 2, 16, 16));

            fillShapes(SHAPES, mask, shape);

            // The panel's region, used to pick the skin zone a hit lands on.
            fillShapes(PANEL_ZONES, mask, Block.box(west, 6, 6, east, 16, 14));
        }
    }

    public CopycatControlStandBlock(BlockBehaviour.Properties properties, ConsoleType type) {
        super(properties, type);
    }

    /**
     * Collision and outline both come from the same table, so what the player hits matches what
     * the player sees.
     */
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

    @Override
    public DeskSkin.Zone zoneAt(BlockState state, BlockPos pos, Vec3 location) {
        return zoneFrom(PANEL_ZONES, state, pos, location);
    }

    @Override
    public boolean standGeometry() {
        return true;
    }
}
