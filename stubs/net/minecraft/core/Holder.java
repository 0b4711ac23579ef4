// Stand-in for Minecraft's Holder: a reference to a (registered) value.
package net.minecraft.core;

import java.util.function.Supplier;

public interface Holder<T> {
    T value();

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }

    /** A holder that looks its value up when asked (e.g. a registry entry registered later). */
    static <T> Holder<T> lazy(Supplier<T> value) {
        return value::get;
    }
}
