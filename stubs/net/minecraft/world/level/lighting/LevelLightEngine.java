// Stand-in for Minecraft's LevelLightEngine: the level's light engine (the stand-in does not propagate light).
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
    public static final LevelLightEngine EMPTY = new LevelLightEngine();
}
