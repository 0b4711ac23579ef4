// Stand-in for Ponder's ElementLink: a handle on an element a scene made (holds the element itself here).
package net.createmod.ponder.api.element;

public final class ElementLink<T> {
    private final T element;

    public ElementLink(T element) {
        this.element = element;
    }

    public T get() {
        return element;
    }
}
