/*
 * Describes one possible recipe result with its relative weight among the others, together with
 * how it is read from recipe JSON and how it is sent over the network.
 */
package dev.nathan.artisanworktables.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** One possible result of a recipe and its weight among the others; the weight defaults to 1. */
public record WeightedOutput(ItemStack stack, int weight) {
    /**
     * A missing "weight" reads as 1, so entries that all omit it weigh the same.
     */
    public static final Codec<WeightedOutput> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ItemStack.CODEC.fieldOf("item").forGetter(WeightedOutput::stack),
            Codec.INT.optionalFieldOf("weight", 1).forGetter(WeightedOutput::weight)
    ).apply(instance, WeightedOutput::new));

    /**
     * The network form always writes both fields, the stack first and then the weight as a VarInt,
     * so a small weight costs one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WeightedOutput> STREAM_CODEC = StreamCodec.composite(
            ItemStack.STREAM_CODEC, WeightedOutput::stack,
            ByteBufCodecs.VAR_INT, WeightedOutput::weight,
            WeightedOutput::new);
}
