package com.valneren.aeroworks.content.controls.module;

import com.valneren.aeroworks.AeroworksModuleTypes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Recipe families for re-styling placed modules. A family is a base module, selected by its base
 * material, plus style variants selected by other materials. Most families use andesite alloy for
 * the base and a copper ingot for the copper variant; the wheel uses dried kelp for the base and
 * copper or dyes for its styles. Kept separate from the module registry so the mappings are
 * self-contained.
 */
public final class ModuleStyles {
    private static final ResourceLocation ANDESITE_ALLOY = ResourceLocation.fromNamespaceAndPath("create", "andesite_alloy");
    private static final ResourceLocation DRIED_KELP = ResourceLocation.withDefaultNamespace("dried_kelp");
    private static final ResourceLocation COPPER_INGOT = ResourceLocation.withDefaultNamespace("copper_ingot");

    /**
     * Recipe families, each declaring its own style modules explicitly.
     */
    private static final List<Family> FAMILIES = List.of(
        copperFamily(AeroworksModuleTypes.JOYSTICK, AeroworksModuleTypes.COPPER_JOYSTICK),
        copperFamily(AeroworksModuleTypes.LEVER, AeroworksModuleTypes.COPPER_LEVER),
        copperFamily(AeroworksModuleTypes.PEDAL, AeroworksModuleTypes.COPPER_PEDAL),
        copperFamily(AeroworksModuleTypes.YOKE, AeroworksModuleTypes.COPPER_YOKE),
        copperFamily(AeroworksModuleTypes.BUTTON, AeroworksModuleTypes.COPPER_BUTTON),
        copperFamily(AeroworksModuleTypes.BUTTON_PANEL, AeroworksModuleTypes.COPPER_BUTTON_PANEL),
        copperFamily(AeroworksModuleTypes.BUTTON_KEYPAD, AeroworksModuleTypes.COPPER_BUTTON_KEYPAD),
        copperFamily(AeroworksModuleTypes.THROTTLE_QUADRANT, AeroworksModuleTypes.COPPER_THROTTLE_QUADRANT),
        // Dried kelp is the base material, giving the plain wheel; copper and the dyes are the styles.
        new Family(AeroworksModuleTypes.WHEEL, DRIED_KELP, wheelStyles()));

    private ModuleStyles() {
    }

    /**
     * True when the held stack could restyle some placed module.
     */
    public static boolean isStyleMaterial(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Comparison is by registry id rather than item instance, so any stack of the material
        // qualifies regardless of count or components.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        for (Family family : FAMILIES) {
            if (family.accepts(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The module this held material restyles {@code current} into, or {@code null} when no
     * family transforms {@code current} with the held material (or it would change nothing).
     */
    public static @Nullable ModuleType targetFor(ModuleType current, ItemStack held) {
        Family family = familyOf(current);
        if (family == null) {
            return null;
        }
        ModuleType target = family.targetFor(BuiltInRegistries.ITEM.getKey(held.getItem()));
        // Restyling into the module already placed would do nothing, so it reports null, e.g.
        // andesite alloy held against a plain joystick.
        return target != null && target != current ? target : null;
    }

    /**
     * The materials that style {@code type}: the base material for a family's base module,
     * otherwise the sorted materials mapped to that style.
     */
    public static List<ResourceLocation> materialsFor(ModuleType type) {
        Family family = familyOf(type);
        if (family == null) {
            return List.of();
        }
        // A base module never appears among its own styles, so it has exactly one material and the
        // style map is not searched.
        if (family.base() == type) {
            return List.of(family.baseMaterial());
        }
        return family.styles().entrySet().stream()
            .filter(e -> e.getValue() == type)
            .map(Map.Entry::getKey)
            .sorted()
            .toList();
    }

    private static @Nullable Family familyOf(ModuleType type) {
        for (Family family : FAMILIES) {
            // The first family containing the type wins, so a module listed in two families would
            // only ever resolve to the earlier one.
            if (family.base() == type || family.styles().containsValue(type)) {
                return family;
            }
        }
        return null;
    }

    /**
     * The wheel styles keyed by the dyes, alongside the plain copper style.
     */
    private static Map<ResourceLocation, ModuleType> wheelStyles() {
        Map<ResourceLocation, ModuleType> styles = new HashMap<>();
        styles.put(COPPER_INGOT, AeroworksModuleTypes.COPPER_WHEEL);
        for (Map.Entry<DyeColor, ModuleType> entry : AeroworksModuleTypes.DYED_WHEELS.entrySet()) {
            // Each dye id is the colour name plus "_dye" in the default namespace, e.g. the red
            // wheel is keyed by minecraft:red_dye.
            styles.put(ResourceLocation.withDefaultNamespace(entry.getKey().getName() + "_dye"), entry.getValue());
        }
        // Map.copyOf throws on a null key or value, so every entry in DYED_WHEELS must map to a
        // module.
        return Map.copyOf(styles);
    }

    /**
     * An andesite-alloy family: the base module plus its copper-ingot style module.
     */
    private static Family copperFamily(ModuleType base, ModuleType copper) {
        return new Family(base, ANDESITE_ALLOY, Map.of(COPPER_INGOT, copper));
    }

    /**
     * A module family: the base module styled by its base material, plus material variants.
     * Holds every style module explicitly.
     */
    private record Family(ModuleType base, ResourceLocation baseMaterial, Map<ResourceLocation, ModuleType> styles) {
        boolean accepts(ResourceLocation materialId) {
            return materialId.equals(baseMaterial) || styles.containsKey(materialId);
        }

        @Nullable ModuleType targetFor(ResourceLocation materialId) {
            // The base material is checked first, so a style keyed by the base material's id would
            // never be reached.
            return materialId.equals(baseMaterial) ? base : styles.get(materialId);
        }
    }
}
