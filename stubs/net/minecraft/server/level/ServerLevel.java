// Stand-in for Minecraft's ServerLevel: the server side Level (runs scheduled block ticks).
package net.minecraft.server.level;

import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() { super(false); }

    /** The server's recipes (the harness loads the mod's data/<ns>/recipe/ files into it). */
    private final RecipeManager recipeManager = new RecipeManager();

    public RecipeManager getRecipeManager() { return recipeManager; }
}
