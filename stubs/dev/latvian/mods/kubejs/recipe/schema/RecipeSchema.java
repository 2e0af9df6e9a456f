// Stand-in for KubeJS's API: describes a recipe type's script form.
package dev.latvian.mods.kubejs.recipe.schema;

public class RecipeSchema {
}
