/*
 * A single shared serializer that hands the game the JSON codec and network stream codec defined
 * on ArtisanRecipe; the private constructor leaves INSTANCE as the only instance.
 */
package dev.nathan.artisanworktables.recipe;

import com.mojang.serialization.MapCodec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.RecipeSerializer;

public class ArtisanRecipeSerializer implements RecipeSerializer<ArtisanRecipe> {

    public static final ArtisanRecipeSerializer INSTANCE = new ArtisanRecipeSerializer();

    private ArtisanRecipeSerializer() {}

    @Override
    public MapCodec<ArtisanRecipe> codec() {
        return ArtisanRecipe.CODEC;
    }

    @Override
    public StreamCodec<RegistryFriendlyByteBuf, ArtisanRecipe> streamCodec() {
        return ArtisanRecipe.STREAM_CODEC;
    }
}
