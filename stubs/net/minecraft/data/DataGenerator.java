// Stand-in for Minecraft's DataGenerator: holds the providers for one output folder and runs them in order.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class DataGenerator {
    private final PackOutput packOutput;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path outputFolder) {
        this.packOutput = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() { return packOutput; }

    /** Adds the provider when run is true; returns it either way. */
    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) providers.add(provider);
        return provider;
    }

    /** Runs every provider, writing to disk. */
    public void run() {
        // Minecraft runs providers through a hash cache; here every file is rewritten on each run.
        for (DataProvider provider : providers) provider.run(CachedOutput.NO_CACHE).join();
    }
}
