// Stand-in for Ponder's PonderSceneRegistrationHelper: registers storyboards per component id into PonderIndex.
package net.createmod.ponder.api.registration;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

public class PonderSceneRegistrationHelper<T> {
    private final String namespace;
    private final Function<T, ResourceLocation> keyGen;

    public PonderSceneRegistrationHelper(String namespace, Function<T, ResourceLocation> keyGen) {
        this.namespace = namespace;
        this.keyGen = keyGen;
    }

    /** A helper taking another key type, mapped to this one's by {@code keyFunction}. */
    public <S> PonderSceneRegistrationHelper<S> withKeyFunction(Function<S, T> keyFunction) {
        return new PonderSceneRegistrationHelper<>(namespace, keyFunction.andThen(keyGen));
    }

    @SafeVarargs
    public final MultiSceneBuilder forComponents(T... components) {
        return forComponents(List.of(components));
    }

    public MultiSceneBuilder forComponents(Iterable<? extends T> components) {
        List<ResourceLocation> ids = new ArrayList<>();
        for (T component : components) ids.add(keyGen.apply(component));
        return new MultiSceneBuilder(namespace, ids);
    }
}
