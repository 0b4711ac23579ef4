// Stand-in for NeoForge's RegisterGuiLayersEvent: collects HUD layers in draw order (above/below other layers).
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

public class RegisterGuiLayersEvent extends Event implements IModBusEvent {
    public record Entry(ResourceLocation id, LayeredDraw.Layer layer) {
    }

    private final List<Entry> layers;

    /** Starts from the vanilla layers (which draw nothing here) so mods can place theirs relative to them. */
    public RegisterGuiLayersEvent(List<Entry> sink) {
        this.layers = sink;
        if (sink.isEmpty())
            for (ResourceLocation id : VanillaGuiLayers.ALL) sink.add(new Entry(id, (graphics, delta) -> {}));
    }

    public void registerAbove(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) {
        insert(indexOf(other) + 1, id, layer);
    }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++)
            if (layers.get(i).id().equals(id)) return i;
        throw new IllegalArgumentException("No GUI layer " + id);
    }

    private void insert(int index, ResourceLocation id, LayeredDraw.Layer layer) {
        for (Entry e : layers)
            if (e.id().equals(id)) throw new IllegalArgumentException("GUI layer registered twice: " + id);
        layers.add(index, new Entry(id, layer));
    }
}
