// Stand-in for Flywheel's Instancer: makes instances of one type and model and keeps them (nothing is drawn).
package dev.engine_room.flywheel.api.instance;

import dev.engine_room.flywheel.api.model.Model;

import java.util.ArrayList;
import java.util.List;

public class Instancer<I extends Instance> {
    private final InstanceType<I> type;
    private final Model model;
    private final List<I> instances = new ArrayList<>();

    public Instancer(InstanceType<I> type, Model model) {
        this.type = type;
        this.model = model;
    }

    public I createInstance() {
        I instance = type.factory().get();
        instances.add(instance);
        return instance;
    }

    public InstanceType<I> type() {
        return type;
    }

    public Model model() {
        return model;
    }

    /** Instances made by this instancer and not deleted. */
    public List<I> liveInstances() {
        return instances.stream().filter(i -> !i.isDeleted()).toList();
    }
}
