// Stand-in for Flywheel's VisualizationContext: hands out instancers and keeps every one made.
package dev.engine_room.flywheel.api.visualization;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.instance.InstanceType;
import dev.engine_room.flywheel.api.instance.Instancer;
import dev.engine_room.flywheel.api.model.Model;

import java.util.ArrayList;
import java.util.List;

public class VisualizationContext {
    public final List<Instancer<?>> instancers = new ArrayList<>();

    /** Same type and model give the same instancer. */
    @SuppressWarnings("unchecked")
    public <I extends Instance> Instancer<I> instancer(InstanceType<I> type, Model model) {
        for (Instancer<?> existing : instancers)
            if (existing.type() == type && existing.model().equals(model)) return (Instancer<I>) existing;
        Instancer<I> made = new Instancer<>(type, model);
        instancers.add(made);
        return made;
    }
}
