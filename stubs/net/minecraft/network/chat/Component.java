// Stand-in for Minecraft's Component: a chat text (literal or translation key with args), with a style and siblings.
package net.minecraft.network.chat;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface Component {
    /** The plain text: literal text, or a translation's fallback (args filled in) or else its key; then the siblings. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();

    /** The literal text of this part alone, or null for a translatable part. */
    @Nullable
    String getLiteral();

    /** The translation key of this part alone, or null for a literal part. */
    @Nullable
    String getKey();

    @Nullable
    String getFallback();

    Object[] getArgs();

    /** A copy of this part's content and style, without siblings. */
    MutableComponent plainCopy();

    default MutableComponent copy() {
        // Siblings are copied deeply here; Minecraft's copy puts the same sibling objects in a new
        // list.
        MutableComponent copy = plainCopy();
        for (Component sibling : getSiblings()) copy.append(sibling.copy());
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent empty() {
        return literal("");
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, null, args);
    }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback) {
        return new MutableComponent(null, key, fallback, new Object[0]);
    }

    static MutableComponent translatableWithFallback(String key, @Nullable String fallback, Object... args) {
        return new MutableComponent(null, key, fallback, args);
    }
}
