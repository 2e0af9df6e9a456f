/*
 * Bundles a recipe's tier range and experience rules. They are read from recipe JSON through
 * MAP_CODEC and sent over the network through STREAM_CODEC.
 */
package dev.nathan.artisanworktables.recipe;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record RecipeLimits(
        int minimumTier,
        int maximumTier,
        int experienceRequired,
        int levelRequired,
        boolean consumeExperience
) {
    /**
     * Holds the same values as the codec defaults, so a recipe that omits every limit field
     * decodes to limits equal to DEFAULT. ArtisanRecipe.matches treats tiers 0 to 2 as an
     * inclusive range.
     */
    public static final RecipeLimits DEFAULT = new RecipeLimits(0, 2, 0, 0, true);

    /**
     * Because this is a MapCodec, these fields are read from the recipe's own JSON object rather
     * than from a nested one.
     */
    public static final MapCodec<RecipeLimits> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.optionalFieldOf("minimum_tier", 0).forGetter(RecipeLimits::minimumTier),
            Codec.INT.optionalFieldOf("maximum_tier", 2).forGetter(RecipeLimits::maximumTier),
            Codec.INT.optionalFieldOf("experience_required", 0).forGetter(RecipeLimits::experienceRequired),
            Codec.INT.optionalFieldOf("level_required", 0).forGetter(RecipeLimits::levelRequired),
            Codec.BOOL.optionalFieldOf("consume_experience", true).forGetter(RecipeLimits::consumeExperience)
    ).apply(instance, RecipeLimits::new));

    /**
     * The field order here fixes the wire order: a VarInt for each number, then one boolean.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RecipeLimits> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, RecipeLimits::minimumTier,
            ByteBufCodecs.VAR_INT, RecipeLimits::maximumTier,
            ByteBufCodecs.VAR_INT, RecipeLimits::experienceRequired,
            ByteBufCodecs.VAR_INT, RecipeLimits::levelRequired,
            ByteBufCodecs.BOOL, RecipeLimits::consumeExperience,
            RecipeLimits::new
    );
}
