// Stand-in for Registrate's NonNullUnaryOperator: a UnaryOperator over non-null values.
package com.tterrag.registrate.util.nullness;

@FunctionalInterface
public interface NonNullUnaryOperator<T> extends NonNullFunction<T, T> {
}
