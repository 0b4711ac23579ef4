// Stand-in for Minecraft's ColorResolver: a biome tint function (the stand-in has no biomes; it gets null).
package net.minecraft.world.level;

@FunctionalInterface
public interface ColorResolver {
    int getColor(Object biome, double x, double z);
}
