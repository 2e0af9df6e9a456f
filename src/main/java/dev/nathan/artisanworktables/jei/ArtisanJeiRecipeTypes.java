/*
 * Caches one JEI recipe type per table id so every registration step shares the same instance,
 * keeping creation order for all().
 */
package dev.nathan.artisanworktables.jei;

import dev.nathan.artisanworktables.recipe.ArtisanRecipe;

import java.util.LinkedHashMap;
import java.util.Map;

import mezz.jei.api.recipe.RecipeType;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class ArtisanJeiRecipeTypes {
    public static final Map<String, RecipeType<RecipeHolder<ArtisanRecipe>>> BY_TABLE = new LinkedHashMap<>();

    private ArtisanJeiRecipeTypes() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static RecipeType<RecipeHolder<ArtisanRecipe>> forTable(String tableId) {
        // The raw cast is needed because RecipeHolder.class cannot carry the ArtisanRecipe type
        // argument; the first call for an id creates the type and later calls return that same
        // object.
        return BY_TABLE.computeIfAbsent(tableId,
                ignored -> (RecipeType) RecipeType.create("artisanworktables", tableId, RecipeHolder.class));
    }

    public static RecipeType<?>[] all() {
        return BY_TABLE.values().toArray(RecipeType<?>[]::new);
    }

    public static ResourceLocation categoryUid(String tableId) {
        // Uses the same namespace and path that forTable passes to RecipeType.create.
        return ResourceLocation.fromNamespaceAndPath("artisanworktables", tableId);
    }
}
