// Stand-in for KubeJS's API: a recipe added by a script; id null until set here or by the host.
package dev.latvian.mods.kubejs.recipe;

import com.google.gson.JsonObject;
import dev.latvian.mods.kubejs.util.KubeResourceLocation;
import net.minecraft.resources.ResourceLocation;

public class KubeRecipe {
    public final JsonObject json;
    public ResourceLocation id;

    public KubeRecipe(JsonObject json) {
        this.json = json;
    }

    public KubeRecipe id(KubeResourceLocation id) {
        this.id = id.wrapped();
        return this;
    }

    public ResourceLocation getId() { return id; }

    public JsonObject json() { return json; }
}
