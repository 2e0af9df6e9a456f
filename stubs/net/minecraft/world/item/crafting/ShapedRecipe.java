// Stand-in for Minecraft 1.21.1: the vanilla shaped crafting recipe, so generated tool recipes load into the game.
package net.minecraft.world.item.crafting;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record ShapedRecipe(List<String> pattern, Map<String, Ingredient> key, ItemStack result) implements Recipe<RecipeInput> {
    public static final RecipeType<ShapedRecipe> TYPE = new RecipeType<>() { };
    /**
     * Reads no group, category or show_notification and checks neither key length nor pattern
     * shape, as the game's codec does.
     */
    public static final MapCodec<ShapedRecipe> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.STRING.listOf().fieldOf("pattern").forGetter(ShapedRecipe::pattern),
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC_NONEMPTY).fieldOf("key").forGetter(ShapedRecipe::key),
            ItemStack.CODEC.fieldOf("result").forGetter(ShapedRecipe::result)
    ).apply(instance, ShapedRecipe::new));
    public static final RecipeSerializer<ShapedRecipe> SERIALIZER = new RecipeSerializer<>() {
        @Override public MapCodec<ShapedRecipe> codec() { return CODEC; }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> streamCodec() {
            return StreamCodec.of((buf, recipe) -> buf.writeUtf(CODEC.codec().encodeStart(recipe).getOrThrow().toString()),
                    buf -> CODEC.codec().parse(JsonParser.parseString(buf.readUtf())).getOrThrow());
        }
    };

    /** The host has no vanilla crafting table, so no one asks a shaped recipe to match. */
    @Override
    public boolean matches(RecipeInput input, Level level) { throw new UnsupportedOperationException("no crafting table in the host"); }

    @Override public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) { return result.copy(); }
    /**
     * Needs width 3 whatever the pattern's width, where the game compares with the pattern's own
     * width.
     */
    @Override public boolean canCraftInDimensions(int width, int height) { return width >= 3 && height >= pattern.size(); }
    @Override public ItemStack getResultItem(HolderLookup.Provider registries) { return result; }
    @Override public RecipeSerializer<?> getSerializer() { return SERIALIZER; }
    @Override public RecipeType<?> getType() { return TYPE; }
}
