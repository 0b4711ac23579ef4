// Stand-in for Minecraft's RecipeManager: the server's loaded recipes, decoded from data-pack JSON through the
// serializer named by each file's "type", and the lookup the crafting grid does.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import org.slf4j.Logger;

public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    /** Replaces the recipes with those decoded from the JSON files (id = file path under data/<ns>/recipe/); bad files are logged and skipped. */
    public void load(Map<ResourceLocation, JsonElement> files) {
        byId.clear();
        files.forEach((id, json) -> {
            DataResult<? extends Recipe<?>> recipe = decode(json);
            if (recipe.isSuccess()) byId.put(id, new RecipeHolder<>(id, recipe.getOrThrow()));
            else LOGGER.error("Parsing error loading recipe {}: {}", id, recipe.errorMessage().orElse(""));
        });
    }

    private static DataResult<? extends Recipe<?>> decode(JsonElement json) {
        return JsonOps.INSTANCE.getMap(json).flatMap(map -> {
            JsonElement type = map.get("type");
            ResourceLocation typeId = type instanceof JsonPrimitive p && p.isString() ? ResourceLocation.tryParse(p.getAsString()) : null;
            RecipeSerializer<?> serializer = typeId == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.get(typeId);
            if (serializer == null) return DataResult.error(() -> "Unknown recipe serializer " + type);
            return serializer.codec().decode(JsonOps.INSTANCE, map);
        });
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    /** The first crafting recipe that matches the grid. */
    @SuppressWarnings("unchecked")
    public Optional<RecipeHolder<CraftingRecipe>> getRecipeFor(CraftingInput input, Level level) {
        // This filters by instanceof CraftingRecipe and takes the first match in load order, while
        // Minecraft looks recipes up by recipe type.
        for (RecipeHolder<?> holder : byId.values())
            if (holder.value() instanceof CraftingRecipe recipe && recipe.matches(input, level))
                return Optional.of((RecipeHolder<CraftingRecipe>) holder);
        return Optional.empty();
    }
}
