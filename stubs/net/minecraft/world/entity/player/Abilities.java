// Stand-in for Minecraft's Abilities: a player's game-mode abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative mode: instant breaking, infinite items. */
    public boolean instabuild;
}
