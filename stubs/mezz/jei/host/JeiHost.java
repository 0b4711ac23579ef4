// Stand-in for JEI's runtime side: runs a plugin's registrations, keeps its ghost handlers per screen class, drops ingredients.
package mezz.jei.host;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import net.minecraft.client.gui.screens.Screen;

public class JeiHost implements IGuiHandlerRegistration {
    public final Map<Class<?>, List<IGhostIngredientHandler<?>>> ghostHandlers = new LinkedHashMap<>();

    /** Runs the plugin's GUI-handler registration as JEI does when it starts. */
    public static JeiHost run(IModPlugin... plugins) {
        JeiHost host = new JeiHost();
        for (IModPlugin plugin : plugins) plugin.registerGuiHandlers(host);
        return host;
    }

    @Override
    public <T extends Screen> void addGhostIngredientHandler(Class<T> guiClass, IGhostIngredientHandler<T> handler) {
        ghostHandlers.computeIfAbsent(guiClass, k -> new ArrayList<>()).add(handler);
    }

    /** The handlers registered for the screen's class or one of its superclasses. */
    @SuppressWarnings("unchecked")
    public <T extends Screen> List<IGhostIngredientHandler<T>> ghostHandlersFor(T screen) {
        List<IGhostIngredientHandler<T>> found = new ArrayList<>();
        ghostHandlers.forEach((cls, handlers) -> {
            if (cls.isInstance(screen)) handlers.forEach(h -> found.add((IGhostIngredientHandler<T>) h));
        });
        return found;
    }

    /** Every drop target the screen offers for the ingredient (JEI asks with doStart when a drag begins). */
    public <T extends Screen, I> List<IGhostIngredientHandler.Target<I>> targets(T screen, IIngredientType<I> type, I ingredient) {
        List<IGhostIngredientHandler.Target<I>> targets = new ArrayList<>();
        ITypedIngredient<I> typed = ITypedIngredient.of(type, ingredient);
        for (IGhostIngredientHandler<T> handler : ghostHandlersFor(screen)) {
            targets.addAll(handler.getTargetsTyped(screen, typed, true));
        }
        return targets;
    }

    /** Drags the ingredient onto the screen and releases it at the mouse position; true when a target took it. */
    public <T extends Screen, I> boolean drop(T screen, IIngredientType<I> type, I ingredient, int mouseX, int mouseY) {
        ITypedIngredient<I> typed = ITypedIngredient.of(type, ingredient);
        boolean accepted = false;
        for (IGhostIngredientHandler<T> handler : ghostHandlersFor(screen)) {
            if (!accepted) {
                // Targets are asked for again at the drop, with doStart true; JEI asks once when
                // the drag starts and drops onto those.
                for (IGhostIngredientHandler.Target<I> target : handler.getTargetsTyped(screen, typed, true)) {
                    if (target.getArea().contains(mouseX, mouseY)) {
                        target.accept(ingredient);
                        accepted = true;
                        break;
                    }
                }
            }
            handler.onComplete();
        }
        return accepted;
    }
}
