// Stand-in for NeoForge 21.1: a needed amount of one fluid, written flat as {"fluid": id, "amount": n}.
package net.neoforged.neoforge.fluids.crafting;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Holds one fluid in this stub, unlike NeoForge, whose ingredient may match several fluids or a
 * tag.
 */
public record SizedFluidIngredient(Fluid fluid, int amount) {
    /** The amount defaults to 1000. */
    public static final Codec<SizedFluidIngredient> FLAT_CODEC = Codec.of(
            ingredient -> {
                JsonObject json = new JsonObject();
                json.addProperty("fluid", BuiltInRegistries.FLUID.getKey(ingredient.fluid).toString());
                json.addProperty("amount", ingredient.amount);
                return DataResult.success(json);
            },
            json -> {
                if (!(json instanceof JsonObject object) || !object.has("fluid")) return DataResult.error(() -> "Not a fluid ingredient: " + json);
                ResourceLocation id = ResourceLocation.tryParse(object.get("fluid").getAsString());
                Fluid fluid = id == null ? null : BuiltInRegistries.FLUID.get(id);
                if (fluid == null) return DataResult.error(() -> "Unknown fluid " + object.get("fluid"));
                return DataResult.success(new SizedFluidIngredient(fluid, object.has("amount") ? object.get("amount").getAsInt() : 1000));
            });

    public static final StreamCodec<FriendlyByteBuf, SizedFluidIngredient> STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                buf.writeUtf(BuiltInRegistries.FLUID.getKey(ingredient.fluid).toString());
                buf.writeVarInt(ingredient.amount);
            },
            buf -> new SizedFluidIngredient(BuiltInRegistries.FLUID.get(ResourceLocation.parse(buf.readUtf())), buf.readVarInt()));

    /** The same fluid, at least the amount. */
    public boolean test(FluidStack stack) { return stack.is(fluid) && stack.getAmount() >= amount; }

    public FluidStack[] getFluids() { return new FluidStack[] {new FluidStack(fluid, amount)}; }
}
