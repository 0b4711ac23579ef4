/*
 * Boots the mod in the game harness and checks what startup registered. It covers blocks, items,
 * block entity types, menus, data components, recipe serializers, payloads, the key mapping, the
 * HUD layer, the shader, the ponder plugin, block entity renderers and module types.
 */
package com.valneren.aeroworks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valneren.aeroworks.content.controls.module.ModuleTypes;

import harness.GameHarness;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class StartTest {

    /**
     * Returns the paths of the ids the mod put into the named registry, in the harness's list
     * order. A registry with no entries from the mod makes get return null, and the stream call
     * then throws.
     */
    private static List<String> ids(Map<ResourceLocation, List<ResourceLocation>> registered, String registry) {
        return registered.get(ResourceLocation.parse(registry)).stream().map(ResourceLocation::getPath).toList();
    }

    @Test
    void startRegistersEverything() {
        GameHarness host = GameHarness.start(Aeroworks.class);
        var registered = host.registeredIds(Aeroworks.ID);

        // This is a list comparison, so the order of entries matters as well as which ids are
        // present.
        assertEquals(List.of("gyroscope", "joystick", "mechanical_servo", "stepper_servo", "control_desk",
                "copycat_control_desk", "control_stand", "copycat_control_stand"), ids(registered, "minecraft:block"));
        List<String> items = ids(registered, "minecraft:item");
        // The 34 module items match the 34 module types checked at the end.
        assertEquals(34, items.stream().filter(id -> id.endsWith("_module")).count());
        // Every block must have an item with the same path.
        assertTrue(items.containsAll(ids(registered, "minecraft:block")));
        assertEquals(List.of("gyroscope", "joystick", "mechanical_servo", "stepper_servo", "console"),
                ids(registered, "minecraft:block_entity_type"));
        assertEquals(List.of("module"), ids(registered, "minecraft:menu"));
        assertEquals(List.of("module_config", "controller_contents", "submodules"),
                ids(registered, "minecraft:data_component_type"));
        assertEquals(List.of("reset_module", "transform_module"), ids(registered, "minecraft:recipe_serializer"));

        // Only the count of payloads is checked, so adding or removing a network payload means
        // changing this number.
        assertEquals(16, host.payloads.size());
        // The free-camera key is the mod's only key mapping, and it defaults to left Alt.
        assertEquals(Map.of("key.aeroworks.free_camera", "key.keyboard.left.alt"), host.keyMappingNames());
        assertTrue(host.guiLayers.stream().anyMatch(l -> l.id().toString().equals("aeroworks:console_hud")));
        assertEquals("aeroworks:servo_dial", AeroworksShaders.servoDial.getName().toString());
        assertEquals(List.of("aeroworks"), host.ponderPlugins().stream().map(p -> p.getModId()).toList());
        // This uses containsAll, so other renderers may exist, but each of these five block entity
        // types must have one.
        assertTrue(host.blockEntityRenderers.keySet().containsAll(List.of(AeroworksBlockEntityTypes.CONSOLE.get(),
                AeroworksBlockEntityTypes.JOYSTICK.get(), AeroworksBlockEntityTypes.GYROSCOPE.get(),
                AeroworksBlockEntityTypes.MECHANICAL_SERVO.get(), AeroworksBlockEntityTypes.STEPPER_SERVO.get())));
        assertEquals(34, ModuleTypes.all().size());
    }
}
