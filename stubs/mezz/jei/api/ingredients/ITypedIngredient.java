// Stand-in for JEI's ITypedIngredient: an ingredient together with its type, as JEI hands it to handlers.
package mezz.jei.api.ingredients;

public interface ITypedIngredient<T> {
    IIngredientType<T> getType();

    /** Builds one the way JEI would for a dragged ingredient (used by tests and the harness). */
    static <T> ITypedIngredient<T> of(IIngredientType<T> type, T ingredient) {
        // Holds only the type; unlike JEI's, the ingredient itself cannot be read back.
        return new ITypedIngredient<>() {
            @Override
            public IIngredientType<T> getType() {
                return type;
            }
        };
    }
}
