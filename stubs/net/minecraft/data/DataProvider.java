// Stand-in for Minecraft's DataProvider: one data generator job writing files through a CachedOutput.
package net.minecraft.data;

import java.util.concurrent.CompletableFuture;

public interface DataProvider {
    CompletableFuture<?> run(CachedOutput output);
}
