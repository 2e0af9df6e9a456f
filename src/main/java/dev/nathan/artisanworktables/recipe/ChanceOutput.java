/*
 * Describes an extra recipe result rolled separately by its chance, together with how it is read
 * from recipe JSON and how it is sent over the network.
 */
package dev.nathan.artisanworktables.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

/** An extra result rolled on its own with the given chance; the chance defaults to 1 (always). */
public record ChanceOutput(ItemStack stack, float chance) {
    /**
     * The stack is read from "item", and a missing "chance" reads as 1.0F, so an entry without one
     * always drops.
     */
    public static final Codec<ChanceOutput> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ItemStack.CODEC.fieldOf("item").forGetter(ChanceOutput::stack),
            Codec.FLOAT.optionalFieldOf("chance", 1.0F).forGetter(ChanceOutput::chance)
    ).apply(instance, ChanceOutput::new));

    /**
     * On the wire both fields are always written, the stack first and then the float; the 1.0F
     * default applies only to JSON.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChanceOutput> STREAM_CODEC = StreamCodec.composite(
            ItemStack.STREAM_CODEC, ChanceOutput::stack,
            ByteBufCodecs.FLOAT, ChanceOutput::chance,
            ChanceOutput::new);
}
