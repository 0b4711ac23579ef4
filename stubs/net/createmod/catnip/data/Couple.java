// Stand-in for Catnip's Couple: an ordered pair with value equality.
package net.createmod.catnip.data;

import java.util.Objects;

/**
 * Unlike Catnip's Couple, which is a Pair, this stub offers no getters or setters.
 */
public class Couple<T> {
    private final T first;
    private final T second;

    protected Couple(T first, T second) {
        this.first = first;
        this.second = second;
    }

    public static <T> Couple<T> create(T first, T second) {
        return new Couple<>(first, second);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Couple<?> other && Objects.equals(first, other.first) && Objects.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hash(first, second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
