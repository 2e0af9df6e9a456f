/*
 * JEI entry point that builds one recipe category, recipe list, set of catalysts and transfer
 * handler per enabled table type. Every step gets its JEI recipe type from
 * ArtisanJeiRecipeTypes.forTable, which returns the same cached instance for a given table id, so
 * the category, recipes, catalysts and transfer handler of a table all meet on one type. Recipes
 * are read from the client level's recipe manager and bucketed by their tableType string, and a
 * single GUI handler covers WorktableScreen.
 */
package dev.nathan.artisanworktables.jei;

import dev.nathan.artisanworktables.ArtisanWorktablesMod;
import dev.nathan.artisanworktables.client.WorktableScreen;
import dev.nathan.artisanworktables.recipe.ArtisanRecipe;
import dev.nathan.artisanworktables.recipe.ArtisanRecipeType;
import dev.nathan.artisanworktables.registry.ModBlocks;
import dev.nathan.artisanworktables.table.TableTier;
import dev.nathan.artisanworktables.table.TableType;
import dev.nathan.artisanworktables.table.TableTypeRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

@JeiPlugin
public class ArtisanJeiPlugin implements IModPlugin {
    private static final ResourceLocation UID = ResourceLocation.fromNamespaceAndPath("artisanworktables", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        // Categories, recipes, catalysts and transfer handlers all iterate this same enabled list,
        // so a disabled type is absent from every one of them.
        for (TableType type : TableTypeRegistry.enabled()) {
            RecipeType<RecipeHolder<ArtisanRecipe>> recipeType = ArtisanJeiRecipeTypes.forTable(type.id());
            registration.addRecipeCategories(new ArtisanRecipeCategory(gui, type, recipeType));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // Recipes come from the client-side level, so with no level loaded nothing is registered
        // beyond the warning.
        if (level == null) {
            ArtisanWorktablesMod.LOGGER.warn("JEI recipe registration skipped: no client level");
            return;
        }
        // Buckets every artisan recipe by its tableType string; a bucket whose id matches no
        // enabled type is never read by the loop below, so its recipes never reach JEI.
        Map<String, List<RecipeHolder<?>>> grouped = new HashMap<>();
        List<RecipeHolder<ArtisanRecipe>> all = level.getRecipeManager().getAllRecipesFor(ArtisanRecipeType.INSTANCE);
        for (RecipeHolder<ArtisanRecipe> holder : all) {
            grouped.computeIfAbsent(holder.value().tableType(), ignored -> new ArrayList<>()).add(holder);
        }
        for (TableType type : TableTypeRegistry.enabled()) {
            List<RecipeHolder<?>> rows = grouped.getOrDefault(type.id(), List.of());
            // Tables without any recipes get no addRecipes call.
            if (rows.isEmpty()) {
                continue;
            }
            RecipeType<RecipeHolder<ArtisanRecipe>> recipeType = ArtisanJeiRecipeTypes.forTable(type.id());
            // Raw casts bridge the wildcard row list to the typed RecipeType; every row came from
            // getAllRecipesFor, so each really is a RecipeHolder<ArtisanRecipe>.
            registration.addRecipes((RecipeType) recipeType, (List) rows);
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        for (TableType type : TableTypeRegistry.enabled()) {
            RecipeType<RecipeHolder<ArtisanRecipe>> recipeType = ArtisanJeiRecipeTypes.forTable(type.id());
            // Each tier's table block item becomes a catalyst for this type; a tier with no entry
            // in TABLE_ITEMS is skipped.
            for (TableTier tier : TableTier.values()) {
                var item = ModBlocks.TABLE_ITEMS.get(type.blockId(tier));
                if (item != null) {
                    registration.addRecipeCatalyst(item.get(), recipeType);
                }
            }
        }
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // One handler for the screen class serves every table type.
        registration.addGuiContainerHandler(
                WorktableScreen.class,
                new ArtisanWorktableGuiHandler());
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        for (TableType type : TableTypeRegistry.enabled()) {
            RecipeType<RecipeHolder<ArtisanRecipe>> recipeType = ArtisanJeiRecipeTypes.forTable(type.id());
            // Passing the table id lets the transfer info reject recipes that belong to other
            // tables.
            registration.addRecipeTransferHandler(new ArtisanRecipeTransferInfo(type.id(), recipeType));
        }
    }
}
