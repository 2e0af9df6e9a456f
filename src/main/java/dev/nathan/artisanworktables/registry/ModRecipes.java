/*
 * Registers the worktable recipe type and its serializer, both under the id "worktable" in
 * separate registries, so the shared id does not clash. The suppliers return the existing INSTANCE
 * singletons rather than new objects. Code that compares against ArtisanRecipeType.INSTANCE or
 * ArtisanRecipeSerializer.INSTANCE therefore matches the registered entries. Both registers must
 * be attached to the mod bus before the holders can resolve.
 */
package dev.nathan.artisanworktables.registry;

import dev.nathan.artisanworktables.recipe.ArtisanRecipe;
import dev.nathan.artisanworktables.recipe.ArtisanRecipeSerializer;
import dev.nathan.artisanworktables.recipe.ArtisanRecipeType;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipes {
    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "artisanworktables");
    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "artisanworktables");

    public static final DeferredHolder<RecipeType<?>, RecipeType<ArtisanRecipe>> WORKTABLE_TYPE =
            RECIPE_TYPES.register("worktable", () -> ArtisanRecipeType.INSTANCE);

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<ArtisanRecipe>> WORKTABLE_SERIALIZER =
            RECIPE_SERIALIZERS.register("worktable", () -> ArtisanRecipeSerializer.INSTANCE);

    private ModRecipes() { }
}
