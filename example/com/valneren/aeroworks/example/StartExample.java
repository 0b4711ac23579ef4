/*
 * Boots the mod through GameHarness.start and prints one line per group of what the harness
 * recorded afterwards: the mod's registry entries per registry with their count, the network
 * payload ids, key mapping names, the GUI layers in the mod's namespace, shader names and the mod
 * ids of Ponder plugins.
 */
package com.valneren.aeroworks.example;

import com.valneren.aeroworks.Aeroworks;

import harness.GameHarness;

/** Starts the mod in the stand-in host and prints what it registered. */
public final class StartExample {

    public static void main(String[] args) {
        GameHarness host = GameHarness.start(Aeroworks.class);
        host.registeredIds(Aeroworks.ID).forEach((registry, ids) ->
                System.out.println(registry + " (" + ids.size() + "): " + ids));
        System.out.println("payloads (" + host.payloads.size() + "): "
                + host.payloads.stream().map(p -> p.type().id().toString()).toList());
        System.out.println("key mappings: " + host.keyMappingNames());
        // Only layer ids whose text starts with the mod id are kept, so a layer such as
        // "aeroworks:console_hud" is printed and layers of other namespaces are dropped.
        System.out.println("gui layers: " + host.guiLayers.stream().map(l -> l.id().toString())
                .filter(id -> id.startsWith(Aeroworks.ID)).toList());
        System.out.println("shaders: " + host.shaders.stream().map(s -> s.shader().getName()).toList());
        System.out.println("ponder plugins: " + host.ponderPlugins().stream().map(p -> p.getModId()).toList());
    }
}
