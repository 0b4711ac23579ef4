// Stand-in for NeoForge's RegisterPayloadHandlersEvent: hands out registrars; all registrations land in one list.
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    private final List<PayloadRegistrar.Registration<?>> registrations = new ArrayList<>();

    /**
     * Registrars all write into one list; NeoForge offers no registrations() accessor.
     */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version, registrations);
    }

    public List<PayloadRegistrar.Registration<?>> registrations() {
        return registrations;
    }
}
