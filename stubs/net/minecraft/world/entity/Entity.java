// Stand-in for Minecraft's Entity: something in a level with an id, a position and a view direction.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static int nextId;

    private final int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float yRot, xRot;
    private boolean shiftKeyDown;
    private boolean removed;

    protected Entity(Level level) { this.level = level; }

    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public UUID getUUID() { return uuid; }

    public Vec3 position() { return new Vec3(x, y, z); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    /** Yaw in degrees: 0 looks south (+Z), 90 west. */
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    /** Pitch in degrees: positive looks down. */
    public float getXRot() { return xRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    /**
     * Always 0 in this stub; Minecraft's entity takes its eye height from its pose and size.
     */
    public float getEyeHeight() { return 0; }
    public Vec3 getEyePosition() { return new Vec3(x, y + getEyeHeight(), z); }
    /**
     * The partial tick is ignored here; Minecraft interpolates between the previous and current
     * positions.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }

    public Vec3 getViewVector(float partialTick) { return calculateViewVector(xRot, yRot); }

    protected static Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double cy = Math.cos(yaw), sy = Math.sin(yaw), cp = Math.cos(pitch), sp = Math.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    /** The horizontal direction the entity faces. */
    public Direction getDirection() {
        int i = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return switch (i) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /**
     * Always false here, since nothing sets removed; Minecraft's entity is removed once discarded
     * or killed.
     */
    public boolean isRemoved() { return removed; }
}
