// Stand-in for Minecraft's SoundInstance: a sound to play (its event, volume and pitch).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

    float getVolume();

    float getPitch();
}
