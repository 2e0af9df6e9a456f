// Stand-in for KubeJS's API: a plugin's registration callbacks.
package dev.latvian.mods.kubejs.plugin;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.recipe.schema.RecipeSchemaRegistry;
import dev.latvian.mods.kubejs.script.BindingRegistry;

/**
 * Only three of KubeJS's many plugin callbacks.
 */
public interface KubeJSPlugin {
    default void registerEvents(EventGroupRegistry registry) {}

    default void registerBindings(BindingRegistry registry) {}

    default void registerRecipeSchemas(RecipeSchemaRegistry registry) {}
}
