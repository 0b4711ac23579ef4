// Stand-in for FML's IConfigSpec: what ModContainer.registerConfig accepts.
package net.neoforged.fml.config;

public interface IConfigSpec {
    /** Fills values from a flat "path.to.key" -> value map (the harness's "config file"). */
    void load(java.util.Map<String, Object> values);
}
