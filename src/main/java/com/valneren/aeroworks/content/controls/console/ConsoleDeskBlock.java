package com.valneren.aeroworks.content.controls.console;

import com.valneren.aeroworks.AeroworksSocketTypes;
import com.valneren.aeroworks.content.controls.socket.Socket;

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
 * A console desk: a frame with an angled control panel on top.
 * <p>
 * The {@link #OPEN_EAST}/{@link #OPEN_WEST} states drop the side caps facing
 * a connected neighbour (same block, same facing, same floor/ceiling mount),
 * so a row of desks reads as one continuous run.
 */
public class ConsoleDeskBlock extends ConsoleBlock {

    public static final BooleanProperty OPEN_EAST = BooleanProperty.create("open_east");
    public static final BooleanProperty OPEN_WEST = BooleanProperty.create("open_west");

    /** How far sockets move toward an open side: one pixel. */
    private static final double SOCKET_NUDGE = 1 / 16d;

    // Indexed (east | west << 1) | ceiling << 2; the ceiling entries hold the
    // floor shapes rolled.
    private static final VoxelShaper[] SHAPES = new VoxelShaper[8];
    /** The frame pieces without the panel, used for the selection outline. */
    private static final VoxelShaper[] OUTLINE_SHAPES = new VoxelShaper[8];
    /** The panel pieces alone, used for hit testing the panel zone. */
    private static final VoxelShaper[] PANEL_ZONES = new VoxelShaper[8];
    /** Hit-test slop around the panel boxes. */
    private static final double ZONE_EPSILON = 0.02;

    static {
        // Only the two connection bits are looped here; fillShapes writes the ceiling entry at
        // flagIndex | 4, so all eight slots are filled.
        for (int flagIndex = 0; flagIndex < 4; flagIndex++) {
            boolean openEast = (flagIndex & 1) != 0;
            boolean openWest = (flagIndex & 2) != 0;
            // An open side extends the body to the block edge.
            double legMin = openWest ? 0 : 2;
            // Example: open east only gives a body from x 2 to 16, so it meets the neighbour's
            // body at the shared face.
            double legMax = openEast ? 16 : 14;
            VoxelShape frame = Shapes.or(
                Block.box(0, 0, 4, 16, 2, 16),
                Block.box(legMin, 2, 14, legMax, 16, 16),
                Block.box(legMin, 2, 8, legMax, 13, 14),
                Block.box(legMin, 7, 7, legMax, 13, 8));
            // Closed sides get a side cap.
            if (!openEast)
                frame = Shapes.or(frame, Block.box(14, 2, 6, 16, 16, 16));
            if (!openWest)
                frame = Shapes.or(frame, Block.box(0, 2, 6, 2, 16, 16));
            // The panel spans the same x range as the body, so connected desks show one unbroken
            // panel across the run.
            VoxelShape panel = Shapes.or(
                Block.box(legMin, 12, 4, legMax, 15, 6),
                Block.box(legMin, 12, 6, legMax, 16, 10),
                Block.box(legMin, 16, 10, legMax, 17, 13),
                Block.box(legMin, 16, 13, legMax, 18.5, 16));
            VoxelShape shape = Shapes.or(frame, panel);
            // All three tables share one index layout, so shapeFrom can pick from any of them with
            // the same state.
            fillShapes(OUTLINE_SHAPES, flagIndex, frame);
            fillShapes(SHAPES, flagIndex, shape);
            fillShapes(PANEL_ZONES, flagIndex, panel);
        }
    }

    /**
     * Stores the floor form at {@code flagIndex} and its rolled ceiling form
     * at {@code flagIndex | 4}, both registered facing north.
     */
    static void fillShapes(VoxelShaper[] table, int flagIndex, VoxelShape floor) {
        table[flagIndex] = VoxelShaper.forHorizontal(floor, Direction.NORTH);
        // The ceiling form is rolled before registering, so rotating by facing gives the ceiling
        // shape for every direction.
        table[flagIndex | 4] = VoxelShaper.forHorizontal(roll(floor), Direction.NORTH);
    }

    /** Picks the baked shape for this state's connections, mount and facing. */
    static VoxelShape shapeFrom(VoxelShaper[] table, BlockState state) {
        // A state whose CEILING and OPEN flags were never set would fail here; both are always
        // present after createBlockStateDefinition.
        return table[shapeIndex(state)].get(state.getValue(FACING));
    }

    /** Turns a floor shape upside down about the z axis for a ceiling desk. */
    private static VoxelShape roll(VoxelShape shape) {
        // Starts from empty so a shape with no boxes rolls to an empty shape rather than failing.
        VoxelShape rolled = Shapes.empty();
        // Mirroring both x and y about the block centre, with z kept, is a 180 degree roll about
        // z. Example: a box from x 0 to 0.125 becomes x 0.875 to 1.
        for (AABB box : shape.toAabbs())
            rolled = Shapes.or(rolled, Shapes.create(
                1 - box.maxX, 1 - box.maxY, box.minZ,
                1 - box.minX, 1 - box.minY, box.maxZ));
        return rolled;
    }

    // One socket list per connection combination, indexed like flagIndex.
    private final List<List<Socket>> socketsByFlags;

    public ConsoleDeskBlock(BlockBehaviour.Properties properties, ConsoleType type) {
        super(properties, type);
        registerDefaultState(defaultBlockState()
            .setValue(OPEN_EAST, false)
            .setValue(OPEN_WEST, false));
        // Sockets are computed once per connection combination here, not per lookup, so socketsFor
        // only indexes a list.
        List<List<Socket>> byFlags = new ArrayList<>(4);
        for (int flags = 0; flags < 4; flags++)
            byFlags.add(nudgedSockets(type.sockets(), (flags & 1) != 0, (flags & 2) != 0));
        // Stored as an unmodifiable copy, so the per-state lists handed out cannot be altered by
        // callers.
        socketsByFlags = List.copyOf(byFlags);
    }

    @Override
    public List<Socket> socketsFor(BlockState state) {
        // Index order must match flagIndex: 0 closed, 1 east open, 2 west open, 3 both.
        return socketsByFlags.get(flagIndex(state));
    }

    /**
     * Shifts sockets toward the open sides: sockets on the low-x side follow
     * the east opening, those on the high-x side the west opening, and pedals
     * and centred sockets take the sum of both.
     */
    private static List<Socket> nudgedSockets(List<Socket> base, boolean openEast, boolean openWest) {
        // Model east is low x here, so an east opening moves sockets toward negative x and a west
        // opening toward positive x. With both open the shifts cancel to zero.
        double groupShift = (openEast ? -SOCKET_NUDGE : 0) + (openWest ? SOCKET_NUDGE : 0);
        List<Socket> shifted = new ArrayList<>(base.size());
        for (Socket s : base) {
            double x = s.offset().x;
            // Sockets with x between 0.45 and 0.55 count as centred and take the combined shift,
            // like pedals.
            double shift = s.type() == AeroworksSocketTypes.PEDAL ? groupShift
                : x < 0.45 ? (openEast ? -SOCKET_NUDGE : 0)
                : x > 0.55 ? (openWest ? SOCKET_NUDGE : 0)
                : groupShift;
            // Unshifted sockets keep their original instance rather than a copy.
            shifted.add(shift == 0 ? s : s.withOffset(s.offset().add(shift, 0, 0)));
        }
        return List.copyOf(shifted);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's properties must be added first, since FACING and CEILING are read below.
        builder.add(OPEN_EAST, OPEN_WEST);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the underside of a block mounts the desk on the ceiling; every other face gives
        // a floor desk.
        BlockState placed = super.getStateForPlacement(context)
            .setValue(CEILING, context.getClickedFace() == Direction.DOWN);
        BlockPos pos = context.getClickedPos();
        // CEILING must be set before this call, because it decides which world side is model-east.
        Direction modelEast = modelEast(placed);
        return placed
            .setValue(OPEN_EAST, connectsTo(placed, context.getLevel().getBlockState(pos.relative(modelEast))))
            .setValue(OPEN_WEST, connectsTo(placed, context.getLevel().getBlockState(pos.relative(modelEast.getOpposite()))));
    }

    protected BlockState updateShape(BlockState state, Direction side, BlockState neighbor,
                                     LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        Direction modelEast = modelEast(state);
        // Only the two model sides change the flags; updates from other sides keep the state
        // unchanged.
        if (side == modelEast)
            return state.setValue(OPEN_EAST, connectsTo(state, neighbor));
        if (side == modelEast.getOpposite())
            return state.setValue(OPEN_WEST, connectsTo(state, neighbor));
        return state;
    }

    /**
     * Which world direction is model-east for this state. A ceiling desk's
     * model is rolled, so its east side lies on the opposite horizontal.
     */
    static Direction modelEast(BlockState state) {
        Direction modelEast = state.getValue(FACING).getClockWise();
        // Example: a floor desk facing north has model-east at world east, a ceiling desk facing
        // north at world west.
        return state.getValue(CEILING) ? modelEast.getOpposite() : modelEast;
    }

    @Override
    public BlockState mirror(BlockState state, Mirror mirror) {
        BlockState mirrored = super.mirror(state, mirror);
        // Without a reflection the flags stay where they are.
        if (mirror == Mirror.NONE)
            return mirrored;
        // Reflection swaps which physical side a connection sits on.
        return mirrored
            .setValue(OPEN_EAST, state.getValue(OPEN_WEST))
            .setValue(OPEN_WEST, state.getValue(OPEN_EAST));
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos,
                               CollisionContext context) {
        return shapeFrom(SHAPES, state);
    }

    /** The full shape with no connections, floor-mounted, facing north. */
    public static VoxelShape closedShape() {
        return SHAPES[0].get(Direction.NORTH);
    }

    /** The frame without the panel, see {@link #OUTLINE_SHAPES}. */
    VoxelShape outlineShapeFor(BlockState state) {
        return shapeFrom(OUTLINE_SHAPES, state);
    }

    /** Whether the outline renderer draws the angled panel as well. */
    boolean hasPanelOutline() {
        return true;
    }

    /** Connection flags: bit 0 for an open east side, bit 1 for an open west side. */
    static int flagIndex(BlockState state) {
        // Example: only the west side open gives 2; both open give 3.
        return (state.getValue(OPEN_EAST) ? 1 : 0) | (state.getValue(OPEN_WEST) ? 2 : 0);
    }

    static int shapeIndex(BlockState state) {
        // Adds 4 for a ceiling mount, matching the fillShapes layout.
        return flagIndex(state) | (state.getValue(CEILING) ? 4 : 0);
    }

    public boolean canConnectTexturesToward(BlockAndTintGetter world, BlockPos pos,
                                            BlockPos neighborPos, BlockState state) {
        return connectsTo(state, world.getBlockState(neighborPos));
    }

    /** Same block, same facing and same floor/ceiling mount. */
    private boolean connectsTo(BlockState state, BlockState neighbor) {
        // A neighbour mounted on the other surface or facing another way stays closed, because its
        // shape would not line up.
        return neighbor.is(this)
            && neighbor.getValue(FACING) == state.getValue(FACING)
            && neighbor.getValue(CEILING) == state.getValue(CEILING);
    }

    public DeskSkin.Zone zoneAt(BlockState state, BlockPos pos, Vec3 clickLocation) {
        return zoneFrom(PANEL_ZONES, state, pos, clickLocation);
    }

    /** PANEL if the location lies within the table's boxes (plus slop), FRAME otherwise. */
    static DeskSkin.Zone zoneFrom(VoxelShaper[] table, BlockState state, BlockPos pos, Vec3 clickLocation) {
        // Panel boxes are in block-local units, so the hit location is made relative to the block
        // corner first.
        Vec3 local = clickLocation.subtract(pos.getX(), pos.getY(), pos.getZ());
        for (AABB box : shapeFrom(table, state).toAabbs())
            if (box.inflate(ZONE_EPSILON).contains(local))
                return DeskSkin.Zone.PANEL;
        return DeskSkin.Zone.FRAME;
    }

    public boolean standGeometry() {
        return false;
    }
}
