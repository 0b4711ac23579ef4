// Stand-in for Minecraft's Abilities: a player's game-mode abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    /** Creative mode: instant breaking, infinite items. */
    public boolean instabuild;
    public boolean mayBuild = true;
}
