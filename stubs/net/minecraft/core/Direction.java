// Stand-in for Minecraft's Direction: the six block faces with their axis, sign, step, opposite and turns.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, Axis.Y, AxisDirection.NEGATIVE, 0, -1, 0),
    UP(1, 0, -1, Axis.Y, AxisDirection.POSITIVE, 0, 1, 0),
    NORTH(2, 3, 2, Axis.Z, AxisDirection.NEGATIVE, 0, 0, -1),
    SOUTH(3, 2, 0, Axis.Z, AxisDirection.POSITIVE, 0, 0, 1),
    WEST(4, 5, 1, Axis.X, AxisDirection.NEGATIVE, -1, 0, 0),
    EAST(5, 4, 3, Axis.X, AxisDirection.POSITIVE, 1, 0, 0);

    public static final Codec<Direction> CODEC = StringRepresentable.fromEnum(Direction::values);

    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final int stepX, stepY, stepZ;

    Direction(int data3d, int oppositeIndex, int data2d, Axis axis, AxisDirection axisDirection, int x, int y, int z) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.stepX = x;
        this.stepY = y;
        this.stepZ = z;
    }

    public int get3DDataValue() {
        return data3d;
    }

    public int get2DDataValue() {
        return data2d;
    }

    public Axis getAxis() {
        return axis;
    }

    public AxisDirection getAxisDirection() {
        return axisDirection;
    }

    public Direction getOpposite() {
        return values()[oppositeIndex];
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public BlockPos getNormal() {
        return new BlockPos(stepX, stepY, stepZ);
    }

    public Vector3f step() {
        return new Vector3f(stepX, stepY, stepZ);
    }

    /** Next horizontal direction clockwise seen from above (north -> east -> south -> west). */
    public Direction getClockWise() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction getCounterClockWise() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    /** Turns this direction a quarter clockwise around the given axis (looking along its positive end). */
    public Direction getClockWise(Axis around) {
        return switch (around) {
            case X -> this == WEST || this == EAST ? this : switch (this) {
                case NORTH -> DOWN;
                case DOWN -> SOUTH;
                case SOUTH -> UP;
                default -> NORTH;
            };
            case Y -> this == UP || this == DOWN ? this : getClockWise();
            case Z -> this == NORTH || this == SOUTH ? this : switch (this) {
                case EAST -> DOWN;
                case DOWN -> WEST;
                case WEST -> UP;
                default -> EAST;
            };
        };
    }

    public Direction getCounterClockWise(Axis around) {
        return getClockWise(around).getClockWise(around).getClockWise(around);
    }

    /** Degrees of yaw facing this way: south 0, west 90, north 180, east 270. */
    public float toYRot() {
        return (float) ((data2d & 3) * 90);
    }

    public static Direction fromYRot(double yRot) {
        return from2DDataValue((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    public static Direction from3DDataValue(int value) {
        return values()[Math.floorMod(value, 6)];
    }

    public static Direction from2DDataValue(int value) {
        return switch (Math.floorMod(value, 4)) {
            case 0 -> SOUTH;
            case 1 -> WEST;
            case 2 -> NORTH;
            default -> EAST;
        };
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection direction) {
        return switch (axis) {
            case X -> direction == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> direction == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> direction == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }

    public static Direction get(AxisDirection direction, Axis axis) {
        return fromAxisAndDirection(axis, direction);
    }

    /** The direction closest to the given vector. */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        double bestDot = -Double.MAX_VALUE;
        for (Direction d : values()) {
            double dot = x * d.stepX + y * d.stepY + z * d.stepZ;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    @Nullable
    public static Direction byName(@Nullable String name) {
        for (Direction d : values()) if (d.getName().equals(name)) return d;
        return null;
    }

    /** Rotation that turns "up" (0,1,0) to point along this direction. */
    public Quaternionf getRotation() {
        return switch (this) {
            case DOWN -> new Quaternionf().rotationX((float) Math.PI);
            case UP -> new Quaternionf();
            case NORTH -> new Quaternionf().rotationXYZ((float) (Math.PI / 2), 0, (float) Math.PI);
            case SOUTH -> new Quaternionf().rotationX((float) (Math.PI / 2));
            case WEST -> new Quaternionf().rotationXYZ((float) (Math.PI / 2), 0, (float) (Math.PI / 2));
            case EAST -> new Quaternionf().rotationXYZ((float) (Math.PI / 2), 0, (float) (-Math.PI / 2));
        };
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String getSerializedName() {
        return getName();
    }

    @Override
    public String toString() {
        return getName();
    }

    public enum Axis implements StringRepresentable, java.util.function.Predicate<Direction> {
        X, Y, Z;

        public boolean isVertical() {
            return this == Y;
        }

        public boolean isHorizontal() {
            return this != Y;
        }

        public int choose(int x, int y, int z) {
            return this == X ? x : this == Y ? y : z;
        }

        public double choose(double x, double y, double z) {
            return this == X ? x : this == Y ? y : z;
        }

        public Direction getPositive() {
            return fromAxisAndDirection(this, AxisDirection.POSITIVE);
        }

        public Direction getNegative() {
            return fromAxisAndDirection(this, AxisDirection.NEGATIVE);
        }

        @Override
        public boolean test(@Nullable Direction direction) {
            return direction != null && direction.getAxis() == this;
        }

        public String getName() {
            return name().toLowerCase(Locale.ROOT);
        }

        @Override
        public String getSerializedName() {
            return getName();
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    public enum AxisDirection {
        POSITIVE(1), NEGATIVE(-1);

        private final int step;

        AxisDirection(int step) {
            this.step = step;
        }

        public int getStep() {
            return step;
        }

        public AxisDirection opposite() {
            return this == POSITIVE ? NEGATIVE : POSITIVE;
        }
    }

    public enum Plane implements Iterable<Direction>, java.util.function.Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST),
        VERTICAL(UP, DOWN);

        private final Direction[] faces;

        Plane(Direction... faces) {
            this.faces = faces;
        }

        public boolean test(@Nullable Direction direction) {
            return direction != null && Arrays.asList(faces).contains(direction);
        }

        @Override
        public Iterator<Direction> iterator() {
            return Arrays.asList(faces).iterator();
        }

        public java.util.stream.Stream<Direction> stream() {
            return Arrays.stream(faces);
        }
    }
}
