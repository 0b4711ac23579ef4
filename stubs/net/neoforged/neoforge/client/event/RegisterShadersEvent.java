// Stand-in for NeoForge's RegisterShadersEvent: collects shaders with their on-load callbacks (run by the harness after the event).
package net.neoforged.neoforge.client.event;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterShadersEvent extends Event implements IModBusEvent {
    public record Registration(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
    }

    private final ResourceProvider resourceProvider;
    private final List<Registration> sink;

    public RegisterShadersEvent(ResourceProvider resourceProvider, List<Registration> sink) {
        this.resourceProvider = resourceProvider;
        this.sink = sink;
    }

    public ResourceProvider getResourceProvider() { return resourceProvider; }

    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
        sink.add(new Registration(shader, onLoaded));
    }
}
