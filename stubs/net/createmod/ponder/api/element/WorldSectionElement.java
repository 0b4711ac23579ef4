// Stand-in for Ponder's WorldSectionElement: a shown part of the scene's world with its pivot and rotation (set on playback).
package net.createmod.ponder.api.element;

import net.createmod.ponder.api.scene.Selection;
import net.minecraft.world.phys.Vec3;

public class WorldSectionElement {
    public final Selection section;
    public boolean visible;
    public Vec3 centerOfRotation;
    public double rotationX, rotationY, rotationZ;

    public WorldSectionElement(Selection section) {
        this.section = section;
    }

    public void reset() {
        visible = false;
        centerOfRotation = null;
        rotationX = rotationY = rotationZ = 0;
    }
}
