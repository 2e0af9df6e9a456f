/*
 * Registers a ServerEvents.recipes handler and a startup script with KubeJSHost, then starts a
 * client game with "kubejs" in its set, during which both callbacks run. Recipes the handler
 * creates are read back from the game's recipe manager, and the expected failures are caught and
 * kept in a shared list. The list's order shows which callback ran first.
 */
package dev.nathan.artisanworktables.kubejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.latvian.mods.kubejs.KubeJSHost;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;
import dev.nathan.artisanworktables.TestGames;
import dev.nathan.artisanworktables.recipe.ArtisanRecipe;

import host.Launcher;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A ServerEvents.recipes script builds worktable recipes with ArtisanWorktables.recipe(event, table). */
class KubeJSRecipesTest {
    @TempDir
    static Path gameDir;
    static Launcher.Game game;
    /**
     * Collects the caught exceptions so that a test can check their messages after start.
     */
    static final List<RuntimeException> errors = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        // Must be registered before the game starts for the handler to run during start.
        KubeJSHost.on("ServerEvents", "recipes", (RecipesKubeEvent event) -> {
            // Covers every builder option: a two-row pattern with a tag key and an item key, a
            // tool with damage 2, 500 of water, one secondary, two weighted outputs, a 25% extra,
            // minimum tier 1, level 3 and an explicit id.
            KubeJSHost.<RecipeBuilderJS>call("ArtisanWorktables", "recipe", event, "blacksmith")
                    .shaped(List.of("I ", " S"), Map.of("I", "#c:ingots/iron", "S", "minecraft:stick"))
                    .tool("#artisanworktables:tools/hammer", 2).fluid("minecraft:water", 500)
                    .secondary(List.of("minecraft:cobblestone"))
                    .output("2x minecraft:stick", 3).output("minecraft:diamond", 1).extra("minecraft:gold_ingot", 0.25)
                    .minimumTier(1).levelRequired(3).id("test:kube_blacksmith").create();
            // No id is given here, so the host assigns one.
            KubeJSHost.<RecipeBuilderJS>call("ArtisanWorktables", "recipe", event, "basic")
                    .shapeless(List.of("minecraft:paper", "#minecraft:planks")).output("minecraft:diamond").create();
            // A recipe with no output fails on create; the exception is caught, so the rest of the
            // handler still runs.
            errors.add(assertThrows(IllegalStateException.class,
                    () -> KubeJSHost.<RecipeBuilderJS>call("ArtisanWorktables", "recipe", event, "basic").shapeless("minecraft:paper").create()));
        });
        // Passing an object that is not the recipes event must fail with IllegalArgumentException.
        KubeJSHost.script(() -> errors.add(assertThrows(IllegalArgumentException.class,
                () -> KubeJSHost.call("ArtisanWorktables", "recipe", new Object(), "basic"))));
        game = TestGames.start(gameDir, Dist.CLIENT, Set.of("kubejs"));
    }

    @Test
    void scriptRecipeIsDecodedByTheModCodecUnderItsId() {
        ArtisanRecipe recipe = (ArtisanRecipe) game.recipes().byKey(ResourceLocation.parse("test:kube_blacksmith")).orElseThrow().value();
        assertEquals(List.of(2, 1), recipe.outputs().stream().map(o -> o.stack().getCount()).toList());
        assertEquals(List.of(3, 1), recipe.outputs().stream().map(o -> o.weight()).toList());
        assertEquals(0.25F, recipe.extraOutputs().getFirst().chance());
        // The maximum tier of 2 was never set on the builder, so it comes from the builder's
        // default.
        assertEquals(List.of(1, 2, 3, 2), List.of(recipe.minimumTier(), recipe.maximumTier(), recipe.levelRequired(), recipe.tools().getFirst().damage()));
        assertEquals(List.of(List.of("I ", " S"), 500, 1), List.of(recipe.pattern(), recipe.fluid().orElseThrow().amount(), recipe.secondaryIngredients().size()));

        // Without an id the host names it.
        ArtisanRecipe shapeless = (ArtisanRecipe) game.recipes().byKey(ResourceLocation.parse("kubejs:generated/1")).orElseThrow().value();
        // The generated id kubejs:generated/1 belongs to the shapeless basic recipe.
        assertTrue(shapeless.shapeless() && shapeless.tableType().equals("basic"));
    }

    @Test
    void builderRefusesNoOutputAndAnyEventButRecipes() {
        // The startup script ran first, then the recipes handler.
        assertEquals(List.of("ArtisanWorktables.recipe(event, table) needs the ServerEvents.recipes event",
                        "Artisan recipe requires at least one output"),
                errors.stream().map(Throwable::getMessage).toList());
    }
}
