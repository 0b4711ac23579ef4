package com.valneren.aeroworks.content.controls.console;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.foundation.model.BakedModelHelper;
import com.simibubi.create.foundation.model.BakedModelWrapperWithData;
import com.simibubi.create.foundation.model.BakedQuadHelper;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import net.neoforged.neoforge.client.model.QuadTransformers;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the desk skin: each zone's material model is cut into pieces that
 * follow the desk's shape, and the pieces are reassembled.
 *
 * <p>Each piece is a box cut out of the material's model, moved into place,
 * and told which of its faces to take quads from. The shapes below are
 * written for an unrotated floor desk facing north, and are turned to match
 * the desk as it actually sits.
 *
 * <p>Zones:
 * <ul>
 *   <li>Panel - the tilted panel surface, or on the stand desk a box.</li>
 *   <li>Frame - the base, the body, the back wall and the side walls.</li>
 * </ul>
 *
 * <p>A zone without a material is drawn from Create's copycat base.
 */
public final class DeskSkinModel extends BakedModelWrapperWithData {
    private static final ChunkRenderTypeSet BASE_TYPES =
        ChunkRenderTypeSet.of(RenderType.cutoutMipped());
    private static final IQuadTransformer MAX_EMISSIVE = QuadTransformers.settingMaxEmissivity();

    private static final Map<BlockState, List<Piece>> FRAME_PIECES = new ConcurrentHashMap<>();
    private static final Map<BlockState, List<Piece>> PANEL_PIECES = new ConcurrentHashMap<>();

    /** Tilt of the panel, applied to the cut panel quads about its pivot. */
    private static final double PANEL_ANGLE = Math.toRadians(22.5);
    private static final double PANEL_COS = Math.cos(PANEL_ANGLE);
    private static final double PANEL_SIN = Math.sin(PANEL_ANGLE);
    // Pivot of the panel tilt, in model space.
    private static final double PANEL_ORIGIN_Y = 0.4734375;
    private static final double PANEL_ORIGIN_Z = 0.6484375;
    private static final double PANEL_TOP_FLUSH = 0.025;
    private static final double PANEL_FRONT_Z = 0.4828125;

    private static final ModelProperty<ModelData> ROW_JOINED_DATA = new ModelProperty<>();
    private static final ModelProperty<ModelData> BACK_JOINED_DATA = new ModelProperty<>();

    private static final BlockState AIR = Blocks.AIR.defaultBlockState();

    /** Whether the item model uses the stand desk's geometry. */
    private final boolean stand;

    private List<BakedQuad> itemQuads;

    /**
     * A box cut out of a source model and moved into place.
     *
     * @param crop  region of the source model to take, in block units
     * @param move  offset added after the cut, in blocks
     * @param faces which faces of the source model to take quads from
     * @param joins model data to take each face's quads from instead, so the
     *              material connects across neighbouring desks
     * @param pitched whether the panel's tilt still has to be applied to the
     *                cut quads
     */
    private record Piece(
        AABB crop, Vec3 move, EnumSet<Direction> faces,
        Map<Direction, ModelProperty<ModelData>> joins, boolean pitched
    ) {}

    private record Cell(double from, double to, double shift) {}

    public DeskSkinModel(BakedModel originalModel, boolean stand) {
        super(originalModel);
        this.stand = stand;
    }

    @Override
    protected ModelData.Builder gatherModelData(
        ModelData.Builder builder, BlockAndTintGetter world, BlockPos pos, BlockState state,
        ModelData blockEntityData
    ) {
        BlockPos immutable = pos.immutable();
        for (DeskSkin.Zone zone : DeskSkin.Zone.values()) {
            BlockState material = blockEntityData.get(zone.property());
            if (material == null) continue;

            builder.with(zone.property(), material);
            // The position is made immutable because it is captured by views and sets that outlive
            // this call; a mutable position passed in could change under them.
            builder.with(zone.emissiveProperty(), material.emissiveRendering(world, immutable));

            // The material model's own data, gathered through a view in which
            // neighbouring desks show their material for this zone.
            if (state.getBlock() instanceof ConsoleDeskBlock desk) {
                builder.with(
                    zone.wrappedProperty(),
                    modelOf(material).getModelData(
                        new ZoneView(world, desk, immutable, state, zone), immutable, material, ModelData.EMPTY
                    )
                );
                if (zone == DeskSkin.Zone.FRAME) {
                    gatherJoinedData(builder, world, immutable, state, material);
                }
            }
        }
        return builder;
    }

    /**
     * Builds the model data that lets the material model connect across this
     * desk and its neighbours: one view along the desk's row, on both sides,
     * and one toward its back.
     */
    private static void gatherJoinedData(
        ModelData.Builder builder, BlockAndTintGetter world, BlockPos pos, BlockState state, BlockState material
    ) {
        Orientation orientation = Orientation.of(state);
        BlockPos east = pos.relative(orientation.direction(Direction.EAST));
        BlockPos west = pos.relative(orientation.direction(Direction.WEST));
        BlockPos south = pos.relative(orientation.direction(Direction.SOUTH));

        BakedModel model = modelOf(material);
        builder.with(
            ROW_JOINED_DATA,
            model.getModelData(new JoinedView(world, material, Set.of(pos, west, east)), pos, material, ModelData.EMPTY)
        );
        builder.with(
            BACK_JOINED_DATA,
            model.getModelData(new JoinedView(world, material, Set.of(pos, south)), pos, material, ModelData.EMPTY)
        );
    }

    @Override
    public List<BakedQuad> getQuads(
        @Nullable BlockState state, @Nullable Direction side, RandomSource rand
    ) {
        return getQuads(state, side, rand, ModelData.EMPTY, null);
    }

    @Override
    public List<BakedQuad> getQuads(
        @Nullable BlockState state, @Nullable Direction side, RandomSource rand,
        ModelData data, @Nullable RenderType renderType
    ) {
        // Every quad is returned with the unculled side, so no face is culled against neighbours.
        // Culled quads are folded in by donorQuads.
        if (side != null) return List.of();
        if (state == null) {
            // The item quads are built once, with no model data, and reused. Every zone then falls
            // back to the copycat base.
            if (itemQuads == null) itemQuads = buildQuads(null, rand, ModelData.EMPTY, null);
            return itemQuads;
        }
        return buildQuads(state, rand, data, renderType);
    }

    private List<BakedQuad> buildQuads(
        @Nullable BlockState state, RandomSource rand, ModelData data,
        @Nullable RenderType renderType
    ) {
        Orientation orientation = Orientation.of(state);
        List<BakedQuad> out = new ArrayList<>();
        for (DeskSkin.Zone zone : DeskSkin.Zone.values()) {
            BlockState material = data.get(zone.property());
            // Without a material the bare copycat base stands in for the zone.
            BlockState donor = material != null ? material : AllBlocks.COPYCAT_BASE.getDefaultState();
            // A zone is skipped on a chunk layer its render types don't
            // include; without a chunk layer every zone is drawn.
            if (renderType == null || renderType.getChunkLayerId() < 0
                || zoneRenderTypes(data, zone, rand).contains(renderType)
            ) {
                emit(donor, data, pieces(state, zone), zone, orientation, rand, renderType, out);
            }
        }
        return out;
    }

    @Override
    public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
        return List.of(this);
    }

    @Override
    public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
        return List.of(Sheets.cutoutBlockSheet());
    }

    @Override
    public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
        ChunkRenderTypeSet types = ChunkRenderTypeSet.none();
        for (DeskSkin.Zone zone : DeskSkin.Zone.values()) {
            types = ChunkRenderTypeSet.union(types, zoneRenderTypes(data, zone, rand));
        }
        return types;
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        BlockState panel = data.get(DeskSkin.Zone.PANEL.property());
        // The panel's material comes first, then the frame's, then the copycat base.
        if (panel != null) {
            return modelOf(panel).getParticleIcon(wrappedData(data, DeskSkin.Zone.PANEL));
        }
        BlockState frame = data.get(DeskSkin.Zone.FRAME.property());
        if (frame != null) {
            return modelOf(frame).getParticleIcon(wrappedData(data, DeskSkin.Zone.FRAME));
        }
        return modelOf(AllBlocks.COPYCAT_BASE.getDefaultState()).getParticleIcon(ModelData.EMPTY);
    }

    // Pieces

    private List<Piece> pieces(@Nullable BlockState state, DeskSkin.Zone zone) {
        // Item rendering has no block state, so the model's own stand flag
        // picks the geometry and nothing is cached.
        if (state == null) return buildPieces(null, zone, stand);
        Map<BlockState, List<Piece>> cache =
            zone == DeskSkin.Zone.PANEL ? PANEL_PIECES : FRAME_PIECES;
        // Pieces depend only on the block state and the zone, so the result is cached for each
        // state in each zone's map. The maps are concurrent because chunk meshing may build them
        // from several threads. Built lists are shared and must not be changed.
        return cache.computeIfAbsent(state, s -> buildPieces(s, zone, standGeometry(s)));
    }

    /** Whether the desk's block uses the stand geometry. */
    private static boolean standGeometry(BlockState state) {
        return state.getBlock() instanceof ConsoleDeskBlock desk && desk.standGeometry();
    }

    private static List<Piece> buildPieces(
        @Nullable BlockState state, DeskSkin.Zone zone, boolean stand
    ) {
        Orientation orientation = Orientation.of(state);
        if (stand) {
            return zone == DeskSkin.Zone.PANEL
                ? standPanelPieces(state, orientation)
                : standFramePieces(state, orientation);
        }
        return zone == DeskSkin.Zone.PANEL
            ? panelPieces(state, orientation)
            : framePieces(state, orientation);
    }

    private static void emit(
        BlockState donor, ModelData data, List<Piece> pieces, DeskSkin.Zone zone,
        Orientation orientation, RandomSource rand, @Nullable RenderType renderType,
        List<BakedQuad> out
    ) {
        BakedModel model = modelOf(donor);
        ModelData donorData = wrappedData(data, zone);
        // Only a chunk layer filters the donor's quads; otherwise all of
        // them are taken.
        RenderType donorType = renderType != null && renderType.getChunkLayerId() >= 0
            ? renderType : null;
        // Only Boolean.TRUE counts; a missing flag means not emissive.
        boolean emissive = Boolean.TRUE.equals(data.get(zone.emissiveProperty()));

        for (Direction direction : Direction.values()) {
            List<BakedQuad> donorQuads = donorQuads(model, donor, direction, rand, donorData, donorType);
            // Joined quads are fetched at most once per join property within each direction and
            // shared by every piece that uses that join.
            Map<ModelProperty<ModelData>, List<BakedQuad>> joinedQuads = new HashMap<>();
            for (Piece piece : pieces) {
                if (!piece.faces().contains(direction)) continue;
                // Faces without a join use the zone's own model data.
                ModelProperty<ModelData> join = piece.joins().get(direction);
                List<BakedQuad> sourceQuads = donorQuads;
                if (join != null) {
                    sourceQuads = joinedQuads.computeIfAbsent(join, property -> {
                        // Without joined data the zone's own quads are used.
                        ModelData joined = data.get(property);
                        // When a join has no data, as on the item, the quads fall back to the
                        // zone's own quads instead of drawing nothing.
                        return joined == null
                            ? donorQuads
                            : donorQuads(model, donor, direction, rand, joined, donorType);
                    });
                }
                for (BakedQuad quad : sourceQuads) {
                    int[] vertexData = BakedModelHelper.cropAndMove(
                        quad.getVertices(), quad.getSprite(), piece.crop(), piece.move()
                    );
                    if (piece.pitched()) orientation.pitch(vertexData);
                    // Untinted quads stay untinted; tinted ones take the
                    // zone's tint index.
                    int tint = quad.getTintIndex() == -1 ? -1 : zone.tintIndex();
                    BakedQuad emitted = new BakedQuad(
                        vertexData, tint, quad.getDirection(), quad.getSprite(), quad.isShade()
                    );
                    // Emissivity is set after the quad is built, so every emitted quad, tinted or
                    // not, renders at full brightness when the zone's material is emissive.
                    if (emissive) MAX_EMISSIVE.processInPlace(emitted);
                    out.add(emitted);
                }
            }
        }
    }

    /**
     * The quads facing the given direction: the model's culled quads for
     * that side plus its unculled quads that face it.
     */
    private static List<BakedQuad> donorQuads(
        BakedModel model, BlockState donor, Direction direction, RandomSource rand,
        ModelData data, @Nullable RenderType renderType
    ) {
        List<BakedQuad> quads = new ArrayList<>(
            model.getQuads(donor, direction, rand, data, renderType)
        );
        for (BakedQuad quad : model.getQuads(donor, null, rand, data, renderType)) {
            if (quad.getDirection() == direction) quads.add(quad);
        }
        return quads;
    }

    private static List<Piece> framePieces(@Nullable BlockState state, Orientation orientation) {
        boolean openEast = openFlag(state, true);
        boolean openWest = openFlag(state, false);
        // A closed side is inset 2/16 to leave room for its wall; an open side runs to the block
        // edge so neighbouring desks meet.
        double x0 = (openWest ? 0 : 2) / 16.0;
        double x1 = (openEast ? 16 : 14) / 16.0;

        List<Piece> pieces = new ArrayList<>(11);
        addBasePieces(pieces, orientation);

        // Back wall, joined along the row on its back face.
        pieces.add(orientation.piece(
            new AABB(x0, 2 / 16.0, 14 / 16.0, x1, 16 / 16.0, 1.0),
            Vec3.ZERO,
            EnumSet.of(Direction.NORTH, Direction.SOUTH, Direction.UP),
            Map.of(Direction.SOUTH, ROW_JOINED_DATA)
        ));

        // Body under the panel, front face only.
        pieces.add(orientation.piece(
            new AABB(x0, 2 / 16.0, 8 / 16.0, x1, 13 / 16.0, 14 / 16.0),
            Vec3.ZERO, EnumSet.of(Direction.NORTH), Map.of()
        ));

        // Lip at the front of the body.
        pieces.add(orientation.piece(
            new AABB(x0, 7 / 16.0, 7 / 16.0, x1, 13 / 16.0, 8 / 16.0),
            Vec3.ZERO, EnumSet.of(Direction.NORTH, Direction.DOWN), Map.of()
        ));

        // Walls are added only on closed sides. An open side has no wall, so the row reads as one
        // desk.
        if (!openEast) addWallPieces(pieces, orientation, 14);
        if (!openWest) addWallPieces(pieces, orientation, 0);
        return pieces;
    }

    /** The base slab, shared by both desk geometries. */
    private static void addBasePieces(List<Piece> pieces, Orientation orientation) {
        // Front and back faces of the base.
        pieces.add(orientation.piece(
            box(0, 0, 4, 16, 2, 16),
            Vec3.ZERO,
            EnumSet.of(Direction.NORTH, Direction.SOUTH),
            Map.of(Direction.SOUTH, ROW_JOINED_DATA)
        ));
        // Side faces of the base.
        pieces.add(orientation.piece(
            box(0, 0, 0, 16, 2, 12),
            new Vec3(0, 0, 0.25),
            EnumSet.of(Direction.EAST, Direction.WEST),
            Map.of(Direction.EAST, BACK_JOINED_DATA, Direction.WEST, BACK_JOINED_DATA)
        ));
        // Top and bottom of the base, front part.
        pieces.add(orientation.piece(
            box(0, 0, 0, 16, 2, 6), new Vec3(0, 0, 0.25),
            EnumSet.of(Direction.UP, Direction.DOWN), Map.of()
        ));
        // Top and bottom of the base, back part.
        pieces.add(orientation.piece(
            box(0, 0, 10, 16, 2, 16), Vec3.ZERO, EnumSet.of(Direction.UP, Direction.DOWN), Map.of()
        ));
    }

    /** The stand desk's frame: the base, a low body, the back wall and the side walls. */
    private static List<Piece> standFramePieces(@Nullable BlockState state, Orientation orientation) {
        boolean openEast = openFlag(state, true);
        boolean openWest = openFlag(state, false);
        double x0 = (openWest ? 0 : 2) / 16.0;
        double x1 = (openEast ? 16 : 14) / 16.0;

        List<Piece> pieces = new ArrayList<>(10);
        addBasePieces(pieces, orientation);

        // Low body.
        pieces.add(orientation.piece(
            new AABB(x0, 2 / 16.0, 8 / 16.0, x1, 6 / 16.0, 1.0),
            Vec3.ZERO, EnumSet.of(Direction.NORTH, Direction.SOUTH),
            Map.of(Direction.SOUTH, ROW_JOINED_DATA)
        ));
        // Back wall.
        pieces.add(orientation.piece(
            new AABB(x0, 6 / 16.0, 14 / 16.0, x1, 16 / 16.0, 1.0),
            Vec3.ZERO,
            EnumSet.of(Direction.NORTH, Direction.SOUTH, Direction.UP),
            Map.of(Direction.SOUTH, ROW_JOINED_DATA)
        ));

        if (!openEast) addWallPieces(pieces, orientation, 14);
        if (!openWest) addWallPieces(pieces, orientation, 0);
        return pieces;
    }

    /**
     * The stand desk's panel: a box split in two along each axis. Each cell
     * is cut from a shifted region of the material's model and moved back
     * into place, so the model's own edges land on the box's edges.
     */
    private static List<Piece> standPanelPieces(@Nullable BlockState state, Orientation orientation) {
        boolean openEast = openFlag(state, true);
        boolean openWest = openFlag(state, false);
        double border = 1 / 16.0;

        // -x then +x.
        Cell[] xCells = new Cell[] {
            new Cell(openWest ? 0 : 2 * border, 8 * border, openWest ? 0 : -2 * border),
            new Cell(8 * border, openEast ? 1.0 : 1 - border * 2, openEast ? 0 : 2 * border)
        };
        // -y then +y.
        Cell[] yCells = new Cell[] {
            new Cell(6 * border, 11 * border, -6 * border),
            new Cell(11 * border, 1.0, 0)
        };
        // -z then +z.
        Cell[] zCells = new Cell[] {
            new Cell(6 * border, 10 * border, -6 * border),
            new Cell(10 * border, 14 * border, 2 * border)
        };

        List<Piece> pieces = new ArrayList<>(8);
        for (Cell dx : xCells)
            for (int yi = 0; yi < yCells.length; yi++) {
                Cell dy = yCells[yi];
                for (int zi = 0; zi < zCells.length; zi++) {
                    Cell dz = zCells[zi];
                    AABB crop = new AABB(
                        dx.from() + dx.shift(), dy.from() + dy.shift(), dz.from() + dz.shift(),
                        dx.to() + dx.shift(), dy.to() + dy.shift(), dz.to() + dz.shift()
                    );
                    Vec3 move = new Vec3(-dx.shift(), -dy.shift(), -dz.shift());
                    EnumSet<Direction> faces = EnumSet.noneOf(Direction.class);
                    // Only the front z cells show a north face, and each y cell shows only its
                    // outer face, top or bottom. Inner seams between cells are never drawn.
                    if (zi == 0) faces.add(Direction.NORTH);
                    faces.add(yi == 0 ? Direction.DOWN : Direction.UP);
                    pieces.add(orientation.piece(crop, move, faces, Map.of()));
                }
            }
        return pieces;
    }

    /** A side wall starting at x0 (in 16ths), shared by both desk geometries. */
    private static void addWallPieces(List<Piece> pieces, Orientation orientation, double x0) {
        // All faces but the sides, joined along the row on the back face.
        pieces.add(orientation.piece(
            box(x0, 2, 6, x0 + 2, 16, 16),
            Vec3.ZERO,
            EnumSet.complementOf(EnumSet.of(Direction.EAST, Direction.WEST)),
            Map.of(Direction.SOUTH, ROW_JOINED_DATA)
        ));
        // Side faces of the wall.
        pieces.add(orientation.piece(
            box(x0, 2, 0, x0 + 2, 16, 10),
            new Vec3(0, 0, 0.375),
            EnumSet.of(Direction.EAST, Direction.WEST),
            Map.of(Direction.EAST, BACK_JOINED_DATA, Direction.WEST, BACK_JOINED_DATA)
        ));
    }

    private static List<Piece> panelPieces(@Nullable BlockState state, Orientation orientation) {
        boolean openEast = openFlag(state, true);
        boolean openWest = openFlag(state, false);
        double lo = (openWest ? 0 : 2) / 16.0;
        double hi = (openEast ? 16 : 14) / 16.0;

        // The panel is cut in two along z and, unless both sides are open,
        // in two along x. Each cell is cut from a shifted region of the
        // material's model and moved back into place before it is tilted.
        double border = 0.125;
        Cell[] xCells = openEast && openWest
            ? new Cell[] {new Cell(lo, hi, 0)}
            : new Cell[] {
                new Cell(lo, 0.5, openWest ? 0 : -border),
                new Cell(0.5, hi, openEast ? 0 : border)
            };
        Cell[] zCells = new Cell[] {
            new Cell(PANEL_FRONT_Z, 0.8578125, -PANEL_FRONT_Z),
            new Cell(0.8578125, 1.2953125, -0.2953125)
        };

        // Three pieces per cell: the top and bottom surface, plus the upper and lower rim slabs.
        List<Piece> pieces = new ArrayList<>(3 * xCells.length * zCells.length);
        for (int xi = 0; xi < xCells.length; xi++)
        for (int zi = 0; zi < zCells.length; zi++) {
            Cell dx = xCells[xi];
            Cell dz = zCells[zi];
            AABB crop = new AABB(
                dx.from() + dx.shift(), 14 / 16.0, dz.from() + dz.shift(),
                dx.to() + dx.shift(), 16 / 16.0, dz.to() + dz.shift()
            );
            // Lowering by PANEL_TOP_FLUSH sinks the panel's top slightly so it sits flush once
            // tilted. Each cell is moved back by its own shift, so the crop and the move cancel in
            // x and z.
            Vec3 move = new Vec3(-dx.shift(), -PANEL_TOP_FLUSH, -dz.shift());
            pieces.add(orientation.piece(crop, move, EnumSet.of(Direction.UP, Direction.DOWN), Map.of(), true));
            // Rim faces only on the panel's outer edges.
            EnumSet<Direction> rim = EnumSet.noneOf(Direction.class);
            if (xi == 0) rim.add(Direction.WEST);
            if (xi == xCells.length - 1) rim.add(Direction.EAST);
            if (zi == 0) rim.add(Direction.NORTH);
            if (zi == zCells.length - 1) rim.add(Direction.SOUTH);
            // Thin slabs from the top and the bottom of the material's model
            // supply the rim; the bottom one is lifted up to the panel.
            AABB upper = new AABB(crop.minX, 15 / 16.0, crop.minZ, crop.maxX, 16 / 16.0, crop.maxZ);
            AABB lower = new AABB(crop.minX, 0, crop.minZ, crop.maxX, 1 / 16.0, crop.maxZ);
            pieces.add(orientation.piece(upper, move, rim, Map.of(), true));
            // The bottom slab, cropped at y 0 to 1/16, is lifted by 14/16 to y 14/16 to 15/16 and
            // then lowered by the flush offset with the rest. Together with the top slab it fills
            // the 2/16 rim.
            pieces.add(orientation.piece(lower, move.add(0, 7 / 8.0, 0), rim, Map.of(), true));
        }
        return pieces;
    }

    private static boolean openFlag(@Nullable BlockState state, boolean east) {
        BooleanProperty property = east ? ConsoleDeskBlock.OPEN_EAST : ConsoleDeskBlock.OPEN_WEST;
        // A missing state or missing property counts as closed.
        return state != null && state.hasProperty(property) && state.getValue(property);
    }

    private static AABB box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new AABB(x0 / 16.0, y0 / 16.0, z0 / 16.0, x1 / 16.0, y1 / 16.0, z1 / 16.0);
    }

    /**
     * How the desk sits: the model-space shape turned to its facing, and
     * flipped for a ceiling desk. Points, vectors and directions are all
     * turned the same way.
     */
    private record Orientation(int ySteps, boolean ceiling) {
        static Orientation of(@Nullable BlockState state) {
            if (state == null) return new Orientation(0, false);
            boolean ceiling = state.getValue(ConsoleBlock.CEILING);
            int ySteps = switch (state.getValue(ConsoleBlock.FACING)) {
                case EAST -> 1;
                case SOUTH -> 2;
                case WEST -> 3;
                default -> 0;
            };
            // The ceiling flip turns the desk half around; two extra steps
            // bring it back to its facing.
            return new Orientation((ySteps + (ceiling ? 2 : 0)) % 4, ceiling);
        }

        /** Moves a model-space piece into the desk's place as it stands. */
        Piece piece(AABB modelCrop, Vec3 modelMove, EnumSet<Direction> modelFaces,
            Map<Direction, ModelProperty<ModelData>> modelJoins
        ) {
            return piece(modelCrop, modelMove, modelFaces, modelJoins, false);
        }

        Piece piece(AABB modelCrop, Vec3 modelMove, EnumSet<Direction> modelFaces,
            Map<Direction, ModelProperty<ModelData>> modelJoins, boolean pitched
        ) {
            Vec3 from = point(new Vec3(modelCrop.minX, modelCrop.minY, modelCrop.minZ));
            Vec3 to = point(new Vec3(modelCrop.maxX, modelCrop.maxY, modelCrop.maxZ));
            EnumSet<Direction> faces = EnumSet.noneOf(Direction.class);
            for (Direction direction : modelFaces) faces.add(direction(direction));
            Map<Direction, ModelProperty<ModelData>> joins = new EnumMap<>(Direction.class);
            modelJoins.forEach((direction, property) -> joins.put(direction(direction), property));
            return new Piece(new AABB(from, to), vector(modelMove), faces, joins, pitched);
        }

        /** Turns a model-space point to world space about the block's centre. */
        Vec3 point(Vec3 model) {
            return vector(model.subtract(0.5, 0.5, 0.5)).add(0.5, 0.5, 0.5);
        }

        Vec3 vector(Vec3 model) {
            double x = model.x;
            // The ceiling flip mirrors y and z together, which is a half turn about the x axis
            // rather than a reflection, so winding order and handedness are kept. Negating y alone
            // would turn faces inside out.
            double y = model.y;
            double z = model.z;
            if (ceiling) {
                y = -y;
                z = -z;
            }
            for (int i = 0; i < ySteps; i++) {
                // One step turns (x, z) into (-z, x), a quarter turn about y. For example the
                // model's north vector (0, 0, -1) becomes (1, 0, 0), east, matching EAST -> 1 in
                // of().
                double nx = -z;
                z = x;
                x = nx;
            }
            return new Vec3(x, y, z);
        }

        /** Turns a model-space direction to world space. */
        Direction direction(Direction model) {
            Direction world = model;
            // Must match vector(): the half turn about x swaps UP with DOWN and NORTH with SOUTH
            // but leaves EAST and WEST alone. If the two disagree, pieces take quads from the
            // wrong faces.
            if (ceiling && world.getAxis() != Direction.Axis.X) world = world.getOpposite();
            for (int i = 0; i < ySteps; i++) {
                // Same quarter turn as vector(), so a piece's faces follow its box. UP and DOWN
                // are unchanged by a turn about y.
                if (world.getAxis() != Direction.Axis.Y) world = world.getClockWise();
            }
            return world;
        }

        /**
         * Tilts a cut quad's positions and normals about the panel's pivot,
         * around the model's x axis.
         */
        void pitch(int[] vertexData) {
            // The pivot and the axis go through the same turn as the piece, so the tilt is applied
            // in world space after cropAndMove. For a ceiling desk the turned axis flips sign,
            // which keeps the tilt pointing the same way relative to the desk.
            Vec3 pivot = point(new Vec3(0.5, PANEL_ORIGIN_Y, PANEL_ORIGIN_Z));
            Vec3 axis = vector(new Vec3(1, 0, 0));
            for (int vertex = 0; vertex < 4; vertex++) {
                BakedQuadHelper.setXYZ(
                    vertexData, vertex,
                    rotate(BakedQuadHelper.getXYZ(vertexData, vertex).subtract(pivot), axis).add(pivot)
                );
                BakedQuadHelper.setNormalXYZ(
                    vertexData, vertex,
                    rotate(BakedQuadHelper.getNormalXYZ(vertexData, vertex), axis)
                );
            }
        }

        /** Rodrigues rotation by -PANEL_ANGLE about an axis through the origin. */
        private static Vec3 rotate(Vec3 p, Vec3 axis) {
            double cos = PANEL_COS;
            // The negative sine gives a tilt of -22.5 degrees about the axis. Flipping the sign
            // here reverses the panel's slope.
            double sin = -PANEL_SIN;
            Vec3 cross = axis.cross(p);
            double dot = axis.dot(p);
            // Rodrigues' formula: p cos t + (k × p) sin t + k (k · p)(1 - cos t). It needs a unit
            // axis; vector() only turns and flips, so the axis stays length 1.
            return p.scale(cos).add(cross.scale(sin)).add(axis.scale(dot * (1 - cos)));
        }
    }

    /**
     * A view over the world that hides block entities and fluids, and passes
     * model data, lighting, tint and height through.
     */
    private interface WrappedView extends BlockAndTintGetter {
        BlockAndTintGetter world();

        @Nullable
        @Override
        default BlockEntity getBlockEntity(BlockPos pos) {
            // Block entities are hidden so the material's model cannot read the desk's own entity
            // data as its own.
            return null;
        }

        @Override
        default ModelData getModelData(BlockPos pos) {
            return world().getModelData(pos);
        }

        @Override
        default LevelLightEngine getLightEngine() {
            return world().getLightEngine();
        }

        @Override
        default int getBlockTint(BlockPos pos, ColorResolver colorResolver) {
            return world().getBlockTint(pos, colorResolver);
        }

        @Override
        default float getShade(Direction direction, boolean shaded) {
            return world().getShade(direction, shaded);
        }

        @Override
        default FluidState getFluidState(BlockPos pos) {
            return Fluids.EMPTY.defaultFluidState();
        }

        @Override
        default int getHeight() {
            return world().getHeight();
        }

        @Override
        default int getMinBuildHeight() {
            return world().getMinBuildHeight();
        }
    }

    /**
     * Answers with the material at the filled positions and air elsewhere,
     * so the material's model connects across them.
     */
    private record JoinedView(BlockAndTintGetter world, BlockState material, Set<BlockPos> filled)
        implements WrappedView {
        @Override
        public BlockState getBlockState(BlockPos pos) {
            return filled.contains(pos) ? material : AIR;
        }
    }

    /**
     * A desk answers with its material for this zone where textures may
     * connect toward it, and air otherwise. Other blocks are kept as they are
     * for the frame and seen as air by the panel.
     */
    private record ZoneView(
        BlockAndTintGetter world, ConsoleDeskBlock desk, BlockPos pos, BlockState state,
        DeskSkin.Zone zone
    ) implements WrappedView {
        @Override
        public BlockState getBlockState(BlockPos other) {
            BlockState otherState = world.getBlockState(other);
            // Non-desk neighbours stay visible to the frame, so it can connect to the surrounding
            // world. The panel sees them as air and stays self-contained.
            if (!(otherState.getBlock() instanceof ConsoleDeskBlock)) {
                return zone == DeskSkin.Zone.FRAME ? otherState : AIR;
            }
            // A desk neighbour shows its material only when the desk allows texture connection
            // toward it and its block entity is a console with a material for this zone. Otherwise
            // it reads as air.
            if (desk.canConnectTexturesToward(world, pos, other, state)
                && world.getBlockEntity(other) instanceof ConsoleBlockEntity console
            ) {
                BlockState material = console.deskSkin().material(zone);
                if (material != null) return material;
            }
            return AIR;
        }

        @Nullable
        @Override
        public BlockEntity getBlockEntity(BlockPos other) {
            // Desks show no block entity to the material's model.
            return world.getBlockState(other).getBlock() instanceof ConsoleDeskBlock
                ? null : world.getBlockEntity(other);
        }
    }

    /** The material model's own data for the zone, or empty. */
    private static ModelData wrappedData(ModelData data, DeskSkin.Zone zone) {
        ModelData wrapped = data.get(zone.wrappedProperty());
        return wrapped != null ? wrapped : ModelData.EMPTY;
    }

    private static ChunkRenderTypeSet zoneRenderTypes(ModelData data, DeskSkin.Zone zone, RandomSource rand) {
        BlockState material = data.get(zone.property());
        // A zone without a material is drawn from the copycat base on the cutout-mipped layer.
        if (material == null) return BASE_TYPES;
        return renderTypesOf(material, rand, wrappedData(data, zone));
    }

    private static BakedModel modelOf(BlockState material) {
        return Minecraft.getInstance().getBlockRenderer().getBlockModel(material);
    }

    private static ChunkRenderTypeSet renderTypesOf(BlockState material, RandomSource rand, ModelData data) {
        return modelOf(material).getRenderTypes(material, rand, data);
    }
}
