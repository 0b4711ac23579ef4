// Stand-in for Ponder's PonderTagRegistrationHelper: puts component ids into Ponder tags in PonderIndex.
package net.createmod.ponder.api.registration;

import java.util.function.Function;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.resources.ResourceLocation;

public class PonderTagRegistrationHelper<T> {
    private final Function<T, ResourceLocation> keyGen;

    public PonderTagRegistrationHelper(Function<T, ResourceLocation> keyGen) {
        this.keyGen = keyGen;
    }

    public <S> PonderTagRegistrationHelper<S> withKeyFunction(Function<S, T> keyFunction) {
        return new PonderTagRegistrationHelper<>(keyFunction.andThen(keyGen));
    }

    public TagBuilder addToTag(ResourceLocation tag) {
        return new TagBuilder(tag);
    }

    public class TagBuilder {
        private final ResourceLocation tag;

        TagBuilder(ResourceLocation tag) {
            this.tag = tag;
        }

        public TagBuilder add(T component) {
            PonderIndex.addToTag(tag, keyGen.apply(component));
            return this;
        }
    }
}
