package dev.nathan.artisanworktables.kubejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.latvian.mods.kubejs.KubeJSHost;
import dev.latvian.mods.kubejs.recipe.RecipesKubeEvent;
import dev.nathan.artisanworktables.TestGames;
import dev.nathan.artisanworktables.recipe.ArtisanRecipe;
import dev.nathan.artisanworktables.recipe.ArtisanRecipeInput;
import dev.nathan.artisanworktables.registry.ModRecipes;
import dev.nathan.artisanworktables.registry.ModTools;

import host.Launcher;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.neoforge.fluids.FluidStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J19: a ServerEvents.recipes script builds worktable recipes with ArtisanWorktables.recipe(event, table). */
class KubeJSRecipesTest {
    @TempDir
    static Path gameDir;
    static Launcher.Game game;
    static final List<RuntimeException> errors = new ArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        KubeJSHost.on("ServerEvents", "recipes", (RecipesKubeEvent event) -> {
            KubeJSHost.<RecipeBuilderJS>call("ArtisanWorktables", "recipe", event, "blacksmith")
                    .shaped(List.of("I ", " S"), Map.of("I", "#c:ingots/iron", "S", "minecraft:stick"))
                    .tool("#artisanworktables:tools/hammer", 2).fluid("minecraft:water", 500)
                    .secondary(List.of("minecraft:cobblestone"))
                    .output("2x minecraft:stick", 3).output("minecraft:diamond", 1).extra("minecraft:gold_ingot", 0.25)
                    .minimumTier(1).levelRequired(3).id("test:kube_blacksmith").create();
            KubeJSHost.<RecipeBuilderJS>call("ArtisanWorktables", "recipe", event, "basic")
                    .shapeless(List.of("minecraft:paper", "#minecraft:planks")).output("minecraft:diamond").create();
            errors.add(assertThrows(IllegalStateException.class,
                    () -> KubeJSHost.<RecipeBuilderJS>call("ArtisanWorktables", "recipe", event, "basic").shapeless("minecraft:paper").create()));
        });
        KubeJSHost.script(() -> errors.add(assertThrows(IllegalArgumentException.class,
                () -> KubeJSHost.call("ArtisanWorktables", "recipe", new Object(), "basic"))));
        game = TestGames.start(gameDir, Dist.CLIENT, Set.of("kubejs"));
    }

    @Test
    void scriptRecipeIsDecodedByTheModAndCraftsAtAWorktable() {
        ArtisanRecipe recipe = (ArtisanRecipe) game.recipes().byKey(ResourceLocation.parse("test:kube_blacksmith")).orElseThrow().value();
        assertEquals(List.of(2, 1), recipe.outputs().stream().map(o -> o.stack().getCount()).toList());
        assertEquals(List.of(3, 1), recipe.outputs().stream().map(o -> o.weight()).toList());
        assertEquals(0.25F, recipe.extraOutputs().getFirst().chance());
        assertEquals(List.of(1, 2, 3, 2), List.of(recipe.minimumTier(), recipe.maximumTier(), recipe.levelRequired(), recipe.tools().getFirst().damage()));

        // The pattern sits at an offset on a workstation's grid, with a hammer, the secondary item and water.
        List<ItemStack> grid = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        grid.set(1, new ItemStack(item("iron_ingot")));
        grid.set(5, new ItemStack(item("stick")));
        List<ItemStack> tools = List.of(new ItemStack(ModTools.TOOL_ITEMS.get("iron_hammer").get()), ItemStack.EMPTY);
        List<ItemStack> secondary = List.of(new ItemStack(item("cobblestone")));
        ArtisanRecipeInput input = new ArtisanRecipeInput("blacksmith", 1, 3, 3, grid, tools, secondary, new FluidStack(Fluids.WATER, 1000));
        assertEquals(recipe, game.recipes().getRecipeFor(ModRecipes.WORKTABLE_TYPE.get(), input, game.level()).orElseThrow().value());

        // Without an id the host names it.
        ArtisanRecipe shapeless = (ArtisanRecipe) game.recipes().byKey(ResourceLocation.parse("kubejs:generated/1")).orElseThrow().value();
        assertTrue(shapeless.shapeless() && shapeless.tableType().equals("basic"));
    }

    private static Item item(String name) {
        return BuiltInRegistries.ITEM.get(ResourceLocation.withDefaultNamespace(name));
    }

    @Test
    void builderRefusesNoOutputAndAnyEventButRecipes() {
        // The startup script ran first, then the recipes handler.
        assertEquals(List.of("ArtisanWorktables.recipe(event, table) needs the ServerEvents.recipes event",
                        "Artisan recipe requires at least one output"),
                errors.stream().map(Throwable::getMessage).toList());
    }
}
