/*
 * A single shared recipe type returned by ArtisanRecipe.getType; toString gives its identifier
 * text.
 */
package dev.nathan.artisanworktables.recipe;

import net.minecraft.world.item.crafting.RecipeType;

public class ArtisanRecipeType implements RecipeType<ArtisanRecipe> {

    public static final ArtisanRecipeType INSTANCE = new ArtisanRecipeType();

    private ArtisanRecipeType() {}

    @Override
    public String toString() {
        return "artisanworktables:worktable";
    }
}
