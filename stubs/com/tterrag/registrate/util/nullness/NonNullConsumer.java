// Stand-in for Registrate's NonNullConsumer: a Consumer of non-null values.
package com.tterrag.registrate.util.nullness;

import java.util.function.Consumer;

@FunctionalInterface
public interface NonNullConsumer<T> extends Consumer<T> {
    @Override
    void accept(T t);
}
