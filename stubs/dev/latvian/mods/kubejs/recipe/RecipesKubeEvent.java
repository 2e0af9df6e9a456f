// Stand-in for KubeJS's API: the server recipes event; decoding is the host's given decoder.
package dev.latvian.mods.kubejs.recipe;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.DataResult;
import dev.latvian.mods.kubejs.event.KubeEvent;
import dev.latvian.mods.kubejs.script.SourceLine;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

public class RecipesKubeEvent implements KubeEvent {
    private final Function<JsonObject, DataResult<?>> decoder;
    private final List<KubeRecipe> added = new ArrayList<>();

    public RecipesKubeEvent(Function<JsonObject, DataResult<?>> decoder) {
        this.decoder = Objects.requireNonNull(decoder, "decoder");
    }

    /** Needs a string "type"; the decoder checks the serializer and fields, and its error is returned as is. */
    public DataResult<KubeRecipe> parseJson(JsonObject json, SourceLine line) {
        JsonElement type = json == null ? null : json.get("type");
        if (type == null || !type.isJsonPrimitive() || !type.getAsJsonPrimitive().isString()) {
            return DataResult.error(() -> "Recipe JSON has no string 'type': " + json);
        }
        DataResult<?> decoded = decoder.apply(json);
        if (decoded.isError()) return DataResult.error(() -> decoded.error().orElse(""));
        KubeRecipe recipe = new KubeRecipe(decoded.getOrThrow());
        added.add(recipe);
        return DataResult.success(recipe);
    }

    public List<KubeRecipe> added() { return Collections.unmodifiableList(added); }
}
