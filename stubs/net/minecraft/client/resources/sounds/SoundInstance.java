// Stand-in for Minecraft's SoundInstance: a sound to play (its event, volume and pitch).
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
