package com.valneren.aeroworks.compat;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.loading.LoadingModList;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies a compat mixin only when its mod is loaded, its API class exists and every member it
 * needs is there. Classes are read as bytes, never loaded, so the check cannot trigger a mixin
 * target's early class loading.
 */
public abstract class GatedMixinPlugin implements IMixinConfigPlugin {

    /** The id of the mod the mixins integrate with. */
    protected abstract String modId();

    /** The API class each mixin (by simple name) needs. */
    protected abstract Map<String, String> apiClassByMixin();

    /** {@code class#member} names, or bare class names, a mixin needs; none by default. */
    protected List<String> requiredMembersFor(String mixinSimpleName) {
        // An empty list leaves only the mod and API class checks.
        return List.of();
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The loading mod list already exists while mixins are chosen, before any mod is
        // constructed.
        if (LoadingModList.get().getModFileById(modId()) == null) return false;
        // Lookups use the simple name, so two mixins with the same simple name in different
        // packages share one entry.
        String simpleName = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        // A mixin with no entry skips the API class check.
        String apiClass = apiClassByMixin().get(simpleName);
        if (apiClass != null && readClass(apiClass) == null) return false;
        for (String required : requiredMembersFor(simpleName)) {
            // "a.B#c" needs class a.B with a field or method named c, while a bare "a.B" needs
            // only the class.
            int hash = required.indexOf('#');
            ClassNode node = readClass(hash < 0 ? required : required.substring(0, hash));
            // && binds tighter than ||, so a missing class fails both forms.
            if (node == null || hash >= 0 && !hasMember(node, required.substring(hash + 1))) return false;
        }
        return true;
    }

    /**
     * Matches the name only, so any overload, or a field of that name, satisfies it.
     */
    private static boolean hasMember(ClassNode node, String member) {
        for (FieldNode field : node.fields) if (field.name.equals(member)) return true;
        for (MethodNode method : node.methods) if (method.name.equals(member)) return true;
        return false;
    }

    /** The class's bytes parsed without loading it, or null when it is not on the class path. */
    private static ClassNode readClass(String className) {
        // Nested classes must be written with '$', e.g. a.B$C, which reads a/B$C.class.
        String resource = className.replace('.', '/') + ".class";
        // Only classes this plugin's class loader can see count as present.
        try (InputStream in = GatedMixinPlugin.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) return null;
            ClassNode node = new ClassNode();
            // The skip flags parse only the header, fields and method signatures, which is all
            // hasMember reads.
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            return node;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, org.objectweb.asm.tree.ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, org.objectweb.asm.tree.ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
