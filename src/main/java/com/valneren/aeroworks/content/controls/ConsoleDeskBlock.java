package com.valneren.aeroworks.content.controls;

import java.util.ArrayList;
import java.util.List;

import net.createmod.catnip.math.VoxelShaper;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A console desk: a body with a tilted panel on top. Identical desks
 * placed side by side with the same facing and mount join up, which
 * opens the touching side of each (OPEN_EAST / OPEN_WEST) and shifts
 * the sockets on that side. Ceiling-mounted desks use the floor model
 * rotated 180 degrees about the z axis.
 */
public class ConsoleDeskBlock extends ConsoleBlock {
    /** Whether an identical desk joins on the model's east / west side. */
    public static final BooleanProperty OPEN_EAST = BooleanProperty.create("open_east");
    /**
     * OPEN_WEST is bit 1 of flagIndex and shapeIndex, OPEN_EAST bit 0; the socket lists and the
     * outline renderer's panel edges use the same order.
     */
    public static final BooleanProperty OPEN_WEST = BooleanProperty.create("open_west");

    /** Sideways shift, in block units, applied to sockets on a joined side. */
    private static final double SOCKET_NUDGE = 0.0625;

    /**
     * Shape and outline per state, pre-rotated once per facing. Index bit 0
     * is OPEN_EAST, bit 1 OPEN_WEST, bit 2 the ceiling mount.
     */
    private static final VoxelShaper[] SHAPES = new VoxelShaper[8];
    private static final VoxelShaper[] OUTLINE_SHAPES = new VoxelShaper[8];
    /** Panel-only shapes, index-matched to SHAPES, for the skin hit-test. */
    private static final VoxelShaper[] PANEL_ZONES = new VoxelShaper[8];
    /** Tolerance around the panel boxes for the skin hit-test. */
    private static final double ZONE_EPSILON = 0.02;

    /** Model pixels, facing north: footprint z 4..16, panel up to 18.5 high. */
    static {
        for (int i = 0; i < 4; i++) {
            // Only the four open flag combinations are built here; the ceiling variants fill
            // indices 4 to 7 through i | 4.
            boolean east = (i & 1) != 0, west = (i & 2) != 0;
            // A joined side runs the body and panel to the block edge;
            // a closed side stops 2 px short and gets a side column.
            double x0 = west ? 0 : 2, x1 = east ? 16 : 14;
            VoxelShape body = Shapes.or(Block.box(0, 0, 4, 16, 2, 16),      // base plate
                                        Block.box(x0, 2,  14, x1, 16, 16),  // back, full height
                                        Block.box(x0, 2,  8,  x1, 13, 14),  // body
                                        Block.box(x0, 7,  7,  x1, 13, 8)); // front step
            // A side column is added only where the side is closed, so a joined pair shows one
            // continuous body with no wall between.
            if (!east) body = Shapes.or(body, Block.box(14, 2, 6, 16, 16, 16)); // east side column
            if (!west) body = Shapes.or(body, Block.box( 0, 2, 6,  2, 16, 16)); // west side column

            // Tilted panel, stepped upward toward the back.
            VoxelShape panel = Shapes.or(Block.box(x0, 12, 4, x1, 15, 6),
                                         Block.box(x0, 12, 6, x1, 16, 10),
                                         Block.box(x0, 16, 10, x1, 17, 13),
                                         Block.box(x0, 16, 13, x1, 18.5, 16));
            VoxelShape screen = Shapes.or(body, panel);

            // The outline leaves out the panel, because the renderer draws the panel itself as a
            // tilted box.
            OUTLINE_SHAPES[i] = VoxelShaper.forHorizontal(body, Direction.NORTH);
            SHAPES[i] = VoxelShaper.forHorizontal(screen, Direction.NORTH);
            // The panel zones must share SHAPES' indexing so that zoneAt tests the same geometry
            // the player clicked.
            PANEL_ZONES[i] = VoxelShaper.forHorizontal(panel, Direction.NORTH);
            // Ceiling entries are the floor models rolled 180 degrees.
            OUTLINE_SHAPES[i | 4] = VoxelShaper.forHorizontal(roll(body), Direction.NORTH);
            SHAPES[i | 4] = VoxelShaper.forHorizontal(roll(screen), Direction.NORTH);
            PANEL_ZONES[i | 4] = VoxelShaper.forHorizontal(roll(panel), Direction.NORTH);
        }
    }

    /** Rotates a shape 180 degrees about the z axis, box for box. */
    private static VoxelShape roll(VoxelShape shape) {
        VoxelShape out = Shapes.empty();
        // Mirroring x and y swaps the min and max corners, so each new min comes from the old max.
        // For example, a box from x 0.875 to 1 becomes 0 to 0.125.
        for (AABB b : shape.toAabbs()) out = Shapes.or(out,
                Shapes.create(1 - b.maxX, 1 - b.maxY, b.minZ, 1 - b.minX, 1 - b.minY, b.maxZ));
        return out;
    }

    private final List<List<Socket>> socketsByFlags;

    public ConsoleDeskBlock(BlockBehaviour.Properties properties, ConsoleType type) {
        super(properties, type);
        registerDefaultState(defaultBlockState()
                .setValue(OPEN_EAST, false)
                .setValue(OPEN_WEST, false));

        // One precomputed socket list per OPEN_EAST/OPEN_WEST combination,
        // indexed like flagIndex.
        List<List<Socket>> byFlags = new ArrayList<>(4);
        // Bit 0 of flags means east is joined and bit 1 west, matching flagIndex, so socketsFor
        // can use it as a direct index.
        for (int flags = 0; flags < 4; flags++) {
            byFlags.add(nudgedSockets(type.sockets(),
                    (flags & 1) != 0, (flags & 2) != 0));
        }
        // Lists are built once per block and reused for every state, so socketsFor never
        // allocates.
        this.socketsByFlags = List.copyOf(byFlags);
    }

    @Override
    public List<Socket> socketsFor(BlockState state) {
        return socketsByFlags.get(flagIndex(state));
    }

    /** The base list, with sockets on each joined side shifted along x. */
    private static List<Socket> nudgedSockets(
            List<Socket> base, boolean east, boolean west) {
        // Sockets whose shift is zero are kept as the same object; only shifted ones are rebuilt
        // through withOffset.
        List<Socket> out = new ArrayList<>(base.size());
        for (Socket socket : base) {
            double x = socket.offset().x;
            // Sockets on either half follow only their own side; sockets
            // near the middle follow both.
            double shift = x < 0.45 ? (east ? -SOCKET_NUDGE : 0)
                    : x > 0.55 ? (west ? SOCKET_NUDGE : 0)
                    : (east ? -SOCKET_NUDGE : 0) + (west ? SOCKET_NUDGE : 0);
            // A socket in the middle band with both sides joined nets zero shift, because -0.0625
            // + 0.0625 = 0, so it stays unchanged.
            out.add(shift == 0 ? socket
                    : socket.withOffset(socket.offset().add(shift, 0, 0)));
        }
        return List.copyOf(out);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(OPEN_EAST, OPEN_WEST);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState state = super.getStateForPlacement(context)
                .setValue(CEILING, context.getClickedFace() == Direction.DOWN);
        BlockPos pos = context.getClickedPos();
        // The sides are found only after CEILING is set, because a ceiling mount reverses which
        // world side counts as the model's east.
        Direction east = modelEast(state);
        return state
                .setValue(OPEN_EAST, connectsTo(state, context.getLevel().getBlockState(pos.relative(east))))
                .setValue(OPEN_WEST, connectsTo(state, context.getLevel().getBlockState(pos.relative(east.getOpposite()))));
    }

    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Side-relative, like the connection flags.
        Direction east = modelEast(state);
        // Only the two sideways neighbours can change the flags; updates from any other direction
        // leave the state unchanged.
        if (direction == east) return state.setValue(OPEN_EAST, connectsTo(state, neighborState));
        if (direction == east.getOpposite()) return state.setValue(OPEN_WEST, connectsTo(state, neighborState));
        return state;
    }

    /** The model's east side in world terms: clockwise of the facing,
     *  reversed for ceiling mounts. */
    static Direction modelEast(BlockState state) {
        Direction east = state.getValue(FACING).getClockWise();
        return state.getValue(CEILING) ? east.getOpposite() : east;
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        BlockState mirrored = super.mirror(state, mirror);
        // The flags are read from the original state, so the swap is not affected by anything
        // super.mirror did to them.
        if (mirror == Mirror.NONE) return mirrored;
        // Mirroring swaps east and west, so the connection flags follow.
        return mirrored.setValue(OPEN_EAST, state.getValue(OPEN_WEST))
                .setValue(OPEN_WEST, state.getValue(OPEN_EAST));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision and selection both use the full shape, body plus panel.
        return SHAPES[shapeIndex(state)].get(state.getValue(FACING));
    }

    public static VoxelShape closedShape() {
        // This is the floor shape with no joined sides, facing north.
        return SHAPES[0].get(Direction.NORTH);
    }

    /** The hover outline: the body without the panel. */
    static VoxelShape outlineShape(BlockState state) {
        return OUTLINE_SHAPES[shapeIndex(state)].get(state.getValue(FACING));
    }

    static int flagIndex(BlockState state) {
        return (state.getValue(OPEN_EAST) ? 1 : 0) | (state.getValue(OPEN_WEST) ? 2 : 0);
    }

    static int shapeIndex(BlockState state) {
        return flagIndex(state) | (state.getValue(CEILING) ? 4 : 0);
    }

    public boolean canConnectTexturesToward(BlockAndTintGetter world, BlockPos pos, BlockPos targetPos,
                                            BlockState state) {
        return connectsTo(state, world.getBlockState(targetPos));
    }

    private boolean connectsTo(BlockState state, BlockState neighbor) {
        // A desk joins only an identical block with the same facing and mount, so desks at
        // different heights or mounts stay closed.
        return neighbor.is(this)
                && neighbor.getValue(FACING) == state.getValue(FACING)
                && neighbor.getValue(CEILING) == state.getValue(CEILING);
    }

    /** Panel vs frame for the skin zone hit-test, from the hit's exact location. */
    public static DeskSkin.Zone zoneAt(BlockState state, BlockPos pos, Vec3 location) {
        Vec3 local = location.subtract(pos.getX(), pos.getY(), pos.getZ());
        VoxelShape panel = PANEL_ZONES[shapeIndex(state)].get(state.getValue(FACING));
        // The boxes are widened by ZONE_EPSILON because a hit on a panel face lies exactly on its
        // boundary, and rounding could otherwise misclassify it as frame.
        for (AABB box : panel.toAabbs())
            if (box.inflate(ZONE_EPSILON).contains(local)) return DeskSkin.Zone.PANEL;
        return DeskSkin.Zone.FRAME;
    }
}
