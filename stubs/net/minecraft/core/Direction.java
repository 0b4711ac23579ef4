// Stand-in for Minecraft's Direction: the six block faces with their axis, sign, step, opposite and turns.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import net.minecraft.util.StringRepresentable;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;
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

    /** Degrees of yaw facing this way: south 0, west 90, north 180, east 270. */
    public float toYRot() {
        return (float) ((data2d & 3) * 90);
    }

    public static Direction fromAxisAndDirection(Axis axis, AxisDirection direction) {
        return switch (axis) {
            case X -> direction == AxisDirection.POSITIVE ? EAST : WEST;
            case Y -> direction == AxisDirection.POSITIVE ? UP : DOWN;
            case Z -> direction == AxisDirection.POSITIVE ? SOUTH : NORTH;
        };
    }

    /** The direction closest to the given vector. */
    public static Direction getNearest(double x, double y, double z) {
        Direction best = NORTH;
        // Starting from -MAX_VALUE means a zero vector picks DOWN, the first value with a dot of
        // 0; the game starts from Float.MIN_VALUE, so a zero vector there stays NORTH.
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
    }
}
