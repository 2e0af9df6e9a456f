// Stand-in for KubeJS's API: a recipe added by a script, as decoded; id null until set here or by the host.
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.kubejs.util.KubeResourceLocation;
import net.minecraft.resources.ResourceLocation;

public class KubeRecipe {
    /** What the host's decoder made of the script's JSON. */
    public final Object recipe;
    public ResourceLocation id;

    public KubeRecipe(Object recipe) {
        this.recipe = recipe;
    }

    public KubeRecipe id(KubeResourceLocation id) {
        this.id = id.wrapped();
        return this;
    }

    public ResourceLocation getId() { return id; }
}
