// Stand-in for Minecraft 1.21.1: a test for stacks by item ids and item tags.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    /** {"item": id}, {"tag": id} or an array of those. */
    public static final Codec<Ingredient> CODEC = Codec.of(Ingredient::toJson, Ingredient::fromJson);
    public static final Codec<Ingredient> CODEC_NONEMPTY = Codec.of(Ingredient::toJson,
            json -> fromJson(json).flatMap(i -> i.isEmpty() ? DataResult.error(() -> "Item array cannot be empty") : DataResult.success(i)));

    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                // Sends each value's tag flag and id, where the game sends the resolved item
                // stacks, so tags here are resolved on the receiving side.
                buf.writeVarInt(ingredient.values.size());
                for (Value value : ingredient.values) {
                    buf.writeBoolean(value.tag());
                    buf.writeUtf(value.id().toString());
                }
            },
            buf -> {
                int size = buf.readVarInt();
                List<Value> values = new ArrayList<>(size);
                for (int i = 0; i < size; i++) values.add(new Value(buf.readBoolean(), ResourceLocation.parse(buf.readUtf())));
                return new Ingredient(values);
            });

    /** One accepted item id, or every item in one tag. */
    private record Value(boolean tag, ResourceLocation id) { }

    private final List<Value> values;

    private Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    public static Ingredient of(ItemLike... items) {
        List<Value> values = new ArrayList<>();
        for (ItemLike item : items) values.add(new Value(false, BuiltInRegistries.ITEM.getKey(item.asItem())));
        return new Ingredient(values);
    }

    public static Ingredient of(TagKey<Item> tag) {
        return new Ingredient(List.of(new Value(true, tag.location())));
    }

    @Override
    public boolean test(ItemStack stack) {
        // A null stack passes an empty ingredient here; the game's test returns false for null.
        if (stack == null || stack.isEmpty()) return values.isEmpty();
        for (Value value : values) {
            if (value.tag() ? stack.is(TagKey.create(Registries.ITEM, value.id()))
                    : stack.getItem() == BuiltInRegistries.ITEM.get(value.id())) return true;
        }
        return false;
    }

    public boolean isEmpty() { return values.isEmpty(); }

    /** The stacks that match, resolving tags through the tags loaded now. */
    public ItemStack[] getItems() {
        // Resolves tags on each call without a cache, and an empty tag adds no stack, where the
        // game shows a barrier stack named for the empty tag.
        Set<Item> items = new LinkedHashSet<>();
        for (Value value : values) {
            if (value.tag()) items.addAll(BuiltInRegistries.ITEM.getTag(TagKey.create(Registries.ITEM, value.id())));
            else items.add(BuiltInRegistries.ITEM.get(value.id()));
        }
        return items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    private static DataResult<JsonElement> toJson(Ingredient ingredient) {
        JsonArray array = new JsonArray();
        for (Value value : ingredient.values) {
            JsonObject json = new JsonObject();
            json.addProperty(value.tag() ? "tag" : "item", value.id().toString());
            array.add(json);
        }
        return DataResult.success(array.size() == 1 ? array.get(0) : array);
    }

    private static DataResult<Ingredient> fromJson(JsonElement json) {
        List<Value> values = new ArrayList<>();
        for (JsonElement element : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json)) {
            if (!(element instanceof JsonObject object)) return DataResult.error(() -> "Not an ingredient: " + element);
            boolean tag = object.has("tag");
            if (!tag && !object.has("item")) return DataResult.error(() -> "Ingredient needs item or tag: " + element);
            ResourceLocation id = ResourceLocation.tryParse(object.get(tag ? "tag" : "item").getAsString());
            if (id == null || (!tag && !BuiltInRegistries.ITEM.containsKey(id))) {
                return DataResult.error(() -> "Unknown item " + object.get("item"));
            }
            values.add(new Value(tag, id));
        }
        return DataResult.success(new Ingredient(values));
    }

    @Override public boolean equals(Object o) { return o instanceof Ingredient i && i.values.equals(values); }
    @Override public int hashCode() { return values.hashCode(); }
    @Override public String toString() { return values.toString(); }
}
