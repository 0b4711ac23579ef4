// Stand-in for NeoForge's RegisterKeyMappingsEvent: collects the mod's key mappings.
package net.neoforged.neoforge.client.event;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    private final List<KeyMapping> sink;

    public RegisterKeyMappingsEvent(List<KeyMapping> sink) {
        this.sink = sink;
    }

    public void register(KeyMapping mapping) {
        if (sink.contains(mapping)) throw new IllegalArgumentException("Key mapping registered twice: " + mapping);
        sink.add(mapping);
    }
}
