// Stand-in for Minecraft's SoundType: the sounds a block makes (the stand-in keeps the place sound).
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public class SoundType {
    public static final SoundType STONE = new SoundType(1, 1, SoundEvents.STONE_PLACE);
    public static final SoundType WOOD = new SoundType(1, 1, SoundEvents.WOOD_PLACE);
    public static final SoundType METAL = new SoundType(1, 1.5f, SoundEvents.METAL_PLACE);

    public final float volume;
    public final float pitch;
    private final SoundEvent placeSound;

    public SoundType(float volume, float pitch, SoundEvent placeSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.placeSound = placeSound;
    }

    public SoundEvent getPlaceSound() { return placeSound; }
}
