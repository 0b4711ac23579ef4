// Stand-in for FML's ParallelDispatchEvent: setup events whose enqueued work runs right after the event.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    /**
     * Nothing adds to this list because enqueueWork is absent here, so runEnqueuedWork does
     * nothing.
     */
    private final List<Runnable> work = new ArrayList<>();

    /** Called by the harness after posting: runs the queued work in order ("on the main thread"). */
    public void runEnqueuedWork() {
        List<Runnable> queued = new ArrayList<>(work);
        work.clear();
        queued.forEach(Runnable::run);
    }
}
