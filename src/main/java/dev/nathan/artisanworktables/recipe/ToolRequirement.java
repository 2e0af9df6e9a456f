package dev.nathan.artisanworktables.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * A tool a recipe needs in one tool slot, and the durability one craft costs it. Damage defaults
 * to 1, as the recipe builder writes it.
 */
public record ToolRequirement(Ingredient ingredient, int damage) {
    public static final Codec<ToolRequirement> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Ingredient.CODEC_NONEMPTY.fieldOf("item").forGetter(ToolRequirement::ingredient),
            Codec.INT.optionalFieldOf("damage", 1).forGetter(ToolRequirement::damage)
    ).apply(instance, ToolRequirement::new));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToolRequirement> STREAM_CODEC = StreamCodec.composite(
            Ingredient.CONTENTS_STREAM_CODEC, ToolRequirement::ingredient,
            ByteBufCodecs.VAR_INT, ToolRequirement::damage,
            ToolRequirement::new);
}
