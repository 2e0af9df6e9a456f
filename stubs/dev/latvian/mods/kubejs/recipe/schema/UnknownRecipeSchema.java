// Stand-in for KubeJS's API: the schema for recipes given as plain JSON.
package dev.latvian.mods.kubejs.recipe.schema;

public final class UnknownRecipeSchema {
    public static final RecipeSchema SCHEMA = new RecipeSchema();

    private UnknownRecipeSchema() {}
}
