// Stand-in for FML's ModFileInfo: a found mod file, known here only by its mod id.
package net.neoforged.fml.loading.moddiscovery;

public class ModFileInfo {
    private final String modId;

    public ModFileInfo(String modId) {
        this.modId = modId;
    }
}
