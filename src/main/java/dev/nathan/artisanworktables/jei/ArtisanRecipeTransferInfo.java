/*
 * Decides whether a recipe from one table's JEI category can be moved into an open WorktableMenu,
 * and which menu slots take part. canHandle checks table type, tier and slot capacity.
 * getRecipeSlots lists grid, tool and secondary slots in the order the category's setRecipe adds
 * those inputs. getInventorySlots supplies the player inventory as the source.
 */
package dev.nathan.artisanworktables.jei;

import dev.nathan.artisanworktables.menu.WorktableMenu;
import dev.nathan.artisanworktables.recipe.ArtisanRecipe;
import dev.nathan.artisanworktables.registry.ModMenus;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.transfer.IRecipeTransferInfo;

import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.crafting.RecipeHolder;

public class ArtisanRecipeTransferInfo implements IRecipeTransferInfo<WorktableMenu, RecipeHolder<ArtisanRecipe>> {
    private final RecipeType<RecipeHolder<ArtisanRecipe>> recipeType;
    private final String tableId;

    public ArtisanRecipeTransferInfo(String tableId, RecipeType<RecipeHolder<ArtisanRecipe>> recipeType) {
        this.tableId = tableId;
        this.recipeType = recipeType;
    }

    @Override
    public Class<? extends WorktableMenu> getContainerClass() {
        return WorktableMenu.class;
    }

    @Override
    public Optional<MenuType<WorktableMenu>> getMenuType() {
        return Optional.of(ModMenus.WORKTABLE.get());
    }

    @Override
    public RecipeType<RecipeHolder<ArtisanRecipe>> getRecipeType() {
        return recipeType;
    }

    @Override
    public boolean canHandle(WorktableMenu menu, RecipeHolder<ArtisanRecipe> holder) {
        ArtisanRecipe recipe = holder.value();
        // The recipe must belong to this handler's table, and the open menu must be a table of
        // that same type, since all tables share one menu class.
        if (!tableId.equals(recipe.tableType())) return false;
        if (!menu.worktable().tableType().id().equals(recipe.tableType())) return false;
        // The menu's tier id must lie within the recipe's inclusive minimum–maximum range.
        int tier = menu.worktable().tier().id();
        if (tier < recipe.minimumTier() || tier > recipe.maximumTier()) return false;
        // The menu needs at least as many tool slots as the recipe has tools, some secondary slots
        // if the recipe lists any, and a fluid-capable tier if it needs a fluid.
        if (recipe.tools().size() > menu.toolSlotCount()) return false;
        if (!recipe.secondaryIngredients().isEmpty() && menu.secondarySlotCount() <= 0) return false;
        if (recipe.fluid().isPresent() && !menu.worktable().tier().hasFluid()) return false;
        if (recipe.shapeless()) {
            // Shapeless recipes only need enough cells: a 3×3 grid takes up to 9 ingredients.
            return recipe.shapelessIngredients().size() <= menu.gridSize() * menu.gridSize();
        }
        // Shaped patterns must fit in both dimensions, so a 3×3 grid refuses a 4×1 pattern even
        // though it has only four cells.
        return recipe.patternWidth() <= menu.gridSize() && recipe.patternHeight() <= menu.gridSize();
    }

    @Override
    public List<Slot> getRecipeSlots(WorktableMenu menu, RecipeHolder<ArtisanRecipe> holder) {
        ArtisanRecipe recipe = holder.value();
        List<Slot> slots = new ArrayList<>();
        int grid = menu.gridSize();
        // Shapeless ingredients map to the first grid slots in order.
        if (recipe.shapeless()) {
            for (int i = 0; i < recipe.shapelessIngredients().size(); i++) {
                slots.add(menu.getSlot(i));
            }
        } else {
            int pw = Math.max(1, recipe.patternWidth());
            int ph = Math.max(1, recipe.patternHeight());
            for (int cy = 0; cy < ph; cy++) {
                for (int cx = 0; cx < pw; cx++) {
                    // Pattern cells map row by row, using the menu's grid width as stride: a 2×2
                    // pattern in a 3-wide grid uses slots 0, 1, 3 and 4.
                    slots.add(menu.getSlot(cy * grid + cx));
                }
            }
        }
        // Tool and then secondary slots follow, each run starting at the offset the worktable
        // reports.
        int toolStart = menu.worktable().toolSlotStart();
        for (int i = 0; i < recipe.tools().size(); i++) {
            slots.add(menu.getSlot(toolStart + i));
        }
        int secStart = menu.worktable().secondarySlotStart();
        for (int i = 0; i < recipe.secondaryIngredients().size(); i++) {
            slots.add(menu.getSlot(secStart + i));
        }
        return slots;
    }

    @Override
    public List<Slot> getInventorySlots(WorktableMenu menu, RecipeHolder<ArtisanRecipe> holder) {
        List<Slot> slots = new ArrayList<>();
        // The 36 player inventory slots follow the result slot and the extra-output slots.
        int start = menu.worktable().extraOutputSlotStart() + menu.worktable().extraOutputSlotCount();
        for (int i = 0; i < 36; i++) {
            slots.add(menu.getSlot(start + i));
        }
        return slots;
    }
}
