// Stand-in for Minecraft's Mirror: reflection across a horizontal axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    /** The rotation that takes a direction to its mirror image. */
    public Rotation getRotation(Direction d) {
        Direction.Axis axis = d.getAxis();
        return (this == LEFT_RIGHT && axis == Direction.Axis.Z) || (this == FRONT_BACK && axis == Direction.Axis.X)
                ? Rotation.CLOCKWISE_180 : Rotation.NONE;
    }
}
